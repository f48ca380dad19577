/*
 * Mutable bean for one page request's state, with no locking. A data source sets its fields from
 * the fetch thread and posts the same instance through LiveData, and screens read it on the main
 * thread.
 */
package com.drareno.drareno.models;

import android.support.annotation.Nullable;

/**
 * State of the latest page request, posted by the data sources and read by the fragments.
 */
public class NetworkRequest {

    /**
     * True from the start of a request until its response or failure is recorded.
     */
    private boolean mLoading;
    /**
     * Set when the latest page was short or failed, so no further page is expected.
     */
    private boolean mLastRow;
    /**
     * Tells the initial load apart from later pages; ArtistsFragment shows its refresh spinner
     * only for first-page loads.
     */
    private boolean mFirstPage;
    /**
     * The HTTP status, or REST_API.API_FAILURE when the call threw.
     */
    private int mCode;
    @Nullable
    private Throwable mThrowable;

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean isLastRow() {
        return mLastRow;
    }

    public void setLastRow(boolean lastRow) {
        mLastRow = lastRow;
    }

    public boolean isFirstPage() {
        return mFirstPage;
    }

    public void setFirstPage(boolean firstPage) {
        mFirstPage = firstPage;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    @Nullable
    public Throwable getThrowable() {
        return mThrowable;
    }

    public void setThrowable(@Nullable Throwable throwable) {
        mThrowable = throwable;
    }
}
