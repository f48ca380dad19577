/*
 * Immutable event carrying one flag, fixed at construction and read back through isAppRated.
 */
package com.drareno.drareno.events;

/**
 * The user's answer to a rate-the-app prompt.
 */
public class AppRatedEvent {
    private final boolean mAppRated;

    public AppRatedEvent(boolean appRated) {
        mAppRated = appRated;
    }

    public boolean isAppRated() {
        return mAppRated;
    }
}
