/*
 * Immutable event holding one song set at construction; subscribers must handle getSong returning
 * null, which is a valid value here.
 */
package com.drareno.drareno.events.player;

import android.support.annotation.Nullable;

import com.drareno.drareno.models.Song;

/**
 * The song now playing. A null song means nothing is playing, and the player panel hides.
 */
public class PlaySongEvent {
    @Nullable
    private final Song mSong;

    public PlaySongEvent(@Nullable Song song) {
        mSong = song;
    }

    @Nullable
    public Song getSong() {
        return mSong;
    }
}
