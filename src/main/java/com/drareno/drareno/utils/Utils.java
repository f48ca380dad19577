/*
 * Static helpers for unregistering from EventBus, checking whether a service runs, opening the
 * app's store page and showing an OK/Cancel dialog. The private constructor keeps the class from
 * being instantiated.
 */
package com.drareno.drareno.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.drareno.drareno.interfaces.Method;

import org.greenrobot.eventbus.EventBus;

public final class Utils {

  /**
   * Process-wide flag that starts false; any code can set or read it.
   */
  public static boolean isCateogryClicked = false;

  private Utils() {}

  public static void removeSticky(@Nullable Object obj) {
    try {
      // Null objects are skipped, and any exception unregister throws is printed and swallowed, so
      // callers need no checks of their own.
      if (obj != null) EventBus.getDefault().unregister(obj);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static <T extends Service> boolean isServiceRunning(@NonNull Context context,
      @NonNull Class<T> clazz) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Service.ACTIVITY_SERVICE);
    // Without an ActivityManager no service can be found.
    if (manager == null) return false;
    for (ActivityManager.RunningServiceInfo service :
        CollectionUtils.nonNull(manager.getRunningServices(Integer.MAX_VALUE))) {
      // Matches by fully qualified class name against each running service's component; the first
      // match returns true.
      if (clazz.getName()
          .equals(service.service.getClassName()))
        return true;
    }
    return false;
  }

  public static void rateApp(@NonNull Context context) {
    final String appPackageName = "market://details?id=" + context.getPackageName();
    try {
      // The market scheme opens a store app; when no activity handles it, the
      // ActivityNotFoundException falls through to the web page, whose own launch is not caught.
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName)));
    } catch (ActivityNotFoundException anfe) {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
          "http://play.google.com/store/apps/details?id=" + context.getPackageName())));
    }
  }

  public static void showYesNoAlert(@NonNull Context context, @StringRes int message,
      @NonNull Method<DialogInterface> yesCallback) {
    // OK passes the dialog to the callback; Cancel only dismisses it.
    new AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> yesCallback.execute(dialog))
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
        .create()
        .show();
  }
}
