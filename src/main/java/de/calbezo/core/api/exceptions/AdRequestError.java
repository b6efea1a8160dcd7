/*
 * Value holder for a failed ad request that keeps the error code, the domain and a message. When
 * no message is given, it substitutes a fixed message for the error code, and it renders
 * everything as one log line.
 */
package de.calbezo.core.api.exceptions;

public class AdRequestError {

    private final int errorCode;
    private final String domain;
    private final String message;

    public AdRequestError(int errorCode, String message, String domain) {
        this.errorCode = errorCode;
        // errorCode must be assigned first because the fallback lookup reads it. Example: code 2
        // with an empty message stores the connectivity text ending in "Error code: 2".
        if (message == null || message.isEmpty()) {
            this.message = getFallbackMessageForErrorCode();
        } else {
            this.message = message;
        }
        this.domain = domain;
    }

    private String getFallbackMessageForErrorCode() {
        switch (errorCode) {
            case 0:
                return "Couldn't load ad. Something happened internally; for instance, an invalid response was received from the ad server. Error code: 0";
            case 1:
                return "Couldn't load ad. The ad request was invalid; for instance, the ad unit ID was incorrect. Error code: 1";
            case 2:
                return "Couldn't load ad. The ad request was unsuccessful due to network connectivity. Error code: 2";
            case 3:
                return "Couldn't load ad. The ad request was successful, but no ad was returned due to lack of ad inventory.. Error code: 3";
            // Any other code, including a negative one, gets the generic text.
            default:
                return "Failed to load ad";
        }
    }

    public String getLoggableMessage() {
        // A null domain or message is printed as the text null.
        return String.format("Error loading ad: %s. Domain: %s", message, domain);
    }

}
