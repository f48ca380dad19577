/*
 * DiffUtil callbacks for the paged song and artist lists: ids decide which row an item is, and the
 * shown text fields decide whether that row must be rebound.
 */
package com.drareno.drareno.support;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.Song;

/**
 * Item callbacks for the paged adapters. Contents compare only what the server sends; the
 * favourite icon is read from the song box at bind time.
 */
public final class DiffCallback {

    public static final DiffUtil.ItemCallback<Song> SONG_DIFF_CALLBACK = new DiffUtil.ItemCallback<Song>() {
        @Override
        public boolean areItemsTheSame(@NonNull Song oldItem, @NonNull Song newItem) {
            // Matched by id, so a reloaded page keeps each song's row even when it is a new
            // object.
            return oldItem.getSongId() == newItem.getSongId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Song oldItem, @NonNull Song newItem) {
            // TextUtils.equals treats two nulls as equal; getVisit never returns null. getAlbumArt
            // adds the same base and extension to both, so only the file name changes the result.
            return TextUtils.equals(oldItem.getSongTitle(), newItem.getSongTitle())
                    && TextUtils.equals(oldItem.getVisit(), newItem.getVisit())
                    && TextUtils.equals(oldItem.getAlbumArt(), newItem.getAlbumArt());
        }
    };

    public static final DiffUtil.ItemCallback<Artist> ARTIST_DIFF_CALLBACK = new DiffUtil.ItemCallback<Artist>() {
        @Override
        public boolean areItemsTheSame(@NonNull Artist oldItem, @NonNull Artist newItem) {
            // Rows are matched by artist id, just as songs are matched by song id.
            return oldItem.getArtistId() == newItem.getArtistId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Artist oldItem, @NonNull Artist newItem) {
            // A changed name or album art address rebinds the artist's row.
            return TextUtils.equals(oldItem.getArtistName(), newItem.getArtistName())
                    && TextUtils.equals(oldItem.getAlbumArt(), newItem.getAlbumArt());
        }
    };

    private DiffCallback() {}
}
