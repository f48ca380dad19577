/*
 * A started service that turns sticky download events into jobs on one worker thread and writes
 * each song's status to the song box as it changes. Adding or resuming a song queues it (status
 * 2), the worker moves it to 1 while copying bytes into the song's file, and the song ends at 4 or
 * goes back to 0. Pause, cancel and remove raise mStopSongId so the copy loop leaves early. Cancel
 * and remove also queue a delete job, which the single thread runs after the stopped transfer.
 * mPendingJobs counts jobs on the main thread, and the service stops itself when the count reaches
 * zero.
 */
package com.drareno.drareno.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.events.downloads.AddDownloadEvent;
import com.drareno.drareno.events.downloads.CancelDownloadEvent;
import com.drareno.drareno.events.downloads.PauseDownloadEvent;
import com.drareno.drareno.events.downloads.RemoveDownloadEvent;
import com.drareno.drareno.events.downloads.ResumeDownloadEvent;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.utils.Utils;

import io.objectbox.Box;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Downloads songs into Constants.getDownloadsDir(), one at a time in the order asked, and keeps
 * each song's download status and progress in the song box, which the Downloads screen lists.
 */
public class DownloadService extends Service {
    /**
     * Differs from PlayerService's id, so the two foreground notifications don't replace each
     * other.
     */
    private static final int NOTIFICATION_ID = 2;

    // A single thread runs the transfers in order, and cancel/remove only after a running
    // transfer has stopped.
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Jobs run on the worker thread, so main-thread work such as notifications, toasts and job
     * counting is posted through this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Box<Song> mSongBox = Appli.getInstance().getSongBox();
    // Song whose running transfer must stop (paused, cancelled or removed); read by the copy loop.
    private volatile long mStopSongId = -1;
    // Jobs submitted and not finished yet; main thread only.
    private int mPendingJobs;

    /**
     * Checks first whether the service is running, so a second start doesn't trigger another
     * onStartCommand while jobs are pending.
     */
    public static void start() {
        Appli app = Appli.getInstance();
        if (!Utils.isServiceRunning(app, DownloadService.class)) {
            app.startService(new Intent(app, DownloadService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    /**
     * onCreate has already registered, and the sticky events that arrived then have submitted
     * their jobs, so a count of zero here means no event asked for work.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // The sticky events delivered on registering may have left nothing to do.
        if (mPendingJobs == 0) stop();
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAddDownload(@NonNull AddDownloadEvent event) {
        Song stored = mSongBox.get(event.getSong().getSongId());
        // The stored copy keeps the song's favourite and playlist flags.
        Song song = stored != null ? stored : event.getSong();
        // Marked as queued at once so the Downloads screen shows it, and so download() finds the
        // status 2 it expects before it sets 1.
        song.setDownloadStatus(2);
        mSongBox.put(song);
        submit(() -> download(song));
        // Removed after handling so the next service instance does not run the same request again
        // when it registers.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onResumeDownload(@NonNull ResumeDownloadEvent event) {
        // The view model has put the song as queued (2) already.
        Song song = event.getSong();
        // No status is put here; download() starts only if the stored status is still 2 when the
        // job runs.
        submit(() -> download(song));
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPauseDownload(@NonNull PauseDownloadEvent event) {
        // The view model has put the song as paused (3) already; the part stays for a resume.
        mStopSongId = event.getSong().getSongId();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCancelDownload(@NonNull CancelDownloadEvent event) {
        // Cancel and remove take the same path: stop the transfer, reset the status and delete the
        // file.
        discard(event.getSong().getSongId());
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRemoveDownload(@NonNull RemoveDownloadEvent event) {
        discard(event.getSong().getSongId());
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void discard(long songId) {
        mStopSongId = songId;
        // Put at once so a queued transfer of the song is skipped, and again after the file is
        // gone in case the running transfer put its progress in between.
        putStatus(songId, -1, 0);
        // Queued behind any running transfer, so the file is deleted only after the copy loop has
        // closed its stream.
        submit(() -> {
            getSongFile(songId).delete();
            putStatus(songId, -1, 0);
        });
    }

    private void submit(@NonNull Runnable job) {
        // Counted on the main thread before the job is queued, so onStartCommand or a finishing
        // job never sees a count of zero while this job waits.
        mPendingJobs++;
        mExecutor.execute(() -> {
            try {
                job.run();
            } finally {
                // Posted in finally so a failing job still lowers the count and the service can
                // stop.
                mHandler.post(this::onJobDone);
            }
        });
    }

    private void onJobDone() {
        // Each finished job lowers the count; when it reaches zero no queued work is left, and the
        // service stops.
        if (--mPendingJobs == 0) stop();
    }

    private void stop() {
        // Unregistered now, so an event posted while this winds down stays for the next service.
        EventBus.getDefault().unregister(this);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Runs on the transfer thread. Continues a part left by a pause with a Range request.
     */
    private void download(@NonNull Song song) {
        long songId = song.getSongId();
        // Clears a stop request left by an earlier song, so it does not end this new transfer.
        mStopSongId = -1;
        // Skipped when paused, cancelled or done while it waited in the queue.
        if (!putStatus(songId, 2, 1)) return;
        // Posted to the main thread; the indeterminate progress bar shows only that a download is
        // running.
        mHandler.post(() -> startForeground(NOTIFICATION_ID,
                new NotificationCompat.Builder(this, Constants.CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(song.getSongTitle())
                        .setProgress(0, 0, true)
                        .build()));
        File file = getSongFile(songId);
        HttpURLConnection connection = null;
        try {
            // The bytes already on disk; a file that doesn't exist gives 0, so a fresh download
            // sends no Range header.
            long done = file.length();
            connection = (HttpURLConnection) new URL(Constants.SONG_BASE_URL + songId).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // With 4000 bytes kept, the header reads "bytes=4000-" and asks only for the rest.
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            // 416: the part is the whole file already.
            if (code != 416 || done == 0) {
                // 206 means the server honoured the range, so new bytes are appended; 200 means it
                // sent the whole file.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                if (code != HttpURLConnection.HTTP_OK && !append) throw new IOException("HTTP " + code);
                // A 200 reply holds the whole file, so counting restarts at 0 and the stream
                // opened without append overwrites the old part.
                if (!append) done = 0;
                int length = connection.getContentLength();
                // For a 206 the content length covers only the rest, so the part on disk is added;
                // with 4000 kept and 6000 sent, total is 10000. An unknown length gives -1.
                long total = length > 0 ? done + length : -1;
                int progress = -1;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    // Stops at end of stream; an early return leaves the partial file in place and
                    // does not mark the song downloaded.
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        if (mStopSongId == songId) return;
                        out.write(buffer, 0, read);
                        done += read;
                        // With 2500 of 10000 bytes done the result is a quarter of the maximum;
                        // with no known total it stays 0, so progress is put only once.
                        int percent = total > 0 ? (int) (done * Constants.MAX_DOWNLOAD_PROGRESS / total) : 0;
                        // The box is written only when the percentage changes, which bounds the
                        // writes per transfer.
                        if (percent != progress) {
                            Song stored = mSongBox.get(songId);
                            // A pause or cancel put meanwhile wins over this transfer.
                            if (stored == null || stored.getDownloadStatus() != 1) return;
                            stored.setDownloadProgress(percent);
                            mSongBox.put(stored);
                            progress = percent;
                        }
                    }
                }
            }
            // Reached after the copy finishes, or after a 416 when part of the file was already on
            // disk; a stored status other than 1 is kept.
            putStatus(songId, 1, 4);
        } catch (IOException e) {
            // A failed song is not downloaded: no part is kept, and the user is told.
            if (putStatus(songId, 1, 0)) {
                file.delete();
                mHandler.post(() -> Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show());
            }
        } finally {
            // Runs on every exit path, including the early returns in the copy loop.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Puts the song with the status (0 and 4 with their progress) unless its stored status is not
     * the expected one (-1: any). False when nothing was put.
     */
    private boolean putStatus(long songId, int expected, int status) {
        Song song = mSongBox.get(songId);
        // With expected -1 any stored status is replaced; a song missing from the box is never
        // put.
        if (song == null || (expected >= 0 && song.getDownloadStatus() != expected)) return false;
        song.setDownloadStatus(status);
        // Status 1 keeps its running progress; 4 gets the maximum and any other status gets 0, so
        // a reset song shows no old progress.
        if (status != 1) song.setDownloadProgress(status == 4 ? Constants.MAX_DOWNLOAD_PROGRESS : 0);
        mSongBox.put(song);
        return true;
    }

    @NonNull
    private static File getSongFile(long songId) {
        // Named by song id, so PlayerService's getSource finds the same file.
        return new File(Constants.getDownloadsDir(), songId + Constants.SONG_FILE_EXT);
    }

    @Override
    public void onDestroy() {
        // stop() may have unregistered already, so it is checked first.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        // Interrupts a running transfer and drops queued jobs when the service is destroyed.
        mExecutor.shutdownNow();
        super.onDestroy();
    }
}
