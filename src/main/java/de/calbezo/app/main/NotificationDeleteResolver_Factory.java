/*
 * Creates NotificationDeleteResolver objects for Dagger; get() delegates to the static
 * newInstance(), which calls the no-argument constructor each time.
 */
package de.calbezo.app.main;

import dagger.internal.Factory;

public final class NotificationDeleteResolver_Factory implements Factory<NotificationDeleteResolver> {
	@Override
	public NotificationDeleteResolver get() {
		return newInstance();
	}

	/**
	 * Returns the same factory object on every call, created through the holder class on first
	 * use.
	 */
	public static NotificationDeleteResolver_Factory getInstance() {
		return de.calbezo.app.main.NotificationDeleteResolver_Factory.InstanceHolder.INSTANCE;
	}

	public static NotificationDeleteResolver newInstance() {
		return new NotificationDeleteResolver();
	}

	private static final class InstanceHolder {
		private static final NotificationDeleteResolver_Factory INSTANCE = new NotificationDeleteResolver_Factory();
	}
}
