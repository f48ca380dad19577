/*
 * Pages song search results from the REST API for one keyword into a Paging library list, counting
 * pages itself instead of using item keys. The Paging library calls loadInitial once and then
 * loadAfter each time the list nears its end. Both run a blocking Retrofit call on the fetch
 * thread and report progress by changing one NetworkRequest and posting it to the LiveData passed
 * in by the view model. When the view model invalidates an instance, a new one is made and starts
 * again at page 1.
 */
package com.drareno.drareno.data.searchsongs;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.ItemKeyedDataSource;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drareno.drareno.data.REST_API;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.models.SongsResponse;
import com.drareno.drareno.utils.StringUtils;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Response;

public class SearchSongsDataSource extends ItemKeyedDataSource<Long, Song> {

    /**
     * Fixed for the life of this instance, so searching for another keyword needs a new data
     * source.
     */
    private final String mSearchKeyword;
    private final MutableLiveData<NetworkRequest> mNetworkRequestLiveData;
    /**
     * The same object is changed and reposted for every state, so observers always receive the
     * same reference. Because postValue delivers only the latest value, a fast request may show
     * observers only its final state.
     */
    private final NetworkRequest request;

    /**
     * The next page number to request from the server, starting at 1. loadAfter moves it forward
     * before fetching and back after a failure.
     */
    private long mCurrentPageNo;

    SearchSongsDataSource(@Nullable String searchKeyword, @NonNull MutableLiveData<NetworkRequest> mutableLiveData) {
        request = new NetworkRequest();
        mSearchKeyword = StringUtils.nonNull(searchKeyword);
        mNetworkRequestLiveData = mutableLiveData;
        mCurrentPageNo = 1;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Long> params, @NonNull LoadInitialCallback<Song> callback) {

        // Marks the first page as loading before the blocking call, so the UI can show progress.
        request.setLoading(true);
        request.setLastRow(false);
        request.setFirstPage(true);
        mNetworkRequestLiveData.postValue(request);

        final Call<SongsResponse> call = REST_API.API.searchSongs(mCurrentPageNo, mSearchKeyword);

        try {
            Response<SongsResponse> response = call.execute();
            request.setCode(response.code());
            request.setLoading(false);

            if (response.isSuccessful() && response.body() != null) {
                // A page shorter than PAGE_SIZE means the server has no more. For example, 20
                // songs leaves lastRow false, and 7 songs sets it true.
                request.setLastRow(response.body().getSongs().size() < SearchSongsViewModel.PAGE_SIZE);
                mNetworkRequestLiveData.postValue(request);
                callback.onResult(response.body().getSongs());
            } else {
                request.setThrowable(new Throwable(REST_API.INVALID_RESPONSE));
                mNetworkRequestLiveData.postValue(request);
                // An empty initial result leaves no items on screen, so nothing triggers loadAfter
                // and the list stays empty.
                callback.onResult(Collections.emptyList());
            }
        } catch (Exception e) {
            request.setThrowable(e);
            // API_FAILURE marks the exception path, where no HTTP status was received.
            request.setCode(REST_API.API_FAILURE);
            request.setLastRow(true);
            request.setLoading(false);
            mNetworkRequestLiveData.postValue(request);
            callback.onResult(Collections.emptyList());
            e.printStackTrace();
        }

    }

    @Override
    public void loadAfter(@NonNull LoadParams<Long> params, @NonNull LoadCallback<Song> callback) {

        // Advanced before the request, so this call asks for the following page. The key in params
        // is not used.
        mCurrentPageNo += 1;

        request.setLoading(true);
        request.setLastRow(false);
        request.setFirstPage(false);
        mNetworkRequestLiveData.postValue(request);

        final Call<SongsResponse> call = REST_API.API.searchSongs(mCurrentPageNo, mSearchKeyword);

        try {
            Response<SongsResponse> response = call.execute();

            request.setCode(response.code());
            request.setLoading(false);

            if (response.isSuccessful() && response.body() != null) {
                request.setLastRow(response.body().getSongs().size() < SearchSongsViewModel.PAGE_SIZE);
                mNetworkRequestLiveData.postValue(request);
                callback.onResult(response.body().getSongs());
            } else {
                callback.onResult(Collections.emptyList());
                request.setThrowable(new Throwable(REST_API.INVALID_RESPONSE));
                mNetworkRequestLiveData.postValue(request);
                // Moves the counter back, so a later loadAfter asks for the same page again.
                --mCurrentPageNo;
            }
        } catch (Exception e) {
            request.setThrowable(e);
            request.setCode(REST_API.API_FAILURE);
            request.setLoading(false);
            request.setLastRow(true);
            mNetworkRequestLiveData.postValue(request);
            callback.onResult(Collections.emptyList());
            e.printStackTrace();
            --mCurrentPageNo;
        }
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Long> params, @NonNull LoadCallback<Song> callback) {

    }

    @NonNull
    @Override
    public Long getKey(@NonNull Song item) {
        // The Paging library requires a key, but the page to fetch comes from mCurrentPageNo.
        return item.getSongId();
    }
}
