/*
 * Dagger Factory that hands out NotificationClickResolver objects; nothing is cached, so every
 * get() call returns a separate instance.
 */
package de.calbezo.app.main;

import dagger.internal.Factory;

public final class NotificationClickResolver_Factory implements Factory<NotificationClickResolver> {
	@Override
	public NotificationClickResolver get() {
		return newInstance();
	}

	public static NotificationClickResolver_Factory getInstance() {
		return de.calbezo.app.main.NotificationClickResolver_Factory.InstanceHolder.INSTANCE;
	}

	public static NotificationClickResolver newInstance() {
		return new NotificationClickResolver();
	}

	/**
	 * Nested holder defers creating the shared factory until getInstance first runs, and class
	 * initialization makes that creation happen once.
	 */
	private static final class InstanceHolder {
		private static final NotificationClickResolver_Factory INSTANCE = new NotificationClickResolver_Factory();
	}
}
