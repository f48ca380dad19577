/*
 * Immutable event carrying one filter string; ArtistsFragment, when not in category mode, receives
 * it while resumed and passes the string on to its view model.
 */
package com.drareno.drareno.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drareno.drareno.utils.StringUtils;

/**
 * A letter tab or a search query that the shown artist list should be filtered by.
 */
public class ArtistFilter {
    @NonNull
    private final String mFilter;

    public ArtistFilter(@Nullable String filter) {
        // A null filter is replaced here, so getFilter keeps its @NonNull contract.
        mFilter = StringUtils.nonNull(filter);
    }

    @NonNull
    public String getFilter() {
        return mFilter;
    }
}
