/*
 * Generic over the item type; the non-null list spares callers a null check.
 */
package com.drareno.drareno.interfaces;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * An adapter whose loaded items can be handed on, e.g. as the player's queue.
 */
public interface AdapterList<T> {
    @NonNull
    List<T> getCurrentLoadedList();
}
