/*
 * A registration dialog that collects a username, email, password and referral code. A tap on the
 * register button, or an editor action on the password or referral field, clears old errors,
 * checks the email format and passes all four values to the subclass's register. The go-to-login
 * button calls the onGoToLogin hook instead.
 */
package de.calbezo.core.ui.fragment;

import android.text.InputFilter;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import de.calbezo.core.ui.R;

public abstract class RegisterFragment extends BaseDialogFragment implements View.OnClickListener,
        TextView.OnEditorActionListener {
    protected EditText usernameInput;
    protected EditText emailInput;
    protected EditText passwordInput;
    protected EditText referralInput;
    protected View accountHintView;
    protected Button registerButton;
    protected Button goToLoginButton;

    @Override
    protected @StringRes
    int getTitleRes() {
        return R.string.register;
    }

    @Override
    protected @LayoutRes
    int getLayoutRes() {
        return R.layout.dialog_fragment_register;
    }

    @Override
    protected void onViewCreated(final View view) {
        usernameInput = view.findViewById(R.id.etUsername);
        // Usernames are capped at 32 characters while typing.
        usernameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        emailInput = view.findViewById(R.id.etEmail);
        passwordInput = view.findViewById(R.id.etPassword);
        // An editor action on the password and referral fields submits the form through
        // onEditorAction.
        passwordInput.setOnEditorActionListener(this);
        referralInput = view.findViewById(R.id.etReferral);
        referralInput.setOnEditorActionListener(this);
        accountHintView = view.findViewById(R.id.tvAccountHint);
        registerButton = view.findViewById(R.id.bRegister);
        registerButton.setOnClickListener(this);
        goToLoginButton = view.findViewById(R.id.bGoToLogin);
        goToLoginButton.setOnClickListener(this);
    }

    protected void onGoToLogin() {
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Returning false lets the system move focus to the next field.
            return false;
        }
        // A hardware Enter key delivers both down and up events. Only the down event submits, and
        // the up event is consumed.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        // The text view is not the login button, so onClick takes the registration path.
        onClick(v);
        return true;
    }

    @Override
    public final void onClick(View view) {
        if (view == goToLoginButton) {
            onGoToLogin();
        } else {
            clearInputErrors(new TextView[]{usernameInput, emailInput, passwordInput, referralInput});
            String email = readText(emailInput);
            // Only the email is validated here. The other fields are passed through as read.
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                register(
                        readText(usernameInput),
                        email,
                        readText(passwordInput),
                        readText(referralInput)
                );
            } else {
                showInputError(emailInput, R.string.app_error_invalid_email);
            }
        }
    }

    protected abstract void register(String username, String email, String password, String referral);

    @Override
    public String getAnalyticsName() {
        return "Register";
    }
}
