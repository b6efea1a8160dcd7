/*
 * Login dialog that reads a username and password and hands them to subclass callbacks. The
 * password field's editor action and the in-layout login button both clear field errors and call
 * login. Once the dialog exists, its positive and neutral buttons get their own click listeners:
 * positive calls onLoginRequested, neutral asks for confirmation and then calls resetPassword with
 * both fields.
 */
package de.calbezo.core.ui.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.calbezo.core.ui.R;
import de.calbezo.core.ui.util.DialogHelper;

public abstract class LoginFragment extends BaseDialogFragment
        implements DialogInterface.OnClickListener, TextView.OnEditorActionListener, View.OnClickListener {

    protected EditText usernameInput;
    protected EditText passwordInput;
    protected View accountHint;

    @Override
    protected int getTitleRes() {
        return R.string.login_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_fragment_login;
    }

    @Override
    protected void onViewCreated(View cv) {
        ((TextView) cv.findViewById(R.id.tvTitle)).setText(getTitleText());
        usernameInput = cv.findViewById(R.id.etUsername);
        passwordInput = cv.findViewById(R.id.etPassword);
        // The action key of the password field submits the login through onEditorAction.
        passwordInput.setOnEditorActionListener(this);
        accountHint = cv.findViewById(R.id.tvAccountHint);
        cv.findViewById(R.id.bLogin).setOnClickListener(this);
    }

    @Override
    protected void onConfigureBuilder(AlertDialog.Builder builder) {
        // Both buttons get replacement listeners in onDialogCreated, which decide what they
        // actually do.
        builder.setPositiveButton(R.string.register, this);
        builder.setNeutralButton(R.string.reset_password, this);
    }

    private void onConfirmClicked(View v) {
        onLoginRequested();
    }

    @Override
    protected void onDialogCreated(AlertDialog dialog) {
        // Setting listeners on the button views replaces the dialog's own handling, so these
        // buttons do not dismiss the dialog and the builder's listener is not called for them.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onConfirmClicked(v));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> onResetClicked(v));
    }

    private void onResetClicked(View v) {
        // Both fields pass through clearInputErrors before they are read, just as in onClick.
        clearInputErrors(new TextView[]{usernameInput, passwordInput});
        // Only the yes button proceeds; the fields are read when it is tapped, not when reset was
        // clicked.
        DialogHelper.buildAndShow(DialogHelper
                .createAlertBuilderWithTitles(getActivity(), 0, R.string.reset_password_title)
                .setPositiveButton(android.R.string.yes, (dialog, i) -> onResetConfirmed(dialog, i))
                .setNegativeButton(android.R.string.no, this));
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        resetPassword(readText(usernameInput), readText(passwordInput));
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returns true for every action id, so the action always counts as handled. A login
        // starts once per action; for key events only on key down.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            onClick(view);
        }
        return true;
    }

    @Override
    public final void onClick(View v) {
        clearInputErrors(new TextView[]{usernameInput, passwordInput});
        login(readText(usernameInput), readText(passwordInput));
    }

    protected abstract void onLoginRequested();

    protected abstract void login(String username, String password);

    protected abstract void resetPassword(String username, String password);

    protected abstract String getTitleText();

    @Override
    public String getAnalyticsName() {
        return "Login";
    }

}
