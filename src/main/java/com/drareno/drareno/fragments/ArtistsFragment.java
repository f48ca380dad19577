/*
 * Shows the artists from ArtistsViewModel in a RecyclerView with a pull-to-refresh spinner and an
 * empty-list message. Filter and mode live in the fragment arguments: onCreate applies the
 * argument filter once, and in letter and search modes ArtistFilter events received between
 * onResume and onPause replace it. applyFilter puts the string into one of the three setFilter
 * slots according to the mode. In setupViews the list LiveData feeds the adapter, and the
 * network-request LiveData drives the spinner and the adapter's last-row state.
 */
package com.drareno.drareno.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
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
import com.drareno.drareno.adapters.ArtistsAdapter;
import com.drareno.drareno.data.artists.ArtistsViewModel;
import com.drareno.drareno.events.ArtistFilter;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A paged artist list. The mode picks what the filter argument and later ArtistFilter events mean:
 * first letters (Albums tab), a category name (fixed), or search queries (SearchActivity).
 * Clicks go to the host activity when it implements ArtistsAdapter.ClickEvents.
 */
public class ArtistsFragment extends BaseFragment implements ArtistsAdapter.ClickEvents {

    /**
     * Kept in the arguments under MODE; any value other than MODE_CATEGORY or MODE_SEARCH, such as
     * 5, takes applyFilter's default branch and acts as letter mode.
     */
    public static final int MODE_LETTER = 0;
    public static final int MODE_CATEGORY = 1;
    public static final int MODE_SEARCH = 2;
    private static final String FILTER = "filter";
    private static final String MODE = "mode";

    @BindView(R.id.rvArtists)
    RecyclerView mRvArtists;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;
    /**
     * Returned by ButterKnife.bind in onViewCreated and unbound in onDestroyView, which sets the
     * three view fields back to null.
     */
    Unbinder unbinder;

    /**
     * Created with the fragment itself as click target and kept across view recreations, so each
     * new RecyclerView gets the same adapter.
     */
    private final ArtistsAdapter mArtistsAdapter = new ArtistsAdapter(this);
    private ArtistsViewModel mArtistsViewModel;
    @Nullable
    private ArtistsAdapter.ClickEvents mClickEvents;

    /**
     * @param filter a first letter, a category name or a search query, as the mode says; null or
     *               "" lists every artist
     * @param mode   MODE_LETTER, MODE_CATEGORY or MODE_SEARCH
     */
    @NonNull
    public static Fragment newInstance(@Nullable String filter, int mode) {
        final Fragment fragment = new ArtistsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(FILTER, filter);
        bundle.putInt(MODE, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface leaves mClickEvents null, and clicks are dropped.
        if (context instanceof ArtistsAdapter.ClickEvents) {
            mClickEvents = (ArtistsAdapter.ClickEvents) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same instance comes back after a configuration change.
        mArtistsViewModel = ViewModelProviders.of(this).get(ArtistsViewModel.class);
        // Only on first creation: a view model kept across a configuration change keeps the
        // filter chosen since.
        if (savedInstanceState == null) {
            applyFilter(getArgs().getString(FILTER));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupViews, which reads the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        setupViews();
    }

    @Override
    protected void setupViews() {
        mRvArtists.setAdapter(mArtistsAdapter);
        mRefreshLayout.setColorSchemeColors(Color.BLUE);
        // The spinner shows until the first network-request update arrives.
        mRefreshLayout.setRefreshing(true);
        // Observers use the view lifecycle, so they are dropped with the view and not stacked up
        // when setupViews runs again for a new one.
        mArtistsViewModel.getLiveData().observe(getViewLifecycleOwner(), artists -> {
            mArtistsAdapter.submitList(artists);
            // An empty list reads "no records" when online and a network error otherwise.
            mTvMessage.setText(isOnline() ? R.string.no_records_found : R.string.network_error);
            mTvMessage.setVisibility(CollectionUtils.isEmpty(artists) ? View.VISIBLE : View.GONE);
        });
        // Only a first-page request can turn the spinner back on; later pages show the loading row.
        mArtistsViewModel.getNetworkRequest().observe(getViewLifecycleOwner(), networkRequest -> {
            // Cleared first on every update, so a null request or a later-page update always
            // leaves it off; e.g. a pending first page turns it on, and that page's result turns
            // it off.
            mRefreshLayout.setRefreshing(false);
            if (networkRequest != null) {
                mArtistsAdapter.setLastRow(networkRequest.isLastRow());
                if (networkRequest.isFirstPage()) {
                    mRefreshLayout.setRefreshing(networkRequest.isLoading());
                }
            }
        });
        // A swipe hands over to the view model; the spinner is then switched by the
        // network-request updates above.
        mRefreshLayout.setOnRefreshListener(mArtistsViewModel::refreshData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A category list has a fixed filter and takes no events.
        if (getMode() != MODE_CATEGORY) {
            // Registering and unregistering use the same getMode check on fixed arguments, so the
            // two calls always match.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getMode() != MODE_CATEGORY) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, while the adapter and the view model stay with the
        // fragment.
        unbinder.unbind();
    }

    /**
     * Posted on the main thread by the letter tabs and the search box, so the view model is
     * touched there only.
     */
    @Subscribe
    public void filter(@NonNull ArtistFilter filter) {
        applyFilter(filter.getFilter());
    }

    /**
     * Fills exactly one setFilter slot and passes null for the other two; e.g. search mode with
     * "ab" calls setFilter(null, null, "ab").
     */
    private void applyFilter(@Nullable String filter) {
        switch (getMode()) {
            case MODE_CATEGORY:
                mArtistsViewModel.setFilter(null, filter, null);
                break;
            case MODE_SEARCH:
                mArtistsViewModel.setFilter(null, null, filter);
                break;
            default:
                mArtistsViewModel.setFilter(filter, null, null);
                break;
        }
    }

    private int getMode() {
        return getArgs().getInt(MODE, MODE_LETTER);
    }

    @Override
    public void onArtistClick(@NonNull Artist artist) {
        if (mClickEvents != null) {
            mClickEvents.onArtistClick(artist);
        }
    }

    @Override
    protected int getRootLayoutId() {
        // This layout must contain rvArtists, refreshLayout and tvMessage, or binding in
        // onViewCreated throws.
        return R.layout.fragment_artists;
    }
}
