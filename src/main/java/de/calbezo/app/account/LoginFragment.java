/*
 * Adds validation and session handling to the core login form. The username and password are
 * checked in order, and the first empty one gets an inline error. A progress dialog then stays up
 * while UserSession.login runs, and both callbacks close it. On success the entered credentials
 * are offered to autofill, the login is tracked, the logged_in user property is set and the form
 * closes. A password reset follows the same pattern but needs only the username.
 */
package de.calbezo.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.autofill.AutofillManager;

import de.calbezo.app.R;
import de.calbezo.app.base.AppScreen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.util.AutofillChecker;
import de.calbezo.core.ui.util.DialogHelper;

public class LoginFragment extends de.calbezo.core.ui.fragment.LoginFragment {
    @Override
    protected void onViewCreated(View root) {
        super.onViewCreated(root);
        // The account hint is made visible only for the HOLIDAY_GURU variant.
        if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
            accountHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getTitleText() {
        // The title names the current country, for example "Germany" formatted into login_for_app.
        return AppInfo.getResources().getString(R.string.login_for_app, CountryDao.getCurrentCountry().getName());
    }


    @Override
    protected void onLoginRequested() {
        // Opens the REGISTER screen from this form.
        getHostActivity().openScreen(AppScreen.REGISTER);
    }

    @Override
    protected void login(String username, String password) {
        // The username is checked before the password, so when both are empty only the username
        // error is shown.
        if (username.isEmpty()) {
            showInputError(usernameInput, R.string.app_error_empty_username);
        } else if (password.isEmpty()) {
            showInputError(passwordInput, R.string.app_error_empty_password);
        } else {
            final Dialog progress = DialogHelper.showProgressDialog(getHostContext(), R.string.please_wait);
            UserSession.login(getHostContext(), true, username, password, new UserSession.AuthCallback() {
                @SuppressLint("NewApi")
                @Override
                public boolean onSuccess() {
                    // Credentials are committed to autofill only when it is enabled and a manager
                    // is returned.
                    if (AutofillChecker.isAutofillEnabled(getHostContext())) {
                        // Let autofill save the entered credentials
                        AutofillManager manager = AutofillChecker.getAutofillManager(getHostContext());
                        if (manager != null) {
                            manager.commit();
                        }
                    }

                    // Track the login
                    TrackingEvent.LOGIN.track();
                    TrackingEvent.setUserProperty("logged_in", true);
                    DialogHelper.dismissDialog(progress);
                    // Closes the login form only after the progress dialog has gone.
                    dismiss();
                    return true;
                }

                @Override
                public boolean onFailure() {
                    // On failure the form stays open so the user can correct the input and retry.
                    DialogHelper.dismissDialog(progress);
                    return true;
                }
            });
        }
    }

    @Override
    protected void resetPassword(String username, String password) {
        // A reset checks only the username.
        if (username.isEmpty()) {
            showInputError(usernameInput, R.string.app_error_empty_username);
        } else {
            final Dialog progress = DialogHelper.showProgressDialog(getHostContext(), R.string.please_wait);
            UserSession.resetPassword(getHostContext(), username, new UserSession.AuthCallback() {
                @Override
                public boolean onSuccess() {
                    DialogHelper.dismissDialog(progress);
                    dismiss();
                    return true;
                }

                @Override
                public boolean onFailure() {
                    DialogHelper.dismissDialog(progress);
                    return true;
                }
            });
        }
    }
}
