/*
 * Hosts the main screen: a navigation drawer swaps content screens in the content frame, while a
 * player fragment sits in a sliding-up panel beneath them. Drawer picks and adapter clicks on
 * categories and artists each set mCurrentTitle and the toolbar title, then replace the content.
 * The Back handler reads fragment tags to restore the checked drawer item and the title before
 * popping. The panel starts hidden and is shown by sticky song events from EventBus, which arrive
 * only between onResume and onPause. Panel state changes lock or unlock the drawer, swap the
 * drawer icon for a back arrow, and hide or show the toolbar; mCurrentTitle is the title the
 * toolbar returns to when the panel leaves the expanded state.
 */
package com.drareno.drareno.activities;

import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ads.consent.ConsentInformation;
import com.drareno.drareno.R;
import com.drareno.drareno.adapters.ArtistsAdapter;
import com.drareno.drareno.adapters.CategoriesAdapter;
import com.drareno.drareno.dialogs.DownloadLimitDialog;
import com.drareno.drareno.events.MaxDownloadLimitReachedEvent;
import com.drareno.drareno.events.player.PlaySongEvent;
import com.drareno.drareno.fragments.ArtistsFragment;
import com.drareno.drareno.fragments.CategoriesFragment;
import com.drareno.drareno.fragments.DownloadsFragment;
import com.drareno.drareno.fragments.FavouriteAndPlayListFragment;
import com.drareno.drareno.fragments.LiveSongsFragment;
import com.drareno.drareno.fragments.MainTabsFragment;
import com.drareno.drareno.fragments.PlayerFragment;
import com.drareno.drareno.interfaces.PlayerInteraction;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.Category;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseActivity;
import com.drareno.drareno.utils.Utils;
import com.drareno.drareno.utils.ViewUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, CategoriesAdapter.CategoryItemClickEvents, ArtistsAdapter.ClickEvents, SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Also used as the fragment tag of the tabs screen, which keeps it apart from the tags that
     * onBackPressed looks for.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String PLAYLIST_FRAGMENT_TAG = "playlist_fragment_tag";
    /**
     * These tags let onBackPressed tell which kind of screen is shown: ARTIST marks an artist's
     * song list, and OTHER marks the categories, favourites, downloads and category-artists
     * screens.
     */
    private static final String ARTIST_FRAGMENT_TAG = "artist_fragment_tag";
    private static final String OTHER_FRAGMENT_TAG = "other_fragment_tag";
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.drawerMain)
    DrawerLayout mDrawerMain;

    @BindView(R.id.navMain)
    NavigationView mNavMain;

    @BindView(R.id.flContent)
    FrameLayout mFlContent;

    @BindView(R.id.flPlayer)
    FrameLayout mFlPlayer;

    @BindView(R.id.suplPlayer)
    SlidingUpPanelLayout mSuplPlayer;

    private ActionBarDrawerToggle mActionBarToggle;
    private View.OnClickListener mDefaultActionBarToggleListener;
    /**
     * The title the toolbar gets back when the player panel leaves the expanded state; each
     * content screen sets it before replacing the content.
     */
    private String mCurrentTitle = "HD Melody";

    /**
     * Built once and reused, so exitApp can ask whether it is still showing: the first Back at the
     * root shows it, and a second Back while it is visible leaves.
     */
    private Snackbar mExitAppSnackbar;
    /**
     * The player fragment, held through the interface that the panel callbacks drive; it is set in
     * setupViews, so those callbacks rely on setupViews having run.
     */
    private PlayerInteraction mPlayerInteraction;
    /**
     * The song event last shown. The sticky event is delivered again on every resume.
     */
    @Nullable
    private PlaySongEvent mShownSongEvent;

    /**
     * Finishes the caller, so Back does not return to it; a null activity does nothing.
     */
    public static void launchAndFinish(@Nullable AppCompatActivity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setupViews();
        // Starts loading an interstitial ad, which onCategoryClick later tries to show.
        PlayerRev.loadInterstitialAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subscription only lives between resume and pause. Because playSongEvent is sticky, a
        // song posted while paused is still delivered when this registers again; one already shown
        // is skipped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the register call in onResume, because EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setupViews() {
        mExitAppSnackbar = Snackbar.make(findViewById(R.id.drawerMain), R.string.exit_app_msg, Snackbar.LENGTH_SHORT);
        setSupportActionBar(mToolbar);
        mActionBarToggle = new ActionBarDrawerToggle(this, mDrawerMain, mToolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
        };
        mDrawerMain.addDrawerListener(mActionBarToggle);
        mActionBarToggle.syncState();
        // The toggle's own navigation handler is kept so that the replacement below can fall back
        // to it.
        mDefaultActionBarToggleListener = mActionBarToggle.getToolbarNavigationClickListener();
        // While the player panel is expanded, the navigation icon acts as Back, so one tap
        // collapses the panel.
        mActionBarToggle.setToolbarNavigationClickListener(v -> {
            if (mSuplPlayer.getPanelState() == EXPANDED) {
                onBackPressed();
            } else {
                mDefaultActionBarToggleListener.onClick(v);
            }
        });
        // The menu is cleared before either menu is inflated, so inflating never appends to items
        // that are already there.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            mNavMain.getMenu().clear();
            mNavMain.inflateMenu(R.menu.main_nav__eu_menu);
        } else {
            mNavMain.getMenu().clear();
            mNavMain.inflateMenu(R.menu.main_nav_menu);
        }
        mNavMain.setNavigationItemSelectedListener(this);
        // The checked item is found by position, so both drawer menus must keep home at the
        // position stored in R.integer.nav_home_index.
        selectNavItem(R.integer.nav_home_index);
        displayHome();
        // The instance that replaceFragment returns is kept as the player's control interface.
        mPlayerInteraction = replaceFragment(R.id.flPlayer, PlayerFragment.newInstance(), "PLAYER", false);
        mSuplPlayer.addPanelSlideListener(this);
        // Stays hidden until playSongEvent receives a song.
        mSuplPlayer.setPanelState(PanelState.HIDDEN);
    }

    /**
     * If the tabs screen is already the content, only its songs tab is selected and the back stack
     * is left alone; otherwise the back stack is cleared and a fresh tabs screen is shown under
     * TAG rather than OTHER_FRAGMENT_TAG.
     */
    private void displayHome() {
        mCurrentTitle = getString(R.string.app_name);
        mToolbar.setTitle(mCurrentTitle);
        Fragment fragment = current(mFlContent.getId(), MainTabsFragment.class);
        if (fragment != null) {
            ((MainTabsFragment) fragment).selectTab(MainTabsFragment.SONGS_PAGE_INDEX);
        } else {
            clearBackstack();
            replaceFragment(mFlContent.getId(), MainTabsFragment.newInstance(MainTabsFragment.SONGS_PAGE_INDEX), TAG, false);
        }
    }

    /**
     * Clears the back stack first, so the categories screen replaces any earlier drawer screen
     * instead of piling on it; OTHER_FRAGMENT_TAG lets onBackPressed check home again when leaving
     * it.
     */
    private void displayCategories() {
        mCurrentTitle = getString(R.string.title_categories);
        mToolbar.setTitle(mCurrentTitle);
        clearBackstack();
        replaceFragment(mFlContent.getId(), CategoriesFragment.newInstance(), OTHER_FRAGMENT_TAG, true);
    }

    private void removeAllExceptMain() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            while (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayFavourites() {
        mCurrentTitle = getString(R.string.title_nav_favourites);
        mToolbar.setTitle(mCurrentTitle);
        clearBackstack();
        replaceFragment(mFlContent.getId(), FavouriteAndPlayListFragment.newInstance(FavouriteAndPlayListFragment.TYPE_FAVOURITES), OTHER_FRAGMENT_TAG, true);
    }

    /**
     * Shows the playlists tab and reuses the tabs screen when it is present. An expanded or
     * collapsed player is set to collapsed so the list is visible, but a hidden player stays
     * hidden.
     */
    private void displayPlayList() {
        mCurrentTitle = getString(R.string.app_name);
        mToolbar.setTitle(mCurrentTitle);
        if (mSuplPlayer.getPanelState() != PanelState.HIDDEN) {
            mSuplPlayer.setPanelState(PanelState.COLLAPSED);
        }
        Fragment fragment = current(mFlContent.getId(), MainTabsFragment.class);
        if (fragment != null) {
            ((MainTabsFragment) fragment).selectTab(MainTabsFragment.PLAYLISTS_PAGE_INDEX);
        } else {
            clearBackstack();
            replaceFragment(mFlContent.getId(), MainTabsFragment.newInstance(MainTabsFragment.PLAYLISTS_PAGE_INDEX), TAG, false);
        }
    }

    private void displayDownloads() {
        mCurrentTitle = getString(R.string.title_nav_downloads);
        mToolbar.setTitle(mCurrentTitle);
        clearBackstack();
        replaceFragment(mFlContent.getId(), DownloadsFragment.newInstance(), OTHER_FRAGMENT_TAG, true);
    }

    private void displayRateUs() {
        ViewUtils.displayRateMyApp(MainActivity.this, getPackageName());
    }

    private void displayContactUs() {
        startActivity(new Intent(this, ContactActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item counts as Back only while the drawer indicator is off, which
        // onPanelStateChanged arranges while the player is expanded.
        if (item.getItemId() == android.R.id.home && !mActionBarToggle.isDrawerIndicatorEnabled()) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_playlist) {
            displayPlayList();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With the player expanded, Up collapses it through onBackPressed instead of navigating.
        if (mSuplPlayer.getPanelState() == EXPANDED) {
            onBackPressed();
            return false;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every screen item calls collapsePlayer first, but contact and rate do not. The drawer is
        // closed after any pick, and returning true marks the item as selected.
        switch (item.getItemId()) {
            case R.id.navHome:
                collapsePlayer();
                displayHome();
                break;

            case R.id.navPlaylist:
                collapsePlayer();
                displayPlayList();
                break;

            case R.id.navFavourites:
                collapsePlayer();
                displayFavourites();
                break;

            case R.id.navCategories:
                collapsePlayer();
                displayCategories();
                break;

            case R.id.navDownloads:
                collapsePlayer();
                displayDownloads();
                break;

            case R.id.navContactUs:
                displayContactUs();
                break;

            case R.id.navRateUs:
                displayRateUs();
                break;

            case R.id.navSettings:
                collapsePlayer();
                startActivity(new Intent(this, ConsentSettingsActivity.class));
                break;
        }

        if (mDrawerMain.isDrawerOpen(GravityCompat.START)) {
            mDrawerMain.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    /**
     * Only turns off the panel's overlay mode; the panel state itself is left as it is.
     */
    private void collapsePlayer() {
        if (mSuplPlayer.isOverlayed()) {
            mSuplPlayer.setOverlayed(false);
        }
    }

    @Override
    public void onCategoryClick(@NonNull final Category category) {
        // playSongEvent reads this flag and skips auto-expanding a collapsed player.
        // onArtistClick clears it.
        Utils.isCateogryClicked = true;
        // When showInterstitialAd returns false, a fresh load starts, so a later category click
        // may have an ad to show.
        if (!PlayerRev.showInterstitialAd()) {
            PlayerRev.loadInterstitialAd(this);
        }
        mCurrentTitle = category.getCategoryName();
        mToolbar.setTitle(mCurrentTitle);
        replaceFragment(mFlContent.getId(), ArtistsFragment.newInstance(category.getCategoryName(), ArtistsFragment.MODE_CATEGORY), OTHER_FRAGMENT_TAG, true);
    }

    @Override
    public void onArtistClick(@NonNull final Artist artist) {
        Utils.isCateogryClicked = false;
        mCurrentTitle = artist.getArtistName();
        mToolbar.setTitle(mCurrentTitle);
        // Tagged ARTIST, so on Back onBackPressed finds it before the OTHER tag, checks home and
        // resets the title.
        replaceFragment(mFlContent.getId(), LiveSongsFragment.newInstance(artist), ARTIST_FRAGMENT_TAG, true);
    }

    @Override
    public void onBackPressed() {
        // Back unwinds in layers: an open drawer closes first, then an expanded player collapses,
        // and only then is the content popped. Before the pop, the tagged fragment decides the
        // checked drawer item and the title, because popping restores neither. Example: after
        // Downloads is opened from the drawer, a DownloadsFragment sits under OTHER_FRAGMENT_TAG,
        // so Back checks home, shows the app name and pops. With no ARTIST or OTHER fragment,
        // exitApp runs.
        if (mDrawerMain.isDrawerOpen(GravityCompat.START)) {
            mDrawerMain.closeDrawer(GravityCompat.START);
        } else if (mSuplPlayer.getPanelState() == EXPANDED) {
            mSuplPlayer.setPanelState(PanelState.COLLAPSED);
        } else {
            if (getSupportFragmentManager().findFragmentByTag(PLAYLIST_FRAGMENT_TAG) != null) {
                selectNavItem(R.integer.nav_playlist_index);
                mToolbar.setTitle(R.string.app_name);
            }
            if (getSupportFragmentManager().findFragmentByTag(ARTIST_FRAGMENT_TAG) != null) {
                selectNavItem(R.integer.nav_home_index);
                mToolbar.setTitle(R.string.app_name);
                super.onBackPressed();
                return;
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(OTHER_FRAGMENT_TAG);
            if (fragment == null) {
                exitApp();
            } else {
                if (fragment instanceof CategoriesFragment || fragment instanceof DownloadsFragment || fragment instanceof FavouriteAndPlayListFragment) {
                    selectNavItem(R.integer.nav_home_index);
                    mToolbar.setTitle(R.string.app_name);
                } else if (fragment instanceof LiveSongsFragment) {
                    selectNavItem(R.integer.nav_categories_index);
                    mToolbar.setTitle(R.string.title_categories);
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * The integer resource holds a menu position, not an item id, so that position must exist in
     * both drawer menus.
     */
    public void selectNavItem(@IntegerRes int navItem) {
        MenuItem menuItem = mNavMain.getMenu().getItem(getResources().getInteger(navItem));
        if (menuItem != null) {
            menuItem.setChecked(true);
        }
    }

    /**
     * Two Backs are needed to leave: the first shows the snackbar, and a second one while it is
     * still shown finishes through the default handler.
     */
    private void exitApp() {
        if (mExitAppSnackbar.isShown()) {
            super.onBackPressed();
        } else {
            mExitAppSnackbar.show();
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Past 0.21 of the slide the player switches to its expanded layout, and at or below that
        // it switches to the collapsed one. Example: an offset of 0.3 calls expand and 0.2 calls
        // collapse; this repeats on every slide step.
        if (slideOffset > 0.21f) {
            mPlayerInteraction.expand();
        } else {
            mPlayerInteraction.collapse();
        }
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        // Expanded: the drawer is locked shut, its icon becomes a back arrow, and the toolbar
        // takes the player's title and is then hidden. Any other state unlocks the drawer and
        // restores mCurrentTitle, but the toolbar is shown again only on COLLAPSED; in other
        // states its visibility is left as it was.
        if (newState == EXPANDED) {
            mDrawerMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mActionBarToggle.setDrawerIndicatorEnabled(false);
            enableBackArrow();
            if (mPlayerInteraction.getCurrentTitle() != null) {
                mToolbar.setTitle(mPlayerInteraction.getCurrentTitle());
            }
            showToolbar(false);
        } else {
            mDrawerMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            disableBackArrow();
            mActionBarToggle.setDrawerIndicatorEnabled(true);
            mToolbar.setTitle(mCurrentTitle);
            if (newState == COLLAPSED) {
                showToolbar(true);
            }
        }
    }

    private void showToolbar(boolean show) {
        if (getSupportActionBar() != null) {
            if (show) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * A null song hides the panel. Otherwise the player auto-expands from hidden, and from
     * collapsed only when not right after a category click. An event already shown, delivered
     * again on resume, changes nothing.
     */
    @Subscribe(sticky = true)
    public void playSongEvent(@NonNull PlaySongEvent playSongEvent) {
        // The check compares identity, so only the same event object is skipped; a new event for
        // the same song is handled again.
        if (playSongEvent == mShownSongEvent) return;
        mShownSongEvent = playSongEvent;
        if (playSongEvent.getSong() != null) {
            // && binds tighter than ||, so this reads as HIDDEN, or COLLAPSED without a recent
            // category click. Example: a COLLAPSED panel with isCateogryClicked true stays
            // collapsed, and the title check below then does nothing.
            if (mSuplPlayer.getPanelState() == PanelState.HIDDEN ||
                    mSuplPlayer.getPanelState() == PanelState.COLLAPSED
                    && !Utils.isCateogryClicked) {
                mSuplPlayer.setPanelState(PanelState.EXPANDED);
                mPlayerInteraction.expand();
            }
            // Checked after the possible expand, so a freshly expanded player shows the song title
            // at once while a collapsed one keeps mCurrentTitle.
            if (mSuplPlayer.getPanelState() == PanelState.EXPANDED) {
                mToolbar.setTitle(playSongEvent.getSong().getSongTitle());
            }
        } else {
            mSuplPlayer.setPanelState(PanelState.HIDDEN);
        }
    }

    /**
     * Not sticky, so a limit event posted while the activity is paused is never delivered.
     */
    @Subscribe
    public void maxDownloadEvent(@NonNull MaxDownloadLimitReachedEvent maxDownloadLimitReachedEvent) {
        DownloadLimitDialog.show(getSupportFragmentManager(), R.string.msg_rate_now_for_download);
    }

    /**
     * Turns dragging of the panel on or off; the panel state itself does not change.
     */
    public void togglePlayerSliding(boolean shouldEnable) {
        mSuplPlayer.setTouchEnabled(shouldEnable);
    }
}
