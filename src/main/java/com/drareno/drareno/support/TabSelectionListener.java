/*
 * Adapts TabLayout's listener so subclasses receive the chosen tab's text as a non-null string;
 * unselect and reselect do nothing unless overridden.
 */
package com.drareno.drareno.support;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;

/**
 * Hands the selected tab's text on, e.g. the letter of an alphabet tab. A tab without text gives
 * "".
 */
public abstract class TabSelectionListener implements TabLayout.OnTabSelectedListener {

    public abstract void onTabSelected(TabLayout.Tab tab, @NonNull String letter);

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        final CharSequence text = tab.getText();
        // Text given as a CharSequence with styling arrives as plain text; this method is final,
        // so subclasses get only the two-argument call.
        onTabSelected(tab, text != null ? text.toString() : "");
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
