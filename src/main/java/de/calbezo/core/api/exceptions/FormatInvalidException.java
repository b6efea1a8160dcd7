package de.calbezo.core.api.exceptions;

public class FormatInvalidException extends ApiException {

    public FormatInvalidException(String message, String field) {
        super(message, field);
    }
}
