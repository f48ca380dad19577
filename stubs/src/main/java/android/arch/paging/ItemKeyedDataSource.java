// Stand-in for android.arch.paging (paging 1.0.x): not served by the registry, and androidx.paging
// works on AndroidX RecyclerViews, not the support library's. Called members only.
package android.arch.paging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * A source whose next page is asked for by the key of the last item loaded. Only appending is
 * used by the pager: loadBefore is never called.
 */
public abstract class ItemKeyedDataSource<Key, Value> extends DataSource<Key, Value> {

    public abstract void loadInitial(@NonNull LoadInitialParams<Key> params,
                                     @NonNull LoadInitialCallback<Value> callback);

    public abstract void loadAfter(@NonNull LoadParams<Key> params, @NonNull LoadCallback<Value> callback);

    public abstract void loadBefore(@NonNull LoadParams<Key> params, @NonNull LoadCallback<Value> callback);

    @NonNull
    public abstract Key getKey(@NonNull Value item);

    public static class LoadInitialParams<Key> {
        @Nullable
        public final Key requestedInitialKey;
        public final int requestedLoadSize;
        public final boolean placeholdersEnabled;

        public LoadInitialParams(@Nullable Key requestedInitialKey, int requestedLoadSize,
                                 boolean placeholdersEnabled) {
            this.requestedInitialKey = requestedInitialKey;
            this.requestedLoadSize = requestedLoadSize;
            this.placeholdersEnabled = placeholdersEnabled;
        }
    }

    public static class LoadParams<Key> {
        @NonNull
        public final Key key;
        public final int requestedLoadSize;

        public LoadParams(@NonNull Key key, int requestedLoadSize) {
            this.key = key;
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    /**
     * May be called on any thread, once per load. An empty result ends the list.
     */
    public abstract static class LoadCallback<Value> {
        public abstract void onResult(@NonNull List<Value> data);
    }

    public abstract static class LoadInitialCallback<Value> extends LoadCallback<Value> {
    }
}
