/*
 * Declares the push service's device endpoints as Retrofit methods. They register a device under
 * an application and variant id, then read it, patch it or post key-value events to it by its
 * string id. These paths have no leading slash, so Retrofit resolves them against the base URL's
 * path rather than its host root.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.KeyValueEvent;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ReactivePushApi {

    @POST("applications/{application_id}/variants/{variant_id}/devices")
    Single<Device> registerDevice(
            @Path("application_id") int applicationId,
            @Path("variant_id")  int variantId,
            @Body Device device
            );

    @POST("devices/{id}/events")
    Completable sendDeviceEvent(@Path("id") String deviceId, @Body KeyValueEvent event);

    @GET("devices/{id}")
    Single<Device> getDevice(@Path("id") String deviceId);

    @PATCH("devices/{id}")
    Single<Device> updateDevice(@Path("id") String deviceId, @Body Device device);

}
