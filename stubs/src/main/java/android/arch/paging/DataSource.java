// Stand-in for android.arch.paging (paging 1.0.x): not served by the registry, and androidx.paging
// works on AndroidX RecyclerViews, not the support library's. Called members only.
package android.arch.paging;

import android.support.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A source of pages. Once invalidated it stays invalid; its list's owner then asks the factory
 * for a fresh source.
 */
public abstract class DataSource<Key, Value> {

    private final AtomicBoolean mInvalid = new AtomicBoolean(false);
    private final CopyOnWriteArrayList<InvalidatedCallback> mCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Thread-safe; the callbacks run once, on the calling thread.
     */
    public void invalidate() {
        if (mInvalid.compareAndSet(false, true)) {
            for (InvalidatedCallback callback : mCallbacks) {
                callback.onInvalidated();
            }
        }
    }

    public boolean isInvalid() {
        return mInvalid.get();
    }

    public void addInvalidatedCallback(@NonNull InvalidatedCallback callback) {
        mCallbacks.add(callback);
    }

    public interface InvalidatedCallback {
        void onInvalidated();
    }

    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();
    }
}
