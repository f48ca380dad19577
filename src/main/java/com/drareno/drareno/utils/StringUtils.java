/*
 * Maps null text to an empty string so callers can use the result without a null check.
 */
package com.drareno.drareno.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class StringUtils {

    private StringUtils() {}

    @NonNull
    public static String nonNull(@Nullable String text) {
        return text != null ? text : "";
    }
}
