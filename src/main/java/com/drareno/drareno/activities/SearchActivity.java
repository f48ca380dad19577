/*
 * Shows a searchable artist list with a banner ad below it: queries from the toolbar SearchView
 * are passed on as ArtistFilter events through EventBus, and picking an artist swaps the list for
 * that artist's songs. While the songs are shown, the search item is hidden and the toolbar
 * carries the artist's name, and Back restores both before popping. The toolbar title is saved, so
 * a recreated screen keeps it. EventBus registration and the banner's resume happen only between
 * onResume and onPause.
 */
package com.drareno.drareno.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drareno.drareno.R;
import com.drareno.drareno.adapters.ArtistsAdapter;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.dialogs.DownloadLimitDialog;
import com.drareno.drareno.events.ArtistFilter;
import com.drareno.drareno.events.MaxDownloadLimitReachedEvent;
import com.drareno.drareno.fragments.ArtistsFragment;
import com.drareno.drareno.fragments.LiveSongsFragment;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.support.SearchQueryListener;
import com.drareno.drareno.support.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("deprecation")
@Deprecated
public class SearchActivity extends BaseActivity implements ArtistsAdapter.ClickEvents {
    /**
     * Tag of the artist song list; onCreateOptionsMenu and onBackPressed look for it to decide
     * whether the search item is visible.
     */
    private static final String SONGS_FRAGMENT_TAG = "songs_fragment_tag";
    /**
     * Bundle key for the toolbar title saved across recreation.
     */
    private static final String TITLE = "title";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.flContainer)
    FrameLayout mFlContainer;

    @BindView(R.id.llAdView)
    LinearLayout mLlAdView;

    /**
     * Set in onCreateOptionsMenu; onBackPressed and onArtistClick use it, so they rely on the menu
     * having been created.
     */
    private Menu mMenu;

    private AdView mBannerAdView;

    /**
     * The SearchView's clear button, which onArtistClick reuses to clear and collapse the search.
     */
    private ImageView mCloseSearchButton;

    public static void launchWith(@Nullable Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, SearchActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        setupViews();
        setupAdmobBanner();
        // A recreated activity keeps the title of the list that it restores. It is the activity's
        // title, which AppCompat puts on the Toolbar after onCreate.
        if (savedInstanceState != null) {
            setTitle(savedInstanceState.getCharSequence(TITLE));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(TITLE, mToolbar.getTitle());
    }

    @Override
    protected void setupViews() {
        setSupportActionBar(mToolbar);
        enableBackArrow();
        mToolbar.setTitle(R.string.title_action_search);
        // The artist list is not put on the back stack, so Back from it finishes the activity. A
        // recreated activity has its lists restored already.
        if (getSupportFragmentManager().findFragmentById(mFlContainer.getId()) == null) {
            getSupportFragmentManager().beginTransaction().replace(mFlContainer.getId(), ArtistsFragment.newInstance(null, ArtistsFragment.MODE_SEARCH)).commit();
        }
    }

    /**
     * The banner is created in code, and its container is emptied first so that this is the only
     * view in it. With non-personalized consent, the request carries the extras bundle from
     * Constants; any other status sends a plain request. The container is shown when an ad loads
     * and hidden if loading fails.
     */
    private void setupAdmobBanner() {
        mBannerAdView = new AdView(this);
        mBannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mBannerAdView.setAdSize(AdSize.SMART_BANNER);
        if(mLlAdView != null)
            mLlAdView.removeAllViews();
        mLlAdView.addView(mBannerAdView);
        if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            mBannerAdView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Constants.getNonPersonalizedAdsBundle()).build());
        } else {
            mBannerAdView.loadAd(new AdRequest.Builder().build());
        }
        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mLlAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mLlAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerAdView != null) {
            mBannerAdView.pause();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        mBannerAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // Without the search service, returning false keeps the inflated menu from being shown,
        // and mMenu stays unset.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if(searchManager == null) {
            return false;
        }
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Hidden while an artist's songs are shown, restored ones too.
        searchMenuItem.setVisible(getSupportFragmentManager().findFragmentByTag(SONGS_FRAGMENT_TAG) == null);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setOnQueryTextListener(mSearchQueryListener);
        this.mCloseSearchButton = searchView.findViewById(R.id.search_close_btn);
        // The emptied query goes through the same listener as a typed one, so an empty
        // ArtistFilter is posted before the view collapses.
        this.mCloseSearchButton.setOnClickListener(v -> {
            EditText et = findViewById(R.id.search_src_text);
            et.setText("");
            mSearchQueryListener.onTextSubmit("");
            searchView.onActionViewCollapsed();
            menu.findItem(R.id.action_search).collapseActionView();
        });
        this.mMenu = menu;
        return true;
    }

    /**
     * Each query becomes an ArtistFilter event, so the list fragment needs no reference to this
     * activity.
     */
    private final SearchQueryListener mSearchQueryListener = new SearchQueryListener() {
        @Override
        public boolean onTextSubmit(@NonNull String query) {
            EventBus.getDefault().post(new ArtistFilter(query));
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // Back from the songs list restores the search title and the search item before the pop.
        if (getSupportFragmentManager().findFragmentByTag(SONGS_FRAGMENT_TAG) != null) {
            mToolbar.setTitle(R.string.title_action_search);
            mMenu.findItem(R.id.action_search).setVisible(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onArtistClick(@NonNull final Artist artist) {
        mToolbar.setTitle(artist.getArtistName());
        // Clears and collapses the search before the search item is hidden, so no query stays open
        // over the songs list.
        mCloseSearchButton.performClick();
        mMenu.findItem(R.id.action_search).setVisible(false);
        replaceFragment(mFlContainer.getId(), LiveSongsFragment.newInstance(artist), SONGS_FRAGMENT_TAG, true);
    }

    @Subscribe
    public void maxDownloadEvent(@NonNull MaxDownloadLimitReachedEvent maxDownloadLimitReachedEvent) {
        DownloadLimitDialog.show(getSupportFragmentManager(), R.string.msg_rate_now_for_download);
    }
}
