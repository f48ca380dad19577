/*
 * Assigns six views found under the root to DownloadsFragment in the constructor: a ToggleButton,
 * a RecyclerView and an ExpandableLayout for the downloading section, and the same three for the
 * downloaded section. The fields are package-visible so they can be set from here, and unbind
 * clears all six so the fragment holds no views after its view is gone.
 */
package com.drareno.drareno.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Binds the toggle, list and expandable section of both download sections, and clears them on
 * unbind.
 */
public class DownloadsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it is null after unbind, which is how a second unbind is caught.
   */
  private DownloadsFragment target;

  @UiThread
  public DownloadsFragment_ViewBinding(DownloadsFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has another type.
    target.mTbDownloading = Utils.findRequiredViewAsType(source, R.id.tbDownloading, "field 'mTbDownloading'", ToggleButton.class);
    target.mTbDownloaded = Utils.findRequiredViewAsType(source, R.id.tbDownloaded, "field 'mTbDownloaded'", ToggleButton.class);
    // Each id maps to the field of the same name, so the layout must keep all six ids with these
    // view types.
    target.mRvDownloading = Utils.findRequiredViewAsType(source, R.id.rvDownloading, "field 'mRvDownloading'", RecyclerView.class);
    target.mRvDownloaded = Utils.findRequiredViewAsType(source, R.id.rvDownloaded, "field 'mRvDownloaded'", RecyclerView.class);
    target.mElDownloading = Utils.findRequiredViewAsType(source, R.id.elDownloading, "field 'mElDownloading'", ExpandableLayout.class);
    target.mElDownloaded = Utils.findRequiredViewAsType(source, R.id.elDownloaded, "field 'mElDownloaded'", ExpandableLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadsFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All six fields are cleared, matching the constructor, so none outlives the view.
    target.mTbDownloading = null;
    target.mTbDownloaded = null;
    target.mRvDownloading = null;
    target.mRvDownloaded = null;
    target.mElDownloading = null;
    target.mElDownloaded = null;
  }
}
