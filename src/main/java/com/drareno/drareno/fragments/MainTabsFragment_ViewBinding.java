/*
 * Assigns MainTabsFragment's three view fields from the inflated view and clears them on unbind.
 * ButterKnife.bind in the fragment returns this object as its Unbinder.
 */
package com.drareno.drareno.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;

public class MainTabsFragment_ViewBinding implements Unbinder {
  private MainTabsFragment target;

  @UiThread
  public MainTabsFragment_ViewBinding(MainTabsFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type, with the field name in the
    // message.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mLlAdView = Utils.findRequiredViewAsType(source, R.id.llAdView, "field 'mLlAdView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTabsFragment target = this.target;
    // target is cleared before the fields are reset, so a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mLlAdView = null;
  }
}
