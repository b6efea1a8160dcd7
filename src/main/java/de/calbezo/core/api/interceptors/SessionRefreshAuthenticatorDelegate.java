/*
 * Returns a request to send in place of the given one, taking an int counter.
 */
package de.calbezo.core.api.interceptors;

import okhttp3.Request;

public interface SessionRefreshAuthenticatorDelegate {
    Request authenticate(Request request, int counter);
}
