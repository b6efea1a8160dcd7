/*
 * Stores each refreshed Firebase push token and registers it with the backend once per token,
 * reporting failures through Action.PUSH_INOPERABLE and PushFallback. The registered flag in Prefs
 * is the shared state here. onTokenRefresh saves the token and clears the flag, then calls
 * registerPushToken. registerPushToken reads the token back from Prefs and sets the flag only when
 * a registration succeeds, so any later call retries while the flag is still unset. The app
 * variant decides whether the token goes out through a device registration or a plain token
 * request.
 */
package de.calbezo.core.api.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiCallback;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.AppKeys;
import de.calbezo.core.api.request.PushTokenRequest;
import de.calbezo.core.api.response.RegistrationResponse;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import app.log.Logger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Prefs;

public class PushRegistrationService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Runs before every Prefs read or write in this method.
        Prefs.registerAll(this);

        String push_token = FirebaseInstanceId.getInstance().getToken();
        Logger.logDebug("Refreshed push token: " + push_token);

        Prefs.putString(AppKeys.PreferenceKeys.key_push_token, push_token);
        // Clearing the flag makes registerPushToken send the new token even when an older one was
        // already registered.
        Prefs.remove(AppKeys.PreferenceKeys.key_push_token_registered);

        // init last push time if not set yet
        if (Prefs.getLong(AppKeys.PreferenceKeys.key_app_last_push) == 0) {
            // Only an unset value of 0 is seeded here, so an existing last-push time is kept.
            Prefs.putLong(AppKeys.PreferenceKeys.key_app_last_push, System.currentTimeMillis());
        }

        registerPushToken(this);
    }

    /**
     * The class lock covers reading the flags and starting the request. The result arrives later
     * in a callback, which is what sets the flag.
     */
    public synchronized static void registerPushToken(final Context context) {
        final String token = Prefs.getString(AppKeys.PreferenceKeys.key_push_token);

        // With no stored token there is nothing to register until onTokenRefresh stores one.
        if (token == null) {
            // nothing to do (yet)
        } else if (!AppUtils.isNetworkConnected(context)) {
            // When offline, a token that is already registered needs nothing. Only an unregistered
            // token is reported as inoperable.
            if (!Prefs.getBoolean(AppKeys.PreferenceKeys.key_push_token_registered)) {
                Action.PUSH_INOPERABLE.track("Network unavailable");
                PushFallback.get().run();
            }
        } else if (!Prefs.getBoolean(AppKeys.PreferenceKeys.key_push_token_registered)) {
            // These variants register the whole current device through DeviceDao instead of
            // sending a bare token request.
            if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS)) {
                DeviceDao.register(context, DeviceDao.getCurrent(), new DeviceDao.DeviceCallback() {
                    @Override
                    public void onSuccess(Device device, boolean fromCache) {
                        // Any success marks the token registered, whether or not the device came
                        // from the cache.
                        Prefs.putBoolean(AppKeys.PreferenceKeys.key_push_token_registered, true);
                    }

                    @Override
                    public void onError(SpiceException e) {
                        // The flag stays unset here, so the next call to registerPushToken tries
                        // again.
                        Action.PUSH_INOPERABLE.track("Push token " + token + " could not be registered on our server: " + e.getMessage());
                        PushFallback.get().run();
                    }
                });
            } else {
                Api.register(new PushTokenRequest(token, "android"), new ApiCallback<RegistrationResponse>() {
                    @Override
                    public void onSuccess(RegistrationResponse response) {
                        if (!TextUtils.isEmpty(response.getId())) {
                            // A server ID marks the token as registered. An empty or null ID
                            // counts as a failed registration.
                            Prefs.putBoolean(AppKeys.PreferenceKeys.key_push_token_registered, true);
                        } else {
                            Action.PUSH_INOPERABLE.track("Push token " + token + " did not receive any ID from our server: " + AppInfo.getGson().a(response));
                            PushFallback.get().run();
                        }
                    }

                    @Override
                    protected void onError(SpiceException e) {
                        Action.PUSH_INOPERABLE.track("Push token " + token + " could not be registered on our server: " + e.getMessage());
                        PushFallback.get().run();
                    }
                });
            }
        }
    }
}
