// Stand-in for ObjectBox: objectbox-java is served but its native library only for x86-64, and
// objectbox-android's LiveData is AndroidX's, not android.arch's. A plain in-memory box store.
package io.objectbox.android;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import io.objectbox.query.Query;

import java.util.List;

/**
 * The query's result, kept current while observed: set when it becomes active, posted again after
 * every put or remove in the box (from any thread).
 */
public class ObjectBoxLiveData<T> extends LiveData<List<T>> {

    @NonNull
    private final Query<T> mQuery;
    private final Runnable mBoxListener = this::onBoxChanged;

    public ObjectBoxLiveData(@NonNull Query<T> query) {
        mQuery = query;
    }

    @Override
    protected void onActive() {
        mQuery.getBox().addChangeListener(mBoxListener);
        // This sets the result at once on the calling thread; ObjectBox's version delivers it
        // later through postValue from a query subscription.
        setValue(mQuery.find());
    }

    @Override
    protected void onInactive() {
        mQuery.getBox().removeChangeListener(mBoxListener);
    }

    private void onBoxChanged() {
        postValue(mQuery.find());
    }
}
