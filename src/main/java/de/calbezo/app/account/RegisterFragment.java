/*
 * Validates the core registration form and submits it through UserSession.register. The username,
 * email and password are checked in that order, and the first empty field gets an inline error. A
 * progress dialog covers the request and is dismissed in both callbacks. On success the
 * credentials are committed to autofill when available, then the form closes.
 */
package de.calbezo.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.autofill.AutofillManager;

import de.calbezo.app.R;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.ui.util.AutofillChecker;
import de.calbezo.core.ui.util.DialogHelper;

public class RegisterFragment extends de.calbezo.core.ui.fragment.RegisterFragment {
    @Override
    protected void onViewCreated(View root) {
        super.onViewCreated(root);
        if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
            accountHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void register(String username, String email, String password, String confirmPassword) {
        // The confirmation password is not checked here; only the three fields below are.
        if (username.isEmpty()) {
            showInputError(usernameInput, R.string.app_error_empty_username);
        } else if (email.isEmpty()) {
            showInputError(emailInput, R.string.app_error_empty_email);
        } else if (password.isEmpty()) {
            showInputError(passwordInput, R.string.app_error_empty_password);
        } else {
            // Make the API call
            final Dialog progress = DialogHelper.showProgressDialog(getHostContext(), R.string.please_wait);
            // Both callbacks must dismiss the progress dialog, or it stays on screen.
            UserSession.register(getHostContext(), username, email, password, new UserSession.AuthCallback() {
                @SuppressLint("NewApi")
                @Override
                public boolean onSuccess() {
                    // Autofill gets the new credentials only when it is enabled and a manager is
                    // returned.
                    if (AutofillChecker.isAutofillEnabled(getHostContext())) {
                        // Let autofill save the entered credentials
                        AutofillManager manager = AutofillChecker.getAutofillManager(getHostContext());
                        if (manager != null) {
                            manager.commit();
                        }
                    }

                    DialogHelper.dismissDialog(progress);
                    dismiss();
                    return true;
                }

                @Override
                public boolean onFailure() {
                    // On failure the form stays open with the input intact.
                    DialogHelper.dismissDialog(progress);
                    return true;
                }
            });
        }
    }
}
