/*
 * Gson mapping of an error body: an overall message plus a list of per-field errors, each naming a
 * resource, field, code and message.
 */
package de.calbezo.core.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse {

    @SerializedName("message")
    private String message;

    @SerializedName("errors")
    private List<FieldError> errors;

    public List<FieldError> getErrors() {
        return errors;
    }

    /**
     * One entry of the "errors" array; its fields stay null when absent from the JSON.
     */
    public static class FieldError {
        @SerializedName("resource")
        private String resource;
        @SerializedName("field")
        private String field;
        @SerializedName("code")
        private String code;
        @SerializedName("message")
        private String message;

        public String getResource() {
            return resource;
        }

        public String getField() {
            return field;
        }

        public String getCode() {
            return code;
        }
    }

}
