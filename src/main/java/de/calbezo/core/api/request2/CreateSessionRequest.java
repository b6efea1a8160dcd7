package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.request.LoginRequest;
import de.calbezo.core.api.response.LoginResponse;

/**
 * Robospice request to create a user session
 */
public class CreateSessionRequest extends RetrofitSpiceRequest<LoginResponse, MainApiService> {
	private final LoginRequest sessionParams;

	/**
	 * Initializes a new request.
	 *
	 * @param username the username to use
	 * @param password the password to use
	 */
	public CreateSessionRequest(String username, String password) {
		super(LoginResponse.class, MainApiService.class);
		sessionParams = new LoginRequest(username, password);
	}

	@Override
	public LoginResponse loadDataFromNetwork() {
		return getService().createSession(sessionParams);
	}
}
