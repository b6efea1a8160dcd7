package de.calbezo.core.api.exceptions;

public class ResourceAlreadyExistsException extends ApiException {

    public ResourceAlreadyExistsException(String message, String field) {
        super(message, field);
    }
}
