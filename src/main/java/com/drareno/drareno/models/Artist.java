/*
 * Gson fills the four private fields from the JSON keys named in their annotations. There are no
 * setters, so values come only from parsing or stay at their defaults.
 */
package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import com.drareno.drareno.constants.Constants;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An artist (album) from the server. Serializable because it travels in fragment arguments.
 * new Artist() has id 0, which stands for every artist.
 */
public class Artist implements Serializable {

    @SerializedName("artist_id")
    private long mArtistId;
    @SerializedName("artist_name")
    private String mArtistName;
    @SerializedName("category_name")
    private String mCategoryName;
    @SerializedName("album_art")
    private String mAlbumArt;

    public long getArtistId() {
        return mArtistId;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    @NonNull
    public String getAlbumArt() {
        // Builds the image URL from the stored album_art name between a fixed base and extension;
        // a missing name is joined in as the text null.
        return Constants.ALBUM_ART_BASE_URL + mAlbumArt + Constants.ALBUM_ART_FILE_EXT;
    }
}
