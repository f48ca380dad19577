/*
 * ViewModel that exposes two live lists of stored songs, split by download status, and turns
 * download commands into sticky events for the download service. Both lists are ObjectBox-backed
 * LiveData, so they refresh whenever the service or this class writes a Song to the box. Each
 * command first starts DownloadService and then posts a sticky event, so the service can still
 * receive it when it registers after the post. The instance registers on the default EventBus when
 * built and unregisters in onCleared.
 */
package com.drareno.drareno.data.downloads;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.drareno.drareno.Appli;
import com.drareno.drareno.events.AppRatedEvent;
import com.drareno.drareno.events.MaxDownloadLimitReachedEvent;
import com.drareno.drareno.events.downloads.AddDownloadEvent;
import com.drareno.drareno.events.downloads.CancelDownloadEvent;
import com.drareno.drareno.events.downloads.PauseDownloadEvent;
import com.drareno.drareno.events.downloads.RemoveDownloadEvent;
import com.drareno.drareno.events.downloads.ResumeDownloadEvent;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.models.Song_;
import com.drareno.drareno.services.DownloadService;

import io.objectbox.Box;
import io.objectbox.android.ObjectBoxLiveData;
import io.objectbox.query.Query;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadsProviderModel extends ViewModel implements DownloadsViewModel {
    private final Prefs mPrefs;
    private final Box<Song> mSongBox;
    private final LiveData<List<Song>> mDownloadedSongsData;
    private final LiveData<List<Song>> mDownloadingSongsData;

    public DownloadsProviderModel() {
        mPrefs = new Prefs(Appli.getInstance());
        mSongBox = Appli.getInstance().getSongBox();
        // Registration is needed for appRatedEvent to receive AppRatedEvent, and it is undone in
        // onCleared.
        EventBus.getDefault().register(this);
        Query<Song> downloadedQuery = mSongBox.query().
                /**
                 * Songs that have been downloaded.
                 */
                equal(Song_.downloadStatus, 4L)
                .build();
        mDownloadedSongsData = new ObjectBoxLiveData<>(downloadedQuery);
        // Matches status 1, 2 or 3. pauseDownload writes 3 and resumeDownload writes 2, so a
        // paused or resumed song stays in this list instead of moving to the downloaded one.
        Query<Song> downloadingQuery = mSongBox.query().
                /**
                 * Songs that are downloading, paused or pending.
                 */
                equal(Song_.downloadStatus, 1L).
                or().
                equal(Song_.downloadStatus, 3L).or().
                equal(Song_.downloadStatus, 2L).
                build();
        mDownloadingSongsData = new ObjectBoxLiveData<>(downloadingQuery);
    }

    @Override
    @NonNull
    public LiveData<List<Song>> getDownloadData() {
        return mDownloadedSongsData;
    }

    @Override
    @NonNull
    public LiveData<List<Song>> getDownloadingData() {
        return mDownloadingSongsData;
    }

    @Override
    public void addDownload(@NonNull Song song) {
        // Queues only while the stored count is below 30; with a count of 29 the download is
        // queued and the count becomes 30, after which every call posts
        // MaxDownloadLimitReachedEvent instead.
        if (mPrefs.getDownloadCount() < Prefs.MAX_DOWNLOADS_COUNT)
        {
            DownloadService.start();
            EventBus.getDefault().postSticky(new AddDownloadEvent(song));
        }
        else
        {
            EventBus.getDefault().post(new MaxDownloadLimitReachedEvent());
        }

        // The count grows by one on every call, whichever branch ran.
        mPrefs.incrementDownloadCount();
    }

    @Override
    public void cancelDownload(@NonNull Song song) {
        DownloadService.start();
        EventBus.getDefault().postSticky(new CancelDownloadEvent(song));
    }

    @Override
    public void removeDownload(@NonNull Song song) {
        DownloadService.start();
        EventBus.getDefault().postSticky(new RemoveDownloadEvent(song));
    }

    @Override
    public void pauseDownload(@NonNull Song song) {
        DownloadService.start();
        // The status is stored before the event is posted, so observers of the downloading list
        // see the change without waiting for the service.
        song.setDownloadStatus(3);
        mSongBox.put(song);
        EventBus.getDefault().postSticky(new PauseDownloadEvent(song));
    }

    @Override
    public void resumeDownload(@NonNull Song song) {
        DownloadService.start();
        // Written to the box before posting, as in pauseDownload, so the list updates at once.
        song.setDownloadStatus(2);
        mSongBox.put(song);
        EventBus.getDefault().postSticky(new ResumeDownloadEvent(song));
    }

    @Subscribe
    public void appRatedEvent(@NonNull AppRatedEvent event) {
        mPrefs.setRatedApp(event.isAppRated());
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Any exception from unregistering is only printed, so clearing the ViewModel still
        // completes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
