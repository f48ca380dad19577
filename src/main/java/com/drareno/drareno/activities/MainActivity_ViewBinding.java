/*
 * Fills MainActivity's six view fields from its layout and clears them again. The one-argument
 * constructor passes the window's decor view to the two-argument one, which looks up each id and
 * assigns the result straight into the activity. unbind then nulls the same fields and the stored
 * target. The fields can only be used after construction, and unbind may be called at most once
 * per instance.
 */
package com.drareno.drareno.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drareno.drareno.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. It becomes null after unbind, which is how a second
     * unbind is detected.
     */
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Searches the whole window decor view, so setContentView must come before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;
        // Each lookup throws if the id is absent under source or the view found is not of the
        // named type. The quoted field name is used in that error message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mDrawerMain = Utils.findRequiredViewAsType(source, R.id.drawerMain, "field 'mDrawerMain'", DrawerLayout.class);
        target.mNavMain = Utils.findRequiredViewAsType(source, R.id.navMain, "field 'mNavMain'", NavigationView.class);
        target.mFlContent = Utils.findRequiredViewAsType(source, R.id.flContent, "field 'mFlContent'", FrameLayout.class);
        target.mFlPlayer = Utils.findRequiredViewAsType(source, R.id.flPlayer, "field 'mFlPlayer'", FrameLayout.class);
        // The sliding panel is a library class, so the layout's suplPlayer view must be exactly
        // that type or this lookup throws.
        target.mSuplPlayer = Utils.findRequiredViewAsType(source, R.id.suplPlayer, "field 'mSuplPlayer'", SlidingUpPanelLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // unbind may run only once. A second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling the fields releases the view references held by the activity.
        target.mToolbar = null;
        target.mDrawerMain = null;
        target.mNavMain = null;
        target.mFlContent = null;
        target.mFlPlayer = null;
        target.mSuplPlayer = null;
    }
}
