// Stand-in for GDPRConsent of the GDPR consent dialog library (com.michaelflisar.gdprdialog): no
// registry serves it (it was only published on a third-party repository).
package com.michaelflisar.gdprdialog;

public enum GDPRConsent {
    UNKNOWN,
    NO_CONSENT,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT
}
