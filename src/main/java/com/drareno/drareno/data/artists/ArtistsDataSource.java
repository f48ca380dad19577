/*
 * Fetches artists page by page from the REST API for one letter, category and search filter,
 * blocking on each call. loadInitial requests the current page, loadAfter advances the page
 * counter and requests the next one, and loadBefore does nothing. Both loads report through one
 * shared NetworkRequest posted to LiveData: loading is set before the call, and afterwards come
 * the response code, whether this was the last page, and any error. Every path calls the paging
 * callback, with an empty list on failure, so each load completes.
 */
package com.drareno.drareno.data.artists;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.ItemKeyedDataSource;
import android.support.annotation.NonNull;

import com.drareno.drareno.data.REST_API;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.ArtistsResponse;
import com.drareno.drareno.models.NetworkRequest;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Pages are fetched by a page number kept in this source, starting at 1, so one instance serves
 * one filter from its first page onward.
 */
class ArtistsDataSource extends ItemKeyedDataSource<Long, Artist> {

    private final String mLetter;
    private final String mCategory;
    private final String mSearch;
    private final MutableLiveData<NetworkRequest> mNetworkRequestLiveData;
    /**
     * This one object is changed and posted again for every state change.
     */
    private final NetworkRequest mRequest;

    /**
     * Page number sent to the server, starting at 1. Only loadAfter changes it.
     */
    private long mCurrentPageNo;

    ArtistsDataSource(@NonNull String letter, @NonNull String category, @NonNull String search,
                      @NonNull MutableLiveData<NetworkRequest> networkRequest) {
        mRequest = new NetworkRequest();
        mLetter = letter;
        mCategory = category;
        mSearch = search;
        mNetworkRequestLiveData = networkRequest;
        mCurrentPageNo = 1;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Long> params, @NonNull LoadInitialCallback<Artist> callback) {

        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(true);
        // postValue because loads run on the fetch executor, not the main thread.
        mNetworkRequestLiveData.postValue(mRequest);

        // params are ignored. The page number, not a key or the requested size, selects what the
        // server returns.
        final Call<ArtistsResponse> call = REST_API.API.requestArtists(mCurrentPageNo, mLetter, mCategory, mSearch);

        try {
            Response<ArtistsResponse> response = call.execute();
            mRequest.setCode(response.code());
            mRequest.setLoading(false);

            if (response.isSuccessful() && response.body() != null) {
                // A page shorter than PAGE_SIZE is the last one.
                mRequest.setLastRow(response.body().getArtists().size() < ArtistsViewModel.PAGE_SIZE);
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(response.body().getArtists());
            } else {
                // On a non-success code or a missing body, the code is kept and lastRow stays
                // false as set above. An empty first page is delivered.
                mRequest.setThrowable(new Throwable(REST_API.INVALID_RESPONSE));
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(Collections.emptyList());
            }
        } catch (Exception e) {
            // A thrown failure is marked API_FAILURE and ends paging by setting lastRow true.
            mRequest.setThrowable(e);
            mRequest.setCode(REST_API.API_FAILURE);
            mRequest.setLastRow(true);
            mRequest.setLoading(false);
            mNetworkRequestLiveData.postValue(mRequest);
            callback.onResult(Collections.emptyList());
            e.printStackTrace();
        }
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Long> params, @NonNull LoadCallback<Artist> callback) {

        // Advanced before the request and stepped back on any failure, so the same page is
        // retried.
        mCurrentPageNo += 1;

        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(false);
        mNetworkRequestLiveData.postValue(mRequest);

        final Call<ArtistsResponse> call = REST_API.API.requestArtists(mCurrentPageNo, mLetter, mCategory, mSearch);

        try {
            Response<ArtistsResponse> response = call.execute();

            mRequest.setCode(response.code());
            mRequest.setLoading(false);

            if (response.isSuccessful() && response.body() != null) {
                mRequest.setLastRow(response.body().getArtists().size() < ArtistsViewModel.PAGE_SIZE);
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(response.body().getArtists());
            } else {
                callback.onResult(Collections.emptyList());
                mRequest.setThrowable(new Throwable(REST_API.INVALID_RESPONSE));
                mNetworkRequestLiveData.postValue(mRequest);
                // Example: a failed request for page 3 leaves mCurrentPageNo at 2, so the next
                // loadAfter asks for page 3 again.
                --mCurrentPageNo;
            }
        } catch (Exception e) {
            mRequest.setThrowable(e);
            mRequest.setCode(REST_API.API_FAILURE);
            mRequest.setLoading(false);
            mRequest.setLastRow(true);
            mNetworkRequestLiveData.postValue(mRequest);
            callback.onResult(Collections.emptyList());
            e.printStackTrace();
            --mCurrentPageNo;
        }
    }

    /**
     * Nothing is loaded before the first page.
     */
    @Override
    public void loadBefore(@NonNull LoadParams<Long> params, @NonNull LoadCallback<Artist> callback) {

    }

    @NonNull
    @Override
    public Long getKey(@NonNull Artist item) {
        // Keys come from artist ids but are never used for fetching, since paging goes by page
        // number.
        return item.getArtistId();
    }
}
