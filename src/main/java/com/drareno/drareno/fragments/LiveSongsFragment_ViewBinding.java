/*
 * The constructor finds the refresh layout, the song list and the message view under the root and
 * stores them in LiveSongsFragment's package-visible fields, so the fragment can use them right
 * after binding. unbind runs once and empties those fields.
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
 * Binds the three view fields of LiveSongsFragment by id and clears them again on unbind.
 */
public class LiveSongsFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind so the right fragment's fields can be emptied; null means already unbound.
   */
  private LiveSongsFragment target;

  @UiThread
  public LiveSongsFragment_ViewBinding(LiveSongsFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has another type.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    // The layout needs rvSongs as a RecyclerView, refreshLayout as a SwipeRefreshLayout and
    // tvMessage as a TextView.
    target.mRvSongs = Utils.findRequiredViewAsType(source, R.id.rvSongs, "field 'mRvSongs'", RecyclerView.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind throw. The fields are nulled so no views outlive
    // the fragment's view.
    LiveSongsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRvSongs = null;
    target.mTvMessage = null;
  }
}
