/*
 * Gson mapping of a status reply. ChatManager.createChat treats a status of "ok", in any case, as
 * success, and otherwise shows the message when present.
 */
package de.calbezo.core.api.response;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @SerializedName("id")
    private long id;

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

}
