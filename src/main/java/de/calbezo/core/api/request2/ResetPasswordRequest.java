package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.request.UsernameRequest;
import de.calbezo.core.api.response.SuccessResponse;

/**
 * Robospice request to reset a user's password
 */
public class ResetPasswordRequest extends RetrofitSpiceRequest<SuccessResponse, MainApiService> {
	private final UsernameRequest resetRequest;

	/**
	 * Initializes a new request.
	 *
	 * @param usernameOrMail The email or username of the user to reset
	 */
	public ResetPasswordRequest(String usernameOrMail) {
		super(SuccessResponse.class, MainApiService.class);
		resetRequest = new UsernameRequest(usernameOrMail);
	}

	@Override
	public SuccessResponse loadDataFromNetwork() {
		return getService().resetPassword(resetRequest);
	}
}
