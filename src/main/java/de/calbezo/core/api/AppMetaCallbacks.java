/*
 * App hooks called by Meta on the first activity start and the last activity stop, and by
 * MetaUpdateHandler for forced resets and version notices.
 */
package de.calbezo.core.api;

import android.content.Context;

public interface AppMetaCallbacks {

    void onLastActivityStopped(Context context);

    void onFirstActivityStarted(Context context);

    void onForcedUpdate();

    void onRequiredUpdate(Context context, String version);

    void onUpdateNotice(Context context, String version);
}
