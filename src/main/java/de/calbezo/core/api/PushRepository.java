/*
 * Backend calls for the push device. Meta calls registerDevice for a stored token and updateDevice
 * after upgrades and on each first activity start, ignoring the returned Device.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.Device;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

public interface PushRepository {

    boolean shouldRetry(Throwable t);

    Single<Device> registerDevice(final String token);

    Single<Device> updateDevice(final Device device);

    Completable updatePushToken(final String oldToken, final String newToken, final String updatedAt);

}
