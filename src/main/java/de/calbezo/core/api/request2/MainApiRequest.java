/*
 * Base for MainApiService requests whose body is a SessionRequest. getParams stamps the current
 * UserSession token into that body each time it is called, so the token is read when the request
 * runs, not when it is built.
 */
package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.request.SessionRequest;

/**
 * Base class for MainApiService requests
 */
public abstract class MainApiRequest<T> extends RetrofitSpiceRequest<T, MainApiService> {
	private final SessionRequest params;

	/**
	 * Initializes a new request.
	 */
	public MainApiRequest(Class<T> resultClass, SessionRequest params) {
		super(resultClass, MainApiService.class);
		this.params = params;
	}

	public String getAuthToken() {
		return UserSession.getToken();
	}

	public SessionRequest getParams() {
		// Subclasses may pass null params; getParams then returns null without touching the
		// session.
		if (params != null) {
			params.setSessionId(getAuthToken());
		}
		return params;
	}
}
