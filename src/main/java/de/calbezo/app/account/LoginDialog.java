/*
 * Handles the login dialog's actions. It checks that the fields are non-empty, then runs
 * repository.changePassword while a progress dialog is shown, and turns the outcome into user
 * messages. A successful login records the ad origin when present, stores a no-consent GDPR state,
 * notifies the injected AccountManager.Listener, commits autofill and shows a success message. The
 * password-reset path requires only the username and reports a boolean result. All subscriptions
 * share one CompositeDisposable that is disposed in E0, and the inProgress flag stops a second
 * login from starting while one is running.
 */
package de.calbezo.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.autofill.AutofillManager;

import com.michaelflisar.gdprdialog.GDPRConsentState;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiEndpoints;
import de.calbezo.core.api.exceptions.FormatInvalidException;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.fragment.BaseLoginDialog;
import de.calbezo.core.ui.util.AutofillUtils;
import de.calbezo.core.ui.util.ProgressDialogs;

import app.common.base.StringRes;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableCompletableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class LoginDialog extends BaseLoginDialog {

    @Inject
    AccountManager.Listener listener;

    /**
     * Once this composite is disposed, any disposable added to it later is disposed at once, so
     * requests started afterwards deliver no results.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set to true by the lambda passed to d and reset to false alongside the progress dialog
     * dismissal; only onLoginClicked reads it.
     */
    private boolean inProgress;

    @Inject
    Repository repository;

    @Override
    protected String getDialogTitle() {
        // The title is formatted with the display name of the current ApiEndpoints instance.
        return AppInfo.getResources().getString(StringRes.login_title, ApiEndpoints.getInstance().getDisplayName());
    }

    @Override
    public void E0() {
        super.E0();
        disposables.dispose();
    }

    @Override
    protected void onLoginClicked(final String username, final String password) {
        // Taps made while a request is running are ignored, so no second progress dialog or
        // request is created.
        if (inProgress) {
            return;
        }

        // The origin is read at click time and captured by the callback, so later changes to the
        // origin do not affect tracking.
        final boolean fromAd = "loginfromad".equals(getOrigin());

        // Username is checked first, so when both fields are empty only the username error is
        // shown.
        if (username.isEmpty()) {
            setFieldError(usernameInput, StringRes.error_username_empty);
        } else if (password.isEmpty()) {
            setFieldError(passwordInput, StringRes.error_password_empty);
        } else {
            // The dialog is shown before the chain is built and dismissed in the same lambda that
            // clears inProgress.
            final Dialog dialog = ProgressDialogs.show(I(), StringRes.please_wait);

            disposables.b(repository.changePassword(username, password)
                    .m(Schedulers.b())
                    .i(AndroidSchedulers.mainThread())
                    .d(d -> inProgress = true)
                    .f(() -> {
                        ProgressDialogs.dismiss(dialog);
                        inProgress = false;
                    })
                    .n(new DisposableCompletableObserver() {
                        @Override
                        public void onError(Throwable e) {
                            // Fields are matched by substring, and "status" is tested first. A
                            // field containing both "status" and "username" therefore gets the
                            // status message.
                            if (e instanceof FormatInvalidException) {
                                final String field = ((FormatInvalidException) e).getField();

                                if (field.contains("status")) {
                                    // Unlike the username and password cases, the status case does
                                    // not return. It goes on to the generic failure message and
                                    // the logging as well.
                                    showMessage(StringRes.login_error_status);
                                } else if (field.contains("username")) {
                                    showMessage(StringRes.login_error_username);
                                    return;
                                } else if (field.contains("password")) {
                                    showMessage(StringRes.login_error_password);
                                    return;
                                }
                            }

                            // Reached for errors that are not FormatInvalidException, for status
                            // fields, and for fields that match nothing; only these errors are
                            // logged.
                            showMessage(StringRes.login_failed);
                            AppLog.logException(e);
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void a() {
                            // fromAd was captured when login was clicked.
                            if (fromAd)
                                Action.AD_LOGIN_FOR_APP.track();

                            // store a "no consent" GDPR state
                            setNoConsent();

                            // The listener is notified only after the consent state has been
                            // stored.
                            listener.onLogin();

                            // let autofill save the entered credentials
                            commitAutofill();

                            W1();

                            showMessage(StringRes.login_successful);
                        }

                        // Stores NO_CONSENT with an undefined location, the current time in
                        // milliseconds and the app version code.
                        private void setNoConsent() {
                            com.michaelflisar.gdprdialog.GDPR.getInstance().setConsent(
                                    new GDPRConsentState(com.michaelflisar.gdprdialog.GDPRConsent.NO_CONSENT,
                                            com.michaelflisar.gdprdialog.GDPRLocation.UNDEFINED, System.currentTimeMillis(),
                                            AppInfo.getVersionCode(z1())));
                        }

                        private void commitAutofill() {
                            // Support is checked before the manager is fetched, and a null manager
                            // is skipped, so commit is only called on an existing AutofillManager.
                            if (AutofillUtils.isAutofillSupported(I())) {

                                AutofillManager am =
                                        AutofillUtils.getAutofillManager(I());
                                if (am != null) {
                                    am.commit();
                                }
                            }
                        }
                    }));
        }
    }

    @Override
    protected void onRegisterClicked() {
        // Registration is opened through the dialog host rather than from this dialog.
        getDialogHost().showDialog(DialogScreen.REGISTER);
    }

    @Override
    protected void onPasswordResetClicked(String username, String password) {
        // Only the username is required here; the password argument is not used.
        if (username.isEmpty()) {
            setFieldError(usernameInput, StringRes.error_username_empty);
        } else {
            final Dialog dialog = ProgressDialogs.show(I(), StringRes.please_wait);

            // A true result shows request_sent and calls W1, and false shows request_failed.
            // Errors are only logged, and no message is shown for them.
            disposables.b(repository.isFavorite(username)
                    .F(Schedulers.b())
                    .y(AndroidSchedulers.mainThread())
                    .q(() -> ProgressDialogs.dismiss(dialog))
                    .D(result -> {
                        if (result) {
                            showMessage(StringRes.request_sent);
                            W1();
                        } else {
                            showMessage(StringRes.request_failed);
                        }
                    }, AppLog::logException));
        }
    }

    @Override
    public void w0(Context context) {
        // Injection happens before the superclass call, so repository and listener are set first.
        AndroidSupportInjection.inject(this);
        super.w0(context);
    }
}
