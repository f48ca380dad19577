/*
 * Makes the app-wide provider models, choosing the branch by the requested class and rejecting any
 * other class.
 */
package com.drareno.drareno.support;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.drareno.drareno.data.downloads.DownloadsProviderModel;
import com.drareno.drareno.data.player.PlayerProviderModel;

/**
 * Factory of Appli's singleton provider. Only the process-wide models are made here.
 */
public class SingletonViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches a supertype of PlayerProviderModel, so the order of the
        // branches decides which model a general request gets.
        if (modelClass.isAssignableFrom(PlayerProviderModel.class)) {
            return (T) new PlayerProviderModel();
        } else if (modelClass.isAssignableFrom(DownloadsProviderModel.class)) {
            return (T) new DownloadsProviderModel();
        }
        // Any class outside the two branches throws instead of returning null.
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
