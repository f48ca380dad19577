/*
 * Fills the seven view fields of LiveSongsAdapter.ViewHolder from a song row and clears them on
 * unbind. The holder's constructor creates it through ButterKnife.bind, so each recycled row looks
 * its views up once, not on every bind.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;

public class LiveSongsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LiveSongsAdapter.ViewHolder target;

  @UiThread
  public LiveSongsAdapter$ViewHolder_ViewBinding(LiveSongsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mIvAlbumArt = Utils.findRequiredViewAsType(source, R.id.ivAlbumArt, "field 'mIvAlbumArt'", ImageView.class);
    target.mIbtOptions = Utils.findRequiredViewAsType(source, R.id.ibtOptions, "field 'mIbtOptions'", ImageButton.class);
    target.mTvSongTitle = Utils.findRequiredViewAsType(source, R.id.tvSongTitle, "field 'mTvSongTitle'", TextView.class);
    target.mTvCategoryName = Utils.findRequiredViewAsType(source, R.id.tvCategoryName, "field 'mTvCategoryName'", TextView.class);
    target.mTvArtistName = Utils.findRequiredViewAsType(source, R.id.tvArtistName, "field 'mTvArtistName'", TextView.class);
    target.mTvViews = Utils.findRequiredViewAsType(source, R.id.tvViews, "field 'mTvViews'", TextView.class);
    target.mIbtFavourite = Utils.findRequiredViewAsType(source, R.id.ibtFavourite, "field 'mIbtFavourite'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveSongsAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.mIvAlbumArt = null;
    target.mIbtOptions = null;
    target.mTvSongTitle = null;
    target.mTvCategoryName = null;
    target.mTvArtistName = null;
    target.mTvViews = null;
    target.mIbtFavourite = null;
  }
}
