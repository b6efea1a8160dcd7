/*
 * Callback interface with one no-argument method, onUpdated.
 */
package de.calbezo.app.feed;

public interface OnUpdatedListener {
	void onUpdated();
}
