/*
 * Builds and shows app-styled dialogs. The alert builders skip a title or message whose resource
 * id is not positive or whose text is null. The progress dialogs return null instead of throwing
 * when showing fails. buildAndShow shows a builder and then applies the FontManager fonts to its
 * message and buttons, and the update, installed and error dialogs all go through it.
 */
package de.calbezo.core.ui.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.R;

public final class DialogHelper {

    public static androidx.appcompat.app.AlertDialog.Builder createAlertBuilderWithTitles(Context context,
                                                                      int title,
                                                                      int message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // Resource ids are positive, so passing 0 means no title; the same holds for the message.
        if (title > 0) {
            builder.setTitle(title);
        }
        if (message > 0) {
            builder.setMessage(message);
        }
        return builder;
    }

    public static androidx.appcompat.app.AlertDialog.Builder createAlertBuilderWithMessage(Context context,
                                                                       int title,
                                                                       CharSequence message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        if (title > 0) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        return builder;
    }

    public static ProgressDialog showProgressDialog(Context context, int message) {
        return showProgressDialogById(context, message, true);
    }

    public static ProgressDialog showProgressDialogById(Context context, int message, boolean indeterminate) {
        return showProgressDialogWithMessage(context, context.getString(message), indeterminate);
    }

    public static ProgressDialog showProgressDialogWithMessage(Context context, String message, boolean indeterminate) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(indeterminate);
        // Indeterminate dialogs keep the spinner style; determinate ones switch to a horizontal
        // bar.
        if (!indeterminate) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        // show() can throw a RuntimeException, for example for a bad window token. It is logged
        // and null is returned, so callers must check for null.
        try {
            progressDialog.show();
            return progressDialog;
        } catch (RuntimeException e) {
            AppLog.logException(e);
            return null;
        }
    }

    /**
     * True only when a showing dialog was actually dismissed. A null or hidden dialog, or an
     * IllegalArgumentException from dismiss, gives false.
     */
    public static boolean dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                return true;
            } catch (IllegalArgumentException e) {
                AppLog.logException(e);
            }
        }
        return false;
    }

    public static androidx.appcompat.app.AlertDialog buildAndShow(androidx.appcompat.app.AlertDialog.Builder builder) {
        // Fonts are applied after show() because the message and button views are looked up on the
        // shown dialog.
        androidx.appcompat.app.AlertDialog dialog = builder.show();
        FontManager.applyDialogFonts(dialog);
        return dialog;
    }

    public static void showUpdateDialog(final Context context, String changelog) {
        // A null changelog falls back to a generic update prompt. The positive button calls
        // AppUtils.rateApp with false, and the neutral button only closes the dialog.
        buildAndShow(createAlertBuilderWithMessage(context, R.string.found_new_app_version,
                changelog != null ? AppUtils.htmlToSpanned(changelog) :
                        context.getString(R.string.please_update_app))
                .setPositiveButton(R.string.update_now, (dialog, which) -> {
                    AppUtils.rateApp(context, false);
                }).setNeutralButton(R.string.update_later, null));
    }

    public static void showInstalledDialog(Context context, String changelog) {
        buildAndShow(createAlertBuilderWithMessage(context, R.string.installed_new_app_version,
                AppUtils.htmlToSpanned(changelog))
                .setPositiveButton(android.R.string.ok, null));
    }

    public static void showErrorDialog(Context context) {
        if (context != null) {
            buildAndShow(createAlertBuilderWithTitles(context, R.string.app_error_image_unable_to_load,
                    R.string.app_error_image_try_different_source)
                    .setPositiveButton(android.R.string.ok, null));
        }
    }
}
