/*
 * Lists the songs of one artist and sends each per-song action to a view model. The artist travels
 * as a serialized fragment argument, so the fragment must be created through newInstance for
 * setupViews to find it. onViewCreated binds views, then fetches view models, then wires the song
 * and request observers. The list comes only from getLiveData(artist); there is no event
 * subscription here. Row taps and popup choices return through the two ClickEvents interfaces.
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
import com.drareno.drareno.data.songs.SongsViewModel;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.popups.SongOptionsPopup;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

public class SongsFragment extends BaseFragment
        implements LiveSongsAdapter.ClickEvents, SongOptionsPopup.ClickEvents {

    /**
     * Key under which newInstance stores the artist and setupViews reads it back; both sides must
     * use this constant.
     */
    private static final String ARTIST_OBJ = "artist_obj";
    /**
     * Built once with the fragment as its click listener and attached again to each new
     * RecyclerView in setupViews.
     */
    private final LiveSongsAdapter mLiveSongsAdapter = new LiveSongsAdapter(this);
    private final SongOptionsPopup mSongOptionsPopup = new SongOptionsPopup(this);
    @BindView(R.id.rvSongs)
    RecyclerView mRvSongs;
    Unbinder unbinder;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;
    private SongsViewModel mSongsViewModel;
    private FavouritesViewModel mFavouritesViewModel;
    private DownloadsProviderModel mDownloadsViewModel;
    private PlayerViewModel mPlayerViewModel;

    @NonNull
    public static Fragment newInstance(@NonNull final Artist artist) {
        final Fragment fragment = new SongsFragment();
        final Bundle bundle = new Bundle();
        // putSerializable accepts only a Serializable, so Artist must implement it for this call
        // to compile.
        bundle.putSerializable(ARTIST_OBJ, artist);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initModels();
        setupViews();
    }

    private void initModels() {
        // Scoped to this fragment, so the view models keep their data across view recreation and
        // configuration changes.
        final ViewModelProvider provider = ViewModelProviders.of(this);
        mSongsViewModel = provider.get(SongsViewModel.class);
        mFavouritesViewModel = provider.get(FavouritesViewModel.class);
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
        mPlayerViewModel = PlayerFactory.getViewModel(this);
    }

    @Override
    protected void setupViews() {
        mRvSongs.setAdapter(mLiveSongsAdapter);

        mRefreshLayout.setColorSchemeColors(Color.BLUE);
        // The spinner shows from the start and stays on until the request observer below receives
        // its first update.
        mRefreshLayout.setRefreshing(true);
        // If the arguments hold no entry under ARTIST_OBJ, getSerializable returns null and the
        // cast passes null on as the artist.
        final Artist artist = (Artist) getArgs().getSerializable(ARTIST_OBJ);
        // Tied to the view lifecycle, so updates stop before onDestroyView nulls the bound views.
        mSongsViewModel.getLiveData(artist).observe(getViewLifecycleOwner(), songs -> {
            mLiveSongsAdapter.submitList(songs);
            // The text is picked on every update but shown only for an empty list: online gives
            // no-records, offline gives the network error.
            mTvMessage.setText(isOnline() ? R.string.no_records_found :
                    R.string.network_error);
            if (CollectionUtils.isEmpty(songs)) {
                mTvMessage.setVisibility(View.VISIBLE);
            } else {
                mTvMessage.setVisibility(View.GONE);
            }
        });

        mSongsViewModel.getNetworkRequest().observe(getViewLifecycleOwner(), networkRequest -> {
            // Every update clears the spinner; only a first page that is still loading turns it
            // back on. A null request leaves the spinner off and the last-row flag unchanged.
            mRefreshLayout.setRefreshing(false);
            if (networkRequest != null) {
                mLiveSongsAdapter.setLastRow(networkRequest.isLastRow());
                if (networkRequest.isFirstPage()) {
                    mRefreshLayout.setRefreshing(networkRequest.isLoading());
                }
            }
        });

        // The listener only asks the view model to reload; the spinner it starts is turned off by
        // the request observer above.
        mRefreshLayout.setOnRefreshListener(mSongsViewModel::refreshData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onOptionsClick(@NonNull final Song song, @NonNull final View v) {
        mSongOptionsPopup.showFor(song, v);
    }

    @Override
    public void onSongClick(@NonNull final Song song) {
        // The tapped song is played together with the list loaded in the adapter at that moment.
        mPlayerViewModel.playSong(song, mLiveSongsAdapter.getCurrentLoadedList());
    }

    @Override
    public void addToDownloads(@NonNull final Song song) {
        // When showInterstitialAd returns false, an ad load is requested instead; the download is
        // added in both cases.
        if (!PlayerRev.showInterstitialAd()) {
            PlayerRev.loadInterstitialAd(getActivity());
        }
        mDownloadsViewModel.addDownload(song);
        displayToast(R.string.added_to_downloads);
    }

    @Override
    public void removeFromDownloads(@NonNull final Song song) {
        // Removal waits for the confirm callback, which dismisses the dialog before the toast.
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
        mFavouritesViewModel.addToPlayList(song);
        displayToast(R.string.added_to_playlist);
    }

    @Override
    public void removeFromPlayList(@NonNull final Song song) {
        // Only removal asks for confirmation; adding to the playlist above runs at once.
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
