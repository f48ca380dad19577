// Stand-in for android.arch.paging (paging 1.0.x): not served by the registry, and androidx.paging
// works on AndroidX RecyclerViews, not the support library's. Called members only.
package android.arch.paging;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Builds a LiveData whose value is a PagedList over a fresh source from the factory: the first
 * page loads on the fetch executor once the LiveData is first observed, and each invalidate() of
 * the current source loads a new source and list the same way. Only ItemKeyedDataSource is paged.
 */
public final class LivePagedListBuilder<Key, Value> {

    @NonNull
    private final DataSource.Factory<Key, Value> mFactory;
    @NonNull
    private final PagedList.Config mConfig;
    private Executor mFetchExecutor;
    /**
     * Used when no fetch executor is set.
     */
    private static Executor sDefaultExecutor;

    public LivePagedListBuilder(@NonNull DataSource.Factory<Key, Value> factory,
                                @NonNull PagedList.Config config) {
        mFactory = factory;
        mConfig = config;
    }

    public LivePagedListBuilder(@NonNull DataSource.Factory<Key, Value> factory, int pageSize) {
        this(factory, new PagedList.Config.Builder().setPageSize(pageSize).build());
    }

    @NonNull
    public LivePagedListBuilder<Key, Value> setFetchExecutor(@NonNull Executor fetchExecutor) {
        mFetchExecutor = fetchExecutor;
        return this;
    }

    @NonNull
    public LiveData<PagedList<Value>> build() {
        return new PagedListLiveData<>(mFactory, mConfig,
                mFetchExecutor != null ? mFetchExecutor : defaultExecutor());
    }

    @NonNull
    private static synchronized Executor defaultExecutor() {
        if (sDefaultExecutor == null) {
            sDefaultExecutor = Executors.newFixedThreadPool(2, runnable -> {
                Thread thread = new Thread(runnable, "paging-fetch");
                thread.setDaemon(true);
                return thread;
            });
        }
        return sDefaultExecutor;
    }

    private static final class PagedListLiveData<Key, Value> extends LiveData<PagedList<Value>> {
        private final DataSource.Factory<Key, Value> mFactory;
        private final PagedList.Config mConfig;
        private final Executor mExecutor;
        private boolean mStarted;

        PagedListLiveData(DataSource.Factory<Key, Value> factory, PagedList.Config config, Executor executor) {
            mFactory = factory;
            mConfig = config;
            mExecutor = executor;
        }

        @Override
        protected void onActive() {
            if (!mStarted) {
                mStarted = true;
                mExecutor.execute(this::load);
            }
        }

        /**
         * Fetch executor. A source invalidated before its first page arrives posts nothing: its
         * invalidation has already queued the next load.
         */
        private void load() {
            final DataSource<Key, Value> source = mFactory.create();
            final ItemKeyedDataSource<Key, Value> keyed = (ItemKeyedDataSource<Key, Value>) source;
            source.addInvalidatedCallback(() -> mExecutor.execute(this::load));
            keyed.loadInitial(new ItemKeyedDataSource.LoadInitialParams<>(null, mConfig.initialLoadSizeHint,
                    mConfig.enablePlaceholders), new ItemKeyedDataSource.LoadInitialCallback<Value>() {
                @Override
                public void onResult(@NonNull List<Value> data) {
                    if (!source.isInvalid()) {
                        postValue(new PagedList<>(keyed, data, mConfig, mExecutor));
                    }
                }
            });
        }
    }
}
