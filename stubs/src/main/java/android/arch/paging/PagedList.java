// Stand-in for android.arch.paging (paging 1.0.x): not served by the registry, and androidx.paging
// works on AndroidX RecyclerViews, not the support library's. Called members only.
package android.arch.paging;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * A read-only list that grows at its end: reading near the end (loadAround, called by
 * PagedListAdapter.getItem) loads the next page on the fetch executor, and the page is appended
 * on the main thread. No placeholders; an empty page ends the list.
 */
public class PagedList<T> extends AbstractList<T> {

    @NonNull
    private final ItemKeyedDataSource<?, T> mDataSource;
    @NonNull
    private final Config mConfig;
    @NonNull
    private final Executor mFetchExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Changed on the main thread only, after the list is handed over.
     */
    private final ArrayList<T> mItems;
    private final CopyOnWriteArrayList<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private boolean mLoading;
    private boolean mEndReached;
    private int mLastAccessed;

    /**
     * Takes a first page the caller has already loaded, and only an item-keyed source; in the
     * library, PagedList.Builder builds the list and runs the initial load itself, and other
     * DataSource kinds can back it.
     */
    PagedList(@NonNull ItemKeyedDataSource<?, T> dataSource, @NonNull List<T> firstPage,
              @NonNull Config config, @NonNull Executor fetchExecutor) {
        mDataSource = dataSource;
        mConfig = config;
        mFetchExecutor = fetchExecutor;
        mItems = new ArrayList<>(firstPage);
        mEndReached = firstPage.isEmpty();
    }

    @Override
    public T get(int index) {
        return mItems.get(index);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @NonNull
    public DataSource<?, T> getDataSource() {
        return mDataSource;
    }

    /**
     * Main thread. Loads the next page when index is within the prefetch distance of the end and
     * no load is in flight.
     */
    public void loadAround(int index) {
        mLastAccessed = index;
        if (mLoading || mEndReached || mDataSource.isInvalid()
                || index < mItems.size() - mConfig.prefetchDistance) {
            return;
        }
        mLoading = true;
        final T last = mItems.get(mItems.size() - 1);
        final ItemKeyedDataSource.LoadCallback<T> callback = new ItemKeyedDataSource.LoadCallback<T>() {
            @Override
            public void onResult(@NonNull List<T> data) {
                final List<T> page = new ArrayList<>(data);
                mMainHandler.post(() -> onPageLoaded(page));
            }
        };
        mFetchExecutor.execute(() -> loadAfter(mDataSource, last, mConfig.pageSize, callback));
    }

    private static <K, T> void loadAfter(@NonNull ItemKeyedDataSource<K, T> source, @NonNull T last,
                                         int pageSize, @NonNull ItemKeyedDataSource.LoadCallback<T> callback) {
        source.loadAfter(new ItemKeyedDataSource.LoadParams<>(source.getKey(last), pageSize), callback);
    }

    private void onPageLoaded(@NonNull List<T> page) {
        mLoading = false;
        // An invalidated list is about to be replaced by a fresh one: it takes no more pages.
        if (mDataSource.isInvalid()) return;
        if (page.isEmpty()) {
            mEndReached = true;
            return;
        }
        int start = mItems.size();
        mItems.addAll(page);
        for (Callback callback : mCallbacks) {
            callback.onInserted(start, page.size());
        }
        // The new rows may not be bound at once (off screen), so check the last read again.
        loadAround(mLastAccessed);
    }

    /**
     * Holds the callback strongly until removeCallback; the library's addWeakCallback keeps only a
     * weak reference and also takes a previous snapshot.
     */
    void addCallback(@NonNull Callback callback) {
        mCallbacks.add(callback);
    }

    void removeCallback(@NonNull Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Reports only insertions; the library's PagedList.Callback is an abstract class that also has
     * onChanged and onRemoved.
     */
    interface Callback {
        void onInserted(int position, int count);
    }

    public static class Config {
        public final int pageSize;
        public final int prefetchDistance;
        public final boolean enablePlaceholders;
        public final int initialLoadSizeHint;

        private Config(int pageSize, int prefetchDistance, boolean enablePlaceholders,
                       int initialLoadSizeHint) {
            this.pageSize = pageSize;
            this.prefetchDistance = prefetchDistance;
            this.enablePlaceholders = enablePlaceholders;
            this.initialLoadSizeHint = initialLoadSizeHint;
        }

        public static final class Builder {
            private int mPageSize = -1;
            private int mPrefetchDistance = -1;
            private int mInitialLoadSizeHint = -1;
            private boolean mEnablePlaceholders = true;

            public Builder setPageSize(int pageSize) {
                mPageSize = pageSize;
                return this;
            }

            public Builder setPrefetchDistance(int prefetchDistance) {
                mPrefetchDistance = prefetchDistance;
                return this;
            }

            public Builder setEnablePlaceholders(boolean enablePlaceholders) {
                mEnablePlaceholders = enablePlaceholders;
                return this;
            }

            public Builder setInitialLoadSizeHint(int initialLoadSizeHint) {
                mInitialLoadSizeHint = initialLoadSizeHint;
                return this;
            }

            /**
             * Unset prefetch distance defaults to the page size, the initial load to three pages.
             */
            public Config build() {
                if (mPageSize < 1) {
                    throw new IllegalArgumentException("Page size must be a positive number");
                }
                return new Config(mPageSize, mPrefetchDistance < 0 ? mPageSize : mPrefetchDistance,
                        mEnablePlaceholders, mInitialLoadSizeHint < 0 ? mPageSize * 3 : mInitialLoadSizeHint);
            }
        }
    }
}
