/*
 * Exposes a paged, filtered artist list and the loading state of its requests. getLiveData builds
 * the list once, with a factory that creates a new ArtistsDataSource from the current filter
 * fields and the shared network-state LiveData. setFilter stores the new filter, and refreshData
 * invalidates the current source. The paging library then calls the factory again and starts a
 * fresh list from page 1. Every source posts its request state to the one MutableLiveData returned
 * by getNetworkRequest.
 */
package com.drareno.drareno.data.artists;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.utils.StringUtils;

import java.util.concurrent.Executors;

/**
 * Artists filtered by first letter, category and search term, paged by the server
 * (get_albums.php). An empty filter part does not filter.
 */
public class ArtistsViewModel extends AndroidViewModel {

    /**
     * The data sources treat a response shorter than this as the last page.
     */
    static final int PAGE_SIZE = 20;
    /**
     * Example: with 20 per page and a distance of 15, the next page is requested once the view
     * reaches an item within 15 of the end of what is loaded.
     */
    private static final int PREFETCH_DISTANCE = 15;
    // Read by the factory when it creates each source.
    private String mLetter = "";
    private String mCategory = "";
    private String mSearch = "";
    private LiveData<PagedList<Artist>> mLiveData;
    @NonNull
    private final MutableLiveData<NetworkRequest> mNewtorkRequest;

    public ArtistsViewModel(@NonNull Application application) {
        super(application);

        mNewtorkRequest = new MutableLiveData<>();
    }

    /**
     * Built on the first call, so a filter set before it applies to the first page.
     */
    @NonNull
    public LiveData<PagedList<Artist>> getLiveData() {
        if (mLiveData == null) {
            // Placeholders are off because the load callbacks never report a total count.
            final PagedList.Config config = new PagedList.Config.Builder().setPageSize(PAGE_SIZE)
                    .setInitialLoadSizeHint(PAGE_SIZE).setEnablePlaceholders(false)
                    .setPrefetchDistance(PREFETCH_DISTANCE).build();

            mLiveData = new LivePagedListBuilder<>(new DataSource.Factory<Long, Artist>() {
                @Override
                public DataSource<Long, Artist> create() {
                    return new ArtistsDataSource(mLetter, mCategory, mSearch, mNewtorkRequest);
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
     * Replaces the whole filter (null counts as empty) and reloads from page 1.
     */
    public void setFilter(@Nullable String letter, @Nullable String category, @Nullable String search) {
        // Set before invalidating, because create() reads them for the replacement source.
        mLetter = StringUtils.nonNull(letter);
        mCategory = StringUtils.nonNull(category);
        mSearch = StringUtils.nonNull(search);
        refreshData();
    }

    /**
     * Reloads from page 1 with the current filter.
     */
    public void refreshData() {
        // Before the first list is built and delivered there is nothing to invalidate. getLiveData
        // will then create its source from the filter already stored.
        if (mLiveData != null && mLiveData.getValue() != null) {
            mLiveData.getValue().getDataSource().invalidate();
        }
    }
}
