// Stand-in for AdMob (play-services-ads): an ad service, and no ad server is here. Loads report no
// fill (ERROR_CODE_NO_FILL) to the listener, posted on the main thread. Called members only.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Full width, height chosen by the screen: -1 and -2 stand for those.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
