/*
 * Shows one artist's live songs in a paged list and passes list and popup actions on to view
 * models. newInstance stores the Artist in the arguments. onViewCreated binds the views, then runs
 * initModels, then setupViews, which reads that Artist back and observes the song list and the
 * network request state for as long as the view lives. Tapping a row plays the song, while the
 * options button opens a popup whose callbacks change downloads, favourites and playlists.
 * Removals and download cancels first ask for a yes/no confirmation.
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
import com.drareno.drareno.data.songs.LiveSongsViewModel;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.popups.SongOptionsPopup;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

public class LiveSongsFragment extends BaseFragment implements LiveSongsAdapter.ClickEvents, SongOptionsPopup.ClickEvents {
    /**
     * Bundle key for the Artist, written by newInstance and read back in setupViews, so both sides
     * must use this same key.
     */
    private final static String ARTIST_OBJ = "artist_obj";

    Unbinder unbinder;
    @BindView(R.id.rvSongs)
    RecyclerView mRvSongs;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;

    /**
     * The adapter and popup are created once per fragment instance with this fragment as their
     * click listener, and each new RecyclerView gets the same adapter in setupViews.
     */
    private final LiveSongsAdapter mLiveSongsAdapter = new LiveSongsAdapter(this);
    private final SongOptionsPopup mSongOptionsPopup = new SongOptionsPopup(this);

    private LiveSongsViewModel mLiveSongsViewModel;
    private FavouritesViewModel mFavouritesViewModel;
    private DownloadsProviderModel mDownloadsViewModel;
    private PlayerViewModel mPlayerViewModel;

    @NonNull
    public static Fragment newInstance(@NonNull Artist artist) {
        final Fragment fragment = new LiveSongsFragment();
        final Bundle bundle = new Bundle();
        // Stored with putSerializable, so the artist is serialized into the arguments and
        // setupViews gets it back by casting.
        bundle.putSerializable(ARTIST_OBJ, artist);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_songs;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // initModels must come first because setupViews observes mLiveSongsViewModel; in the other
        // order that field would still be null.
        initModels();
        setupViews();
    }

    private void initModels() {
        // Provider scoped to this fragment; the downloads and player models come from their own
        // factories instead.
        final ViewModelProvider provider = ViewModelProviders.of(this);
        mLiveSongsViewModel = provider.get(LiveSongsViewModel.class);
        mFavouritesViewModel = provider.get(FavouritesViewModel.class);
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
        mPlayerViewModel = PlayerFactory.getViewModel(this);
    }

    @Override
    protected void setupViews() {
        mRvSongs.setAdapter(mLiveSongsAdapter);
        mRefreshLayout.setColorSchemeColors(Color.BLUE);
        // The spinner is shown at once and is only turned off by the network request observer
        // below.
        mRefreshLayout.setRefreshing(true);
        final Artist artist = (Artist) getArgs().getSerializable(ARTIST_OBJ);
        mLiveSongsViewModel.getLiveData(artist).observe(getViewLifecycleOwner(), songs -> {
            mLiveSongsAdapter.submitList(songs);
            // The text is chosen on every update but is shown only when the list is empty: for
            // example, an empty result while offline shows the network error text, and a non-empty
            // list hides the message whatever the connectivity.
            mTvMessage.setText(isOnline() ? R.string.no_records_found : R.string.network_error);
            if (CollectionUtils.isEmpty(songs)) mTvMessage.setVisibility(View.VISIBLE);
            else mTvMessage.setVisibility(View.GONE);
        });
        mLiveSongsViewModel.getNetworkRequest().observe(getViewLifecycleOwner(), networkRequest -> {
            // stop the progress
            mRefreshLayout.setRefreshing(false);
            // A null update leaves the spinner off. Otherwise the spinner is turned back on only
            // while the first page is loading, so loading later pages never shows it.
            if (networkRequest != null) {
                mLiveSongsAdapter.setLastRow(networkRequest.isLastRow());
                if (networkRequest.isFirstPage()) {
                    mRefreshLayout.setRefreshing(networkRequest.isLoading());
                }
            }
        });
        // Pull-to-refresh calls reload, and the resulting request updates drive the spinner
        // through the observer above.
        mRefreshLayout.setOnRefreshListener(mLiveSongsViewModel::reload);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both observers use the view lifecycle owner, so they stop before unbinding clears the
        // view fields.
        unbinder.unbind();
    }

    @Override
    public void onOptionsClick(@NonNull Song song, @NonNull View anchorView) {
        mSongOptionsPopup.showFor(song, anchorView);
    }

    @Override
    public void onSongClick(@NonNull Song song) {
        // The play queue is only the pages the adapter has loaded so far, not the artist's full
        // list.
        mPlayerViewModel.playSong(song, mLiveSongsAdapter.getCurrentLoadedList());
    }

    @Override
    public void addToDownloads(@NonNull Song song) {
        // The download is added and the toast is shown whether or not an interstitial is shown;
        // loadInterstitialAd is called only when showInterstitialAd returns false.
        if (!PlayerRev.showInterstitialAd())
            PlayerRev.loadInterstitialAd(getActivity());
        mDownloadsViewModel.addDownload(song);
        displayToast(R.string.added_to_downloads);
    }

    @Override
    public void removeFromDownloads(@NonNull Song song) {
        // The removal runs only inside the confirm callback, and the dialog is dismissed before
        // the toast appears.
        showYesNoAlert(R.string.cnfrm_delete_song, di -> {
            mDownloadsViewModel.removeDownload(song);
            di.dismiss();
            displayToast(R.string.removed_from_downloads);
        });
    }

    @Override
    public void cancelDownload(@NonNull Song song) {
        showYesNoAlert(R.string.cnfrm_cancel_download, di -> {
            mDownloadsViewModel.cancelDownload(song);
            di.dismiss();
            displayToast(R.string.download_canceled);
        });
    }

    @Override
    public void addToFavourites(@NonNull Song song) {
        // Adding to favourites or the playlist and removing a favourite act at once, with no
        // confirmation step.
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
        showYesNoAlert(R.string.cnfrm_remove_playlist, dialogInterface -> {
            mFavouritesViewModel.removeFromPlayList(song);
            dialogInterface.dismiss();
            displayToast(R.string.removed_from_playlist);
        });
    }
}
