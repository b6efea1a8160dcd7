/*
 * Maps each dialog constant to a new dialog fragment, and to an intent that carries the constant's
 * ordinal under the "screen" extra. No constant supplies a full-screen fragment, so callers must
 * use createDialog rather than create.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.graphics.Point;

import de.calbezo.app.account.LoginFragment;
import de.calbezo.app.account.LogoutDialogFragment;
import de.calbezo.app.account.RegisterFragment;
import de.calbezo.app.main.CategoryPickerDialog;
import de.calbezo.app.main.NotificationDialog;
import de.calbezo.app.main.RatingDialog;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.fragment.ImageFragment;

/**
 * {@link ScreenFactory}s for dialogs used in the app.
 */
public enum AppScreen implements ScreenFactory {
    /**
     * toIntent writes the ordinal, so reordering or inserting constants changes the value sent for
     * existing constants.
     */
    LOGIN, REGISTER, ACCOUNT, RATING, IMAGE, NOTIFICATION, CATEGORIES;

    @Override
    public BaseFragment create() {
        // Every constant here is dialog-only, so calling create on any of them throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public BaseDialogFragment createDialog() {
        // Each call builds a new instance; no fragment is cached or reused between calls.
        switch (this) {
            case LOGIN:
                return new LoginFragment();
            case REGISTER:
                return new RegisterFragment();
            case ACCOUNT:
                return new LogoutDialogFragment();
            case RATING:
                return new RatingDialog();
            case IMAGE:
                return new ImageFragment();
            case NOTIFICATION:
                return new NotificationDialog();
            case CATEGORIES:
                return new CategoryPickerDialog();
            default:
                // Only reached if a constant is added without its own case.
                throw new Error();
        }
    }

    @Override
    public Intent toIntent() {
        return new Intent()
                .putExtra("screen", ordinal());
    }

    /**
     * The point argument is not read, so the result is the same as toIntent().
     */
    public Intent toIntent(final Point point) {
        return toIntent();
    }
}
