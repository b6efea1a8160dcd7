/*
 * Stores the signed-in account's data in shared preferences through static methods: ids, email,
 * the Session object, auth token, device id, push token, an encrypted secret, locale and last-sync
 * time. Every getter and setter builds its key by putting getUserPrefix() in front of a StringKeys
 * resource string. That prefix depends on UserScope.current(), so the same getter reads a
 * different entry once the scope changes. logout erases every key with the current prefix and a
 * fixed list of unprefixed keys, then tells the single registered Listener.
 */
package de.calbezo.core.api.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.StringKeys;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.CryptoHelper;
import de.calbezo.core.base.ErrorDialog;
import de.calbezo.core.base.Preferences;

import java.util.UUID;

/**
 * Suppresses Android lint's check for editors left without commit or apply; each editor use below
 * ends in one of the two.
 */
@SuppressLint("CommitPrefEdits")
public final class AccountManager {
    /**
     * A single static slot; setListener overwrites it, and null means logout calls no callback.
     */
    private static Listener listener;

    /**
     * The key material is the user prefix joined to two resource strings, so encryptValue and
     * decryptValue agree only while UserScope.current() returns the same scope.
     */
    private static String decryptValue(String value) {
        return CryptoHelper.decrypt(
                value,
                getUserPrefix() + AppInfo.getResources().getString(StringKeys.e4),
                getUserPrefix() + AppInfo.getResources().getString(StringKeys.d4)
        );
    }

    public static String encryptValue(String value) {
        return CryptoHelper.encrypt(
                value,
                getUserPrefix() + AppInfo.getResources().getString(StringKeys.e4),
                getUserPrefix() + AppInfo.getResources().getString(StringKeys.d4)
        );
    }

    /**
     * Returns null when nothing is stored; unlike getDeviceId, nothing is created on demand.
     */
    public static String getUserId() {
        return Preferences.getDefaultPreferences().getString(getUserPrefix() + AppInfo.getResources().getString(StringKeys.y3), null);
    }

    public static String getEmail() {
        return Preferences.getDefaultPreferences().getString(getUserPrefix() + AppInfo.getResources().getString(StringKeys.I3), null);
    }

    public static Session getUser() {
        return Preferences.getObject(getUserPrefix() + AppInfo.getResources().getString(StringKeys.w4), Session.class);
    }

    public static String getAuthToken() {
        return Preferences.getDefaultPreferences().getString(getUserPrefix() + AppInfo.getResources().getString(StringKeys.R3), null);
    }

    /**
     * Treats null and empty alike, generating and storing a random UUID on first use. apply
     * updates memory at once and writes to disk in the background.
     */
    public static String getDeviceId() {
        // The key is built from the resource id number itself, not from its string value.
        String deviceId = Preferences.getDefaultPreferences().getString(getUserPrefix() + StringKeys.Y3, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            Preferences.getEditor().putString(getUserPrefix() + StringKeys.Y3, deviceId).apply();
        }
        return deviceId;
    }

    public static String getPushToken() {
        return Preferences.getDefaultPreferences().getString(getUserPrefix() + AppInfo.getResources().getString(StringKeys.Z3), null);
    }

    /**
     * When no secret is stored, the null from getString is passed straight to
     * CryptoHelper.decrypt.
     */
    public static String getSecret() {
        return decryptValue(Preferences.getDefaultPreferences().getString(getUserPrefix() + AppInfo.getResources().getString(StringKeys.c4), null));
    }

    /**
     * If UserScope.current() yields 7, the prefix is "USER_7_", and every per-user key starts with
     * it.
     */
    public static String getUserPrefix() {
        return "USER_" + UserScope.current() + "_";
    }

    /**
     * Calls getUser twice, so the stored Session is read and deserialized twice.
     */
    public static String getUsername() {
        return getUser() != null ? getUser().getUsername() : null;
    }

    public static String getUserEmailAddress() {
        return getUser() == null ? null : getUser().getEmail();
    }

    /**
     * Returns 0 when no sync time has been stored.
     */
    public static long getLastSync() {
        return Preferences.getDefaultPreferences().getLong(getUserPrefix() + AppInfo.getResources().getString(StringKeys.L4), 0);
    }

    public static String getLocale() {
        return Preferences.getDefaultPreferences().getString(getUserPrefix() + AppInfo.getResources().getString(StringKeys.M4), null);
    }

    public static String getLocaleOrDefault() {
        String lang = getLocale();
        return TextUtils.isEmpty(lang) ? AppInfo.getResources().getString(StringKeys.Z2) : lang;
    }

    /**
     * Checks the email inside the stored Session only; neither the separate email key nor the auth
     * token is consulted.
     */
    public static boolean isLoggedIn() {
        return getUserEmailAddress() != null;
    }

    public static void logout(final Context context) {
        Action.LOGOUT.track();
        Action.setUserProperty("logged_in", false);

        // getUserPrefix() is evaluated per key, and removals only queue in the editor until the
        // commit below.
        SharedPreferences.Editor editor = Preferences.getEditor();
        for (String key : Preferences.getDefaultPreferences().getAll().keySet()) {
            if (key.startsWith(getUserPrefix())) {
                editor.remove(key);
            }
        }

        // These keys carry no user prefix, so the loop above misses them. commit writes
        // synchronously before the dialog and listener run.
        editor.remove(AppInfo.getResources().getString(StringKeys.G4))
                .remove(AppInfo.getResources().getString(StringKeys.B4))
                .remove(AppInfo.getResources().getString(StringKeys.x4))
                .remove(AppInfo.getResources().getString(StringKeys.D4))
                .remove(AppInfo.getResources().getString(StringKeys.H4))
                .remove(AppInfo.getResources().getString(StringKeys.E4))
                .remove(AppInfo.getResources().getString(StringKeys.F4))
                .remove(AppInfo.getResources().getString(StringKeys.C4))
                .remove(AppInfo.getResources().getString(StringKeys.A4))
                .remove(AppInfo.getResources().getString(StringKeys.z4))
                .remove(AppInfo.getResources().getString(StringKeys.y4))
                .remove(AppInfo.getResources().getString(StringKeys.K3))
                .remove(AppInfo.getResources().getString(StringKeys.L3))
                .remove(AppInfo.getResources().getString(StringKeys.J3))
                .commit();

        // Favorites are cleared only for the MY_TOP_DEALS variant, through PostDao.
        if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
            Preferences.removeAll(PostDao.getKeys("favorites"));
            PostDao.clear("favorites");
        }

        ErrorDialog.show(context, StringKeys.S5);

        // The listener runs last, after the preferences are committed and the dialog call has
        // returned.
        if (listener != null) listener.onLogout();
    }

    /**
     * Passing null removes the key. apply is asynchronous here, while setAuthToken and setLocale
     * use the blocking commit.
     */
    public static void setEmail(String email) {
        if (email != null) {
            Preferences.getEditor().putString(getUserPrefix() + AppInfo.getResources().getString(StringKeys.I3), email).apply();
        } else {
            Preferences.getEditor().remove(getUserPrefix() + AppInfo.getResources().getString(StringKeys.I3)).apply();
        }
    }

    public static void setUser(Session user) {
        Preferences.setObject(getUserPrefix() + AppInfo.getResources().getString(StringKeys.w4), user);
    }

    /**
     * commit blocks the calling thread until the write is done, so the new token is on disk when
     * this returns.
     */
    public static void setAuthToken(String token) {
        if (token != null) {
            Preferences.getEditor().putString(getUserPrefix() + AppInfo.getResources().getString(StringKeys.R3), token).commit();
        } else {
            Preferences.getEditor().remove(getUserPrefix() + AppInfo.getResources().getString(StringKeys.R3)).commit();
        }
    }

    public static void setLocale(String lang) {
        if (lang != null) {
            Preferences.getEditor().putString(getUserPrefix() + AppInfo.getResources().getString(StringKeys.M4), lang).commit();
        } else {
            Preferences.getEditor().remove(getUserPrefix() + AppInfo.getResources().getString(StringKeys.M4)).commit();
        }
    }

    /**
     * Replaces any earlier listener; pass null to detach.
     */
    public static void setListener(Listener listener) {
        AccountManager.listener = listener;
    }

    public interface Listener {
        void onLogin();

        void onLogout();
    }
}
