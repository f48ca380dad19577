/*
 * Wraps a private SharedPreferences file, named after this class, that holds the running download
 * count and the rated-app flag. incrementDownloadCount reads the current value, which is 0 when
 * absent, and writes it back plus one with a synchronous commit, so the next getDownloadCount call
 * already sees the new count.
 */
package com.drareno.drareno.data.downloads;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

class Prefs {
    private static final String DOWNLOAD_COUNT = "download_count";
    private static final String RATED_APP = "rated_app";
    public static final int MAX_DOWNLOADS_COUNT = 30;

    private final SharedPreferences mPrefs;
    public static final int LEVEL_1_MAX_DOWNLOADS = 2;
    public static final int LEVEL_2_MAX_DOWNLOADS = 5;

    Prefs(@NonNull Application app) {
        mPrefs = app.getSharedPreferences(Prefs.class.getCanonicalName(), Context.MODE_PRIVATE);
    }

    void incrementDownloadCount() {
        mPrefs.edit().putInt(DOWNLOAD_COUNT, getDownloadCount() + 1).commit();
    }

    public int getDownloadCount() {
        return mPrefs.getInt(DOWNLOAD_COUNT, 0);
    }

    void setRatedApp(boolean ratedApp) {
        mPrefs.edit().putBoolean(RATED_APP, ratedApp).commit();
    }
}
