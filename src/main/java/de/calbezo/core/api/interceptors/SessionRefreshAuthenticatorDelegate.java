package de.calbezo.core.api.interceptors;

import h.e0;

/**
 * Callers pass a request plus a counter and receive a request back.
 */
public interface SessionRefreshAuthenticatorDelegate {
    e0 authenticate(e0 request, int counter);
}
