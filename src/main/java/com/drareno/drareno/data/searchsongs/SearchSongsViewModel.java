/*
 * Holds paged search results and their network state for a search screen. The constructor builds a
 * LiveData of PagedList whose factory makes a SearchSongsDataSource from the current keyword.
 * Changing the keyword or refreshing invalidates the current data source, so the factory runs
 * again and the list reloads from page 1. All page loads run on one background thread.
 */
package com.drareno.drareno.data.searchsongs;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.support.annotation.NonNull;

import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;

import java.util.concurrent.Executors;

public class SearchSongsViewModel extends AndroidViewModel {

    /**
     * The requested page size. The data sources also treat a page shorter than this as the last
     * one.
     */
    static final int PAGE_SIZE = 20;
    /**
     * The next page starts loading when the user is within 15 items of the end.
     */
    private static final int PREFETCH_DISTANCE = 15;
    private String mSearchKeyword;
    @NonNull
    private final LiveData<PagedList<Song>> mLiveData;
    @NonNull
    private final MutableLiveData<NetworkRequest> mNewtorkRequest;

    public SearchSongsViewModel(@NonNull Application application) {
        super(application);

        mSearchKeyword = "";
        final PagedList.Config config = new PagedList.Config.Builder().setPageSize(PAGE_SIZE)
                .setInitialLoadSizeHint(PAGE_SIZE).setEnablePlaceholders(false)
                .setPrefetchDistance(PREFETCH_DISTANCE).build();

        mNewtorkRequest = new MutableLiveData<>();

        mLiveData = new LivePagedListBuilder<>(new DataSource.Factory<Long, Song>() {
            @Override
            public DataSource<Long, Song> create() {
                // Reads the keyword when the source is created, so each data source keeps the
                // keyword that was current at that moment.
                return new SearchSongsDataSource(mSearchKeyword, mNewtorkRequest);
            }
        }, config).setFetchExecutor(Executors.newSingleThreadExecutor()).build();

    }

    @NonNull
    public LiveData<PagedList<Song>> getLiveData() {
        return mLiveData;
    }

    public void getAllData(){
        if (mLiveData.getValue() != null) {
            mLiveData.getValue().getDataSource().invalidate();
        }
    }

    public void getDataForKeyword(@NonNull String keyword){
        // If no list exists yet, only the keyword changes, and the first data source the factory
        // creates will use it.
        mSearchKeyword = keyword;
        if (mLiveData.getValue() != null) {
            mLiveData.getValue().getDataSource().invalidate();
        }
    }

    public LiveData<NetworkRequest> getNetworkRequest() {
        return mNewtorkRequest;
    }

    /**
     * Has the same effect as getAllData: it discards the current data source and reloads with the
     * current keyword.
     */
    public void refreshData() {
        if (mLiveData.getValue() != null) {
            mLiveData.getValue().getDataSource().invalidate();
        }
    }
}
