/*
 * Base for the app's fragments: onCreateView inflates the layout a subclass names through
 * getRootLayoutId, and the remaining helpers cope with a missing context. getArgs, isOnline,
 * displayToast and showYesNoAlert all return a default or do nothing once the fragment has no
 * context, so callbacks that run after detach do not crash.
 */
package com.drareno.drareno.support.base;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drareno.drareno.interfaces.Method;
import com.drareno.drareno.utils.Utils;

/**
 * Inflates getRootLayoutId(). Subclasses bind their views and call setupViews() from
 * onViewCreated.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Must name a layout resource; it is read on every onCreateView, so a fragment whose view is
     * recreated inflates it again.
     */
    @LayoutRes
    protected abstract int getRootLayoutId();

    protected abstract void setupViews();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; true would attach it here and return the container instead of the
        // fragment's view.
        return inflater.inflate(getRootLayoutId(), container, false);
    }

    /**
     * An empty bundle when no arguments were set, so reads fall back to their defaults.
     */
    @NonNull
    protected final Bundle getArgs() {
        final Bundle args = getArguments();
        return args != null ? args : new Bundle();
    }

    /**
     * False rather than throwing when there is no context or no connectivity service; true only
     * when an active network reports that it is connected.
     */
    protected final boolean isOnline() {
        final Context context = getContext();
        if (context == null) return false;
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Does nothing once the fragment is detached, e.g. when a confirmation outlives it.
     */
    protected final void displayToast(@StringRes int messageId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
        }
    }

    protected final void showYesNoAlert(@StringRes int messageId,
            @NonNull Method<DialogInterface> yesCallback) {
        if (getContext() != null) {
            Utils.showYesNoAlert(getContext(), messageId, yesCallback);
        }
    }
}
