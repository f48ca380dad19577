/*
 * Pages one artist's songs out of the server's full song list into a Paging library list. Each
 * load fetches a whole page of all songs with a blocking Retrofit call, decides whether it is the
 * last page from that page's full size, and then keeps only this artist's songs. When a page has
 * no matching songs, loadAfter is called again until a match or the last page turns up. Progress
 * and errors reach the view model through one shared NetworkRequest posted with postValue. The
 * page counter belongs to this instance, so each new instance starts at page 1.
 */
package com.drareno.drareno.data.songs;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.ItemKeyedDataSource;
import android.support.annotation.NonNull;

import com.drareno.drareno.data.REST_API;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.models.SongsResponse;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

class SongsDataSource extends ItemKeyedDataSource<Long, Song> {

    private final Artist mArtist;
    private final MutableLiveData<NetworkRequest> mNetworkRequestLiveData;
    /**
     * Changed and reposted for each state, so observers receive the same reference every time.
     */
    private final NetworkRequest mRequest;

    /**
     * The next server page to request. loadAfter moves it forward and moves it back after a failed
     * fetch.
     */
    private long mCurrentPageNo;

    SongsDataSource(@NonNull Artist artist,
                                           @NonNull MutableLiveData<NetworkRequest> networkRequest) {
        mRequest = new NetworkRequest();
        mNetworkRequestLiveData = networkRequest;
        mCurrentPageNo = 1;
        mArtist = artist;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Long> params, @NonNull LoadInitialCallback<Song> callback) {

        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(true);
        mNetworkRequestLiveData.postValue(mRequest);

        final Call<SongsResponse> call = REST_API.API.requestAllSongs(mCurrentPageNo);

        try {
            Response<SongsResponse> response = call.execute();
            mRequest.setCode(response.code());
            mRequest.setLoading(false);

            if (response.isSuccessful() && response.body() != null) {
                // Measured on the unfiltered page, so a full page of other artists' songs does not
                // end the list.
                mRequest.setLastRow(response.body().getSongs().size() < SongsViewModel.PAGE_SIZE);
                mNetworkRequestLiveData.postValue(mRequest);
                // Filtering happens after the last-page check, so the list given to the callback
                // can be shorter than PAGE_SIZE without being the last page.
                final List<Song> songs = response.body().getSongs(mArtist);
                // An empty result ends the list, so a full page without this artist's songs is
                // passed over. The key is not used to choose the next page.
                if (songs.isEmpty() && !mRequest.isLastRow()) {
                    // Passes the initial callback on, which works because LoadInitialCallback
                    // extends LoadCallback. For example, if page 1 holds 20 songs and none match,
                    // this fetches page 2, and the matches found there become the initial result.
                    loadAfter(new LoadParams<>(0L, params.requestedLoadSize), callback);
                } else {
                    callback.onResult(songs);
                }
            } else {
                mRequest.setThrowable(new Throwable(REST_API.INVALID_RESPONSE));
                mNetworkRequestLiveData.postValue(mRequest);
                // An empty initial result leaves nothing on screen to trigger loadAfter.
                callback.onResult(Collections.emptyList());
            }
        } catch (Exception e) {
            mRequest.setThrowable(e);
            // API_FAILURE marks the exception path, where no HTTP status exists.
            mRequest.setCode(REST_API.API_FAILURE);
            mRequest.setLastRow(true);
            mRequest.setLoading(false);
            mNetworkRequestLiveData.postValue(mRequest);
            callback.onResult(Collections.emptyList());
            e.printStackTrace();
        }
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Long> params, @NonNull LoadCallback<Song> callback) {

        mCurrentPageNo += 1;

        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(false);
        mNetworkRequestLiveData.postValue(mRequest);

        final Call<SongsResponse> call = REST_API.API.requestAllSongs(mCurrentPageNo);

        try {

            Response<SongsResponse> response = call.execute();

            mRequest.setCode(response.code());
            mRequest.setLoading(false);

            if (response.isSuccessful() && response.body() != null) {
                mRequest.setLastRow(response.body().getSongs().size() < SongsViewModel.PAGE_SIZE);
                mNetworkRequestLiveData.postValue(mRequest);
                final List<Song> songs = response.body().getSongs(mArtist);
                // As in loadInitial, a full page without this artist's songs is passed over.
                if (songs.isEmpty() && !mRequest.isLastRow()) {
                    // The recursion repeats page by page. With pages 2 and 3 full of other
                    // artists' songs and page 4 holding 12 songs, page 4 counts as last, so its
                    // matches are delivered and the list ends, even if there are none.
                    loadAfter(params, callback);
                } else {
                    callback.onResult(songs);
                }
            } else {
                callback.onResult(Collections.emptyList());
                mRequest.setThrowable(new Throwable(REST_API.INVALID_RESPONSE));
                mNetworkRequestLiveData.postValue(mRequest);
                // Moves back only one step, so after a failure deep in a recursive skip, the next
                // load resumes at the page that failed.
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

    @Override
    public void loadBefore(@NonNull LoadParams<Long> params, @NonNull LoadCallback<Song> callback) {

    }

    @NonNull
    @Override
    public Long getKey(@NonNull Song item) {
        // ItemKeyedDataSource requires a key, but the page to fetch comes from mCurrentPageNo.
        return item.getSongId();
    }
}
