/*
 * Dagger Factory for AppCallbacks: get() and newInstance() each construct a new object, and
 * getInstance() returns one shared factory.
 */
package de.calbezo.app.main;

import dagger.internal.Factory;

public final class AppCallbacks_Factory implements Factory<AppCallbacks> {
	@Override
	public AppCallbacks get() {
		return newInstance();
	}

	public static AppCallbacks_Factory getInstance() {
		return de.calbezo.app.main.AppCallbacks_Factory.InstanceHolder.INSTANCE;
	}

	public static AppCallbacks newInstance() {
		return new AppCallbacks();
	}

	/**
	 * JVM class initialization creates INSTANCE once, on first access.
	 */
	private static final class InstanceHolder {
		private static final AppCallbacks_Factory INSTANCE = new AppCallbacks_Factory();
	}
}
