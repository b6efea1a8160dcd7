/*
 * Registers a device installation with the tracking URL, sending the device id and version as
 * query parameters.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.response.StatusResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface TrackingApiService {

    @GET("/register_mcom_device")
    StatusResponse trackMcomInstallation(@Query(value="device_id")String deviceId, @Query(value="version") int version);

}
