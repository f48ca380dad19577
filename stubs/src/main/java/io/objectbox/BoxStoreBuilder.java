// Stand-in for ObjectBox: objectbox-java is served but its native library only for x86-64, and
// objectbox-android's LiveData is AndroidX's, not android.arch's. A plain in-memory box store.
package io.objectbox;

import android.support.annotation.NonNull;

/**
 * What MyObjectBox.builder() returns. The store is in memory, so the context is not needed.
 */
public class BoxStoreBuilder {

    @NonNull
    public BoxStoreBuilder androidContext(@NonNull Object context) {
        return this;
    }

    @NonNull
    public BoxStore build() {
        return new BoxStore();
    }

    /**
     * Unlike a file-backed store, a second call replaces the default store with an empty one
     * (each Robolectric test makes a new Application).
     */
    @NonNull
    public BoxStore buildDefault() {
        BoxStore store = build();
        BoxStore.setDefault(store);
        return store;
    }
}
