/*
 * Shows a searchable, paged song list and sends each per-song action to a view model.
 * onViewCreated binds the views, then fetches the view models, then wires the observers, in that
 * order, because setupViews reads both. Keywords arrive as SearchSongsEvent posts on the default
 * EventBus while the fragment is resumed. They go to the search view model, whose list and request
 * state drive the adapter, the message text and the refresh spinner. Row taps and options-popup
 * choices come back here through the two ClickEvents interfaces.
 */
package com.drareno.drareno.fragments;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareno.drareno.R;
import com.drareno.drareno.adapters.LiveSongsAdapter;
import com.drareno.drareno.data.downloads.DownloadsFactory;
import com.drareno.drareno.data.downloads.DownloadsProviderModel;
import com.drareno.drareno.data.favourites.FavouritesViewModel;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.data.player.PlayerViewModel;
import com.drareno.drareno.data.searchsongs.SearchSongsViewModel;
import com.drareno.drareno.events.SearchSongsEvent;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.popups.SongOptionsPopup;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchSongsFragment extends BaseFragment
        implements LiveSongsAdapter.ClickEvents, SongOptionsPopup.ClickEvents {

    /**
     * Built once with the fragment as its click listener, so it outlives each view and is attached
     * again in setupViews whenever a new view is created.
     */
    private final LiveSongsAdapter mSongsAdapter = new LiveSongsAdapter(this);
    private final SongOptionsPopup mSongOptionsPopup = new SongOptionsPopup(this);

    @BindView(R.id.rvSongs)
    RecyclerView rvSongs;
    /**
     * Set in onViewCreated and released in onDestroyView; unbinding twice throws, so each bind
     * must be matched by exactly one unbind.
     */
    Unbinder unbinder;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;

    private SearchSongsViewModel mSearchSongsViewModel;
    private FavouritesViewModel mFavouritesViewModel;
    private DownloadsProviderModel mDownloadsViewModel;
    private PlayerViewModel mPlayerViewModel;

    @NonNull
    public static Fragment newInstance() {
        return new SearchSongsFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initModels();
        setupViews();
    }

    private void initModels() {
        // Scoped to this fragment, so these view models survive view recreation and configuration
        // changes and keep their data between views.
        final ViewModelProvider provider = ViewModelProviders.of(this);
        mSearchSongsViewModel = provider.get(SearchSongsViewModel.class);
        mFavouritesViewModel = provider.get(FavouritesViewModel.class);
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
        mPlayerViewModel = PlayerFactory.getViewModel(this);
    }

    @Override
    protected void setupViews() {
        rvSongs.setAdapter(mSongsAdapter);

        mRefreshLayout.setColorSchemeColors(Color.BLUE);
        // Tied to the view lifecycle, so the observers detach at onDestroyView and never touch the
        // views after unbind has nulled them.
        mSearchSongsViewModel.getLiveData().observe(getViewLifecycleOwner(), songs -> {
            mSongsAdapter.submitList(songs);
            // The text is chosen on every update but only shown for an empty list: online gives
            // the no-records message, offline the network error.
            mTvMessage.setText(isOnline() ? R.string.no_records_found :
                    R.string.network_error);
            if (CollectionUtils.isEmpty(songs)) {
                mTvMessage.setVisibility(View.VISIBLE);
            } else {
                mTvMessage.setVisibility(View.GONE);
            }
        });

        mSearchSongsViewModel.getNetworkRequest().observe(getViewLifecycleOwner(), networkRequest -> {
            // The spinner is cleared on every request update and turned back on only for a first
            // page that is still loading, so later pages never show it. A null request leaves the
            // spinner off and the adapter's last-row flag unchanged.
            mRefreshLayout.setRefreshing(false);
            if (networkRequest != null) {
                mSongsAdapter.setLastRow(networkRequest.isLastRow());
                if (networkRequest.isFirstPage()) {
                    mRefreshLayout.setRefreshing(networkRequest.isLoading());
                }
            }
        });

        // Runs on each view creation, so coming back to this view requests the data again.
        mSearchSongsViewModel.getAllData();
        mRefreshLayout.setOnRefreshListener(mSearchSongsViewModel::refreshData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keyword events reach this fragment only between onResume and onPause; a search posted
        // while paused is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Subscribe
    public void filter(@NonNull SearchSongsEvent event) {
        mSearchSongsViewModel.getDataForKeyword(event.mKeyword);
    }

    @Override
    public void onOptionsClick(@NonNull final Song song, @NonNull final View v) {
        mSongOptionsPopup.showFor(song, v);
    }

    @Override
    public void onSongClick(@NonNull final Song song) {
        // The adapter's currently loaded list goes along with the tapped song, so playback
        // receives the songs loaded at that moment.
        mPlayerViewModel.playSong(song, mSongsAdapter.getCurrentLoadedList());
    }

    @Override
    public void addToDownloads(@NonNull final Song song) {
        // When showInterstitialAd returns false, a new ad load is requested instead; the download
        // is queued either way.
        if (!PlayerRev.showInterstitialAd()) {
            PlayerRev.loadInterstitialAd(getActivity());
        }
        mDownloadsViewModel.addDownload(song);
        displayToast(R.string.added_to_downloads);
    }

    @Override
    public void removeFromDownloads(@NonNull final Song song) {
        // Nothing is removed until the confirm callback runs, and it dismisses the dialog before
        // showing the toast.
        showYesNoAlert(R.string.cnfrm_delete_song, di -> {
            mDownloadsViewModel.removeDownload(song);
            di.dismiss();
            displayToast(R.string.removed_from_downloads);
        });
    }

    @Override
    public void cancelDownload(@NonNull final Song song) {
        showYesNoAlert(R.string.cnfrm_cancel_download, di -> {
            mDownloadsViewModel.cancelDownload(song);
            di.dismiss();
            displayToast(R.string.download_canceled);
        });
    }

    @Override
    public void addToFavourites(@NonNull final Song song) {
        mFavouritesViewModel.addFavourite(song);
        displayToast(R.string.added_to_favourites);
    }

    @Override
    public void removeFromFavourites(@NonNull final Song song) {
        mFavouritesViewModel.removeFavourite(song);
        displayToast(R.string.removed_from_favourites);
    }

    @Override
    public void addToPlayList(@NonNull final Song song) {
        // Unlike removal from the playlist, adding needs no confirmation.
        mFavouritesViewModel.addToPlayList(song);
        displayToast(R.string.added_to_playlist);
    }

    @Override
    public void removeFromPlayList(@NonNull final Song song) {
        showYesNoAlert(R.string.cnfrm_remove_playlist, di -> {
            mFavouritesViewModel.removeFromPlayList(song);
            di.dismiss();
            displayToast(R.string.removed_from_playlist);
        });
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_songs;
    }
}
