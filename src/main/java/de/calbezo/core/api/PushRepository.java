package de.calbezo.core.api;

import de.calbezo.core.api.model.Device;

import io.reactivex.rxjava3.core.b;
import io.reactivex.rxjava3.core.q;

/**
 * Server calls for the push device record. Meta uses them to register and update the device.
 */
public interface PushRepository {

    boolean shouldRetry(Throwable t);

    q<Device> registerDevice(final String token);

    q<Device> updateDevice(final Device device);

    b updatePushToken(final String oldToken, final String newToken, final String updatedAt);

}
