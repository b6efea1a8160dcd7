/*
 * Puts plain text on the system clipboard and reads back the first clip item whose whole text
 * matches a pattern. Results come back as a boolean or a null-or-text return, and the toasting
 * variants also show one of two string resources. Exceptions never reach the caller: they are
 * caught, logged, and turned into the failure result.
 */
package de.calbezo.core.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

public final class ClipboardHelper {

    /**
     * Delegates to the toasting variant with a null clip label.
     */
    public static boolean copyToClipboard(Context context, String data, int resSuccessId, int resFailedId) {
        return copyToClipboard(context, data, null, resSuccessId, resFailedId);
    }

    /**
     * Silent variant with no toast, so the caller sees only the boolean. The label may be null.
     */
    public static boolean copyToClipboard(Context context, String data, String title) {
        try {
            ClipboardManager cm = getClipboardManager(context);
            cm.setPrimaryClip(ClipData.newPlainText(title, data));
            return true;
        } catch (Exception e) {
            AppLog.logException(e);
            return false;
        }
    }

    public static boolean copyToClipboard(Context context, String data, String title, int resSuccessId, int resFailedId) {
        try {
            ClipboardManager cm = getClipboardManager(context);
            cm.setPrimaryClip(ClipData.newPlainText(title, data));
            // Runs only after setPrimaryClip returns. A throw from the manager lookup or the copy
            // skips it and shows resFailedId from the catch instead.
            ToastHelper.showToast(context, resSuccessId);
            return true;
        } catch (Exception e) {
            AppLog.logException(e);
            ToastHelper.showToast(context, resFailedId);
            return false;
        }
    }

    /**
     * Uses matches, so the entire item text must match, not just part of it. An item whose text is
     * null makes the matcher throw, which also ends in the failure toast and a null return.
     */
    public static String pasteMatchingFromClipboard(Context context, Pattern pattern, int resSuccessId, int resFailedId) {
        try {
            ClipboardManager cm = getClipboardManager(context);
            if (cm.hasPrimaryClip()) {
                ClipData cp = cm.getPrimaryClip();
                for (int i = 0; i < cp.getItemCount(); i++) {
                    ClipData.Item item = cp.getItemAt(i);
                    if (pattern.matcher(item.getText()).matches()) {
                        ToastHelper.showToast(context, resSuccessId);
                        return item.getText().toString();
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        ToastHelper.showToast(context, resFailedId);
        return null;
    }

    public static ClipboardManager getClipboardManager(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
    }

}
