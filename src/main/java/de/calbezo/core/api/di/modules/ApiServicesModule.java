/*
 * Dagger module that turns the named Retrofit instances into API interfaces. The data Retrofit
 * backs the data API, the main Retrofit backs both the main and account APIs, and the push
 * Retrofit backs the push API. The methods are unscoped, so every injection creates a new proxy
 * through Retrofit.create.
 */
package de.calbezo.core.api.di.modules;

import dagger.Module;
import dagger.Provides;

import de.calbezo.core.api.ReactiveAccountApi;
import de.calbezo.core.api.ReactiveDataApi;
import de.calbezo.core.api.ReactiveMainApi;
import de.calbezo.core.api.ReactivePushApi;

import javax.inject.Named;

import retrofit2.Retrofit;

/**
 * Dagger-Modul für die Api-Endpoint
 * <p>
 * Das Modul überträgt die RetroFit-Instanz in einzelne API-Schnittstellen.
 *
 */
@Module
public class ApiServicesModule {

    @Provides
    ReactiveDataApi provideReactiveDataApi(@Named("data") Retrofit retrofit) {
        return retrofit.create(ReactiveDataApi.class);
    }

    @Provides
    ReactiveMainApi provideReactiveMainApi(@Named("main") Retrofit retrofit) {
        return retrofit.create(ReactiveMainApi.class);
    }

    @Provides
    ReactiveAccountApi provideReactiveAccountApi(@Named("main") Retrofit retrofit) {
        return retrofit.create(ReactiveAccountApi.class);
    }

    @Provides
    ReactivePushApi provideReactivePushApi(@Named("push") Retrofit retrofit) {
        return retrofit.create(ReactivePushApi.class);
    }

}
