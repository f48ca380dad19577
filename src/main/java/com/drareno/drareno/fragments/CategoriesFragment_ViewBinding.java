/*
 * Assigns views found under the given root to CategoriesFragment's package-visible fields in the
 * constructor, so the fragment can use them right after binding. The same object later releases
 * them in unbind.
 */
package com.drareno.drareno.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;

/**
 * Binds the three view fields of CategoriesFragment by id and clears them again on unbind.
 */
public class CategoriesFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; the first unbind sets it to null.
   */
  private CategoriesFragment target;

  @UiThread
  public CategoriesFragment_ViewBinding(CategoriesFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has another type.
    target.mRvCategories = Utils.findRequiredViewAsType(source, R.id.rvCategories, "field 'mRvCategories'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoriesFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With the fields null, any later use of them by the fragment fails with a
    // NullPointerException instead of reaching views from the destroyed layout.
    target.mRvCategories = null;
    target.mRefreshLayout = null;
    target.mTvMessage = null;
  }
}
