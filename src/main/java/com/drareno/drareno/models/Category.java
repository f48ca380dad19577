/*
 * Gson model with one value, the name read from the JSON key category_name.
 */
package com.drareno.drareno.models;

import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("category_name")
    private String mCategoryName;

    public String getCategoryName() {
        return mCategoryName;
    }
}
