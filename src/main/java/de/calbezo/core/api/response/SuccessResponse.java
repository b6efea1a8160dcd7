/*
 * Gson mapping of a success flag, which stays null when absent.
 */
package de.calbezo.core.api.response;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {

    @SerializedName("success")
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }

}
