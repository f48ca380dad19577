/*
 * Hands every caller the same private preferences file, so values written through one context are
 * read back through another.
 */
package com.drareno.drareno.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

  private static String SHARED_PREFS = "drareno_prefs";

  public static SharedPreferences getSharedPrefs(Context context) {
    return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
  }
}
