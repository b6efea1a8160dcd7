/*
 * Application that builds the Dagger component in onCreate and injects its own fields before
 * calling super.onCreate(). This way the dispatching injector, the meta object and a lazily
 * created push repository are set before the base class runs. androidInjector() returns that
 * injector to Android components that ask for injection, and it is null until onCreate has run.
 */
package de.calbezo.core.api.di;

import android.app.Application;

import dagger.Lazy;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import de.calbezo.core.api.Meta;
import de.calbezo.core.api.PushRepository;

/**
 * Android Dependency Injection für die core-api
 */
public class AppController extends Application
        implements HasAndroidInjector {

    @javax.inject.Inject
    DispatchingAndroidInjector<Object> androidInjector;
    @javax.inject.Inject
    Lazy<PushRepository> pushRepository;
    @javax.inject.Inject
    Meta meta;

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public void onCreate() {
        // Initialisiere Dagger
        AppComponent.Builder builder = DaggerAppComponent.builder();
        builder.application(this);
        AppComponent appComponent = builder.build();
        appComponent.inject(this);
        super.onCreate();
    }

}
