/*
 * Immutable event carrying a single int seek position, fixed when the event is created.
 */
package com.drareno.drareno.events.player;

public class SeekSongEvent {
    private final int mSeek;

    public SeekSongEvent(int seek) {
        mSeek = seek;
    }

    /**
     * The position to seek to, in the units of the player's seek bars.
     */
    public int getSeek() {
        return mSeek;
    }
}
