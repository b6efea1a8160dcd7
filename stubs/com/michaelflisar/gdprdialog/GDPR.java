// Stand-in for GDPR of the GDPR consent dialog library (com.michaelflisar.gdprdialog): no registry
// serves it (it was only published on a third-party repository). Keeps the consent state, in the
// app's shared preferences once init has been called; the dialog itself is not used by the app.
package com.michaelflisar.gdprdialog;

import android.content.Context;
import android.content.SharedPreferences;

public class GDPR {
    private static final GDPR INSTANCE = new GDPR();

    private SharedPreferences prefs;
    private GDPRConsentState state = new GDPRConsentState();

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public synchronized GDPR init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("gdpr", Context.MODE_PRIVATE);
        state = new GDPRConsentState(
                GDPRConsent.valueOf(prefs.getString("consent", GDPRConsent.UNKNOWN.name())),
                GDPRLocation.valueOf(prefs.getString("location", GDPRLocation.UNDEFINED.name())),
                prefs.getLong("date", 0), prefs.getInt("version", 0));
        return this;
    }

    public synchronized GDPRConsentState getConsentState() {
        return state;
    }

    public synchronized void setConsent(GDPRConsentState consentState) {
        state = consentState;
        if (prefs != null) {
            prefs.edit()
                    .putString("consent", consentState.getConsent().name())
                    .putString("location", consentState.getLocation().name())
                    .putLong("date", consentState.getDate())
                    .putInt("version", consentState.getVersion())
                    .apply();
        }
    }
}
