/*
 * Dagger module that builds the native ad options and an RxAdLoader for the application's ad unit,
 * whose ID comes from a string resource. Neither method is scoped, so each injection creates new
 * options and a new loader.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAdOptions;

import dagger.Module;
import dagger.Provides;

import de.calbezo.core.api.StringKeys;
import de.calbezo.core.api.utils.RxAdLoader;

/**
 * Dagger-Modul für die Ad-Dienste
 *
 */
@Module
public class AdModule {

    @Provides
    NativeAdOptions provideNativeAdOptions() {
        NativeAdOptions.Builder builder = new NativeAdOptions.Builder();
        // Both settings are passed to the builder as plain numeric constants.
        builder.setAdChoicesPlacement(2);
        builder.setMediaAspectRatio(4);
        return builder.build();
    }

    @Provides
    RxAdLoader provideRxAdLoader(@NonNull Application application, @NonNull NativeAdOptions nativeAdOptions) {
        // The ID is read from the application's resources when the loader is provided, so
        // getString throws if the resource is missing.
        final String adUnitId = application.getString(StringKeys.AD_UNIT_ID);
        RxAdLoader rxAdLoader = new RxAdLoader(application, adUnitId);
        rxAdLoader.setNativeAdOptions(nativeAdOptions);
        return rxAdLoader;
    }

}
