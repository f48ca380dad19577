/*
 * Looks up DownloadsProviderModel in Appli's singleton ViewModel provider. The fragment argument
 * plays no part in the lookup.
 */
package com.drareno.drareno.data.downloads;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.drareno.drareno.Appli;

/**
 * Gives every screen the same DownloadsProviderModel, kept by Appli's singleton provider for the
 * life of the process.
 */
public final class DownloadsFactory {
    @NonNull
    public static DownloadsProviderModel getViewModel(@NonNull Fragment fragment) {
        return Appli.getInstance().getSingletonViewModelProvider().get(DownloadsProviderModel.class);
    }

    /**
     * Private, so the class holds only the static lookup.
     */
    private DownloadsFactory() {
    }
}
