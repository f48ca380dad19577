/*
 * Sets up app-wide services once per process: it starts the ads SDK, builds the default ObjectBox
 * store and takes its Song box, opens a private preferences file, and creates a ViewModelStore
 * with a provider that uses SingletonViewModelFactory. On Android O and later it also registers a
 * silent notification channel. Other code reaches these objects through getInstance() and the
 * getters, which return null until onCreate has run.
 */
package com.drareno.drareno;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelStore;
import android.arch.lifecycle.ViewModelStoreOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.google.android.gms.ads.MobileAds;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.models.MyObjectBox;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.support.SingletonViewModelFactory;

import io.objectbox.Box;
import io.objectbox.BoxStore;

public class Appli extends Application implements ViewModelStoreOwner {

    private static Appli sInstance;
    private ViewModelProvider mSingletonViewModelProvider;
    private ViewModelStore mViewModelStore;
    private Box<Song> mSongBox;
    private SharedPreferences mPrefs;

    /**
     * Returns the instance stored by onCreate, so it is null if called before the Application has
     * been created.
     */
    public static synchronized Appli getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the other steps, so getInstance() already returns this object while the rest
        // of onCreate runs.
        sInstance = this;

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // buildDefault registers the store as the process default; the next line reads it through
        // BoxStore.getDefault(), so the order must stay.
        MyObjectBox.builder().androidContext(this).buildDefault();

        mSongBox = BoxStore.getDefault().boxFor(Song.class);
        // The preferences file is named after this class's canonical name and is private to the
        // app.
        mPrefs = getSharedPreferences(Appli.class.getCanonicalName(), MODE_PRIVATE);

        // The store must exist before the provider is built, because getViewModelStore() returns
        // this field; reversing the lines would hand the provider null.
        mViewModelStore = new ViewModelStore();
        mSingletonViewModelProvider = new ViewModelProvider(getViewModelStore(), new SingletonViewModelFactory());

        // Notification channel for the HD-Service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel(notifyMgr);
        }
    }

    public ViewModelProvider getSingletonViewModelProvider() {
        return mSingletonViewModelProvider;
    }

    @Override
    public @NonNull
    ViewModelStore getViewModelStore() {
        return mViewModelStore;
    }

    public Box<Song> getSongBox() {
        return mSongBox;
    }

    public SharedPreferences getPrefs() {
        return mPrefs;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(@Nullable NotificationManager notifyMgr) {
        // Skips work when the manager is unavailable or the channel already exists, so later
        // launches reuse the registered channel.
        if (notifyMgr != null
                && notifyMgr.getNotificationChannel(Constants.CHANNEL_ID) == null) {
            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(
                    Constants.CHANNEL_ID, Constants.CHANNEL_NAME, importance);
            // A null sound makes notifications posted on this channel silent.
            mChannel.setSound(null, null);
            mChannel.setDescription(Constants.CHANNEL_NAME);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notifyMgr.createNotificationChannel(mChannel);
        }
    }
}
