package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.request.RegisterRequest;
import de.calbezo.core.api.response.User;

/**
 * Robospice request to create a new user
 */
public class CreateUserRequest extends RetrofitSpiceRequest<User, MainApiService> {
	private final RegisterRequest userParams;

	/**
	 * Initializes a new request.
	 *
	 * @param username the username to use
	 * @param email    the email of the user to create
	 * @param password the password to use
	 */
	public CreateUserRequest(String username, String email, String password) {
		super(User.class, MainApiService.class);
		userParams = new RegisterRequest(username, email, password);
	}

	@Override
	public User loadDataFromNetwork() {
		return getService().createUser(userParams);
	}
}
