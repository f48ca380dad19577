/*
 * Null-tolerant collection helpers: nonNull turns a missing list into an empty one, and isEmpty
 * counts null as empty.
 */
package com.drareno.drareno.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {}

    /**
     * The empty list returned for null is immutable.
     */
    @NonNull
    public static <T> List<T> nonNull(@Nullable List<T> list) {
        // Callers that add to the result must not assume it can be changed.
        return list != null ? list : Collections.emptyList();
    }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
