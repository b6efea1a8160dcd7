/*
 * Registers push devices, updates them and posts device events; Api routes these calls through the
 * push builder, with its own token and media type, to the country's push URL.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.KeyValueEvent;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;

public interface PushApiService {

    @POST(value="/applications/{application_id}/variants/{variant_id}/devices")
    public Device createDevice(@Path(value="application_id") int appId, @Path(value="variant_id") int variantId, @Body Device device);

    /**
     * PATCH sends the Device body to the device with this string id and returns a Device.
     */
    @PATCH(value="/devices/{id}")
    public Device updateDevice(@Path(value="id") String id, @Body Device device);

    @GET(value="/devices/{id}")
    public Device getDevice(@Path(value="id") String id);

    @POST(value="/devices/{id}/events")
    Response createEvent(@Path(value="id") String id, @Body KeyValueEvent event);
}
