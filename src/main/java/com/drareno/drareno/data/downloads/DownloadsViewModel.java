/*
 * Splits the songs being downloaded into two observed lists, finished and still in progress. It
 * also names the actions screens can request on a single song: add, pause, resume, cancel and
 * remove. Screens read the lists as LiveData and call the actions, and no action returns a result.
 */
package com.drareno.drareno.data.downloads;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.drareno.drareno.models.Song;

import java.util.List;

/**
 * The downloads the screens see and the actions they ask for. The work itself is done by
 * DownloadService.
 */
public interface DownloadsViewModel {

    /**
     * Songs with download status 4.
     */
    @NonNull
    LiveData<List<Song>> getDownloadData();

    /**
     * Songs that are downloading, queued or paused.
     */
    @NonNull
    LiveData<List<Song>> getDownloadingData();

    void addDownload(@NonNull Song song);

    void cancelDownload(@NonNull Song song);

    void removeDownload(@NonNull Song song);

    void pauseDownload(@NonNull Song song);

    void resumeDownload(@NonNull Song song);
}
