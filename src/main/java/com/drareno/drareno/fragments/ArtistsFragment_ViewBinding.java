/*
 * ButterKnife.bind creates this object from the fragment and its root view, and the constructor
 * writes the found views straight into the fragment's package-visible fields. The fragment keeps
 * the object as its Unbinder, and unbind then empties those fields and can run only once.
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
 * Binds the three view fields of ArtistsFragment by id and clears them again on unbind.
 */
public class ArtistsFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind so it knows which fragment to clear; null marks the binding as already
   * released.
   */
  private ArtistsFragment target;

  @UiThread
  public ArtistsFragment_ViewBinding(ArtistsFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has another type.
    target.mRvArtists = Utils.findRequiredViewAsType(source, R.id.rvArtists, "field 'mRvArtists'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistsFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the destroyed view be freed while the fragment lives on.
    target.mRvArtists = null;
    target.mRefreshLayout = null;
    target.mTvMessage = null;
  }
}
