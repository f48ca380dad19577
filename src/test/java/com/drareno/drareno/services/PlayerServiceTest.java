/*
 * Plays songs through PlayerService with Robolectric's shadow media player. Each test registers
 * the sources the player may open and their durations, then triggers playback from the UI or the
 * player view model. It then builds the service itself from the recorded intent. Assertions read
 * PlayerFragment's views: shows() compares the title and the drawable resource behind the
 * play/pause button, so PAUSE means playing and PLAY means paused. The fields main, songsList and
 * player are set by openSongsTab, or by the search test, before any helper uses them.
 */
package com.drareno.drareno.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.activities.SongsSearchActivity;
import com.drareno.drareno.adapters.LiveSongsAdapter;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.fragments.PlayerFragment;
import com.drareno.drareno.fragments.SongsFragment;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.testsupport.AppTest;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tapped song plays in the player panel; then the service's rules. */
public class PlayerServiceTest extends AppTest {
    private static final int DURATION = 205_000; // 3:25
    /**
     * The play icon is shown while playback is paused, and the pause icon while playing.
     */
    private static final int PLAY = R.drawable.ic_play_circle_filled_white_24dp;
    private static final int PAUSE = R.drawable.ic_pause_circle_filled_white_24dp;

    private MainActivity main;
    private RecyclerView songsList;
    private PlayerFragment player;

    @Test
    public void tappingASongRowPlaysItInTheExpandedPanel() {
        openSongsTab();
        // The source must be registered before the tap, since the shadow player only knows sources
        // added through addMedia.
        addMedia(Constants.SONG_BASE_URL + songAt(0).getSongId(), DURATION);
        songsList.getChildAt(0).performClick();
        // The tap only records the service start; nothing plays until the service is built here.
        startService();

        // The total of 3:25 comes from DURATION: 205,000 ms is 205 s, which is 3 min 25 s.
        waitFor("playing", () -> shows("Morning Light", PAUSE) && text(R.id.tvTotal).equals("3:25"));
        assertEquals("Amber Lane", text(R.id.tvArtistName));
        assertEquals("0:00", text(R.id.tvElapsed));
        // Once playing, the panel expands, the fragment adds its own menu and the activity's
        // action bar is hidden.
        drawFramesUntil(PanelState.EXPANDED);
        assertTrue(player.hasOptionsMenu());
        assertEquals("Morning Light", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertFalse(main.getSupportActionBar().isShowing());

        SeekBar seekbar = player.getView().findViewById(R.id.seekbar);
        // 65,000 ms is 65 s, shown as 1:05. The stop-tracking callback is invoked by hand, as a
        // user lifting the thumb would trigger it.
        seekbar.setProgress(65_000);
        shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
        waitFor("seek", () -> text(R.id.tvElapsed).equals("1:05"));
    }

    @Test
    public void nextAndPreviousMoveWithinTheQueueOnly() {
        openSongsTab();
        List<Song> queue = new ArrayList<>(Arrays.asList(songAt(0), songAt(1), songAt(2)));
        for (Song song : queue) addMedia(Constants.SONG_BASE_URL + song.getSongId(), DURATION);
        // Playing through the view model with an explicit queue of the first three rows limits
        // next and previous to those songs.
        PlayerFactory.getViewModel(player).playSong(queue.get(0), queue);
        startService();
        waitFor("first song", () -> shows("Morning Light", PAUSE));

        // Previous on the first song leaves it in place, so the check is immediate with no wait.
        tap(R.id.ibtPrev);
        assertTrue(shows("Morning Light", PAUSE));
        tap(R.id.ibtNext);
        waitFor("second song", () -> shows(queue.get(1).getSongTitle(), PAUSE));
        tap(R.id.ibtNext);
        waitFor("third song", () -> shows(queue.get(2).getSongTitle(), PAUSE));
        // Next on the last queued song also stays put, even though the tab lists more songs.
        tap(R.id.ibtNext);
        assertTrue(shows(queue.get(2).getSongTitle(), PAUSE));
        tap(R.id.ibtPrev);
        waitFor("back to the second", () -> shows(queue.get(1).getSongTitle(), PAUSE));
        // The album art dragged a little settles back on the same song: neither next nor previous.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) player.getView().findViewById(R.id.rvAlbumArt)).smoothScrollBy(5, 0);
        // The small drag is given time to settle before the title is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(queue.get(1).getSongTitle(), PAUSE));

        // A song that ends is followed by the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        waitFor("the next after the end", () -> shows(queue.get(2).getSongTitle(), PAUSE));
    }

    @Test
    public void downloadedFileIsPlayedOverTheAddress() throws IOException {
        openSongsTab();
        Song song = songAt(0);
        // Status 4 is downloaded. The song is stored with it so that its local file is expected to
        // be chosen over its address.
        song.setDownloadStatus(4);
        Appli.getInstance().getSongBox().put(song);
        File file = new File(Constants.getDownloadsDir(), song.getSongId() + Constants.SONG_FILE_EXT);
        // createNewFile returns false when the file is already there, hence the exists() fallback.
        // The file's duration of 61,000 ms (1:01) tells it apart from the address's 3:25.
        assertTrue(file.createNewFile() || file.exists());
        addMedia(file.getAbsolutePath(), 61_000);
        addMedia(Constants.SONG_BASE_URL + song.getSongId(), DURATION);

        songsList.getChildAt(0).performClick();
        startService();
        waitFor("the file", () -> shows("Morning Light", PAUSE) && text(R.id.tvTotal).equals("1:01"));

        // Without the file the address is played.
        assertTrue(file.delete());
        songsList.getChildAt(0).performClick();
        waitFor("the address", () -> shows("Morning Light", PAUSE) && text(R.id.tvTotal).equals("3:25"));
    }

    @Test
    public void failedSourceReportsPausedWithNoStaleTotalAndThePanelStaysUsable() {
        openSongsTab();
        addMedia(Constants.SONG_BASE_URL + songAt(0).getSongId(), DURATION);
        // Setting the second row's address throws, which makes moving to it a failing source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constants.SONG_BASE_URL + songAt(1).getSongId()),
                new IOException("unreachable"));
        songsList.getChildAt(0).performClick();
        startService();
        waitFor("playing", () -> shows("Morning Light", PAUSE) && text(R.id.tvTotal).equals("3:25"));

        tap(R.id.ibtNext);
        // After the failure the panel shows the new title with the play icon. The total is 0:00
        // and the seek bar's max is 0, not the first song's 3:25.
        waitFor("paused", () -> shows(songAt(1).getSongTitle(), PLAY));
        assertEquals("0:00", text(R.id.tvTotal));
        assertEquals(0, ((SeekBar) player.getView().findViewById(R.id.seekbar)).getMax());
        // The loading indicator is hidden, and previous still works, so the panel is not stuck
        // after the failure.
        assertEquals(View.GONE, player.getView().findViewById(R.id.pbLoadingSong).getVisibility());
        tap(R.id.ibtPrev);
        waitFor("the previous song", () -> shows("Morning Light", PAUSE));
    }

    @Test
    public void songPlayedFromTheSearchScreenShowsInThePanelBackOnTheMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        player = (PlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.flPlayer);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        SongsSearchActivity search = followStartedActivity();
        // The main activity is paused as if covered by the search screen, so resume() can later
        // bring it back with a song playing.
        controller.pause();
        songsList = search.findViewById(R.id.rvSongs);
        // The search screen lists songs before any query; one laid-out row is enough for row 0 to
        // be tapped.
        waitFor("found songs", () -> {
            layout(songsList);
            return songsList.getChildCount() > 0;
        });
        addMedia(Constants.SONG_BASE_URL + songAt(0).getSongId(), DURATION);
        songsList.getChildAt(0).performClick();
        startService();
        waitFor("playing", () -> shows("Morning Light", PAUSE));

        search.finish();
        // Back on the main screen, the panel must reach the expanded state on its own for the song
        // that started elsewhere.
        controller.resume();
        drawFramesUntil(PanelState.EXPANDED);
    }

    private void openSongsTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        player = (PlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.flPlayer);
        // The Songs tab is a SongsFragment nested in the content fragment's child manager. More
        // than three laid-out rows are needed because the tests use rows 0 to 2.
        waitFor("songs tab", () -> {
            layout(main.getWindow().getDecorView());
            for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.flContent)
                    .getChildFragmentManager().getFragments()) {
                if (f instanceof SongsFragment) songsList = f.getView().findViewById(R.id.rvSongs);
            }
            return songsList != null && songsList.getChildCount() > 3;
        });
    }

    private Song songAt(int row) {
        // Songs come from the adapter's loaded list, so each one matches the row at that position.
        return ((LiveSongsAdapter) songsList.getAdapter()).getCurrentLoadedList().get(row);
    }

    /** The host's part: the media its player "decodes" at that source. */
    private static void addMedia(String source, int durationMs) {
        // MediaInfo takes the duration and a preparation delay of 10 ms for that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 10));
    }

    /** The host's part: creates the service for the intent the app started. */
    private static void startService() {
        // Takes the next recorded service intent and gives it one start command with flags 0 and
        // start id 1.
        Robolectric.buildService(PlayerService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * The host's part: frames, which drive the panel's scroller (Robolectric draws none by itself),
     * so the panel settles and tells MainActivity as it would on a device.
     */
    private void drawFramesUntil(PanelState state) {
        SlidingUpPanelLayout panel = main.findViewById(R.id.suplPlayer);
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // Each pass advances the main clock by 16 ms, then lays out and draws. After at most 100
        // passes, 1.6 s of clock time, the state is asserted.
        for (int i = 0; i < 100 && panel.getPanelState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout(main.getWindow().getDecorView());
            main.getWindow().getDecorView().draw(canvas);
        }
        assertEquals(state, panel.getPanelState());
    }

    private void tap(int id) {
        player.getView().findViewById(id).performClick();
        // Idling after the tap lets the posted player updates reach the views before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) player.getView().findViewById(id)).getText().toString();
    }

    /** The panel shows that song with that play/pause icon. */
    private boolean shows(String title, int icon) {
        return text(R.id.tvSongTitle).equals(title)
                && shadowOf(player.getView().findViewById(R.id.ibtPlayPause).getBackground()).getCreatedFromResId() == icon;
    }
}
