/*
 * Exercises downloads end to end. A song queued from the popup or from the downloads model makes
 * the app record a DownloadService start, and the test builds the service from the recorded
 * intent. The test then waits for the service to stop itself and checks the file in the shared
 * downloads folder against the bytes served for that song, along with the status stored in the
 * box. Hold parks the transfer thread inside a box change listener so that a pause or cancel lands
 * mid-transfer. The rate dialog test sets the stored download count past the limit and checks that
 * the dialog is shown instead of a download starting.
 */
package com.drareno.drareno.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.adapters.LiveSongsAdapter;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.data.downloads.DownloadsProviderModel;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.testsupport.AppTest;
import com.google.gson.Gson;

import io.objectbox.Box;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadServiceTest extends AppTest {

    private Box<Song> mBox;
    private DownloadsProviderModel mModel;

    @Before
    public void setUp() {
        // The downloads folder is fixed for the JVM, so files of an earlier test are dropped.
        for (File file : Constants.getDownloadsDir().listFiles()) file.delete();
        mBox = Appli.getInstance().getSongBox();
        // The model is taken from the app's singleton provider instead of being built here, so the
        // test acts on that shared instance.
        mModel = Appli.getInstance().getSingletonViewModelProvider().get(DownloadsProviderModel.class);
    }

    @Test
    public void songDownloadedFromSongsTabPopupIsListedWithItsFile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        RecyclerView songs = main.findViewById(R.id.rvSongs);
        // More than one child means the rows are bound, so the adapter's loaded list holds the
        // song shown in row 0.
        waitFor("the songs tab's rows", () -> {
            layout(decor);
            return songs.getChildCount() > 1;
        });
        Song song = ((LiveSongsAdapter) songs.getAdapter()).getCurrentLoadedList().get(0);
        // The options button opens the popup. clickPopupItem then finds the Download item among
        // the window manager's views.
        songs.getChildAt(0).findViewById(R.id.ibtOptions).performClick();
        clickPopupItem(main, R.string.option_download);

        // The tap recorded a service start. The service is created from it, and the wait polls
        // until the service stops itself after its transfer.
        waitStopped(startServices());
        // Byte-for-byte equality with a fresh read of the song's address shows that the whole file
        // arrived intact.
        assertArrayEquals(serverBytes(song.getSongId()), Files.readAllBytes(songFile(song.getSongId()).toPath()));

        NavigationView nav = main.findViewById(R.id.navMain);
        // Calling the selection handler directly switches to the downloads screen without opening
        // the drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.navDownloads));
        shadowOf(Looper.getMainLooper()).idle();
        layout(decor);
        // The tab labels carry the counts: one downloaded and none in progress.
        assertEquals("Downloaded (1)", ((TextView) main.findViewById(R.id.tbDownloaded)).getText().toString());
        assertEquals("Downloading (0)", ((TextView) main.findViewById(R.id.tbDownloading)).getText().toString());
        assertEquals(Collections.singletonList(song.getSongTitle()),
                rowTexts(main.findViewById(R.id.rvDownloaded), R.id.tvSongTitle));
    }

    @Test
    public void pausedTransferKeepsItsPartAndResumeEndsWithTheWholeFile() throws Exception {
        Song song = song(102);
        // The Hold is registered before the download starts, so the transfer's first progress put
        // is the one that gets caught.
        Hold hold = new Hold(102);
        mModel.addDownload(song);
        List<DownloadService> services = startServices();
        // Blocks until the transfer thread has put a progress above zero, meaning part of the file
        // is on disk. The thread stays parked inside the listener.
        hold.reached();
        shadowOf(Looper.getMainLooper()).idle();
        // While it works the service is in the foreground, with its notification on the app's channel.
        assertEquals(Constants.CHANNEL_ID,
                shadowOf(services.get(0)).getLastForegroundNotification().getChannelId());
        // While held, the stored status is 1, downloading.
        assertEquals(1, mBox.get(102).getDownloadStatus());
        // The pause is requested while the transfer is parked, and only then is the transfer
        // released.
        mModel.pauseDownload(mBox.get(102));
        hold.release();
        waitStopped(services);
        // The pause recorded another service start. That service is created and awaited as well
        // before the stored state is read.
        waitStopped(startServices());

        assertEquals(3, mBox.get(102).getDownloadStatus());
        long part = songFile(102).length();
        // The paused file keeps a part whose length is strictly between zero and the served size.
        assertTrue("part " + part, part > 0 && part < serverBytes(102).length);

        // After resuming, the status is 4 and progress is at its maximum. Byte equality with the
        // served data rules out a part left in front of a second full copy.
        mModel.resumeDownload(mBox.get(102));
        waitStopped(startServices());
        assertEquals(4, mBox.get(102).getDownloadStatus());
        assertEquals(Constants.MAX_DOWNLOAD_PROGRESS, mBox.get(102).getDownloadProgress());
        assertArrayEquals(serverBytes(102), Files.readAllBytes(songFile(102).toPath()));
    }

    @Test
    public void cancelAndRemoveLeaveNoFileAndStatusZero() throws Exception {
        Hold hold = new Hold(103);
        mModel.addDownload(song(103));
        List<DownloadService> services = startServices();
        hold.reached();
        // The cancel is issued while the transfer is parked, so it happens with a part already on
        // disk.
        mModel.cancelDownload(mBox.get(103));
        hold.release();
        // The cancel recorded its own service start. Both services are awaited together, because
        // the first stops only after its release.
        services.addAll(startServices());
        waitStopped(services);
        assertFalse(songFile(103).exists());
        assertEquals(0, mBox.get(103).getDownloadStatus());

        // Song 104 runs without a hold to the end, so its file exists before it is removed.
        mModel.addDownload(song(104));
        waitStopped(startServices());
        assertTrue(songFile(104).exists());
        // Removal also goes through a service start, which must be run before the file is gone and
        // the status is back to 0.
        mModel.removeDownload(mBox.get(104));
        waitStopped(startServices());
        assertFalse(songFile(104).exists());
        assertEquals(0, mBox.get(104).getDownloadStatus());
    }

    @Test
    public void pastTheLimitTheRateDialogShowsInsteadAndItsButtonsStoreTheChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The preferences file is opened under the Prefs class's name. The limit is read from its
        // static MAX_DOWNLOADS_COUNT field, and the stored count is set one past it.
        SharedPreferences prefs = app.getSharedPreferences("com.drareno.drareno.data.downloads.Prefs", 0);
        java.lang.reflect.Field max = Class.forName("com.drareno.drareno.data.downloads.Prefs")
                .getField("MAX_DOWNLOADS_COUNT");
        max.setAccessible(true);
        // commit() writes synchronously, so the count is in place before the activity is built.
        prefs.edit().putInt("download_count", max.getInt(null) + 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Services started while the activity was set up are dropped, so the later null check sees
        // only what addDownload started.
        shadowOf(app).clearStartedServices();

        mModel.addDownload(song(105));
        DialogFragment dialog = limitDialog(main);
        // Past the limit, no service is started and the song is never put into the box.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(mBox.get(105));
        assertEquals(main.getString(R.string.msg_rate_now_for_download),
                ((TextView) dialog.getView().findViewById(R.id.tvMessage)).getText().toString());
        dialog.getView().findViewById(R.id.btNoThanks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "No thanks" stores false. Reading with a default of true makes a missing key fail the
        // check. The dialog is then dismissed.
        assertFalse(prefs.getBoolean("rated_app", true));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DownloadLimitDialog"));

        mModel.addDownload(song(105));
        // "Rate now" stores true and starts an ACTION_VIEW activity.
        limitDialog(main).getView().findViewById(R.id.btRateNow).performClick();
        assertTrue(prefs.getBoolean("rated_app", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    private static DialogFragment limitDialog(MainActivity main) {
        // The dialog is shown through a fragment transaction, so the looper is idled before
        // looking it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DownloadLimitDialog");
        assertNotNull("no download limit dialog", dialog);
        return dialog;
    }

    /** Taps the item of that title in the popup list shown over the activity, as a user would. */
    private static void clickPopupItem(MainActivity activity, int titleId) {
        shadowOf(Looper.getMainLooper()).idle();
        // A popup list lives in a window of its own, outside the activity's view tree, so every
        // root view the window manager holds is searched.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            ListView list = findList(root);
            // A null list ends the inner loop for roots that have no ListView. The items are the
            // popup's MenuItems, matched by title.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (activity.getString(titleId).equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when no window holds an item with that title.
        throw new AssertionError("no popup item " + activity.getString(titleId));
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when the view tree has
        // none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** Creates the services the app has started since, as the host would. */
    private static List<DownloadService> startServices() {
        List<DownloadService> services = new ArrayList<>();
        // Takes every recorded service intent in turn. Each one is built, created and given a
        // single start command with flags 0 and start id 1.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get());
        }
        // A call that recorded no service start fails here rather than passing an empty list on to
        // waitStopped.
        assertFalse("no service started", services.isEmpty());
        return services;
    }

    /** Waits for the services' transfer threads until each service has stopped itself. */
    private static void waitStopped(List<DownloadService> services) {
        // Polls until every service in the list has called stopSelf; a list holding several
        // services waits for all of them.
        waitFor("the download service to stop", () -> services.stream().allMatch(s -> shadowOf(s).isStoppedBySelf()));
    }

    private static Song song(long id) {
        // Gson reads this single-quoted, unquoted-key JSON leniently. Only the id and title are
        // set.
        return new Gson().fromJson("{song_id: " + id + ", song_title: 'Song " + id + "'}", Song.class);
    }

    private static File songFile(long id) {
        // A downloaded file is named after the song id plus the app's song file extension, in the
        // downloads folder.
        return new File(Constants.getDownloadsDir(), id + Constants.SONG_FILE_EXT);
    }

    private static byte[] serverBytes(long id) throws Exception {
        // The expected bytes are read straight from the song's address, independently of the
        // service.
        try (InputStream in = new URL(Constants.SONG_BASE_URL + id).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Holds the transfer thread in its first progress put of the song (through the box's change
     * listeners, which run on the putting thread), so the test can act while a part is on disk.
     */
    private final class Hold {
        private final CountDownLatch mReached = new CountDownLatch(1);
        private final CountDownLatch mRelease = new CountDownLatch(1);

        Hold(long songId) {
            // A null looper picks out puts made on the transfer thread and skips those from the
            // main thread. The count check makes only the first qualifying put wait.
            mBox.addChangeListener(() -> {
                Song stored = mBox.get(songId);
                if (Looper.myLooper() == null && stored != null && stored.getDownloadProgress() > 0
                        && mReached.getCount() > 0) {
                    mReached.countDown();
                    // Blocking here keeps the transfer thread inside its put until release(), for
                    // at most ten seconds.
                    await(mRelease);
                }
            });
        }

        void reached() {
            await(mReached);
        }

        void release() {
            mRelease.countDown();
        }

        private void await(CountDownLatch latch) {
            try {
                // A latch not reached within ten seconds fails the assertion rather than waiting
                // forever.
                assertTrue("transfer held too long", latch.await(10, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
