/*
 * Adapts SearchView to one abstract callback that receives the submitted query as a non-null
 * string; typed text is ignored.
 */
package com.drareno.drareno.support;

import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;

import com.drareno.drareno.utils.StringUtils;

/**
 * Hands only submitted queries on; typing alone does not search.
 */
public abstract class SearchQueryListener implements SearchView.OnQueryTextListener {

    /**
     * Returns what onQueryTextSubmit returns: false lets the SearchView do its default handling.
     */
    public abstract boolean onTextSubmit(@NonNull String query);

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // final, so subclasses can only override onTextSubmit and always get the query after
        // StringUtils.nonNull.
        return onTextSubmit(StringUtils.nonNull(query));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling.
        return false;
    }
}
