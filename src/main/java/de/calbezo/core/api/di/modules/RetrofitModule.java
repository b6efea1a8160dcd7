/*
 * Dagger module that builds four named Retrofit instances, main, push, secondary and data, which
 * differ only in the base URL taken from the ApiEndpoints configuration. All four share the call
 * adapter factory from RxCallAdapters, the Gson converter and the unqualified OkHttpClient, which
 * is resolved through Lazy only when a call is made. No method is scoped, so every injection of a
 * Retrofit builds a new instance and reads the endpoint configuration again.
 */
package de.calbezo.core.api.di.modules;

import androidx.annotation.NonNull;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import de.calbezo.core.api.RxCallAdapters;
import de.calbezo.core.api.dao.ApiEndpoints;

import javax.inject.Named;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Dagger-Modul für die Retrofit-Libraries
 * <p>
 * Das Modul orchestriert den CallAdapter, den ConverterAdapter und den OkHttpClient.
 *
 */
@Module
public class RetrofitModule {

    /**
     * Unscoped, so each Retrofit receives its own adapter factory instance.
     */
    @Provides
    CallAdapter.Factory provideCallAdapterFactory() {
        // CallAdapter für die API-Interfaces
        return RxCallAdapters.create();
    }

    @Provides
    Converter.Factory provideConverterFactory() {
        // Konverter für die Http-Nachrichten
        return GsonConverterFactory.create();
    }

    @Provides
    @Named("main")
    Retrofit provideMainRetrofit(@NonNull CallAdapter.Factory callAdapterFactory,
                                 @NonNull Converter.Factory converterFactory, @NonNull final Lazy<OkHttpClient> httpClient) {
        // The base URL is read from the configuration when this Retrofit is built, so this
        // instance does not see values set later; Retrofit rejects a base URL whose path does not
        // end in a slash.
        Retrofit.Builder builder = new Retrofit.Builder();
        // konfiguriere Base-URL
        builder.baseUrl(ApiEndpoints.getInstance().getConfig().mainUrl);
        // setze eigene Execution-Hilfsklassen
        builder.addCallAdapterFactory(callAdapterFactory);
        // The call factory calls Lazy.get() on each call, so the OkHttpClient is built on the
        // first request rather than with Retrofit; after that, Dagger's Lazy returns the same
        // client every time.
        builder.addConverterFactory(converterFactory);
        // setze HttpClient
        builder.callFactory((Request req) -> httpClient.get().newCall(req));
        // ergebnis
        return builder.build();
    }

    @Provides
    @Named("push")
    Retrofit providePushRetrofit(@NonNull CallAdapter.Factory callAdapterFactory,
                                 @NonNull Converter.Factory converterFactory, @NonNull final Lazy<OkHttpClient> httpClient) {
        // Same setup as the main instance but pointed at the push URL; its requests also go
        // through the unqualified main OkHttpClient, not a push-specific one.
        Retrofit.Builder builder = new Retrofit.Builder();
        // konfiguriere Base-URL
        builder.baseUrl(ApiEndpoints.getInstance().getConfig().pushUrl);
        // setze eigene Execution-Hilfsklassen
        builder.addCallAdapterFactory(callAdapterFactory);
        builder.addConverterFactory(converterFactory);
        // setze HttpClient
        builder.callFactory((Request req) -> httpClient.get().newCall(req));
        // ergebnis
        return builder.build();
    }

    @Provides
    @Named("secondary")
    Retrofit provideSecondaryRetrofit(@NonNull CallAdapter.Factory callAdapterFactory,
                                      @NonNull Converter.Factory converterFactory,
                                      @NonNull final Lazy<OkHttpClient> httpClient) {
        // Identical to the main instance except for the secondary URL.
        Retrofit.Builder builder = new Retrofit.Builder();
        // konfiguriere Base-URL
        builder.baseUrl(ApiEndpoints.getInstance().getConfig().secondaryUrl);
        // setze eigene Execution-Hilfsklassen
        builder.addCallAdapterFactory(callAdapterFactory);
        builder.addConverterFactory(converterFactory);
        // setze HttpClient
        builder.callFactory((Request req) -> httpClient.get().newCall(req));
        // ergebnis
        return builder.build();
    }

    @Provides
    @Named("data")
    Retrofit provideDataRetrofit(@NonNull CallAdapter.Factory callAdapterFactory,
                                 @NonNull Converter.Factory converterFactory, @NonNull final Lazy<OkHttpClient> httpClient) {
        // Identical to the main instance except for the data URL.
        Retrofit.Builder builder = new Retrofit.Builder();
        // konfiguriere Base-URL
        builder.baseUrl(ApiEndpoints.getInstance().getConfig().dataUrl);
        // setze eigene Execution-Hilfsklassen
        builder.addCallAdapterFactory(callAdapterFactory);
        builder.addConverterFactory(converterFactory);
        // setze HttpClient
        builder.callFactory((Request req) -> httpClient.get().newCall(req));
        // ergebnis
        return builder.build();
    }

}
