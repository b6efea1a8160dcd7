/*
 * Lists the screens shown as dialogs and builds a new dialog for each through createDialog; create
 * throws because none of them is a content fragment. Intents identify the dialog by the constant's
 * ordinal under the "screen" extra.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.graphics.Point;

import de.calbezo.app.account.AccountDialog;
import de.calbezo.app.account.LoginDialog;
import de.calbezo.app.account.RegisterDialog;
import de.calbezo.app.main.NotificationDialog;
import de.calbezo.app.main.RatingDialog;
import de.calbezo.core.ui.base.ScreenContract;
import de.calbezo.core.ui.fragment.ContentFragment;
import de.calbezo.core.ui.fragment.Dialog;
import de.calbezo.core.ui.fragment.ImageDialog;

public enum DialogScreen implements ScreenContract {
    LOGIN,
    REGISTER,
    ACCOUNT,
    RATING,
    IMAGE,
    NOTIFICATION;

    @Override
    public ContentFragment create() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Dialog createDialog() {
        Dialog dialog;
        // Each call returns a fresh instance; the default branch throws Error for a constant added
        // without its own case.
        switch (this) {
            case LOGIN:
                dialog = new LoginDialog();
                break;
            case REGISTER:
                dialog = new RegisterDialog();
                break;
            case ACCOUNT:
                dialog = new AccountDialog();
                break;
            case RATING:
                dialog = new RatingDialog();
                break;
            case IMAGE:
                dialog = new ImageDialog();
                break;
            case NOTIFICATION:
                dialog = new NotificationDialog();
                break;
            default:
                throw new Error();
        }
        return dialog;
    }

    @Override
    public Intent toIntent() {
        // The ordinal, not the name, identifies the dialog, so reordering or inserting constants
        // changes what existing intents decode to.
        return new Intent().putExtra("screen", ordinal());
    }

    /**
     * The origin point is ignored; the result equals toIntent().
     */
    public Intent toIntent(Point origin) {
        return toIntent();
    }
}
