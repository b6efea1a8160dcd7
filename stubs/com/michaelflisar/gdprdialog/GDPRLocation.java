// Stand-in for GDPRLocation of the GDPR consent dialog library (com.michaelflisar.gdprdialog): no
// registry serves it (it was only published on a third-party repository).
package com.michaelflisar.gdprdialog;

public enum GDPRLocation {
    UNDEFINED,
    IN_EAA_OR_UNKNOWN,
    NOT_IN_EAA
}
