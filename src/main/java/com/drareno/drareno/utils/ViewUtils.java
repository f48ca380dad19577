/*
 * View helpers: one writes a counted label onto a ToggleButton in every state, and the other shows
 * a two-button rating dialog whose positive choice passes the activity to Utils.rateApp.
 */
package com.drareno.drareno.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.ToggleButton;

import com.drareno.drareno.R;

public final class ViewUtils {

    private ViewUtils() {}

    /**
     * The string must take the count as its one format argument, e.g. "Downloading (%d)". All
     * three texts are set, because a toggle replaces its text with textOn/textOff when checked.
     */
    public static void setToggleBtnText(@NonNull ToggleButton toggleButton, @StringRes int stringId,
            int count) {
        // getString formats count into the resource text as its only format argument, so a count
        // of 3 shows as 3 inside the label.
        final String text = toggleButton.getContext().getString(stringId, count);
        toggleButton.setTextOn(text);
        toggleButton.setTextOff(text);
        toggleButton.setText(text);
    }

    /**
     * Asks for a rating; the positive button leads to the store page of packageName. Utils.rateApp
     * reads the package from the context, which is the same package for the app's own activities.
     */
    public static void displayRateMyApp(@NonNull Activity activity, @NonNull String packageName) {
        // Both buttons dismiss the dialog, the positive one before calling Utils.rateApp; no
        // answer is recorded, so every call asks again.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_rate_us)
                .setMessage(R.string.msg_love_app)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    dialog.dismiss();
                    Utils.rateApp(activity);
                })
                .setNegativeButton(R.string.not_now, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
