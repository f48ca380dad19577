/*
 * Fills the CategoriesAdapter row holder's single text field from the category_item row and nulls
 * it on unbind, which may be called only once.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;

/**
 * Fills the name field of a category row and clears it on unbind.
 */
public class CategoriesAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so a null here means the binding is already
   * released.
   */
  private CategoriesAdapter.ViewHolder target;

  @UiThread
  public CategoriesAdapter$ViewHolder_ViewBinding(CategoriesAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the id is missing from the row layout or has another type.
    target.mTvCategoryName = Utils.findRequiredViewAsType(source, R.id.tvCategoryName, "field 'mTvCategoryName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoriesAdapter.ViewHolder target = this.target;
    // unbind may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the holder's reference to the row's text view.
    target.mTvCategoryName = null;
  }
}
