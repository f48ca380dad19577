// Stand-in for ObjectBox: objectbox-java is served but its native library only for x86-64, and
// objectbox-android's LiveData is AndroidX's, not android.arch's. A plain in-memory box store.
package io.objectbox.query;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Query<T> {

    @NonNull
    private final Box<T> mBox;
    @NonNull
    private final List<Predicate<T>> mConditions;

    Query(@NonNull Box<T> box, @NonNull List<Predicate<T>> conditions) {
        mBox = box;
        mConditions = conditions;
    }

    /**
     * Fresh copies of the matching entities, by id.
     */
    @NonNull
    public List<T> find() {
        List<T> found = new ArrayList<>();
        for (T entity : mBox.getAll()) {
            if (matches(entity)) found.add(entity);
        }
        return found;
    }

    public long count() {
        return find().size();
    }

    /**
     * Stand-in only: the box whose changes may change this query's result.
     */
    @NonNull
    public Box<T> getBox() {
        return mBox;
    }

    private boolean matches(@NonNull T entity) {
        for (Predicate<T> condition : mConditions) {
            if (!condition.test(entity)) return false;
        }
        return true;
    }
}
