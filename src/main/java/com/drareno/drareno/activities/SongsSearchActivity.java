/*
 * Hosts the song search screen: a Toolbar with a SearchView, a container holding either the search
 * results or one artist's songs, and an AdMob banner underneath. Submitted queries are posted on
 * the default EventBus as SearchSongsEvent rather than passed to a fragment directly. Tapping an
 * artist swaps the container to that artist's songs, shows the artist name as the title and hides
 * the search item. The Toolbar title and the tagged songs fragment let that state survive
 * recreation. The activity listens for MaxDownloadLimitReachedEvent only between onResume and
 * onPause.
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
import com.drareno.drareno.events.MaxDownloadLimitReachedEvent;
import com.drareno.drareno.events.SearchSongsEvent;
import com.drareno.drareno.fragments.LiveSongsFragment;
import com.drareno.drareno.fragments.SearchSongsFragment;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.support.SearchQueryListener;
import com.drareno.drareno.support.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SongsSearchActivity extends BaseActivity implements ArtistsAdapter.ClickEvents {

    /**
     * Tag of the artist songs fragment; its presence in the fragment manager is how the menu knows
     * to hide search.
     */
    private static final String SONGS_FRAGMENT_TAG = "songs_fragment_tag";
    /**
     * Saved-state key for the Toolbar title.
     */
    private static final String TITLE = "title";
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.flContainer)
    FrameLayout mFlContainer;
    @BindView(R.id.llAdView)
    LinearLayout mLlAdView;
    private ImageView mCloseSearchButton;
    private Menu mMenu;
    private AdView mBannerAdView;

    /**
     * Turns every submitted query, the empty one from the close button included, into a
     * SearchSongsEvent on the default bus.
     */
    private final SearchQueryListener mSearchQueryListener = new SearchQueryListener() {
        @Override
        public boolean onTextSubmit(@NonNull final String query) {
            EventBus.getDefault().post(new SearchSongsEvent(query));
            return false;
        }
    };

    /**
     * A null context starts nothing.
     */
    public static void launchWith(@Nullable Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, SongsSearchActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        setupViews();

        // Must run after ButterKnife.bind, because the banner is added to the bound mLlAdView.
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
        // Stores the visible title, which is the artist name after onArtistClick, so onCreate can
        // restore it.
        outState.putCharSequence(TITLE, mToolbar.getTitle());
    }

    @Override
    protected void setupViews() {
        setSupportActionBar(mToolbar);
        enableBackArrow();
        mToolbar.setTitle(R.string.title_action_search);
        // Uses replace rather than add, so the container ends up holding only the new search
        // fragment. A recreated activity has its lists restored already.
        if (getSupportFragmentManager().findFragmentById(mFlContainer.getId()) == null) {
            getSupportFragmentManager().beginTransaction().replace(mFlContainer.getId(), SearchSongsFragment.newInstance()).commit();
        }
    }

    /**
     * Builds the banner in code, puts it in mLlAdView as that container's only child, and loads
     * one ad. The container is hidden when loading fails and shown when it succeeds.
     */
    private void setupAdmobBanner() {
        mBannerAdView = new AdView(this);
        mBannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mBannerAdView.setAdSize(AdSize.SMART_BANNER);
        if (mLlAdView != null) {
            mLlAdView.removeAllViews();
        }
        mLlAdView.addView(mBannerAdView);
        // Only the NON_PERSONALIZED consent status adds the non-personalized extras bundle; every
        // other status sends a plain request.
        if(ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED){
            mBannerAdView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Constants.getNonPersonalizedAdsBundle()).build());
        }else{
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
        // Registered only while resumed, so a download-limit event posted while paused opens no
        // dialog here.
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
        // Releases the banner created in onCreate before the activity is torn down.
        mBannerAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Returning false when there is no SearchManager leaves the menu unshown.
        if (searchManager == null) {
            return false;
        }

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();
        // Hidden while an artist's songs are shown, restored ones too.
        menu.findItem(R.id.action_search).setVisible(getSupportFragmentManager().findFragmentByTag(SONGS_FRAGMENT_TAG) == null);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(mSearchQueryListener);

        // The close button clears the text field, submits an empty query so listeners reset, and
        // collapses the search view.
        mCloseSearchButton = searchView.findViewById(R.id.search_close_btn);
        mCloseSearchButton.setOnClickListener(view -> {
            ((EditText) findViewById(R.id.search_src_text)).setText("");
            mSearchQueryListener.onTextSubmit("");
            searchView.onActionViewCollapsed();
            menu.findItem(R.id.action_search).collapseActionView();
        });
        // Kept for onArtistClick, which also relies on mCloseSearchButton; both are set only once
        // this method has run.
        mMenu = menu;
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onArtistClick(@NonNull Artist artist) {
        // Clicking close first clears any pending query before the artists list is replaced by the
        // artist's songs under SONGS_FRAGMENT_TAG.
        mToolbar.setTitle(artist.getArtistName());
        mCloseSearchButton.performClick();
        mMenu.findItem(R.id.action_search).setVisible(false);
        replaceFragment(mFlContainer.getId(), LiveSongsFragment.newInstance(artist), SONGS_FRAGMENT_TAG, true);
    }

    /**
     * Shows the download-limit dialog whenever the event arrives while this activity is
     * registered.
     */
    @Subscribe
    public void maxDownloadEvent(@NonNull MaxDownloadLimitReachedEvent event) {
        DownloadLimitDialog.show(getSupportFragmentManager(), R.string.msg_rate_now_for_download);
    }
}
