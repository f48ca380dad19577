/*
 * One fragment serves both the favourites list and the playlist, chosen by the type stored in its
 * arguments. setupViews observes either the favourites or the playlist LiveData, fills a single
 * SongsAdapter and shows the message when the list is empty. Song clicks start playback from the
 * loaded list. The options popup routes download, favourite and playlist actions to the matching
 * view model, asking for confirmation before removing a download, cancelling one or removing from
 * the playlist.
 */
package com.drareno.drareno.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareno.drareno.R;
import com.drareno.drareno.adapters.SongsAdapter;
import com.drareno.drareno.data.downloads.DownloadsFactory;
import com.drareno.drareno.data.downloads.DownloadsProviderModel;
import com.drareno.drareno.data.favourites.FavouritesViewModel;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.data.player.PlayerViewModel;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.popups.SongOptionsPopup;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

public class FavouriteAndPlayListFragment extends BaseFragment implements SongsAdapter.ClickEvents,
                                                                          SongOptionsPopup.ClickEvents {
    private static final String TYPE = "type";

    /**
     * Values for the type argument; newInstance stores it and setupViews reads it back.
     */
    public static final int TYPE_FAVOURITES = 0;
    public static final int TYPE_PLAYLIST = 1;

    /**
     * The type goes into the arguments so that it survives recreation of the fragment.
     */
    public static Fragment newInstance(int type) {
        Fragment fragment = new FavouriteAndPlayListFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.rvFavouriteSongs) RecyclerView mRvFavouriteSongs;
    @BindView(R.id.tvMessage)        TextView mTvMessage;
    Unbinder unbinder;

    /**
     * The adapter and the popup both report clicks to this fragment.
     */
    private final SongsAdapter mAdapter = new SongsAdapter(this);
    private final SongOptionsPopup mSongOptionsPopup = new SongOptionsPopup(this);
    private DownloadsProviderModel mDownloadsViewModel;
    private PlayerViewModel mPlayerViewModel;
    private FavouritesViewModel mFavouritesViewModel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initModels();
        setupViews();
    }

    /**
     * Called after binding and before setupViews, which uses mFavouritesViewModel at once.
     */
    private void initModels() {
        mFavouritesViewModel = ViewModelProviders.of(this).get(FavouritesViewModel.class);
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
        mPlayerViewModel = PlayerFactory.getViewModel(this);
    }

    @Override
    protected void setupViews() {
        // The cast below assumes the default item animator; with change animations off, rows
        // updated in place are redrawn without a cross-fade.
        mRvFavouriteSongs.setAdapter(mAdapter);
        ((DefaultItemAnimator) mRvFavouriteSongs.getItemAnimator()).setSupportsChangeAnimations(false);
        // A missing type counts as favourites, and any value other than TYPE_FAVOURITES, for
        // example TYPE_PLAYLIST or 5, shows the playlist.
        if (getArgs().getInt(TYPE, TYPE_FAVOURITES) == TYPE_FAVOURITES) {
            // Both observers use the view lifecycle owner, so they stop when the view is destroyed
            // and are added again on the next setupViews.
            mFavouritesViewModel.getFavouritesData().observe(getViewLifecycleOwner(), list -> {
                mAdapter.updateData(list);
                if (CollectionUtils.isEmpty(list)) {
                    mTvMessage.setVisibility(View.VISIBLE);
                } else {
                    mTvMessage.setVisibility(View.GONE);
                }
            });
        } else {
            mFavouritesViewModel.getPlayListData().observe(getViewLifecycleOwner(), list -> {
                mAdapter.updateData(list);
                if (CollectionUtils.isEmpty(list)) {
                    mTvMessage.setVisibility(View.VISIBLE);
                } else {
                    mTvMessage.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onOptionsClick(@NonNull Song song, @NonNull View anchorView) {
        mSongOptionsPopup.showFor(song, anchorView);
    }

    @Override
    public void onSongClick(@NonNull Song song) {
        // The adapter's loaded list, favourites or playlist depending on the type, is handed to
        // the player together with the clicked song.
        mPlayerViewModel.playSong(song, mAdapter.getCurrentLoadedList());
    }

    @Override
    public void addToDownloads(@NonNull Song song) {
        mDownloadsViewModel.addDownload(song);
        displayToast(R.string.added_to_downloads);
    }

    @Override
    public void removeFromDownloads(@NonNull Song song) {
        // The removal, the closing of the dialog and the toast run only in the positive callback;
        // cancelDownload and removeFromPlayList follow the same order.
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
    public void addToFavourites(@NonNull Song song) {
        // Adding and removing favourites apply at once with a toast and no confirmation.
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
        return R.layout.fragment_favourites;
    }
}
