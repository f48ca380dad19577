/*
 * Supplies one artist's paged songs and their network state. getLiveData builds the paged LiveData
 * on its first call; later calls only change the artist that the factory reads. refreshData
 * invalidates the current data source, so a new SongsDataSource is made for the current artist and
 * loading restarts at page 1. getLiveData must be called before refreshData, because mLiveData is
 * only assigned in getLiveData.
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

public class SongsViewModel extends AndroidViewModel {

    static final int PAGE_SIZE = 20;
    private static final int PREFETCH_DISTANCE = 15;
    private LiveData<PagedList<Song>> mLiveData;
    @NonNull
    private final MutableLiveData<NetworkRequest> mNewtorkRequest;
    /**
     * Read by the factory each time it creates a data source, so a changed artist shows up only
     * after the next invalidation.
     */
    private Artist mArtist;

    public SongsViewModel(@NonNull Application application) {
        super(application);

        this.mNewtorkRequest = new MutableLiveData<>();
    }

    @NonNull
    public LiveData<PagedList<Song>> getLiveData(@NonNull final Artist artist) {
        mArtist = artist;
        // Later calls return the same LiveData. A new artist takes effect once refreshData
        // invalidates the current source.
        if (mLiveData == null) {

            final PagedList.Config config = new PagedList.Config.Builder().setPageSize(PAGE_SIZE)
                    .setInitialLoadSizeHint(PAGE_SIZE).setEnablePlaceholders(false)
                    .setPrefetchDistance(PREFETCH_DISTANCE).build();

            mLiveData = new LivePagedListBuilder<>(new DataSource.Factory<Long, Song>() {
                @Override
                public DataSource<Long, Song> create() {
                    return new SongsDataSource(mArtist, mNewtorkRequest);
                }
            }, config).setFetchExecutor(Executors.newSingleThreadExecutor()).build();


        }

        return mLiveData;
    }

    public LiveData<NetworkRequest> getNetworkRequest() {
        return mNewtorkRequest;
    }

    public void refreshData() {
        if (mLiveData.getValue() != null) {
            mLiveData.getValue().getDataSource().invalidate();
        }
    }
}
