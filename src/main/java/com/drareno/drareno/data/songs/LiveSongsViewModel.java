/*
 * Builds one LiveData of paged song lists whose factory creates a LiveSongsDataSource for whatever
 * artist mArtist holds at that moment. Every source shares mNewtorkRequest, which screens observe
 * through getNetworkRequest for load state. reload invalidates the current source, after which the
 * paged-list builder asks the factory for a new one that starts again at page 1.
 */
package com.drareno.drareno.data.songs;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.support.annotation.NonNull;

import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;

import java.util.concurrent.Executors;

/**
 * One artist's songs, filtered by the server (get_songs.php), unlike SongsViewModel which filters
 * the full list itself.
 */
public class LiveSongsViewModel extends AndroidViewModel {

    /**
     * Package-visible because LiveSongsDataSource compares each page's size against it.
     */
    static final int PAGE_SIZE = 20;
    private static final int PREFETCH_DISTANCE = 15;
    private LiveData<PagedList<Song>> mLiveData;
    @NonNull
    private final MutableLiveData<NetworkRequest> mNewtorkRequest;
    /**
     * Read by the factory when it creates each source.
     */
    private Artist mArtist;

    public LiveSongsViewModel(@NonNull Application application) {
        super(application);

        mNewtorkRequest = new MutableLiveData<>();
    }

    @NonNull
    public LiveData<PagedList<Song>> getLiveData(@NonNull final Artist artist) {
        mArtist = artist;
        // Later calls only replace mArtist and return the same LiveData; the new artist is fetched
        // once the current source is invalidated, e.g. by reload.
        if (mLiveData == null) {

            final PagedList.Config config = new PagedList.Config.Builder().setPageSize(PAGE_SIZE)
                    .setInitialLoadSizeHint(PAGE_SIZE).setEnablePlaceholders(false)
                    .setPrefetchDistance(PREFETCH_DISTANCE).build();

            mLiveData = new LivePagedListBuilder<>(new DataSource.Factory<Long, Song>() {
                @Override
                public DataSource<Long, Song> create() {
                    return new LiveSongsDataSource(mArtist, mNewtorkRequest);
                }
            }, config).setFetchExecutor(Executors.newSingleThreadExecutor()).build();
        }

        return mLiveData;
    }

    @NonNull
    public LiveData<NetworkRequest> getNetworkRequest() {
        return mNewtorkRequest;
    }

    /**
     * Reloads from page 1. Does nothing before getLiveData.
     */
    public void reload() {
        if (mLiveData != null && mLiveData.getValue() != null) {
            mLiveData.getValue().getDataSource().invalidate();
        }
    }
}
