/*
 * Fills the two view fields of HomeFragment from the source view by id and type, and unbind sets
 * them back to null.
 */
package com.drareno.drareno.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type.
    target.mAlphabetTabs = Utils.findRequiredViewAsType(source, R.id.alphabetTabs, "field 'mAlphabetTabs'", TabLayout.class);
    target.mFlArtistsContainer = Utils.findRequiredViewAsType(source, R.id.flArtistsContainer, "field 'mFlArtistsContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlphabetTabs = null;
    target.mFlArtistsContainer = null;
  }
}
