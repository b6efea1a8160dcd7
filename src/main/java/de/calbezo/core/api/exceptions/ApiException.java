package de.calbezo.core.api.exceptions;

import java.io.IOException;

public class ApiException extends IOException {

    private final String field;

    public ApiException(String message, String field) {
        super(message);
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
