/*
 * Shared player state between the UI and PlayerService: the service pushes song, progress,
 * durations and loading state through the update methods, and the UI observes them through the
 * getters. Every setter uses postValue, so it may be called from any thread and observers get the
 * latest value on the main thread, with quickly repeated posts possibly collapsed into one. UI
 * commands start PlayerService first and then either post a sticky EventBus event or set
 * mPlayPause for whoever observes getPlayPause.
 */
package com.drareno.drareno.data.player;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.drareno.drareno.Appli;
import com.drareno.drareno.events.player.PlayNextSongEvent;
import com.drareno.drareno.events.player.PlayPrevSongEvent;
import com.drareno.drareno.events.player.PlaySongEvent;
import com.drareno.drareno.events.player.SeekSongEvent;
import com.drareno.drareno.models.PlayerQue;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.services.PlayerService;
import com.drareno.drareno.support.PlayerRev;

import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

public class PlayerProviderModel extends ViewModel implements PlayerViewModel, PlayerServiceModel {
    private final MutableLiveData<Boolean> mPlayPause;
    private final MutableLiveData<Integer> mSeekbarProgress;
    private final MutableLiveData<Integer> mSeekTo;
    /**
     * Byte code for the loading state, supplied by the service through updatePlayPauseLoading.
     */
    private final MutableLiveData<Byte> mPlayPauseLoading;
    private final MutableLiveData<Song> mCurrentSong;
    /**
     * Set only by playSong, with the chosen song's position in the list and the full list.
     */
    private final MutableLiveData<PlayerQue> mPlayList;
    private final MutableLiveData<String> mCurrentDuration;
    private final MutableLiveData<String> mTotalDuration;
    private final MutableLiveData<Integer> mMaxProgress;

    public PlayerProviderModel() {
        mPlayPause = new MutableLiveData<>();
        mSeekTo = new MutableLiveData<>();
        mSeekbarProgress = new MutableLiveData<>();
        mPlayPauseLoading = new MutableLiveData<>();
        mCurrentSong = new MutableLiveData<>();
        mPlayList = new MutableLiveData<>();
        mCurrentDuration = new MutableLiveData<>();
        mTotalDuration = new MutableLiveData<>();
        mMaxProgress = new MutableLiveData<>();
    }

    @Override
    public void updatePlayPauseLoading(byte playPauseLoadingType) {
        mPlayPauseLoading.postValue(playPauseLoadingType);
    }

    @Override
    public void updateCurrentSong(@Nonnull Song currentSong) {
        mCurrentSong.postValue(currentSong);
    }

    @Override
    @NonNull
    public LiveData<Boolean> getPlayPause() {
        return mPlayPause;
    }

    @Override
    @NonNull
    public LiveData<Integer> getSeekTo() {
        return mSeekTo;
    }

    @Override
    @NonNull
    public LiveData<Integer> getSeekbarProgress() {
        return mSeekbarProgress;
    }

    @Override
    public void updateSeek(int seek) {
        // Feeds mSeekbarProgress, not mSeekTo; a seek request from the UI travels the other way,
        // as a SeekSongEvent posted in seekTo.
        mSeekbarProgress.postValue(seek);
    }

    @Override
    public void updateTotalDuration(@NonNull String totalDuration) {
        mTotalDuration.postValue(totalDuration);
    }

    @Override
    public void updateCurrentDuration(@NonNull String currentDuration) {
        mCurrentDuration.postValue(currentDuration);
    }

    @Override
    public void updateMaxProgress(int maxProgress) {
        mMaxProgress.postValue(maxProgress);
    }

    @Override
    public void playNextSong() {
        PlayerService.start();
        EventBus.getDefault().postSticky(new PlayNextSongEvent());
    }

    @Override
    public void playPreviousSong() {
        PlayerService.start();
        EventBus.getDefault().postSticky(new PlayPrevSongEvent());
    }

    @Override
    public void playSong(@Nonnull Song song, @NonNull List<Song> songs) {
        // loadInterstitialAd is called only when showInterstitialAd returns false; both calls
        // happen before the service is started.
        if(PlayerRev.showInterstitialAd() == false) PlayerRev.loadInterstitialAd(Appli.getInstance());
        PlayerService.start();
        // Sticky, so the just-started service can still receive it when it registers after this
        // call.
        EventBus.getDefault().postSticky(new PlaySongEvent(song));
        // indexOf relies on Song.equals, takes the first match for duplicates and gives -1 when
        // the song is absent; with songs [a, b, c] and song b the position is 1.
        mPlayList.postValue(new PlayerQue(songs.indexOf(song), songs));
    }

    @Override
    public void play() {
        PlayerService.start();
        // Play and pause set a value instead of posting an event, so the latest state stays in
        // mPlayPause for any observer that attaches later.
        mPlayPause.postValue(true);
    }

    @Override
    public void pause() {
        PlayerService.start();
        mPlayPause.postValue(false);
    }

    @Override
    public void seekTo(int seek) {
        PlayerService.start();
        EventBus.getDefault().postSticky(new SeekSongEvent(seek));
    }

    @Override
    @NonNull
    public LiveData<Byte> getPlayPauseLoading() {
        return mPlayPauseLoading;
    }

    @Override
    @NonNull
    public LiveData<Song> getCurrentSong() {
        return mCurrentSong;
    }

    @Override
    @NonNull
    public LiveData<String> getCurrentDuration() {
        return mCurrentDuration;
    }

    @Override
    @NonNull
    public LiveData<String> getTotalDuration() {
        return mTotalDuration;
    }

    @Override
    @NonNull
    public LiveData<Integer> getMaxProgress() {
        return mMaxProgress;
    }

    @Override
    @NonNull
    public LiveData<PlayerQue> getPlayList() {
        return mPlayList;
    }
}
