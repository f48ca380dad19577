/*
 * Gson body of a categories request: the "categories" array lands in mCategories, and an absent
 * array gives callers an immutable empty list.
 */
package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class CategoriesResponse {

    @SerializedName("categories")
    private List<Category> mCategories;

    /**
     * Empty, never null, when the server sent no list.
     */
    @NonNull
    public List<Category> getCategories() {
        return mCategories != null ? mCategories : Collections.emptyList();
    }
}
