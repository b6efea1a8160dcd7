/*
 * Drives UserSession's login, register, autoLogin and logout against the server TestHost starts,
 * one scenario per test method, and checks the stored session fields and the latest toast. Each
 * call reports through the shared callback, which writes the outcome into succeeded. awaitCallback
 * blocks until that field is non-null. A method that makes several calls must therefore reset
 * succeeded to null before each one, or the next wait returns at once on the old value.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.TestHost.Outcome;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.request2.RatePostRequest;
import de.calbezo.core.api.response.RatingResponse;

/** Login, wrong password, registration, re-login and logout through UserSession as the account screens call it. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest extends ProgramTest {

	private Application app;
	/**
	 * Boxed so that null can mean "no answer yet"; both callback branches set it, and
	 * awaitCallback polls for it.
	 */
	private Boolean succeeded;

	@Before
	public void start() {
		app = TestHost.startProgram();
		// The API is started on the Application that startProgram returns, so the two calls keep
		// this order.
		TestHost.startApi(app);
	}

	/** The callback the login and register dialogs pass: true lets the default message show. */
	private final UserSession.AuthCallback callback = new UserSession.AuthCallback() {
		@Override
		public boolean onSuccess() {
			succeeded = true;
			return true;
		}

		@Override
		public boolean onFailure() {
			succeeded = false;
			return true;
		}
	};

	private void awaitCallback() {
		TestHost.await(() -> succeeded != null);
	}

	@Test
	public void loginStoresTheSessionOfTheRegisteredUser() {
		// The expected id 1, display name and email are what the session must hold for this
		// account once the login has succeeded.
		UserSession.login(app, true, "anna", "anna1234", callback);
		awaitCallback();

		assertTrue(succeeded);
		assertTrue(UserSession.isLoggedIn());
		assertEquals(1, UserSession.getUserId());
		assertEquals("Anna", UserSession.getDisplayUsername());
		assertEquals("anna@example.org", UserSession.getEmail());
		assertEquals(app.getString(R.string.success_login), ShadowToast.getTextOfLatestToast());
		// Checked last: by the time the callback has fired, the login guard must already be
		// released.
		assertFalse(UserSession.isLoggingIn());
	}

	@Test
	public void wrongPasswordIsRejectedWithTheServersReason() {
		UserSession.login(app, true, "anna", "falsch", callback);
		awaitCallback();

		assertFalse(succeeded);
		assertFalse(UserSession.isLoggedIn());
		assertEquals(app.getString(R.string.error_session_password_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse("a failed login must release the guard", UserSession.isLoggingIn());

		// a stored password that no longer works ends the session and says why
		succeeded = null;
		// First a good login, so that a session exists; the wrong password that follows then meets
		// a stored session and must end it with another message than the plain rejection above.
		UserSession.login(app, true, "anna", "anna1234", callback);
		awaitCallback();
		succeeded = null;
		UserSession.login(app, true, "anna", "falsch", callback);
		awaitCallback();
		assertFalse(UserSession.isLoggedIn());
		assertEquals(app.getString(R.string.app_error_password_was_reset), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExpiredSessionIsRenewedAndTheRequestRetried() throws Exception {
		UserSession.login(app, true, "clara", "clara1234", callback);
		awaitCallback();
		// Kept so the test can show below that the retried request ran under a new token.
		String expired = UserSession.getToken();
		TestHost.startServer(); // a server restart forgets every session

		Outcome<RatingResponse> vote = new Outcome<>(R.string.app_error_vote);
		// The vote is made with the forgotten session; the test expects the API to log in again
		// and retry, leaving a non-null result and a token that differs from expired.
		Api.execute(new RatePostRequest(1004, 1), vote);
		vote.await();
		assertNotNull("the vote went through after a new login", vote.result);
		assertNotEquals(expired, UserSession.getToken());
	}

	@Test
	public void registrationRefusesATakenNameAndAcceptsANewOne() {
		// bernd is an existing account (the autoLogin test logs in as it), so this registration
		// must fail on the name.
		UserSession.register(app, "bernd", "neu@example.org", "geheim123", callback);
		awaitCallback();
		assertFalse(succeeded);
		assertEquals(app.getString(R.string.error_user_username_already_exists), ShadowToast.getTextOfLatestToast());

		succeeded = null;
		UserSession.register(app, "neuling", "neuling@example.org", "geheim123", callback);
		awaitCallback();
		assertTrue(succeeded);
		assertEquals(app.getString(R.string.success_register), ShadowToast.getTextOfLatestToast());

		succeeded = null;
		// Logging in right after registering shows that the account exists with that password.
		UserSession.login(app, true, "neuling", "geheim123", callback);
		awaitCallback();
		assertTrue("the new account logs in with the password it was registered with", succeeded);
	}

	@Test
	public void autoLoginReplaysTheStoredPasswordAndLogoutForgetsIt() {
		UserSession.login(app, false, "bernd", "bernd1234", callback);
		awaitCallback();
		String firstToken = UserSession.getToken();

		succeeded = null;
		// This needs the password that the login above stored, and it must open a new session
		// rather than reuse the old token.
		UserSession.autoLogin(app, false, callback);
		awaitCallback();
		assertTrue(succeeded);
		assertNotEquals("a new session replaces the old one", firstToken, UserSession.getToken());

		UserSession.logout(app);
		assertFalse(UserSession.isLoggedIn());
		succeeded = null;
		// There is no wait here: after logout, autoLogin must answer through onFailure before it
		// returns. Otherwise succeeded is still null, and assertFalse fails when it unboxes the
		// null.
		UserSession.autoLogin(app, false, callback);
		assertFalse("without stored credentials auto-login fails at once", succeeded);
	}
}
