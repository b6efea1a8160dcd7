/*
 * Checked exception carrying an ad error's loggable message as its message.
 */
package de.calbezo.core.api.exceptions;

public class AdRequestErrorException extends Exception {

    public AdRequestErrorException(AdRequestError adRequestError) {
        super(adRequestError.getLoggableMessage());
    }

}
