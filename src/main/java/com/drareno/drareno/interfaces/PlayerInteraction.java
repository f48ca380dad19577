/*
 * Three calls: open or close the player panel, and read the current song's title.
 */
package com.drareno.drareno.interfaces;

import android.support.annotation.Nullable;

/**
 * What MainActivity asks of the player in its sliding panel.
 */
public interface PlayerInteraction {
    void expand();

    void collapse();

    /**
     * Null while no song has been played.
     */
    @Nullable
    String getCurrentTitle();
}
