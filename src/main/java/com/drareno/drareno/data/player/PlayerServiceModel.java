/*
 * Links the player service and its model in both directions: six update methods push playback
 * state in, and two LiveData getters hand out the play/pause request and the queue for the service
 * to observe.
 */
package com.drareno.drareno.data.player;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.drareno.drareno.models.PlayerQue;
import com.drareno.drareno.models.Song;

/**
 * The player as PlayerService sees it: it reports playback state and reads the queue and the
 * play/pause requests. The update methods may be called from any thread.
 */
public interface PlayerServiceModel {

    void updatePlayPauseLoading(byte playPauseLoadingType);

    void updateCurrentSong(@NonNull Song currentSong);

    void updateSeek(int seek);

    /**
     * Durations are passed as already formatted text, while seek and max progress are plain ints.
     */
    void updateTotalDuration(@NonNull String totalDuration);

    void updateCurrentDuration(@NonNull String currentDuration);

    void updateMaxProgress(int maxProgress);

    @NonNull
    LiveData<Boolean> getPlayPause();

    @NonNull
    LiveData<PlayerQue> getPlayList();
}
