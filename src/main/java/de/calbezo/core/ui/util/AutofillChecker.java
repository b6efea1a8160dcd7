/*
 * Reports whether the system autofill service exists and is switched on, answering false below API
 * 26 and when the service lookup throws or returns null.
 */
package de.calbezo.core.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.autofill.AutofillManager;

import de.calbezo.core.base.AppLog;

public final class AutofillChecker {

    public static boolean isAutofillSupported(Context context) {
        // This check comes before the null test, so below API 26 a null context returns false
        // instead of throwing.
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }

        if (context == null) {
            throw new NullPointerException("No context supplied when checking for autofill manager");
        }

        AutofillManager autofillManager = getAutofillManager(context);
        return autofillManager != null && autofillManager.isAutofillSupported();
    }

    @SuppressLint("NewApi")
    public static boolean isAutofillEnabled(Context context) {
        // isAutofillSupported already ensures API 26 or higher before the manager calls, which is
        // why the NewApi lint warning is suppressed.
        return isAutofillSupported(context)
                && getAutofillManager(context) != null
                && getAutofillManager(context).isEnabled();
    }

    @SuppressLint("NewApi")
    public static AutofillManager getAutofillManager(Context context) {
        try {
            return context.getSystemService(AutofillManager.class);
        } catch (Exception e) {
            AppLog.logDebug("Call to getAutofillManager resulted in exception", e);
            return null;
        }
    }
}
