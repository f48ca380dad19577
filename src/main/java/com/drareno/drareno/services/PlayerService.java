/*
 * A foreground service that plays one song at a time and publishes its state through
 * PlayerServiceModel: the current song, duration, position and a loading/paused/playing value.
 * play() resets the player and prepares it asynchronously. onPrepared or onFailed then settles the
 * state, and mPlayWhenReady decides whether playback starts. Next, previous and completion find
 * the neighbour in the observed queue and post it as a sticky PlaySongEvent, so every song change
 * goes through onPlaySong. While playing, a one-second ticker reports the position.
 */
package com.drareno.drareno.services;

import android.arch.lifecycle.LifecycleService;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.data.player.PlayerServiceModel;
import com.drareno.drareno.events.player.PlayNextSongEvent;
import com.drareno.drareno.events.player.PlayPrevSongEvent;
import com.drareno.drareno.events.player.PlaySongEvent;
import com.drareno.drareno.events.player.SeekSongEvent;
import com.drareno.drareno.models.PlayerQue;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays the songs of the queue with one MediaPlayer and reports its state to PlayerServiceModel,
 * which the player panel mirrors. Commands arrive as sticky events and as the play/pause LiveData.
 */
public class PlayerService extends LifecycleService {
    /**
     * Differs from DownloadService's id, so each service keeps its own notification.
     */
    private static final int NOTIFICATION_ID = 1;
    // Values of updatePlayPauseLoading, as PlayerFragment reads them.
    private static final byte LOADING = 0;
    private static final byte PAUSED = 1;
    private static final byte PLAYING = 2;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every second; every path that starts it removes it first, so only one chain
     * of posts runs.
     */
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            reportPosition(mPlayer.getCurrentPosition());
            mHandler.postDelayed(this, 1000L);
        }
    };
    private PlayerServiceModel mModel;
    @Nullable
    private PlayerQue mQueue;
    @Nullable
    private Song mSong;
    /**
     * mPreparing and mPrepared are never both true; when both are false, nothing is loaded or the
     * last source failed.
     */
    private boolean mPreparing;
    private boolean mPrepared;
    /**
     * Set by resume and cleared by pause, so a command given while a song is preparing takes
     * effect in onPrepared.
     */
    private boolean mPlayWhenReady;
    private boolean mSkipPlayPause;

    public static void start() {
        Appli app = Appli.getInstance();
        if (!Utils.isServiceRunning(app, PlayerService.class)) {
            app.startService(new Intent(app, PlayerService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mModel = PlayerFactory.getViewModel(this);
        // The listeners are set once here; the player is reused through reset() for every song.
        mPlayer.setOnPreparedListener(mp -> onPrepared());
        mPlayer.setOnCompletionListener(mp -> {
            // At the last song of the queue there is no next one, so playback stops and the panel
            // shows paused.
            if (!playNeighbour(1)) pause();
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            onFailed();
            // Handled: no completion follows.
            return true;
        });
        // Keeps the latest queue so playNeighbour can step through it.
        mModel.getPlayList().observe(this, que -> mQueue = que);
        // A play/pause value set before this service existed is an old command, not a new one.
        mSkipPlayPause = mModel.getPlayPause().getValue() != null;
        // LiveData delivers its current value to a new observer, so without the skip a stored true
        // or false would resume or pause on start.
        mModel.getPlayPause().observe(this, play -> {
            if (mSkipPlayPause) {
                mSkipPlayPause = false;
            } else if (play != null) {
                if (play) resume(); else pause();
            }
        });
        // Registered last, because sticky events delivered at registration call play() and need
        // mModel and the listeners ready.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlaySong(@NonNull PlaySongEvent event) {
        // A null song means nothing is to play.
        if (event.getSong() != null) play(event.getSong()); else pause();
        // Kept sticky: MainActivity shows the panel for it when it registers again.
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayNextSong(@NonNull PlayNextSongEvent event) {
        playNeighbour(1);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayPrevSong(@NonNull PlayPrevSongEvent event) {
        playNeighbour(-1);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSeekSong(@NonNull SeekSongEvent event) {
        if (mPrepared) {
            // A seek before preparing is dropped but still removed, so it isn't replayed later.
            mPlayer.seekTo(event.getSeek());
            // Reported at once, so the elapsed time moves while paused too.
            reportPosition(event.getSeek());
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void play(@NonNull Song song) {
        mSong = song;
        // Clears the old song's state first, so a seek or resume arriving now does not act on the
        // previous song.
        mPrepared = false;
        mPreparing = true;
        mPlayWhenReady = true;
        mHandler.removeCallbacks(mTicker);
        mModel.updateCurrentSong(song);
        // No total and no range until this song's own are known.
        mModel.updateMaxProgress(0);
        mModel.updateTotalDuration(format(0));
        reportPosition(0);
        mModel.updatePlayPauseLoading(LOADING);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, Constants.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(song.getSongTitle())
                .setContentText(song.getArtistName())
                .build());
        try {
            // reset() lets setDataSource run again on a player that already holds a song.
            mPlayer.reset();
            mPlayer.setDataSource(getSource(song));
            // Returns at once; onPrepared or the error listener runs later, on the main thread.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // IOException, IllegalArgumentException, ...: an unusable source.
            onFailed();
        }
    }

    /**
     * The downloaded file when the box holds the song as downloaded and the file is there, else
     * the server's address.
     */
    @NonNull
    private static String getSource(@NonNull Song song) {
        Song stored = Appli.getInstance().getSongBox().get(song.getSongId());
        File file = new File(Constants.getDownloadsDir(), song.getSongId() + Constants.SONG_FILE_EXT);
        // A song marked downloaded whose file has gone is streamed instead.
        return stored != null && stored.getDownloadStatus() == 4 && file.exists()
                ? file.getAbsolutePath() : Constants.SONG_BASE_URL + song.getSongId();
    }

    private void onPrepared() {
        mPreparing = false;
        mPrepared = true;
        int duration = mPlayer.getDuration();
        mModel.updateMaxProgress(duration);
        mModel.updateTotalDuration(format(duration));
        // If a pause arrived during preparation, the song stays loaded but paused, and the panel
        // shows the play button.
        if (mPlayWhenReady) resume(); else mModel.updatePlayPauseLoading(PAUSED);
    }

    private void onFailed() {
        mPreparing = false;
        mPrepared = false;
        mHandler.removeCallbacks(mTicker);
        // Paused, so the play button stays there to try the song again.
        mModel.updatePlayPauseLoading(PAUSED);
    }

    private void resume() {
        mPlayWhenReady = true;
        // Prepared: start now. Preparing: show loading and let onPrepared start it. Neither:
        // reload the song.
        if (mPrepared) {
            mPlayer.start();
            mModel.updatePlayPauseLoading(PLAYING);
            mHandler.removeCallbacks(mTicker);
            mHandler.post(mTicker);
        } else if (mPreparing) {
            mModel.updatePlayPauseLoading(LOADING);
        } else if (mSong != null) {
            // The last source failed: try it again.
            play(mSong);
        }
    }

    private void pause() {
        mPlayWhenReady = false;
        // isPlaying is asked only when prepared, as the player has no song loaded otherwise.
        if (mPrepared && mPlayer.isPlaying()) mPlayer.pause();
        mHandler.removeCallbacks(mTicker);
        mModel.updatePlayPauseLoading(PAUSED);
    }

    /**
     * Posts the queue's neighbour of the current song as a sticky PlaySongEvent: MainActivity
     * follows the song through it and onPlaySong plays it. False when there is none.
     */
    private boolean playNeighbour(int step) {
        if (mQueue == null || mSong == null) return false;
        List<Song> songs = mQueue.getSongs();
        // Song.equals compares ids, so a stored copy of the current song is still found in the
        // queue.
        int index = songs.indexOf(mSong);
        // At the first song a step of -1 gives -1 and at the last a step of 1 reaches the size;
        // both return false.
        if (index < 0 || index + step < 0 || index + step >= songs.size()) return false;
        EventBus.getDefault().postSticky(new PlaySongEvent(songs.get(index + step)));
        return true;
    }

    private void reportPosition(int position) {
        mModel.updateSeek(position);
        mModel.updateCurrentDuration(format(position));
    }

    @NonNull
    private static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        // Locale.US keeps ASCII digits; 125000 ms gives "2:05", and negative times show as "0:00".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onDestroy() {
        // Releasing the player frees it; it can't be used after this.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(mTicker);
        mPlayer.release();
        super.onDestroy();
    }
}
