/*
 * ViewModel that exposes favourite and playlist songs as ObjectBox-backed LiveData and toggles the
 * two flags in the shared song box. Because both lists come from live queries, any put that
 * changes isFavourite or isInPlayList reaches observers without further calls. The favourite
 * methods reload the stored Song by its id first, while the playlist methods write the passed
 * object as it is.
 */
package com.drareno.drareno.data.favourites;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.drareno.drareno.Appli;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.models.Song_;

import io.objectbox.android.ObjectBoxLiveData;
import io.objectbox.query.Query;

import java.util.List;

public class FavouritesViewModel extends AndroidViewModel {
    private final LiveData<List<Song>> mFavouriteSongsData;
    private final LiveData<List<Song>> mPlayListSongsData;

    public FavouritesViewModel(@NonNull Application application) {
        super(application);

        Query<Song> favouriteSongsQuery = Appli.getInstance()
                .getSongBox().
                        query().
                        /**
                         * Fetch songs that were stored in ObjectBox and are marked as favourite.
                         */
                        equal(Song_.isFavourite, true).
                        build();
        mFavouriteSongsData = new ObjectBoxLiveData<>(favouriteSongsQuery);

        Query<Song> playlistSongsQuery = Appli.getInstance()
                .getSongBox().
                query().
                        /**
                         * Fetch songs that were stored in ObjectBox and are in the play list.
                         */
                        equal(Song_.isInPlayList, true).
                build();
        mPlayListSongsData = new ObjectBoxLiveData<>(playlistSongsQuery);

    }

    public LiveData<List<Song>> getFavouritesData() {
        return mFavouriteSongsData;
    }

    public LiveData<List<Song>> getPlayListData() {
        return mPlayListSongsData;
    }

    public void addFavourite(@NonNull Song song) {
        // The stored copy keeps its download and playlist state; only the flag changes.
        Song stored = Appli.getInstance().getSongBox().get(song.getSongId());
        // When the box holds no song with that id, the passed object itself is flagged and put.
        if (stored != null) song = stored;
        song.setFavourite(true);
        Appli.getInstance().getSongBox().put(song);
    }

    public void removeFavourite(@NonNull Song song) {
        // The stored copy keeps its download and playlist state; only the flag changes.
        Song stored = Appli.getInstance().getSongBox().get(song.getSongId());
        if (stored != null) song = stored;
        song.setFavourite(false);
        Appli.getInstance().getSongBox().put(song);
    }

    public void addToPlayList(@NonNull Song song) {
        // Unlike addFavourite, the passed object is put directly, so whatever download and
        // favourite state it carries is what gets stored.
        song.setInPlayList(true);
        Appli.getInstance().getSongBox().put(song);
    }

    /**
     * Same as addToPlayList: no reload, so the passed object's other fields are what get stored.
     */
    public void removeFromPlayList(@NonNull Song song) {
        song.setInPlayList(false);
        Appli.getInstance().getSongBox().put(song);
    }
}
