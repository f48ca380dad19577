/*
 * Gson reads the JSON "artists" array into mArtists; callers only reach it through getArtists,
 * which substitutes an immutable empty list.
 */
package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class ArtistsResponse {

    @SerializedName("artists")
    private List<Artist> mArtists;

    /**
     * Empty, never null, when the server sent no list.
     */
    @NonNull
    public List<Artist> getArtists() {
        return mArtists != null ? mArtists : Collections.emptyList();
    }
}
