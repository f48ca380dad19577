/*
 * Returns the one shared PlayerProviderModel from the application's singleton ViewModel provider,
 * typed as the service-side interface for a LifecycleService and as the UI-side interface for an
 * activity or fragment. The argument only picks the overload and return type and is never read, so
 * every caller gets the same instance and shares its LiveData.
 */
package com.drareno.drareno.data.player;

import android.arch.lifecycle.LifecycleService;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.drareno.drareno.Appli;

import javax.annotation.Nonnull;

public final class PlayerFactory {
    @NonNull
    public static PlayerServiceModel getViewModel(@Nonnull LifecycleService service) {
        return Appli.getInstance().getSingletonViewModelProvider().get(PlayerProviderModel.class);
    }

    @NonNull
    public static PlayerViewModel getViewModel(@Nonnull AppCompatActivity activity) {
        return Appli.getInstance().getSingletonViewModelProvider().get(PlayerProviderModel.class);
    }

    @NonNull
    public static PlayerViewModel getViewModel(@Nonnull Fragment fragment) {
        return Appli.getInstance().getSingletonViewModelProvider().get(PlayerProviderModel.class);
    }
}
