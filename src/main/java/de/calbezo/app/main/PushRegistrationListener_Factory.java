/*
 * Dagger Factory for PushRegistrationListener: newInstance() constructs one per call and get()
 * forwards to it, so callers never share a listener.
 */
package de.calbezo.app.main;

import dagger.internal.Factory;

public final class PushRegistrationListener_Factory implements Factory<PushRegistrationListener> {
	@Override
	public PushRegistrationListener get() {
		return newInstance();
	}

	public static PushRegistrationListener_Factory getInstance() {
		return de.calbezo.app.main.PushRegistrationListener_Factory.InstanceHolder.INSTANCE;
	}

	public static PushRegistrationListener newInstance() {
		return new PushRegistrationListener();
	}

	/**
	 * Holding INSTANCE in a nested class keeps it uncreated until getInstance is first called; the
	 * JVM initializes it once.
	 */
	private static final class InstanceHolder {
		private static final PushRegistrationListener_Factory INSTANCE = new PushRegistrationListener_Factory();
	}
}
