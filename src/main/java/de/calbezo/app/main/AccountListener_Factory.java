/*
 * Supplies a new AccountListener through Dagger's Factory interface on every get() call; the
 * factory itself is one shared instance.
 */
package de.calbezo.app.main;

import dagger.internal.Factory;

public final class AccountListener_Factory implements Factory<AccountListener> {
	@Override
	public AccountListener get() {
		return newInstance();
	}

	public static AccountListener_Factory getInstance() {
		return de.calbezo.app.main.AccountListener_Factory.InstanceHolder.INSTANCE;
	}

	public static AccountListener newInstance() {
		return new AccountListener();
	}

	/**
	 * Loaded on the first getInstance call, so INSTANCE is built lazily.
	 */
	private static final class InstanceHolder {
		private static final AccountListener_Factory INSTANCE = new AccountListener_Factory();
	}
}
