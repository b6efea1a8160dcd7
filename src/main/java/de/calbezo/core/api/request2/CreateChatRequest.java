/*
 * Sends one chat message to ChatApiService. The constructor captures identity values from
 * UserSession when the request is built, not when it runs. loadDataFromNetwork then maps the app
 * variant to a numeric app id before posting.
 */
package de.calbezo.core.api.request2;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.ChatApiService;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.response.StatusResponse;
import de.calbezo.core.base.AppUtils;

/**
 * Robospice request to send a new chat message
 */
public class CreateChatRequest extends RetrofitSpiceRequest<StatusResponse, ChatApiService> {
	private final String deviceId;
	private final String message;
	private final Long userId;
	private final String signature;
	private final String sessionKey;

	/**
	 * Initializes a new request.
	 *
	 * @param message The message to send to the chat
	 */
	public CreateChatRequest(String message) {
		super(StatusResponse.class, ChatApiService.class);
		// When logged out, userId, signature and sessionKey are all null, so only deviceId and the
		// message are sent.
		if (UserSession.isLoggedIn()) {
			this.userId = UserSession.getUserId();
			// MD5 over fixed strings with the user id inserted twice, so each user gets a
			// different signature.
			this.signature = AppUtils.md5("SALT_PART_1" + userId + "SALT_PART_2" + userId + "SALT_PART_3");
			this.sessionKey = UserSession.getAvatar();
		} else {
			this.userId = null;
			this.signature = null;
			this.sessionKey = null;
		}
		// Filled from the session username whether or not the user is logged in.
		this.deviceId = UserSession.getUsername();
		this.message = message;
	}

	@Override
	public StatusResponse loadDataFromNetwork() {
		int appId;
		// Any other variant throws UnsupportedOperationException, so the failure surfaces when the
		// request executes, not when it is constructed.
		switch (AppVariant.which()) {
			case DEAL_DOCTOR:
				appId = 2;
				break;
			case CHINA_GADGETS:
				appId = 5;
				break;
			case MONSTER_DEALZ:
				appId = 9;
				break;
			default:
				throw new UnsupportedOperationException("App does not support chat");
		}
		return getService().createNew("1", "YOUR_CHAT_API_KEY", appId, deviceId, message, userId, signature, sessionKey);
	}
}
