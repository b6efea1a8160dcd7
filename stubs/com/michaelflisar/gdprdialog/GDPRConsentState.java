// Stand-in for GDPRConsentState of the GDPR consent dialog library (com.michaelflisar.gdprdialog):
// no registry serves it (it was only published on a third-party repository). Consent, where it
// was given, when, and in which app version.
package com.michaelflisar.gdprdialog;

public class GDPRConsentState {
    private final GDPRConsent consent;
    private final GDPRLocation location;
    private final long date;
    private final int version;

    public GDPRConsentState() {
        this(GDPRConsent.UNKNOWN, GDPRLocation.UNDEFINED, 0, 0);
    }

    public GDPRConsentState(GDPRConsent consent, GDPRLocation location, long date, int version) {
        this.consent = consent;
        this.location = location;
        this.date = date;
        this.version = version;
    }

    public GDPRConsent getConsent() {
        return consent;
    }

    public GDPRLocation getLocation() {
        return location;
    }

    public long getDate() {
        return date;
    }

    public int getVersion() {
        return version;
    }
}
