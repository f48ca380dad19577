/*
 * Works in two steps: the constructor copies two views from the root into the fragment, and unbind
 * gives them up by nulling the fields and forgetting the fragment.
 */
package com.drareno.drareno.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;

/**
 * Binds the list and the empty message of FavouriteAndPlayListFragment and clears them on unbind.
 */
public class FavouriteAndPlayListFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which turns any further unbind into an IllegalStateException.
   */
  private FavouriteAndPlayListFragment target;

  @UiThread
  public FavouriteAndPlayListFragment_ViewBinding(FavouriteAndPlayListFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has another type.
    target.mRvFavouriteSongs = Utils.findRequiredViewAsType(source, R.id.rvFavouriteSongs, "field 'mRvFavouriteSongs'", RecyclerView.class);
    // The layout must provide rvFavouriteSongs as a RecyclerView and tvMessage as a TextView.
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouriteAndPlayListFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Both fields are emptied together, so the fragment holds no views from its destroyed layout.
    target.mRvFavouriteSongs = null;
    target.mTvMessage = null;
  }
}
