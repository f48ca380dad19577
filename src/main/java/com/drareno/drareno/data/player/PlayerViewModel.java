/*
 * Exposes the player's state as LiveData for screens to observe, and takes playback commands as
 * plain method calls. Observers get the current song, play state, seek and progress values, and
 * ready-formatted current and total duration strings. The commands all return void, so a screen
 * learns their outcome only by observing these streams.
 */
package com.drareno.drareno.data.player;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.drareno.drareno.models.PlayerQue;
import com.drareno.drareno.models.Song;

import java.util.List;

/**
 * The player as the screens see it: state to observe and commands passed on to PlayerService.
 */
public interface PlayerViewModel {

    @NonNull
    LiveData<Boolean> getPlayPause();

    @NonNull
    LiveData<Integer> getSeekTo();

    @NonNull
    LiveData<Integer> getSeekbarProgress();

    /**
     * 0 preparing, 2 playing, anything else paused or stopped.
     */
    @NonNull
    LiveData<Byte> getPlayPauseLoading();

    @NonNull
    LiveData<Song> getCurrentSong();

    @NonNull
    LiveData<String> getCurrentDuration();

    @NonNull
    LiveData<String> getTotalDuration();

    @NonNull
    LiveData<Integer> getMaxProgress();

    @NonNull
    LiveData<PlayerQue> getPlayList();

    void playNextSong();

    void playPreviousSong();

    /**
     * Plays song and queues songs, the list it was picked from.
     */
    void playSong(@NonNull Song song, @NonNull List<Song> songs);

    void play();

    void pause();

    void seekTo(int seek);
}
