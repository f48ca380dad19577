/*
 * Hosts a three-tab pager (songs, albums, playlists) with a search/favourites menu and a banner
 * ad. newInstance stores the page to open. onViewCreated binds views, builds the pager and
 * schedules selection of that page, then creates and loads a new banner. Page changes are reported
 * to MainActivity so its navigation selection matches the tab. The banner is paused and resumed
 * with the fragment and destroyed with its view.
 */
package com.drareno.drareno.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drareno.drareno.R;
import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.activities.SongsSearchActivity;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.support.base.BaseFragment;

public class MainTabsFragment extends BaseFragment {
    /**
     * Must equal the number of cases handled in getItem and getPageTitle; any larger value would
     * reach their IllegalArgumentException.
     */
    private static final int TAB_COUNT = 3;
    /**
     * These indices are pager positions, shared by getItem, getPageTitle, onPageSelected and
     * callers of selectTab.
     */
    public static final int SONGS_PAGE_INDEX = 0;
    public static final int ALBUMS_PAGE_INDEX = 1;
    public static final int PLAYLISTS_PAGE_INDEX = 2;
    private static final String TARGET_PAGE = "target_page";

    /**
     * Holds the most recently requested page; mTabSelectRunnable reads it only when it runs, so
     * the last selectTab call wins.
     */
    private int mPageIndex = SONGS_PAGE_INDEX;

    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.llAdView)
    LinearLayout mLlAdView;
    Unbinder unbinder;

    /**
     * Built on the child fragment manager in setupViews, so the page fragments are nested in this
     * fragment; getItem creates a fresh page fragment per index, and the songs page gets an empty
     * Artist.
     */
    private static final class PagerAdapter extends FragmentPagerAdapter {
        PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case SONGS_PAGE_INDEX:
                    return SongsFragment.newInstance(new Artist());

                case ALBUMS_PAGE_INDEX:
                    return HomeFragment.newInstance();

                case PLAYLISTS_PAGE_INDEX:
                    return FavouriteAndPlayListFragment.newInstance(FavouriteAndPlayListFragment.TYPE_PLAYLIST);

                default:
                    throw new IllegalArgumentException("Invalid index");
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case SONGS_PAGE_INDEX:
                    return "Songs";

                case ALBUMS_PAGE_INDEX:
                    return "Albums";

                case PLAYLISTS_PAGE_INDEX:
                    return "Playlists";

                default:
                    throw new IllegalArgumentException("Invalid index");
            }
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

    private AdView mBannerAdView;

    //tab layout items runnable
    private final Runnable mTabSelectRunnable = () -> {
        // Null check because the runnable is posted with a delay and may run after unbind has
        // cleared the view fields.
        if (mViewPager != null) mViewPager.setCurrentItem(mPageIndex);
    };

    public static Fragment newInstance(int pageIndex) {
        final Bundle bundle = new Bundle();
        bundle.putInt(TARGET_PAGE, pageIndex);
        final Fragment fragment = new MainTabsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu callbacks below would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_tabs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // display the search widget
                SongsSearchActivity.launchWith(getContext());
                break;

            case R.id.action_favourites:
                // display the favourite list
                final MainActivity activity = (MainActivity) getActivity();
                activity.displayFavourites();
                activity.selectNavItem(R.integer.nav_favourites_index);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_main_tabs;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        setupViews();
        setupAdmobBanner();
    }

    private void setupAdmobBanner() {
        // A new AdView is made on each view creation; removing the container's children first
        // keeps exactly one banner in it.
        mBannerAdView = new AdView(getContext());
        mBannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mBannerAdView.setAdSize(AdSize.SMART_BANNER);
        if (mLlAdView != null) mLlAdView.removeAllViews();
        if (mLlAdView != null) mLlAdView.addView(mBannerAdView);
        final ConsentInformation consentInfo = ConsentInformation.getInstance(getActivity());
        // Only a NON_PERSONALIZED consent status adds the non-personalized extras for the AdMob
        // adapter; every other status, including an unknown one, sends a plain request.
        if (consentInfo.getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = Constants.getNonPersonalizedAdsBundle();
            mBannerAdView.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build());
        } else {
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mBannerAdView.loadAd(adRequest);
        }
        // The container's visibility follows the load result: hidden on failure, shown on success.
        // The null checks cover callbacks that arrive after the views are unbound.
        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // hide the layout
                if (mLlAdView != null) mLlAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mLlAdView != null) mLlAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void setupViews() {
        // setup the adapter
        final PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // setup tab layout to work with view pager
        mTabLayout.setupWithViewPager(mViewPager);
        // increase the default page limit to avoid recreating pages
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // select the target tab
        selectTab(getArgs().getInt(TARGET_PAGE, SONGS_PAGE_INDEX));
        // listen for page changes
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
                // no op
            }

            @Override
            public void onPageSelected(int index) {
                // Songs and Albums both map to the home navigation item, and Playlists maps to the
                // playlist item.
                final int navId;
                switch (index) {
                    case SONGS_PAGE_INDEX:
                    case ALBUMS_PAGE_INDEX:
                        navId = R.integer.nav_home_index;
                        break;

                    case PLAYLISTS_PAGE_INDEX:
                        navId = R.integer.nav_playlist_index;
                        break;

                    default:
                        throw new IllegalArgumentException("invalid index");
                }
                // show the appropriate selection
                final MainActivity activity = (MainActivity) getActivity();
                activity.selectNavItem(navId);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // no op
            }
        });
    }

    public void selectTab(int index) {
        mPageIndex = index;
        // Removing the pending runnable before posting debounces calls: selectTab(2) followed 100
        // ms later by selectTab(1) selects only page 1, 500 ms after the second call.
        mViewPager.removeCallbacks(mTabSelectRunnable);
        mViewPager.postDelayed(mTabSelectRunnable, 500L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each new view makes a new banner.
        mBannerAdView.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding happens only when the fragment itself is destroyed, so the view fields keep
        // pointing at the old views between onDestroyView and this call.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment's resume and pause to the banner; the null checks cover a fragment
        // whose view, and so whose banner, was never created.
        if (mBannerAdView != null) mBannerAdView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerAdView != null) mBannerAdView.pause();
    }
}
