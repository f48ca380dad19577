/*
 * Fills SearchActivity's toolbar, container and ad layout fields from its window and nulls them on
 * unbind. As with the other activity bindings, the constructors must run after the layout is set,
 * and unbind runs once.
 */
package com.drareno.drareno.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;

public class SearchActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, so a null here marks the bindings as released.
     */
    private SearchActivity target;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target) {
        // Searches the whole window decor view, so setContentView must come before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;
        // Throws if toolbar, flContainer or llAdView is missing under source or has another type,
        // and names the field in the message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mFlContainer = Utils.findRequiredViewAsType(source, R.id.flContainer, "field 'mFlContainer'", FrameLayout.class);
        target.mLlAdView = Utils.findRequiredViewAsType(source, R.id.llAdView, "field 'mLlAdView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.target;
        // unbind may run only once. A second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling the fields releases the view references held by the activity.
        target.mToolbar = null;
        target.mFlContainer = null;
        target.mLlAdView = null;
    }
}
