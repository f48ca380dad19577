/*
 * Lists categories from CategoriesViewModel in a RecyclerView with pull-to-refresh and passes
 * clicked categories up to the host activity. onViewCreated binds the views and fetches the view
 * model before setupViews, which attaches observers tied to the view lifecycle. One observer
 * refills the adapter and the empty message, and the other drives the refresh spinner from the
 * current network request. A swipe asks the view model to load the categories again.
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
import com.drareno.drareno.adapters.CategoriesAdapter;
import com.drareno.drareno.data.categories.CategoriesViewModel;
import com.drareno.drareno.models.Category;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

public class CategoriesFragment extends BaseFragment implements CategoriesAdapter.CategoryItemClickEvents {

    private static final String TAG = "CategoriesFragment";

    @NonNull
    public static Fragment newInstance() {
        return new CategoriesFragment();
    }

    @BindView(R.id.rvCategories)  RecyclerView mRvCategories;
    @BindView(R.id.refreshLayout) SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tvMessage)     TextView mTvMessage;

    /**
     * The adapter reports clicks back to this fragment, which forwards them through mClickEvents.
     */
    private final CategoriesAdapter mCategoriesAdapter = new CategoriesAdapter(this);

    private CategoriesViewModel mCategoriesViewModel;
    /**
     * Set in onAttach only when the host context implements the click interface; while it is null,
     * category clicks are dropped.
     */
    @Nullable
    private CategoriesAdapter.CategoryItemClickEvents mClickEvents;
    Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CategoriesAdapter.CategoryItemClickEvents) {
            mClickEvents = (CategoriesAdapter.CategoryItemClickEvents) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // Must come before setupViews, which reads mCategoriesViewModel straight away.
        mCategoriesViewModel = ViewModelProviders.of(this).get(CategoriesViewModel.class);
        setupViews();
    }

    @Override
    protected void setupViews() {
        mRvCategories.setAdapter(mCategoriesAdapter);
        mRefreshLayout.setColorSchemeColors(Color.BLUE);
        mCategoriesViewModel.getCategoriesData().observe(getViewLifecycleOwner(), list -> {
            // The message text is picked on every update: when online an empty list means no
            // records, when offline it reads as a network error; the message is visible only while
            // the list is empty.
            mTvMessage.setText(isOnline() ? R.string.no_records_found : R.string.network_error);
            mCategoriesAdapter.updateData(list);
            if (CollectionUtils.isEmpty(list)) {
                mTvMessage.setVisibility(View.VISIBLE);
            } else {
                mTvMessage.setVisibility(View.GONE);
            }
        });

        mCategoriesViewModel.getNetworkRequest().observe(getViewLifecycleOwner(), request -> {
            // The spinner is cleared first so that a null request stops it; otherwise it follows
            // isLoading.
            mRefreshLayout.setRefreshing(false);
            if (request != null) {
                mRefreshLayout.setRefreshing(request.isLoading());
            }
        });
        mRefreshLayout.setOnRefreshListener(mCategoriesViewModel::loadCategories);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_categories;
    }

    @Override
    public void onCategoryClick(@NonNull Category category) {
        if (mClickEvents != null) {
            mClickEvents.onCategoryClick(category);
        }
    }
}
