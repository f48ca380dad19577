/*
 * Shows songs that are downloading and songs already downloaded in two collapsible lists, each fed
 * by LiveData from DownloadsProviderModel, with one toggle button per list that expands it and
 * shows its item count. Clicks from both adapters and from the song options popup arrive here and
 * are routed to the downloads, favourites or player view model. Removing a download, cancelling
 * one and removing from the playlist first ask for confirmation, and the change and its toast
 * happen only in the positive callback. The remaining download, favourite and playlist actions
 * apply at once and, apart from resume and pause, show a toast.
 */
package com.drareno.drareno.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareno.drareno.R;
import com.drareno.drareno.adapters.DownloadingSongsAdapter;
import com.drareno.drareno.adapters.SongsAdapter;
import com.drareno.drareno.data.downloads.DownloadsFactory;
import com.drareno.drareno.data.downloads.DownloadsProviderModel;
import com.drareno.drareno.data.favourites.FavouritesViewModel;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.data.player.PlayerViewModel;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.popups.SongOptionsPopup;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.ViewUtils;

import net.cachapa.expandablelayout.ExpandableLayout;

public class DownloadsFragment extends BaseFragment implements
        SongsAdapter.ClickEvents,
        SongOptionsPopup.ClickEvents,
        DownloadingSongsAdapter.ClickEvents {

    public static Fragment newInstance() {
        return new DownloadsFragment();
    }

    Unbinder unbinder;

    @BindView(R.id.tbDownloading) ToggleButton mTbDownloading;
    @BindView(R.id.tbDownloaded)  ToggleButton mTbDownloaded;

    @BindView(R.id.rvDownloading) RecyclerView mRvDownloading;
    @BindView(R.id.rvDownloaded)  RecyclerView mRvDownloaded;

    @BindView(R.id.elDownloading) ExpandableLayout mElDownloading;
    @BindView(R.id.elDownloaded)  ExpandableLayout mElDownloaded;

    private DownloadsProviderModel mDownloadsViewModel;
    private FavouritesViewModel mFavouritesViewModel;
    private PlayerViewModel mPlayerViewModel;

    /**
     * Both adapters and the popup take this fragment as their click listener.
     */
    private final SongsAdapter mDownloadedAdapter = new SongsAdapter(this);
    private final DownloadingSongsAdapter mDownloadingAdapter = new DownloadingSongsAdapter(this);

    private final SongOptionsPopup mSongOptionsPopup = new SongOptionsPopup(this);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initModels();
        setupViews();
        // Each time the view is created, PlayerRev.loadInterstitialAd is called with the host
        // activity whenever showInterstitialAd returns false.
        if (!PlayerRev.showInterstitialAd()) {
            PlayerRev.loadInterstitialAd(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initModels() {
        mFavouritesViewModel = ViewModelProviders.of(this).get(FavouritesViewModel.class);
        // The downloads and player view models are obtained through their factories, given this
        // fragment, while favourites use the default ViewModelProviders lookup.
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
        mPlayerViewModel = PlayerFactory.getViewModel(this);
    }

    @Override
    protected void setupViews() {
        // Each toggle expands or collapses its list to match its own checked state.
        mTbDownloading.setOnCheckedChangeListener((buttonView, isChecked) ->
                mElDownloading.setExpanded(isChecked));
        mTbDownloaded.setOnCheckedChangeListener((buttonView, isChecked) ->
                mElDownloaded.setExpanded(isChecked));

        mRvDownloaded.setAdapter(mDownloadedAdapter);
        // The casts below assume both lists keep a DefaultItemAnimator; turning off change
        // animations makes rows that are updated in place redraw without a cross-fade.
        mRvDownloading.setAdapter(mDownloadingAdapter);

        ((DefaultItemAnimator) mRvDownloading.getItemAnimator()).setSupportsChangeAnimations(false);
        ((DefaultItemAnimator) mRvDownloaded.getItemAnimator()).setSupportsChangeAnimations(false);

        // The toggle text is set after updateData so that getItemCount already reflects the new
        // list.
        mDownloadsViewModel.getDownloadData().observe(getViewLifecycleOwner(), list -> {
            mDownloadedAdapter.updateData(list);
            ViewUtils.setToggleBtnText(mTbDownloaded,
                    R.string.tb_downloaded,
                    mDownloadedAdapter.getItemCount());
        });

        // Same pattern for active downloads, driving the count on the downloading toggle.
        mDownloadsViewModel.getDownloadingData().observe(getViewLifecycleOwner(), list -> {
            mDownloadingAdapter.updateData(list);
            ViewUtils.setToggleBtnText(mTbDownloading,
                    R.string.tb_downloading,
                    mDownloadingAdapter.getItemCount());
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the bound view fields once the view is gone, the same point at which
        // observers registered with getViewLifecycleOwner stop.
        unbinder.unbind();
    }

    @Override
    public void onOptionsClick(@NonNull Song song, @NonNull View anchorView) {
        mSongOptionsPopup.showFor(song, anchorView);
    }

    @Override
    public void onSongClick(@NonNull Song song) {
        // The downloaded list, as currently loaded in the adapter, is handed to the player
        // together with the clicked song.
        mPlayerViewModel.playSong(song, mDownloadedAdapter.getCurrentLoadedList());
    }

    @Override
    public void addToDownloads(@NonNull Song song) {
        mDownloadsViewModel.addDownload(song);
        displayToast(R.string.added_to_downloads);
    }

    @Override
    public void removeFromDownloads(@NonNull Song song) {
        // Nothing changes until the user confirms; the callback removes the download, closes the
        // dialog and then shows the toast.
        showYesNoAlert(
                R.string.cnfrm_delete_song,
                dialog -> {
                    mDownloadsViewModel.removeDownload(song);
                    dialog.dismiss();
                    displayToast(R.string.removed_from_downloads);
                });
    }

    @Override
    public void cancelDownload(@NonNull Song song) {
        showYesNoAlert(
                R.string.cnfrm_cancel_download,
                dialog -> {
                    mDownloadsViewModel.cancelDownload(song);
                    dialog.dismiss();
                    displayToast(R.string.download_canceled);
                });
    }

    @Override
    public void resumeDownload(@NonNull Song song) {
        mDownloadsViewModel.resumeDownload(song);
    }

    @Override
    public void pauseDownload(@NonNull Song song) {
        mDownloadsViewModel.pauseDownload(song);
    }

    @Override
    public void addToFavourites(@NonNull Song song) {
        mFavouritesViewModel.addFavourite(song);
        displayToast(R.string.added_to_favourites);
    }

    @Override
    public void removeFromFavourites(@NonNull Song song) {
        mFavouritesViewModel.removeFavourite(song);
        displayToast(R.string.removed_from_favourites);
    }

    @Override
    public void addToPlayList(@NonNull Song song) {
        // The playlist is kept by FavouritesViewModel, so playlist changes go through the same
        // model as favourites.
        mFavouritesViewModel.addToPlayList(song);
        displayToast(R.string.added_to_playlist);
    }

    @Override
    public void removeFromPlayList(@NonNull Song song) {
        showYesNoAlert(
                R.string.cnfrm_remove_playlist,
                dialog -> {
                    mFavouritesViewModel.removeFromPlayList(song);
                    dialog.dismiss();
                    displayToast(R.string.removed_from_playlist);
                });
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_downloads;
    }
}
