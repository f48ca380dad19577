/*
 * Fetches all categories from the REST API on a background thread and publishes the list and the
 * request state as LiveData. Each loadCategories call queues one job. The job posts loading,
 * blocks on the request, posts the categories or an empty list, then posts the final state. Both
 * LiveData values are written with postValue, so main-thread observers see them after the job has
 * run.
 */
package com.drareno.drareno.data.categories;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.drareno.drareno.data.REST_API;
import com.drareno.drareno.models.CategoriesResponse;
import com.drareno.drareno.models.Category;
import com.drareno.drareno.models.NetworkRequest;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * Loads the whole category list in one request: once when created and again on each
 * loadCategories() call.
 */
public class CategoriesViewModel extends AndroidViewModel {

    @NonNull
    private final MutableLiveData<List<Category>> mCategoriesData;
    @NonNull
    private final MutableLiveData<NetworkRequest> mNetworkRequest;
    /**
     * One thread, so a refresh waits for the load before it and results arrive in order.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Only touched on mExecutor. Changed and posted again for every state change.
     */
    private final NetworkRequest mRequest;

    public CategoriesViewModel(@NonNull Application application) {
        super(application);

        mCategoriesData = new MutableLiveData<>();
        mNetworkRequest = new MutableLiveData<>();
        mRequest = new NetworkRequest();
        // Starting here means observers of getCategoriesData receive a value without having to ask
        // for one.
        loadCategories();
    }

    @NonNull
    public LiveData<List<Category>> getCategoriesData() {
        return mCategoriesData;
    }

    @NonNull
    public LiveData<NetworkRequest> getNetworkRequest() {
        return mNetworkRequest;
    }

    public void loadCategories() {
        mExecutor.execute(() -> {
            mRequest.setLoading(true);
            mRequest.setFirstPage(true);
            // postValue because this runs on mExecutor, not the main thread.
            mNetworkRequest.postValue(mRequest);
            try {
                Response<CategoriesResponse> response = REST_API.API.requestCategories().execute();
                // The code is recorded before the body is checked, so a failed response keeps its
                // HTTP code.
                mRequest.setCode(response.code());
                if (response.isSuccessful() && response.body() != null) {
                    mCategoriesData.postValue(response.body().getCategories());
                } else {
                    // An unsuccessful code or a missing body counts as invalid, and the empty list
                    // replaces any categories posted earlier.
                    mRequest.setThrowable(new Throwable(REST_API.INVALID_RESPONSE));
                    mCategoriesData.postValue(Collections.emptyList());
                }
            } catch (Exception e) {
                mRequest.setThrowable(e);
                mRequest.setCode(REST_API.API_FAILURE);
                // An empty list lets the screen show its network error message.
                mCategoriesData.postValue(Collections.emptyList());
                e.printStackTrace();
            }
            // The whole list is one page, so it is always the last.
            mRequest.setLastRow(true);
            // Every path reaches this point, so loading is cleared even after a thrown failure.
            mRequest.setLoading(false);
            mNetworkRequest.postValue(mRequest);
        });
    }
}
