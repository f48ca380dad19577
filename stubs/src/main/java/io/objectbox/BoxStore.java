// Stand-in for ObjectBox: objectbox-java is served but its native library only for x86-64, and
// objectbox-android's LiveData is AndroidX's, not android.arch's. A plain in-memory box store.
package io.objectbox;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class BoxStore {

    private static BoxStore sDefault;
    private final Map<Class<?>, Box<?>> mBoxes = new HashMap<>();

    BoxStore() {
    }

    @NonNull
    public static synchronized BoxStore getDefault() {
        if (sDefault == null) {
            throw new IllegalStateException("Please call buildDefault() before calling this method.");
        }
        return sDefault;
    }

    static synchronized void setDefault(@NonNull BoxStore store) {
        sDefault = store;
    }

    /**
     * One box per entity class, kept for the life of the store.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(@NonNull Class<T> entityClass) {
        // Any class with an @Id long field gets a box here, whereas ObjectBox rejects classes
        // missing from its generated model.
        Box<T> box = (Box<T>) mBoxes.get(entityClass);
        if (box == null) {
            box = new Box<>(entityClass);
            mBoxes.put(entityClass, box);
        }
        return box;
    }
}
