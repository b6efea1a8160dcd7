/*
 * Handles the registration dialog. It checks the three fields in order, sends them through
 * repository.reportPost under a progress dialog, and turns errors into field-specific or general
 * messages. A retryable error only asks the user to retry; other errors are logged and mapped by
 * the exception's field name. On success it records the ad origin if set, shows a message and
 * commits autofill. fromAd is assigned when the dialog is built in c2 and read in the success
 * callback, and all subscriptions share a CompositeDisposable that is disposed in E0.
 */
package de.calbezo.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.autofill.AutofillManager;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

import de.calbezo.core.api.Repository;
import de.calbezo.core.api.exceptions.ApiException;
import de.calbezo.core.api.exceptions.FormatInvalidException;
import de.calbezo.core.api.exceptions.ResourceAlreadyExistsException;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.fragment.BaseRegisterDialog;
import de.calbezo.core.ui.util.AutofillUtils;
import de.calbezo.core.ui.util.ProgressDialogs;

import app.common.base.StringRes;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableCompletableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RegisterDialog extends BaseRegisterDialog {

    @Inject
    Repository repository;

    /**
     * Assigned only in c2 and false until then; the success callback reads it when the request
     * completes.
     */
    boolean fromAd;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onRegister(final String username, String email, String password) {
        // Fields are checked username, email, password, so only the first empty field gets an
        // error.
        if (username.isEmpty()) {
            setFieldError(usernameInput, StringRes.error_username_empty);
        } else if (email.isEmpty()) {
            setFieldError(emailInput, StringRes.error_email_empty);
        } else if (password.isEmpty()) {
            setFieldError(passwordInput, StringRes.error_password_empty);
        } else {
            final Dialog dialog = ProgressDialogs.show(I(), StringRes.please_wait);
            // The progress dialog is dismissed by the lambda passed to f, which is added before
            // the observer is attached.
            disposables.b(repository.reportPost(username, email, password)
                    .m(Schedulers.b())
                    .i(AndroidSchedulers.mainThread())
                    .f(() -> ProgressDialogs.dismiss(dialog))
                    .n(new DisposableCompletableObserver() {
                        @Override
                        public void onError(Throwable e) {
                            // The retry check comes first, so retryable errors are not logged and
                            // get no field errors.
                            if (repository.isRetryable(e)) {
                                showMessage(StringRes.register_error_retry);
                            } else {
                                AppLog.logException(e);

                                // Substring match in the order username, email, password; a field
                                // matching none of them sets no field error.
                                if (e instanceof FormatInvalidException) {
                                    final String field = ((ApiException) e).getField();
                                    if (field.contains("username"))
                                        setFieldError(usernameInput, StringRes.register_error_username);
                                    else if (field.contains("email"))
                                        setFieldError(emailInput, StringRes.register_error_email);
                                    else if (field.contains("password"))
                                        setFieldError(passwordInput, StringRes.register_error_password);
                                }
                                // This is a separate if rather than an else. The taken messages
                                // cover only username and email, and a password field sets nothing
                                // here.
                                if (e instanceof ResourceAlreadyExistsException) {
                                    final String field = ((ApiException) e).getField();
                                    if (field.contains("username"))
                                        setFieldError(usernameInput, StringRes.register_username_taken);
                                    else if (field.contains("email"))
                                        setFieldError(emailInput, StringRes.register_email_taken);
                                }
                                // Shown for every non-retryable error, after any field error has
                                // been set.
                                showMessage(StringRes.register_failed);
                            }
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void a() {
                            // fromAd holds the value set in c2 when the dialog was built.
                            if (fromAd)
                                Action.AD_REGISTER_FOR_APP.track();

                            // The success message is shown, then autofill is committed, then W1 is
                            // called.
                            showMessage(StringRes.register_successful);

                            commitAutofill();

                            W1();
                        }

                        private void commitAutofill() {
                            // The same guard as in login: support is checked first, and a null
                            // manager is skipped.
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
    public void E0() {
        super.E0();
        disposables.dispose();
    }

    @Override
    public Dialog c2(Bundle savedInstanceState) {
        final Dialog dialog = super.c2(savedInstanceState);
        // The assignment inside the expression both stores fromAd and sets cancelability. For the
        // origin "registrationfromad", fromAd becomes true and the dialog cannot be cancelled; for
        // any other origin, including null, it stays cancelable.
        dialog.setCancelable(!(fromAd = "registrationfromad".equals(getOrigin())));
        return dialog;
    }

    @Override
    public void w0(Context context) {
        // The repository is injected before the superclass attach runs.
        AndroidSupportInjection.inject(this);
        super.w0(context);
    }
}
