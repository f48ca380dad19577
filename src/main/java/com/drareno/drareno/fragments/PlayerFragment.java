/*
 * Drives a music player panel that can be collapsed or expanded. It binds its views, observes a
 * player view model for the current song, play state, durations, seek progress and queue, and
 * sends user actions back to that model. A horizontal carousel of album art mirrors the queue, and
 * when a swipe settles on a neighbouring item it clicks the next or previous button. The timed
 * flag mIsSwipeToNextAllowed stops scrolls that the code starts itself from being read as swipes.
 * Favourite, playlist and download buttons read and write songs in the application's song box, and
 * a banner ad is created with each view and destroyed with it.
 */
package com.drareno.drareno.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.adapters.AlbumArtAdapter;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.data.downloads.DownloadsFactory;
import com.drareno.drareno.data.downloads.DownloadsViewModel;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.data.player.PlayerViewModel;
import com.drareno.drareno.dialogs.DownloadLimitDialog;
import com.drareno.drareno.interfaces.PlayerInteraction;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.StringUtils;

import io.feeeei.circleseekbar.CircleSeekBar;

import java.util.Collections;

public class PlayerFragment extends BaseFragment implements PlayerInteraction {

    /**
     * True while the expanded constraint set is applied; expand and collapse return early when the
     * panel is already in the requested state.
     */
    private boolean isExpanded = false;
    /**
     * Remembers whether the loading spinner should show, so that expand and collapse can restore
     * its visibility after applying a constraint set, which also sets view visibility.
     */
    private boolean isProgressVisible = false;
    /**
     * True while the user drags either seek bar. While it is set, progress updates from the model
     * are ignored so they don't fight the drag, and changes on the circle seek bar are sent to the
     * model.
     */
    private boolean isSeekingMannually = false;
    /**
     * Lets the carousel's idle handler turn a settled scroll into a next or previous command. It
     * starts false, is cleared before each scroll or skip the code starts, and is set again 786 ms
     * later.
     */
    private boolean mIsSwipeToNextAllowed = false;
    /**
     * True while the carousel is not scrolling; the current-song observer only jumps the carousel
     * to the song then, so it never interrupts a swipe in progress.
     */
    private boolean mIsRvALbumArtIdle = true;

    /**
     * Collapsed constraints are copied from the inflated root, and expanded ones from the other
     * layout, both in setupViews.
     */
    private final ConstraintSet mCsExpand = new ConstraintSet();
    private final ConstraintSet mCsCollapse = new ConstraintSet();
    /**
     * One shared transition whose duration is reset on each expand or collapse.
     */
    private final ChangeBounds mChangeBounds = new ChangeBounds();
    private final AlbumArtAdapter mAlbumArtAdapter = new AlbumArtAdapter();


    @BindView(R.id.tvElapsed)
    TextView mTvElapsed;
    @BindView(R.id.tvTotal)
    TextView mTvTotal;
    @BindView(R.id.seekbar)
    SeekBar mSeekbar;
    @BindView(R.id.ibtNext)
    ImageButton mIbtNext;
    @BindView(R.id.ibtPlayPause)
    ImageButton mIbtPlayPause;
    @BindView(R.id.ibtPrev)
    ImageButton mIbtPrev;
    @BindView(R.id.pbLoadingSong)
    ProgressBar mPbLoadingSong;
    @BindView(R.id.ibtAddToPlayList)
    ImageButton mIbtAddToPlayList;
    @BindView(R.id.ibtFavourite)
    ImageButton mIbtFavourite;
    @BindView(R.id.ibtVolume)
    ImageButton mIbtVolume;
    @BindView(R.id.ibtRate)
    ImageButton mIbtRate;
    @BindView(R.id.ibtDownload)
    ImageButton mIbtDownload;
    @BindView(R.id.rvAlbumArt)
    RecyclerView mRvAlbumArt;
    @BindView(R.id.ivAlbumArt)
    ImageView mIvAlbumArt;
    @BindView(R.id.tvSongTitle)
    TextView mTvSongTitle;
    @BindView(R.id.tvArtistName)
    TextView mTvArtistName;
    @BindView(R.id.clPlayerRoot)
    ConstraintLayout mClPlayerRoot;
    @BindView(R.id.ivBlurredAlbumArtBg)
    ImageView mIvBlurredAlbumArtBg;
    @BindView(R.id.llAdView)
    LinearLayout mLlAdView;
    /**
     * Not bound from the layout: a new banner is built for each view in setupAdmobBanner and is
     * paused, resumed and destroyed with the fragment.
     */
    private AdView mBannerAdView;
    @BindView(R.id.circleSeekBar)
    CircleSeekBar mCircleSeekbar;

    /**
     * Released in onDestroyView, which clears every bound view field.
     */
    Unbinder unbinder;
    private PlayerViewModel mPlayerViewModel;
    private DownloadsViewModel mDownloadsViewModel;
    /**
     * Last non-null song from the model. The playlist, favourite and download handlers skip their
     * work while it is still null.
     */
    @Nullable
    private Song mCurrentSong;

    @Override
    protected int getRootLayoutId() {
        // Only the collapsed layout is inflated; the expanded look comes purely from constraints
        // cloned in setupViews.
        return R.layout.fragment_player_collapsed_state;
    }

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound and view models created before setupViews, which registers listeners
        // on those views and observers on those models.
        unbinder = ButterKnife.bind(this, view);
        initModels();
        setupViews();
        setupAdmobBanner();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.player_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private void initModels() {
        mPlayerViewModel = PlayerFactory.getViewModel(this);
        //noinspection ConstantConditions
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void setupViews() {
        // Captures the inflated constraints as the collapsed state; this must run before any
        // expand applies the other set.
        mCsCollapse.clone(mClPlayerRoot);
        // Only constraints are read from the expanded layout and its views are never inflated, so
        // both layouts must use the same view ids.
        mCsExpand.clone(getContext(), R.layout.fragment_player_expanded_state);

        mRvAlbumArt.setAdapter(mAlbumArtAdapter);
        CarouselLayoutManager manager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);

        // enable zoom effect
        manager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

        mRvAlbumArt.setHasFixedSize(true);
        mRvAlbumArt.setLayoutManager(manager);
        mRvAlbumArt.addOnScrollListener(new CenterScrollListener());

        // Closes the swipe gate before skipping so that the carousel scroll caused by the new song
        // is not taken as another swipe; the gate reopens after 786 ms.
        mIbtNext.setOnClickListener(v -> {
            mIsSwipeToNextAllowed = false;
            mPlayerViewModel.playNextSong();
            v.postDelayed(() -> mIsSwipeToNextAllowed = true, 786L);
        });
        mIbtPrev.setOnClickListener(v -> {
            mIsSwipeToNextAllowed = false;
            mPlayerViewModel.playPreviousSong();
            v.postDelayed(() -> mIsSwipeToNextAllowed = true, 786L);
        });
        mIbtDownload.setOnClickListener(v -> onDownloadClick());

        mIbtAddToPlayList.setOnClickListener(v -> {
            // Updates the stored copy of the song when one exists, otherwise stores the current
            // song itself with the playlist flag set.
            if (mCurrentSong != null) {
                Song dbSong = Appli.getInstance().getSongBox().get(mCurrentSong.getSongId());
                if (dbSong != null) {
                    dbSong.setInPlayList(true);
                    Appli.getInstance().getSongBox().put(dbSong);
                } else {
                    mCurrentSong.setInPlayList(true);
                    Appli.getInstance().getSongBox().put(mCurrentSong);
                }

                displayToast(R.string.added_to_playlist);

            }
        });

        mIbtFavourite.setOnClickListener(v -> {
            if (mCurrentSong != null) {
                // Toggles the favourite flag on the stored copy if there is one, else on the
                // current song, and saves it. alreadyAdded keeps the old value, so true leads to
                // the removed toast and the empty heart icon.
                Song dbSong = Appli.getInstance().getSongBox().get(mCurrentSong.getSongId());
                boolean alreadyAdded;
                if (dbSong != null) {
                    alreadyAdded = dbSong.getIsFavourite();
                    dbSong.setFavourite(!alreadyAdded);
                    Appli.getInstance().getSongBox().put(dbSong);
                } else {
                    alreadyAdded = mCurrentSong.getIsFavourite();
                    mCurrentSong.setFavourite(!mCurrentSong.getIsFavourite());
                    Appli.getInstance().getSongBox().put(mCurrentSong);
                }

                if (alreadyAdded) {
                    displayToast(R.string.removed_from_favourites);
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                } else {
                    displayToast(R.string.added_to_favourites);
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_black_24dp);
                }
            }
        });

        mIbtRate.setOnClickListener(v -> DownloadLimitDialog.show(getChildFragmentManager(), R.string.msg_love_app));

        mIbtVolume.setOnClickListener(v -> {
            AudioManager mgr = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (mgr != null) {
                // ADJUST_SAME leaves the music volume unchanged, and FLAG_SHOW_UI only brings up
                // the system volume panel.
                mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
        });

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                PlayerFragment.this.isSeekingMannually = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The linear bar seeks once, with the final position, when the drag ends rather
                // than on each progress change.
                PlayerFragment.this.isSeekingMannually = false;
                PlayerFragment.this.mPlayerViewModel.seekTo(seekBar.getProgress());
            }
        });

        // Unlike the linear bar, the circle bar seeks on every change while the touch listener
        // below marks a drag.
        mCircleSeekbar.setOnSeekBarChangeListener((circleSeekBar, curValue) -> {
            if (isSeekingMannually) {
                mPlayerViewModel.seekTo(curValue);
            }
        });

        // ACTION_MOVE marks a drag and stops the surrounding panel from sliding so it doesn't take
        // the circular gesture; ACTION_UP ends both. Returning false leaves the event for the seek
        // bar itself.
        mCircleSeekbar.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    isSeekingMannually = false;
                    togglePlayerSliding(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    isSeekingMannually = true;
                    togglePlayerSliding(false);
                    break;
            }
            return false;
        });

        // Updates title, artist and art and moves the carousel. It then records the song and picks
        // the favourite icon from the stored copy when one exists, since that saved flag takes
        // precedence over the incoming song's.
        mPlayerViewModel.getCurrentSong().observe(PlayerFragment.this, song -> {
            if (song == null) return;
            mTvSongTitle.setText(song.getSongTitle());
            mTvArtistName.setText(song.getArtistName());
            RequestOptions options = new RequestOptions().override(Constants.BIG_ALBUM_ART_SIZE).error(R.mipmap.ic_launcher);
            Glide.with(mIvAlbumArt).load(song.getAlbumArt()).apply(options).into(mIvAlbumArt);

            if (mIsRvALbumArtIdle) {
                try {
                    // indexOf gives -1 when the song is not in the loaded list; any exception from
                    // the lookup or scroll is printed and ignored.
                    mRvAlbumArt.scrollToPosition(mAlbumArtAdapter.getCurrentLoadedList().indexOf(song));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            mCurrentSong = song;
            Song dbSong = Appli.getInstance().getSongBox().get(mCurrentSong.getSongId());
            if (dbSong == null) {
                if (mCurrentSong.getIsFavourite()) {
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_black_24dp);
                } else {
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }
            } else {
                if (dbSong.getIsFavourite()) {
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_black_24dp);
                } else {
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }
            }
        });
        // Each update first hides the spinner, then applies the state. 0 shows pause with the
        // spinner, 2 shows pause, and any other value shows play; the click listener is replaced
        // to match.
        mPlayerViewModel.getPlayPauseLoading().observe(PlayerFragment.this, playbackState -> {
            if (playbackState == null) return;

            // reset all
            mPbLoadingSong.setVisibility(View.GONE);
            isProgressVisible = false;

            if (playbackState == 0) {
                mIbtPlayPause.setBackgroundResource(R.drawable.ic_pause_circle_filled_white_24dp);
                mPbLoadingSong.setVisibility(View.VISIBLE);
                mIbtPlayPause.setOnClickListener(v -> mPlayerViewModel.pause());
                isProgressVisible = true;
            } else if (playbackState == 2) {
                mIbtPlayPause.setBackgroundResource(R.drawable.ic_pause_circle_filled_white_24dp);
                mIbtPlayPause.setOnClickListener(v -> mPlayerViewModel.pause());
            } else {
                mIbtPlayPause.setBackgroundResource(R.drawable.ic_play_circle_filled_white_24dp);
                mIbtPlayPause.setOnClickListener(v -> mPlayerViewModel.play());
            }
        });

        mPlayerViewModel.getCurrentDuration().observe(PlayerFragment.this, duration -> mTvElapsed.setText(StringUtils.nonNull(duration)));
        mPlayerViewModel.getTotalDuration().observe(PlayerFragment.this, duration -> mTvTotal.setText(StringUtils.nonNull(duration)));
        // Both bars share one max so the same progress value places their thumbs alike.
        mPlayerViewModel.getMaxProgress().observe(PlayerFragment.this, max -> {
            if (max != null) {
                mSeekbar.setMax(max);
                mCircleSeekbar.setMaxProcess(max);
            }
        });
        mPlayerViewModel.getSeekbarProgress().observe(PlayerFragment.this, progress -> {
            // Skipped during a manual drag so model updates don't move the thumb under the user's
            // finger.
            if (progress != null && !isSeekingMannually) {
                mSeekbar.setProgress(progress);
                mCircleSeekbar.setCurProcess(progress);
            }
        });
        // Replaces the carousel items with the queue and jumps to the queue's index with the swipe
        // gate closed for 786 ms, so the jump is not read as a user swipe; a null queue empties
        // the carousel.
        mPlayerViewModel.getPlayList().observe(PlayerFragment.this, playerQue -> {
            if (playerQue != null) {
                mAlbumArtAdapter.updateData(playerQue.getSongs());
                try {
                    mIsSwipeToNextAllowed = false;
                    mRvAlbumArt.scrollToPosition(playerQue.getIndex());
                    mRvAlbumArt.postDelayed(() -> mIsSwipeToNextAllowed = true, 786L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mAlbumArtAdapter.updateData(Collections.emptyList());
            }
        });

        mRvAlbumArt.addOnScrollListener(new CenterScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the carousel settles after a user swipe, the centred item is compared with
                // the current song's position to pick next or previous, or neither when it settles
                // back on the current song.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        if (mIsSwipeToNextAllowed) {
                            // For example, with the current song at index 3, settling on item 4
                            // clicks next, settling on 2 clicks previous, and settling on 3 does
                            // nothing. Each click closes the gate again through the button's own
                            // handler.
                            int index = mAlbumArtAdapter.getCurrentLoadedList().indexOf(mCurrentSong);
                            if (manager.getCenterItemPosition() > index) {
                                mIbtNext.performClick();
                            } else if (manager.getCenterItemPosition() < index) {
                                mIbtPrev.performClick();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Idle is recorded after the swipe check, and any other state clears it so the
                    // song observer holds off scrolling.
                    mIsRvALbumArtIdle = true;
                } else {
                    mIsRvALbumArtIdle = false;
                }
            }
        });
    }

    /**
     * Forwards to the host only when it is a MainActivity; other hosts are ignored and any
     * exception is printed.
     */
    private void togglePlayerSliding(boolean enable) {
        try {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).togglePlayerSliding(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onDownloadClick() {
        boolean alreadyAdded;
        // When PlayerRev.showInterstitialAd returns false, loadInterstitialAd is called with the
        // activity; this runs even when there is no current song.
        if (!PlayerRev.showInterstitialAd()) {
            PlayerRev.loadInterstitialAd(getActivity());
        }
        if (mCurrentSong != null) {
            Song dbSong = Appli.getInstance().getSongBox().get(mCurrentSong.getSongId());
            // No stored copy queues the current song, and a stored copy with status 4 only shows
            // the already-downloaded toast. Any other stored copy is queued again from its stored
            // form.
            if (dbSong == null || dbSong.getDownloadStatus() == 4) {
                if (dbSong == null) {
                    alreadyAdded = false;
                    mDownloadsViewModel.addDownload(mCurrentSong);
                } else {
                    alreadyAdded = true;
                }

                displayToast(alreadyAdded ? R.string.already_downloaded : R.string.added_to_downloads);

            } else {
                mDownloadsViewModel.addDownload(dbSong);
                displayToast(R.string.added_to_downloads);
            }
        }
    }


    /**
     * Builds a new SMART_BANNER view each time the fragment's view is created, replacing whatever
     * the container held.
     */
    private void setupAdmobBanner() {
        mBannerAdView = new AdView(getContext());
        mBannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mBannerAdView.setAdSize(AdSize.SMART_BANNER);

        if (mLlAdView != null) {
            mLlAdView.removeAllViews();
        }
        mLlAdView.addView(mBannerAdView);

        // With non-personalized consent the request carries the extras bundle from Constants for
        // AdMobAdapter; any other status sends a plain request.
        if (ConsentInformation.getInstance(getActivity()).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = Constants.getNonPersonalizedAdsBundle();
            mBannerAdView.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build());
        } else {
            mBannerAdView.loadAd(new AdRequest.Builder().build());
        }

        // The container keeps its layout visibility until a result arrives: a failed load hides it
        // and a loaded ad shows it.
        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (mLlAdView != null) {
                    mLlAdView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mLlAdView != null) {
                    mLlAdView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerAdView != null) {
            mBannerAdView.pause();
        }
    }

    /**
     * Collapse uses the system short animation time and expand the medium one. Both restore the
     * spinner from isProgressVisible, and the options menu is shown only while expanded.
     */
    @Override
    public void collapse() {
        if (!isExpanded) return;
        mCsCollapse.applyTo(mClPlayerRoot);
        mChangeBounds.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        TransitionManager.beginDelayedTransition(mClPlayerRoot, mChangeBounds);
        isExpanded = false;
        mPbLoadingSong.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
        setHasOptionsMenu(false);
    }

    @Override
    public void expand() {
        if (isExpanded) return;
        mCsExpand.applyTo(mClPlayerRoot);
        mChangeBounds.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        TransitionManager.beginDelayedTransition(mClPlayerRoot, mChangeBounds);
        isExpanded = true;
        mPbLoadingSong.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public String getCurrentTitle() {
        if (mCurrentSong != null) {
            return mCurrentSong.getSongTitle();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind every bound view field is null, so nothing that runs later may touch them.
        unbinder.unbind();
        // Each new view makes a new banner.
        mBannerAdView.destroy();
    }
}
