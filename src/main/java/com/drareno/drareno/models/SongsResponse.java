/*
 * Gson's target for the songs list reply; it gives an empty list for a missing list and filters by
 * artist id without changing the order.
 */
package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongsResponse {

    @SerializedName("songs")
    private List<Song> mSongs;

    /**
     * Empty, never null, when the server sent no list.
     */
    @NonNull
    public List<Song> getSongs() {
        // Collections.emptyList() cannot be modified, so callers must not add to the result.
        return mSongs != null ? mSongs : Collections.emptyList();
    }

    /**
     * The songs of one artist, in server order. An artist with id 0 stands for every artist, so
     * all songs are returned.
     */
    @NonNull
    public List<Song> getSongs(@NonNull Artist artist) {
        if (artist.getArtistId() == 0) {
            return getSongs();
        }
        final List<Song> songs = new ArrayList<>();
        // Compares only artist ids; with artist id 7, only songs whose artistId is 7 are copied,
        // and a fresh list is returned each time.
        for (Song song : getSongs()) {
            if (song.getArtistId() == artist.getArtistId()) {
                songs.add(song);
            }
        }
        return songs;
    }
}
