/*
 * Event carrying a search keyword, passed through StringUtils.nonNull so readers can treat
 * mKeyword as non-null.
 */
package com.drareno.drareno.events;

import android.support.annotation.NonNull;

import com.drareno.drareno.utils.StringUtils;

public class SearchSongsEvent {
    @NonNull
    public final String mKeyword;
    
    public SearchSongsEvent(String keyword) {
        mKeyword = StringUtils.nonNull(keyword);
    }
}
