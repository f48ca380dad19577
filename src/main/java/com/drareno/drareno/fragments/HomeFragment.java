/*
 * Shows a strip of tabs for A to Z and 0 to 9 above a child ArtistsFragment. Whenever a tab is
 * selected, it posts an ArtistFilter on the event bus carrying the letter the listener reports.
 * The child fragment starts with an empty filter in letter mode.
 */
package com.drareno.drareno.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareno.drareno.R;
import com.drareno.drareno.events.ArtistFilter;
import com.drareno.drareno.support.TabSelectionListener;
import com.drareno.drareno.support.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

public class HomeFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    @BindView(R.id.alphabetTabs)       TabLayout mAlphabetTabs;
    @BindView(R.id.flArtistsContainer) FrameLayout mFlArtistsContainer;
    Unbinder unbinder;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        setupViews();
    }

    @Override
    protected void setupViews() {
        // Must run first: addTabHack reads the strip's first tab view, and TabLayout selects the
        // first tab added, so the hidden tab takes the initial selection and every visible tab, A
        // included, can report a selection when tapped.
        addTabHack();

        // After the hidden tab this adds 26 letter tabs and 10 digit tabs, 37 tabs in all.
        for (char c = 'A'; c <= 'Z'; c++) { // alphabets
            mAlphabetTabs.addTab(mAlphabetTabs.newTab().setText(Character.toString(c)));
        }
        for (int c = 0; c < 10; c++) { // numbers
            mAlphabetTabs.addTab(mAlphabetTabs.newTab().setText(Integer.toString(c)));
        }
        // The listener is added after all tabs exist, so the automatic selection of the hidden tab
        // posts no filter.
        mAlphabetTabs.addOnTabSelectedListener(new TabSelectionListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab, @NonNull String letter) {
                EventBus.getDefault().post(new ArtistFilter(letter));
            }
        });
        getChildFragmentManager().beginTransaction()
                                 .replace(mFlArtistsContainer.getId(),
                                          ArtistsFragment.newInstance("", ArtistsFragment.MODE_LETTER))
                                 .commit();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Adds an empty first tab and shrinks it to 1px width with no layout weight.
     */
    private void addTabHack() {
        mAlphabetTabs.addTab(mAlphabetTabs.newTab());
        // Relies on the TabLayout's first child being the tab strip and each tab view being a
        // LinearLayout; the casts fail otherwise.
        LinearLayout tabStrip = (LinearLayout) mAlphabetTabs.getChildAt(0);
        LinearLayout tabView = (LinearLayout) tabStrip.getChildAt(0);

        LinearLayout.LayoutParams p =
                (LinearLayout.LayoutParams) tabView.getLayoutParams();
        p.weight = 0;
        p.width = 1;
        tabView.setLayoutParams(p);
    }
}
