/*
 * Static factory only: the private constructor prevents instances, and every builder() call
 * returns a new BoxStoreBuilder.
 */
package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import io.objectbox.BoxStoreBuilder;

/**
 * Entry point of the song box store. Appli builds the default store from it at start.
 */
public final class MyObjectBox {

    @NonNull
    public static BoxStoreBuilder builder() {
        return new BoxStoreBuilder();
    }

    private MyObjectBox() {
    }
}
