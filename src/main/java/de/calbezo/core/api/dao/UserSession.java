/*
 * Holds the signed-in user's session in the default shared preferences, with every session key
 * prefixed per country. It runs registration, password reset, login, auto-login and logout through
 * Api. A stored token is what counts as being logged in. login writes the token, id, names, email,
 * avatar and encrypted password in one commit; autoLogin replays the saved login name and
 * password; logout removes them. A single static SessionListener hears login and logout, and
 * AuthCallback results decide whether default messages appear.
 */
package de.calbezo.core.api.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppResourceIds;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.request2.CreateSessionRequest;
import de.calbezo.core.api.request2.CreateUserRequest;
import de.calbezo.core.api.request2.ResetPasswordRequest;
import de.calbezo.core.api.response.LoginResponse;
import de.calbezo.core.api.response.SuccessResponse;
import de.calbezo.core.api.response.User;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.StringCipher;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.ToastHelper;

/**
 * All methods are static. Every preference write ends with commit(), which writes synchronously.
 */
@SuppressLint("CommitPrefEdits")
public final class UserSession {

    /**
     * Only one listener is held. setListener replaces the previous one, and null turns
     * notifications off.
     */
    private static SessionListener listener;

    public static void setListener(SessionListener listener) {
        UserSession.listener = listener;
    }

    /**
     * Switching country switches which session every getter reads. A code of "de" gives keys of
     * the form "USER_de_" plus the resource key name.
     */
    public static String getPrefix() {
        return "USER_" + CountryDao.getCountryCode() + "_";
    }

    /**
     * Returns null when no token is stored, which isLoggedIn treats as logged out.
     */
    public static String getToken() {
        return Prefs.getDefaultPrefs().getString(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_token), null);
    }

    /**
     * Returns 0 when no id is stored.
     */
    public static long getUserId() {
        return Prefs.getDefaultPrefs().getLong(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_user_id), 0);
    }

    public static boolean isLoggedIn() {
        return UserSession.getToken() != null;
    }

    /**
     * A token of "INVALID" still counts as logged in for isLoggedIn, since that method only checks
     * for null.
     */
    public static boolean isInvalid() {
        return TextUtils.equals(UserSession.getToken(), "INVALID");
    }

    private static String getLoginName() {
        return Prefs.getDefaultPrefs().getString(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_login_name), null);
    }

    /**
     * Reads the stored encrypted value, or null if there is none, and hands it to decryptPassword.
     */
    private static String getPassword() {
        return decryptPassword(Prefs.getDefaultPrefs().getString(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_password), null));
    }

    public static String getUsername() {
        final String username = Prefs.getDefaultPrefs().getString(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_username), null);
        // A null or empty display name falls back to the login name, which is itself null if it
        // was never stored.
        return TextUtils.isEmpty(username) ? getLoginName() : username;
    }

    public static void setUsername(String username) {
        // Guests without a stored email get their tracked user id set to this name, null included.
        if (!isLoggedIn() && getEmail() == null) {
            TrackingEvent.setTrackedUserId(username);
        }
        // Null removes the key, so getUsername falls back to the login name.
        if (username != null) {
            Prefs.getDefaultEditor().putString(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_username), username).commit();
        } else {
            Prefs.getDefaultEditor().remove(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_username)).commit();
        }
    }

    public static String getDisplayUsername() {
        final String username = getUsername();
        // An empty or missing name shows the guest string resource instead.
        return TextUtils.isEmpty(username) ? AppInfo.getResources().getString(AppResourceIds.StringRes.guest) : username;
    }

    public static String getEmail() {
        return Prefs.getDefaultPrefs().getString(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_email), null);
    }

    public static void setEmail(String email) {
        // Unlike setUsername, this sets the tracked id for any guest, whether or not an email is
        // already stored.
        if (!isLoggedIn()) {
            TrackingEvent.setTrackedUserId(email);
        }
        if (email != null) {
            Prefs.getDefaultEditor().putString(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_email), email)
                    .commit();
        } else {
            Prefs.getDefaultEditor().remove(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_email)).commit();
        }
    }

    public static String getAvatar() {
        return Prefs.getDefaultPrefs().getString(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_avatar), null);
    }

    // ---------------------------------------------------------------------
    // Api interaction
    // ---------------------------------------------------------------------

    public static void register(final Context context, final String username, final String email, final String password,
            final AuthCallback callback) {
        // Registration does not log in. On success only the success message and the callback run.
        final CreateUserRequest getRequest = new CreateUserRequest(username, email, password);
        Api.execute(getRequest, new ApiRequestListener<User>(context, AppResourceIds.StringRes.app_error_register) {

            @Override
            public void onRequestSuccess(User result) {
                TrackingEvent.REGISTER.track();

                showErrorResource(AppResourceIds.StringRes.success_register);
                // The callback's boolean result is ignored here.
                callback.onSuccess();
            }

            @Override
            protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                callback.onFailure();
            }

        });
    }

    public static void resetPassword(final Context context, final String email, final AuthCallback callback) {
        final ResetPasswordRequest getRequest = new ResetPasswordRequest(email);
        Api.execute(getRequest,
                new ApiRequestListener<SuccessResponse>(context, AppResourceIds.StringRes.app_error_reset_password) {

                    @Override
                    public void onRequestSuccess(SuccessResponse result) {
                        // Success needs a non-null body that reports success. Anything else shows
                        // the fallback error and fails the callback.
                        if (result != null && result.getSuccess()) {
                            showErrorResource(AppResourceIds.StringRes.success_reset_password);
                            callback.onSuccess();
                        } else {
                            showFallbackError();
                            callback.onFailure();
                        }
                    }

                    @Override
                    protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                        callback.onFailure();
                    }

                });
    }

    /**
     * Guards against overlapping logins. It is set before the request and cleared at the end of
     * both the success path and the error path.
     */
    private static boolean loggingIn;

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    public static void login(final Context context, final boolean notifyListener, final String username,
            final String password, final AuthCallback callback) {
        // A second login while one is in flight returns at once, without calling its callback.
        if (isLoggingIn()) {
            return;
        }
        loggingIn = true;
        final CreateSessionRequest createSessionRequest = new CreateSessionRequest(username, password);
        Api.execute(createSessionRequest,
                new ApiRequestListener<LoginResponse>(context, AppResourceIds.StringRes.app_error_login) {

                    @Override
                    public void onRequestSuccess(LoginResponse result) {
                        final String token = result.getToken();
                        // A usable login needs both a non-empty token and a user object; otherwise
                        // it is treated as failed.
                        if (!TextUtils.isEmpty(token) && result.getUser() != null) {
                            Api.clearCache();
                            final long userId = result.getUser().getId();
                            TrackingEvent.setTrackedUserId(String.valueOf(userId));
                            // All session keys go into one commit under the current prefix. The
                            // password is stored only in encrypted form, and the token written
                            // here is what makes isLoggedIn true.
                            Prefs.getDefaultEditor()
                                    .putLong(UserSession.getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_user_id), userId)
                                    .putString(UserSession.getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_login_name), username)
                                    .putString(UserSession.getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_password), encryptPassword(password))
                                    .putString(UserSession.getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_username), result.getUser().getDisplayName())
                                    .putString(UserSession.getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_email), result.getUser().getEmail())
                                    .putString(UserSession.getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_avatar), result.getUser().getAvatar())
                                    .putString(UserSession.getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_token), token).commit();

                            // In this variant the cached "favorites" posts are cleared on login,
                            // as they are on logout.
                            if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
                                DealRepository.clearPosts("favorites");
                            }

                            if (listener != null && notifyListener) {
                                listener.onLogin();
                            }

                            // A null callback, or one returning true, lets the default success
                            // message show; returning false suppresses it. The failure branch
                            // below works the same way.
                            if (callback == null || callback.onSuccess()) {
                                showErrorResource(AppResourceIds.StringRes.success_login);
                            }
                        } else {
                            if (callback == null || callback.onFailure()) {
                                showFallbackError();
                            }
                        }
                        loggingIn = false;
                    }

                    @Override
                    protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                        if (callback != null) {
                            // The callback's return value is ignored on this path.
                            callback.onFailure();
                        }
                        loggingIn = false;
                    }

                });
    }

    public static void logout(final Context context) {
        Api.clearCache();
        TrackingEvent.LOGOUT.track();
        TrackingEvent.setUserProperty("logged_in", false);
        TrackingEvent.setTrackedUserId(null);
        // Removes the prefixed session keys and also the unprefixed submit and comment keys, which
        // all countries share.
        Prefs.getDefaultEditor()
                .remove(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_user_id))
                .remove(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_login_name))
                .remove(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_password))
                .remove(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_username))
                .remove(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_email))
                .remove(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_avatar))
                .remove(getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_token))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_title))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_description))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_category))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_image))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_url))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_price))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_price_comparison))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_expiration_date))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_consultation_title))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_consultation_description))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_submit_consultation_category))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_comment_text))
                .remove(AppInfo.getResources().getString(AppResourceIds.StringRes.key_comment_image))
                .commit();

        // In this variant the stored favorites key is removed along with the cached favorites
        // posts.
        if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
            Prefs.remove(DealRepository.favoritesKey("favorites"));
            DealRepository.clearPosts("favorites");
        }

        ToastHelper.showToast(context, AppResourceIds.StringRes.success_logout);

        // The listener is told after the toast, without checking whether a session existed.
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Uses the login name and decrypted password saved by login. If either is missing, the
     * callback fails at once and no request is sent.
     */
    public static void autoLogin(final Context context, final boolean notifyListener, final AuthCallback loginCallback) {
        final String username = getLoginName();
        final String password = getPassword();
        if (username != null && password != null) {
            // notifyListener is passed through, so the caller decides whether onLogin fires.
            login(context, notifyListener, username, password, loginCallback);
        } else if (loginCallback != null) {
            loginCallback.onFailure();
        }
    }

    // ---------------------------------------------------------------------
    // Listener
    // ---------------------------------------------------------------------

    public interface SessionListener {

        void onLogin();

        void onLogout();

    }

    // ---------------------------------------------------------------------
    // Callback
    // ---------------------------------------------------------------------

    public interface AuthCallback {

        /**
         * In login, true lets the default success message show and false suppresses it; register
         * and resetPassword ignore the value.
         */
        boolean onSuccess();

        /**
         * In login, the same rule applies to the fallback error; elsewhere the value is ignored.
         */
        boolean onFailure();

    }

    // ---------------------------------------------------------------------
    // Password encryption
    // ---------------------------------------------------------------------

    public static String encryptPassword(final String password) {
        // Both key names derive from getPrefix, so the country at encryption time decides which
        // keys StringCipher is given.
        return StringCipher.encrypt(password, getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_password_length), getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_password_encoded_length));
    }

    /**
     * Passes the same two key names as encryptPassword, built from the prefix that is current at
     * call time.
     */
    public static String decryptPassword(final String encryptedPassword) {
        return StringCipher.decrypt(encryptedPassword, getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_password_length),
                getPrefix() + AppInfo.getResources().getString(AppResourceIds.StringRes.key_password_encoded_length));
    }

}
