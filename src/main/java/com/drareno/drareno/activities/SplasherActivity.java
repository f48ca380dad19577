/*
 * Shows a splash layout, then opens the main screen after a fixed delay. One Runnable is posted on
 * a Handler in onCreate and removed in onDestroy, so the redirect only fires while the activity
 * still exists.
 */
package com.drareno.drareno.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.drareno.drareno.R;
import com.drareno.drareno.support.base.BaseActivity;

public class SplasherActivity extends BaseActivity {

    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private static final int SPLASH_DELAY = 786;
    /**
     * Removed at destroy, so that Back during the delay opens nothing.
     */
    private final Runnable mRedirect = () -> MainActivity.launchAndFinish(this);
    private Handler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setupViews();
        redirect();
    }

    private void redirect() {
        mHandler = new Handler();
        mHandler.postDelayed(mRedirect, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // mHandler is created in onCreate, so it exists by the time the activity is destroyed.
        mHandler.removeCallbacks(mRedirect);
        super.onDestroy();
    }

    @Override
    public void setupViews() {

    }
}
