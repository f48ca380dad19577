/*
 * Attaches and clears the three view fields of SearchSongsFragment for one view: the constructor
 * finds each by id in the given view and casts it to the field's type, and unbind nulls them
 * again.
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

public class SearchSongsFragment_ViewBinding implements Unbinder {
  private SearchSongsFragment target;

  @UiThread
  public SearchSongsFragment_ViewBinding(SearchSongsFragment target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the id is missing from the view or the view has
    // another type.
    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rvSongs, "field 'rvSongs'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchSongsFragment target = this.target;
    // Clearing target first makes any second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSongs = null;
    target.mRefreshLayout = null;
    target.mTvMessage = null;
  }
}
