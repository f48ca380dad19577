/*
 * Diffs an adapter's own backing list against new content, then refills that list and sends the
 * adapter the matching insert, remove and move notifications.
 */
package com.drareno.drareno.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public final class DiffUpdaterUtils {

    private DiffUpdaterUtils() {}

    /**
     * Replaces the content of oldList (the adapter's own list) with newList and tells the adapter
     * what moved. A null newList empties the list.
     */
    public static <T> void update(@NonNull RecyclerView.Adapter<?> adapter, @NonNull List<T> oldList,
            @Nullable List<T> newList) {
        // Null becomes an empty list, so every old row is reported as removed.
        final List<T> items = CollectionUtils.nonNull(newList);
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return items.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                // Identity is equals: with old [a, b] and new [b, c], b is kept and rebound, a is
                // removed and c is inserted at position 1.
                return oldList.get(oldPosition).equals(items.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                // Items only compare ids (Song does), so every kept row is rebound to show changed
                // flags or download progress.
                return false;
            }
        });
        // The list must hold the new items before the adapter rebinds from it.
        oldList.clear();
        oldList.addAll(items);
        // The diff was computed before the refill, and the positions it dispatches refer to the
        // old list, which is how DiffUtil expects them.
        result.dispatchUpdatesTo(adapter);
    }
}
