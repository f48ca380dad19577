// Stand-in for ObjectBox: objectbox-java is served but its native library only for x86-64, and
// objectbox-android's LiveData is AndroidX's, not android.arch's. A plain in-memory box store.
package io.objectbox.query;

import android.support.annotation.NonNull;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions are ANDed; or() joins the previous condition and the next one with OR.
 */
public class QueryBuilder<T> {

    @NonNull
    private final Box<T> mBox;
    private final List<Predicate<T>> mConditions = new ArrayList<>();
    private boolean mOrNext;

    public QueryBuilder(@NonNull Box<T> box) {
        mBox = box;
    }

    /**
     * Matches a numeric field (int, long, ...) equal to value.
     */
    @NonNull
    public QueryBuilder<T> equal(@NonNull Property<T> property, long value) {
        return add(entity -> {
            Object fieldValue = property.get(entity);
            return fieldValue instanceof Number && ((Number) fieldValue).longValue() == value;
        });
    }

    @NonNull
    public QueryBuilder<T> equal(@NonNull Property<T> property, boolean value) {
        return add(entity -> Boolean.valueOf(value).equals(property.get(entity)));
    }

    @NonNull
    public QueryBuilder<T> or() {
        mOrNext = true;
        return this;
    }

    @NonNull
    public Query<T> build() {
        return new Query<>(mBox, new ArrayList<>(mConditions));
    }

    @NonNull
    private QueryBuilder<T> add(@NonNull Predicate<T> condition) {
        // With no earlier condition, a pending or() is dropped and the condition is simply ANDed;
        // ObjectBox throws in that case.
        if (mOrNext && !mConditions.isEmpty()) {
            int last = mConditions.size() - 1;
            mConditions.set(last, mConditions.get(last).or(condition));
        } else {
            mConditions.add(condition);
        }
        mOrNext = false;
        return this;
    }
}
