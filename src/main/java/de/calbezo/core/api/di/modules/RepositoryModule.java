/*
 * Dagger module that builds the three repositories from the API proxies; the main repository also
 * receives the application, the HTTP client and the session provider. All methods are unscoped, so
 * each injection creates a new repository.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import de.calbezo.core.api.DataRepository;
import de.calbezo.core.api.DataRepositoryImpl;
import de.calbezo.core.api.PushRepository;
import de.calbezo.core.api.PushRepositoryImpl;
import de.calbezo.core.api.ReactiveAccountApi;
import de.calbezo.core.api.ReactiveDataApi;
import de.calbezo.core.api.ReactiveMainApi;
import de.calbezo.core.api.ReactivePushApi;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.RepositoryImpl;
import de.calbezo.core.api.session.SessionProvider;

import okhttp3.OkHttpClient;

/**
 * Dagger-Modul für's Repository
 *
 */
@Module
public class RepositoryModule {

    /**
     * The HTTP client, account API and session provider arrive as Lazy, so building the repository
     * does not build them. Since the client's session interceptor in turn depends on
     * Lazy<Repository>, neither object has to be built before the other.
     */
    @Provides
    Repository provideRepository(Application context, Lazy<OkHttpClient> httpClient,
        ReactiveMainApi reactiveMainApi, Lazy<ReactiveAccountApi> authenticatedMainApi,
        Lazy<SessionProvider> sessionProvider) {
        return new RepositoryImpl(context, httpClient,
            reactiveMainApi, authenticatedMainApi, sessionProvider);
    }

    @Provides
    DataRepository provideDataRepository(ReactiveDataApi reactiveDataApi) {
        return new DataRepositoryImpl(reactiveDataApi);
    }

    @Provides
    PushRepository providePushRepository(ReactivePushApi reactivePushApi) {
        return new PushRepositoryImpl(reactivePushApi);
    }

}
