/*
 * Fills the DownloadingSongsAdapter row holder's title, progress bar and three action buttons from
 * the downloading_song_item row, and nulls them on unbind. The holder's constructor reaches this
 * through ButterKnife.bind, so the fields are set before bindData uses them. A second unbind
 * throws.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;

/**
 * Fills the five view fields of a downloading row. Each lookup throws if the id is missing from
 * the row layout or the view has a different type.
 */
public class DownloadingSongsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can null its fields. It is set to null there, so a repeated call is
   * detected.
   */
  private DownloadingSongsAdapter.ViewHolder target;

  @UiThread
  public DownloadingSongsAdapter$ViewHolder_ViewBinding(DownloadingSongsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mTvSongTitle = Utils.findRequiredViewAsType(source, R.id.tvSongTitle, "field 'mTvSongTitle'", TextView.class);
    target.mPbDownload = Utils.findRequiredViewAsType(source, R.id.pbDownload, "field 'mPbDownload'", ProgressBar.class);
    target.mIbtPause = Utils.findRequiredViewAsType(source, R.id.ibtPause, "field 'mIbtPause'", ImageButton.class);
    target.mIbtResume = Utils.findRequiredViewAsType(source, R.id.ibtResume, "field 'mIbtResume'", ImageButton.class);
    target.mIbtCancel = Utils.findRequiredViewAsType(source, R.id.ibtCancel, "field 'mIbtCancel'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadingSongsAdapter.ViewHolder target = this.target;
    // unbind may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All five fields are cleared, releasing the row views the holder refers to.
    target.mTvSongTitle = null;
    target.mPbDownload = null;
    target.mIbtPause = null;
    target.mIbtResume = null;
    target.mIbtCancel = null;
  }
}
