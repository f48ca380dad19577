/*
 * Pairs a song list with an index into it, both fixed at construction; the list is stored as
 * given, not copied, so later changes to that list show through getSongs().
 */
package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * The list a song was played from and its position there (-1 when it is not in the list).
 */
public class PlayerQue {

    private final int mIndex;
    @NonNull
    private final List<Song> mSongs;

    public PlayerQue(int index, @NonNull List<Song> songs) {
        mIndex = index;
        mSongs = songs;
    }

    public int getIndex() {
        return mIndex;
    }

    @NonNull
    public List<Song> getSongs() {
        return mSongs;
    }
}
