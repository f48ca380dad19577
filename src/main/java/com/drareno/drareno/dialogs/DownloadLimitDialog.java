/*
 * Shows a full-screen, title-less dialog with a message chosen by the caller and two buttons that
 * post on the event bus whether the user agreed to rate the app. show packs the message id into
 * the arguments, onCreateDialog and onStart shape the window, and onViewCreated fills the text and
 * wires the buttons.
 */
package com.drareno.drareno.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.drareno.drareno.R;
import com.drareno.drareno.events.AppRatedEvent;
import com.drareno.drareno.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class DownloadLimitDialog extends DialogFragment {

    private static final String TAG = "DownloadLimitDialog";

    /**
     * The message id is stored under TAG, which is the key onViewCreated reads, and TAG also names
     * the fragment in the manager.
     */
    public static void show(@NonNull FragmentManager manager, @StringRes int messageId) {
        DownloadLimitDialog dialog = new DownloadLimitDialog();
        Bundle args = new Bundle();
        args.putInt(TAG, messageId);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty onBackPressed keeps the back key from closing the dialog.
        Dialog dialog = new Dialog(getContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // ignore back press
            }
        };

        if (dialog.getWindow() != null) {
            // Window features have to be requested before any content is set, so this is done
            // while the dialog is still empty.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Done in onStart, after super.onStart has shown the dialog; the transparent
            // background lets the inflated layout draw its own look across the whole screen.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download_limit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(getArguments().getInt(TAG));
        // Posts AppRatedEvent(true), dismisses, then opens the rating screen through
        // Utils.rateApp; the other button posts false and only dismisses.
        view.findViewById(R.id.btRateNow).setOnClickListener(v -> {
            EventBus.getDefault().post(new AppRatedEvent(true));
            dismiss();
            Utils.rateApp(getContext());
        });
        view.findViewById(R.id.btNoThanks).setOnClickListener(v -> {
            EventBus.getDefault().post(new AppRatedEvent(false));
            dismiss();
        });
    }
}
