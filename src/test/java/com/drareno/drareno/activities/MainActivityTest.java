/*
 * Drives MainActivity as a user would and checks both what the screen shows and what the stored
 * Song records hold. Each test calls start, which builds and resumes a fresh activity and lets its
 * delayed tab selection run; mController and mMain then point at that activity. The view getters
 * (title, drawer, nav, panel, banner) look their views up again on every call, so they follow
 * fragment swaps. Clicks are followed by idle to run posted work, or by frame where a scrolling
 * view must finish moving.
 */
package com.drareno.drareno.activities;

import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.HIDDEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.testsupport.AppTest;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Predicate;

/** The main screen as a user meets it: drawer, tabs, favourites, playlist, rating, settings, ads and the Back order. */
public class MainActivityTest extends AppTest {

    /**
     * Kept so a test can drive lifecycle steps such as pause and resume after start; each call to
     * start replaces it.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    @Test
    public void mainScreenHasToolbarDrawerTabsBannerAndHiddenPlayer() {
        start();
        assertEquals("HD Melody", title());
        drawer().openDrawer(GravityCompat.START, false);
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals("Settings", nav().getMenu().findItem(R.id.navSettings).getTitle().toString());
        TabLayout tabs = mMain.findViewById(R.id.tabLayout);
        // Tab order matters, because the playlist test expects the pager's page index 2 after
        // choosing Playlists.
        assertEquals(Arrays.asList("Songs", "Albums", "Playlists"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        assertEquals(3, ((ViewPager) mMain.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(banner() instanceof AdView);
        // The player panel stays hidden until a song is tapped.
        assertEquals(HIDDEN, panel().getPanelState());
    }

    @Test
    public void heartAddsFavouriteShownOnFavouritesScreenAndRemovingAsksFirst() {
        start();
        View row = songRow("Morning Light");
        row.findViewById(R.id.ibtFavourite).performClick();
        // The toolbar's overflow action opens the Favourites screen.
        ((Toolbar) mMain.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_favourites, 0);
        idle();
        assertEquals("Favourites", title());
        // shownList idles first, so the Favourites fragment's list has been created and bound
        // before it is read.
        RecyclerView favourites = shownList(R.id.rvFavouriteSongs);
        assertEquals(Arrays.asList("Morning Light"), rowTexts(favourites, R.id.tvSongTitle));

        favourites.getChildAt(0).findViewById(R.id.ibtFavourite).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mMain.getString(R.string.cnfrm_remove_favourite), shadowOf(ask).getMessage().toString());
        // The stored record is still a favourite before the positive answer, which shows the
        // dialog comes before the change.
        assertTrue(Appli.getInstance().getSongBox().get(101).getIsFavourite());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The list is looked up again after the removal; zero rows means the list agrees with the
        // store.
        assertEquals(0, rowTexts(shownList(R.id.rvFavouriteSongs), R.id.tvSongTitle).size());
    }

    @Test
    public void optionsPopupAddsToPlaylistShownOnPlaylistTabAndRemovingAsksFirst() {
        start();
        songRow("Morning Light").findViewById(R.id.ibtOptions).performClick();
        choose("Add to playlist");
        // Choosing Playlists in the drawer moves the pager to its third page; as in start, the 600
        // ms idle lets the delayed page selection run.
        nav().getMenu().performIdentifierAction(R.id.navPlaylist, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, ((ViewPager) mMain.findViewById(R.id.viewPager)).getCurrentItem());
        // The playlist page's list uses the same rvFavouriteSongs id as the Favourites screen's
        // list.
        RecyclerView playlist = shownList(R.id.rvFavouriteSongs);
        assertEquals(Arrays.asList("Morning Light"), rowTexts(playlist, R.id.tvSongTitle));

        playlist.getChildAt(0).findViewById(R.id.ibtOptions).performClick();
        choose("Remove from playlist");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mMain.getString(R.string.cnfrm_remove_playlist), shadowOf(ask).getMessage().toString());
        // As with favourites, the flag stays set until the dialog is answered.
        assertTrue(Appli.getInstance().getSongBox().get(101).getIsInPlayList());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rowTexts(shownList(R.id.rvFavouriteSongs), R.id.tvSongTitle).size());
    }

    @Test
    public void heartChangesOnlyTheFavouriteFlagOfADownloadedSongInThePlaylist() {
        start();
        songRow("Morning Light").findViewById(R.id.ibtOptions).performClick();
        choose("Add to playlist");
        Song stored = Appli.getInstance().getSongBox().get(101);
        // Status 4 is written straight into the store so the heart toggles below can be checked
        // not to overwrite it.
        stored.setDownloadStatus(4);
        Appli.getInstance().getSongBox().put(stored);

        // The row is looked up after the store write, and the heart is then tapped twice: once to
        // add, once to remove after confirming.
        View heart = songRow("Morning Light").findViewById(R.id.ibtFavourite);
        heart.performClick();
        assertTrue(Appli.getInstance().getSongBox().get(101).getIsFavourite());
        heart.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        stored = Appli.getInstance().getSongBox().get(101);
        assertFalse(stored.getIsFavourite());
        // These two checks fail if removing the favourite also saves other fields from an older
        // copy of the song.
        assertEquals(4, stored.getDownloadStatus());
        assertTrue(stored.getIsInPlayList());
    }

    @Test
    public void songTappedAfterACategoryVisitComesUpInThePanel() {
        start();
        nav().getMenu().performIdentifierAction(R.id.navCategories, 0);
        RecyclerView categories = shownList(R.id.rvCategories);
        // The list is laid out on each check, because a RecyclerView only gains children during a
        // layout pass.
        waitFor("categories", () -> {
            layout(categories);
            return categories.getChildCount() > 0;
        });
        categories.getChildAt(0).performClick();
        idle();
        // Two Back presses unwind the category screen and the categories screen to the home title;
        // the tap that follows must still expand the player.
        mMain.onBackPressed();
        idle();
        mMain.onBackPressed();
        idle();
        assertEquals("HD Melody", title());

        songRow("Morning Light").performClick();
        // The panel slides into place, so frame must run before its state reads EXPANDED.
        frame();
        assertEquals(EXPANDED, panel().getPanelState());
    }

    @Test
    public void rateUsOpensTheStorePageAfterItsDialog() {
        start();
        nav().getMenu().performIdentifierAction(R.id.navRateUs, 0);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mMain.getString(R.string.title_rate_us), shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The store intent is matched only by its action and the ending of its data, so any store
        // address passes if it ends with details?id= and this package.
        Intent store = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + mMain.getPackageName()));
    }

    @Test
    public void settingsReopensConsentFormAndNonPersonalisedReachesTheNextBanner() {
        start();
        // Before any consent answer, the banner's request carries no AdMob extras bundle.
        assertNull(((AdView) banner()).getLastAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        nav().getMenu().performIdentifierAction(R.id.navSettings, 0);
        ConsentSettingsActivity settings = followStartedActivity();
        settings.findViewById(R.id.adsConsentBtn).performClick();
        waitFor("consent form", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(settings).getConsentStatus());

        // The next main screen's banner asks for non-personalised ads.
        start();
        // The consent answer reaches the ads only through a newly built main screen, so the second
        // start is needed before the request carries npa set to "1".
        assertEquals("1", ((AdView) banner()).getLastAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void bannerHidesWhenNoAdLoadsAndNoInterstitialShows() {
        start();
        // With no ad loaded the banner's container is GONE, and showInterstitialAd reports that it
        // showed nothing.
        assertEquals(View.GONE, mMain.findViewById(R.id.llAdView).getVisibility());
        assertFalse(PlayerRev.showInterstitialAd());
    }

    @Test
    public void backClosesDrawerThenCollapsesPlayerThenPopsScreenThenExitsOnSecondPress() {
        start();
        songRow("Morning Light").performClick();
        frame();
        assertEquals(EXPANDED, panel().getPanelState());
        nav().getMenu().performIdentifierAction(R.id.navFavourites, 0);
        // The drawer is opened without animation after the switch to Favourites, so Back has a
        // drawer, an expanded player and a pushed screen to undo, in that order.
        drawer().openDrawer(GravityCompat.START, false);
        idle();

        mMain.onBackPressed();
        frame();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals(EXPANDED, panel().getPanelState());

        // The second Back collapses the player rather than hiding it, and the pause and resume
        // that follow must leave it collapsed.
        mMain.onBackPressed();
        frame();
        assertEquals(COLLAPSED, panel().getPanelState());
        // Another screen opened over this one and closed leaves the player collapsed.
        mController.pause().resume();
        frame();
        assertEquals(COLLAPSED, panel().getPanelState());
        assertEquals("Favourites", title());
        assertNull(mMain.findViewById(R.id.tabLayout));

        // The third Back pops Favourites, bringing back the tabs and the checked home item.
        mMain.onBackPressed();
        idle();
        assertEquals("HD Melody", title());
        assertNotNull(mMain.findViewById(R.id.tabLayout));
        assertTrue(nav().getMenu().findItem(R.id.navHome).isChecked());

        // The first Back on the home screen only shows the exit message; find searches the whole
        // decor, so the message view must be shown, not merely present.
        mMain.onBackPressed();
        idle();
        assertFalse(mMain.isFinishing());
        String exitMsg = mMain.getString(R.string.exit_app_msg);
        assertTrue(find(mMain.getWindow().getDecorView(),
                v -> v instanceof TextView && exitMsg.equals(((TextView) v).getText().toString())).isShown());
        // A second press right after the message finishes the activity.
        mMain.onBackPressed();
        assertTrue(mMain.isFinishing());
    }

    private void start() {
        // setup runs create, start, post-create, resume and visible, so the views exist before the
        // idle below.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        // The tabs fragment selects its page 500 ms after its view is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Runs only the tasks that are already due; anything posted with a delay needs idleFor, as in
     * start and frame.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric draws no frames, so scrollers (drawer, sliding panel) never settle by themselves:
     * this lets their animation time pass and draws the window, as a device's next frames would
     * (drawing calls computeScroll, which moves the view and reports the settled state).
     */
    private void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = mMain.getWindow().getDecorView();
        // The decor must already have a size, or createBitmap rejects the zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The panel's own drag helper settles one frame after it reaches its end.
        for (int i = 0; i < 2; i++) {
            decor.draw(canvas);
            idle();
        }
    }

    private View songRow(String title) {
        // Waits until the title is among the shown rows, then takes the child at that index; the
        // row must be on screen, because only laid-out children are searched.
        waitFor("songs", () -> rowTexts(mMain.findViewById(R.id.rvSongs), R.id.tvSongTitle).contains(title));
        RecyclerView songs = mMain.findViewById(R.id.rvSongs);
        return songs.getChildAt(rowTexts(songs, R.id.tvSongTitle).indexOf(title));
    }

    private RecyclerView shownList(int id) {
        idle();
        return mMain.findViewById(id);
    }

    /** Taps the choice with that title in the options popup last shown. */
    private void choose(String title) {
        // The options button shows a PopupWindow whose content holds a ListView; choices are
        // matched by the toString of each adapter item.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) find(popup.getContentView(), v -> v instanceof ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                // performItemClick with a null view calls the list's item click listener with the
                // position and id, as a tap would.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // A missing title fails the test instead of silently tapping nothing.
        throw new AssertionError("no choice " + title);
    }

    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        // Depth-first, parent before children, in child order; returns the first match or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private String title() {
        return ((Toolbar) mMain.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private DrawerLayout drawer() {
        return mMain.findViewById(R.id.drawerMain);
    }

    private NavigationView nav() {
        return mMain.findViewById(R.id.navMain);
    }

    private SlidingUpPanelLayout panel() {
        return mMain.findViewById(R.id.suplPlayer);
    }

    private View banner() {
        // The banner is the first child of llAdView, and start must have run first or mMain is
        // null.
        return ((ViewGroup) mMain.findViewById(R.id.llAdView)).getChildAt(0);
    }
}
