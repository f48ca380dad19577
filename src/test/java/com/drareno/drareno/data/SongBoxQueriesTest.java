/*
 * Checks that the favourites, playlist, downloaded and downloading lists, which are exposed as
 * LiveData, follow each put of a Song into the box. Each list first gets a forever observer so
 * that it stays active. size() then runs the main looper's queued work before it reads the value.
 * Every assertion therefore sees the list as it stands after the preceding put has been delivered.
 */
package com.drareno.drareno.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.drareno.drareno.Appli;
import com.drareno.drareno.data.downloads.DownloadsProviderModel;
import com.drareno.drareno.data.favourites.FavouritesViewModel;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The screens' lists are live box queries: each put of a song moves it in or out of them. */
public class SongBoxQueriesTest extends AppTest {

    @Test
    public void favouritesAndPlaylistFollowEachPut() {
        FavouritesViewModel model = new FavouritesViewModel(RuntimeEnvironment.getApplication());
        LiveData<List<Song>> favourites = observed(model.getFavouritesData());
        LiveData<List<Song>> playlist = observed(model.getPlayListData());
        Song song = new Song();

        model.addFavourite(song);
        assertEquals(1, size(favourites));
        assertEquals(0, size(playlist));
        // The playlist add comes before the favourite removal, so one Song holds both flags at
        // once. The next checks show that each list reacts only to its own flag: favourites drops
        // the song while the playlist keeps it.
        model.addToPlayList(song);
        model.removeFavourite(song);
        assertEquals(0, size(favourites));
        assertEquals(1, size(playlist));
    }

    @Test
    public void downloadsSplitDownloadedFromRunningOnEachPut() {
        DownloadsProviderModel model = new DownloadsProviderModel();
        LiveData<List<Song>> downloaded = observed(model.getDownloadData());
        LiveData<List<Song>> downloading = observed(model.getDownloadingData());
        Song song = new Song();
        // 0 none, 1 downloading, 2 queued, 3 paused, 4 downloaded.
        for (int status = 0; status <= 4; status++) {
            // The same Song object is set and put five times, so each list holds it at most once
            // and no size exceeds one. For example, status 3 expects 0 downloaded and 1
            // downloading.
            song.setDownloadStatus(status);
            Appli.getInstance().getSongBox().put(song);
            assertEquals("status " + status, status == 4 ? 1 : 0, size(downloaded));
            assertEquals("status " + status, status >= 1 && status <= 3 ? 1 : 0, size(downloading));
        }
    }

    private static LiveData<List<Song>> observed(LiveData<List<Song>> data) {
        // LiveData delivers updates only while it has an active observer; the empty lambda exists
        // only to keep each list active for the whole test.
        data.observeForever(list -> { });
        return data;
    }

    private static int size(LiveData<List<Song>> data) {
        // Delivered values may still be queued on the main looper, so it is idled first.
        // getValue() is null if nothing was ever delivered, and the size() call would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        return data.getValue().size();
    }
}
