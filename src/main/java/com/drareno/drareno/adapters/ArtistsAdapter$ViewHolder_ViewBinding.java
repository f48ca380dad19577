/*
 * Fills the ArtistsAdapter row holder's image and name fields from the row view and nulls them on
 * unbind. The constructor must be given the inflated artist_item root, and unbind may run once.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;

/**
 * Fills the two view fields of an artist row and clears them on unbind.
 */
public class ArtistsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the row holder until unbind. The null it is set to there is what makes a repeated unbind
   * throw.
   */
  private ArtistsAdapter.ViewHolder target;

  @UiThread
  public ArtistsAdapter$ViewHolder_ViewBinding(ArtistsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or has another type.
    target.mIvAlbumArt = Utils.findRequiredViewAsType(source, R.id.ivAlbumArt, "field 'mIvAlbumArt'", ImageView.class);
    target.mTvArtistName = Utils.findRequiredViewAsType(source, R.id.tvArtistName, "field 'mTvArtistName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistsAdapter.ViewHolder target = this.target;
    // unbind may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing both fields drops the holder's references to the row views.
    target.mIvAlbumArt = null;
    target.mTvArtistName = null;
  }
}
