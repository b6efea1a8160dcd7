/*
 * Keeps SharedPreferences instances in a map by name, with the null name standing for the default
 * preferences. Typed get and put wrappers turn string resource ids into keys through AppInfo
 * resources. registerAll must run first: getPrefs returns null for any name not registered, and
 * the typed accessors then fail with a NullPointerException. Writes use commit, and objects are
 * stored as Gson JSON strings. The class also derives UI scale factors from font scale and display
 * density, and reads the shake sensitivity setting.
 */
package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to enable synchronized access to shared preference-handling.
 */
@SuppressLint("CommitPrefEdits")
public final class Prefs {

    /**
     * HashMap accepts a null key, which holds the default preferences.
     */
    private static final Map<String, SharedPreferences> prefsByName = new HashMap<>();
    private static Prefs.PrefNamesProvider namesProvider;

    public static void setNamesProvider(Prefs.PrefNamesProvider npp) {
        namesProvider = npp;
    }

    /**
     * Uses the application context so that cached preferences do not hold a shorter-lived context.
     */
    public static void registerAll(Context context) {
        // Locks Prefs.class, the same monitor as the synchronized static methods, so the whole
        // batch runs under one lock.
        synchronized (Prefs.class) {
            context = context.getApplicationContext();
            register(null, context);
            if (namesProvider != null) {
                for (String s : namesProvider.getPrefNames(context)) {
                    register(s, context);
                }
            }
        }
    }

    public static synchronized void register(String prefName, Context context) {
        // An already registered name keeps its first instance, so repeated registration does
        // nothing.
        if (prefsByName.get(prefName) == null) {
            prefsByName.put(prefName, createPrefs(prefName, context));
        }
    }

    /**
     * A null name opens the default preferences file; any other name opens a private file of that
     * name.
     */
    public static synchronized SharedPreferences createPrefs(String name, Context context) {
        context = context.getApplicationContext();
        return name != null
                ? context.getSharedPreferences(name, Context.MODE_PRIVATE)
                : PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getDefaultPrefs() {
        return getPrefs(null);
    }

    /**
     * Returns null for names that were never registered.
     */
    public static SharedPreferences getPrefs(String prefName) {
        return prefsByName.get(prefName);
    }

    public static SharedPreferences.Editor getDefaultEditor() {
        return getEditor(null);
    }

    public static SharedPreferences.Editor getEditor(String prefName) {
        return getPrefs(prefName).edit();
    }

    public static boolean contains(int res) {
        return contains(null, res);
    }

    public static boolean contains(String prefName, int res) {
        return contains(prefName, AppInfo.getResources().getString(res));
    }

    public static boolean contains(String key) {
        return contains(null, key);
    }

    public static boolean contains(String prefName, String key) {
        return getPrefs(prefName).contains(key);
    }

    public static boolean getBoolean(int res, boolean defValue) {
        return getBoolean((String) null, res, defValue);
    }

    /**
     * Reads the default preferences straight from the given context without the cache, so it works
     * before registerAll.
     */
    public static boolean getBoolean(Context context, int res, boolean defValue) {
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
        return prf.getBoolean(context.getString(res), defValue);
    }

    /**
     * The key is the text of string resource res, not the id number.
     */
    public static boolean getBoolean(String prefName, int res, boolean defValue) {
        return getPrefs(prefName).getBoolean(AppInfo.getResources().getString(res), defValue);
    }

    public static int getInt(int res) {
        return getInt(null, res);
    }

    /**
     * A missing key yields 0.
     */
    public static int getInt(String prefName, int res) {
        return getInt(prefName, res, 0);
    }

    public static int getInt(int res, int defValue) {
        return getInt((String) null, res, defValue);
    }

    public static int getInt(String prefName, int res, int defValue) {
        return getPrefs(prefName).getInt(AppInfo.getResources().getString(res), defValue);
    }

    public static long getLong(int res) {
        return getLong(null, res);
    }

    public static long getLong(String prefName, int res) {
        return getLong(prefName, res, 0L);
    }

    public static long getLong(int res, long defValue) {
        return getLong((String) null, res, defValue);
    }

    public static long getLong(String prefName, int res, long defValue) {
        return getPrefs(prefName).getLong(AppInfo.getResources().getString(res), defValue);
    }

    public static String getString(int res) {
        return getString(null, res);
    }

    public static String getString(String prefName, int res) {
        // A missing key yields null.
        return getString(prefName, res, (String) null);
    }

    public static String getString(int res, String defValue) {
        return getString(null, res, defValue);
    }

    public static String getString(String prefName, int res, String defValue) {
        return getPrefs(prefName).getString(AppInfo.getResources().getString(res), defValue);
    }

    public static Set<String> getStringSet(int res) {
        return getStringSet(null, res);
    }

    /**
     * A missing key yields a new empty HashSet.
     */
    public static Set<String> getStringSet(String prefName, int res) {
        return getPrefs(prefName).getStringSet(AppInfo.getResources().getString(res),
                new HashSet<String>());
    }

    public static <T> T getObject(int res, Class<T> clsOfT) {
        return getObject(null, res, clsOfT);
    }

    public static <T> T getObject(String prefName, int res, Class<T> clsOfT) {
        return getObject(prefName, AppInfo.getResources().getString(res), clsOfT);
    }

    /**
     * Returns null both for a missing key and for JSON that fails to parse; the failure is logged.
     */
    public static <T> T getObject(String prefName, String key, Class<T> clsOfT) {
        try {
            String value = getPrefs(prefName).getString(key, null);
            return value != null ? AppInfo.getGson().fromJson(value, clsOfT) : null;
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }

    public static <T> T getObject(int res, com.google.gson.reflect.TypeToken<T> clsOfT) {
        return getObject(null, res, clsOfT);
    }

    public static <T> T getObject(String prefName, int res, com.google.gson.reflect.TypeToken<T> clsOfT) {
        return getObject(prefName, AppInfo.getResources().getString(res), clsOfT);
    }

    public static <T> T getObject(String key, com.google.gson.reflect.TypeToken<T> clsOfT) {
        return getObject(null, key, clsOfT);
    }

    public static <T> T getObject(String prefName, String key, com.google.gson.reflect.TypeToken<T> clsOfT) {
        try {
            // A missing key defaults to the JSON "[]", so for a List type the result is an empty
            // list rather than null.
            String json = getPrefs(prefName).getString(key, "[]");
            return AppInfo.getGson().fromJson(json, clsOfT.getType());
        } catch (Exception e) {
            AppLog.logException(e);
            // After a parse failure the caller gets the same empty-array result as for a missing
            // key.
            return AppInfo.getGson().fromJson("[]", clsOfT.getType());
        }
    }

    public static void remove(int res) {
        remove(null, res);
    }

    public static void remove(String prefName, int res) {
        remove(prefName, AppInfo.getResources().getString(res));
    }

    public static void remove(String key) {
        remove(null, key);
    }

    public static void remove(String prefName, String key) {
        // commit writes synchronously; its success flag is ignored here and in every put method.
        getEditor(prefName).remove(key).commit();
    }

    public static void putBoolean(int res, boolean value) {
        putBoolean(null, res, value);
    }

    public static void putBoolean(String prefName, int res, boolean value) {
        getEditor(prefName).putBoolean(AppInfo.getResources().getString(res), value).commit();
    }

    public static void putInt(int res, int value) {
        putInt(null, res, value);
    }

    public static void putInt(String prefName, int res, int value) {
        getEditor(prefName).putInt(AppInfo.getResources().getString(res), value).commit();
    }

    public static void putLong(int res, long value) {
        putLong(null, res, value);
    }

    public static void putLong(String prefName, int res, long value) {
        getEditor(prefName).putLong(AppInfo.getResources().getString(res), value).commit();
    }

    public static void putString(int res, String value) {
        putString(null, res, value);
    }

    public static void putString(String prefName, int res, String value) {
        getEditor(prefName).putString(AppInfo.getResources().getString(res), value).commit();
    }

    public static void putStringSet(int res, Set<String> value) {
        putStringSet(null, res, value);
    }

    public static void putStringSet(String prefName, int res, Set<String> value) {
        getEditor(prefName).putStringSet(AppInfo.getResources().getString(res), value).commit();
    }

    public static <T> void putObject(int res, T value) {
        putObject(null, res, value);
    }

    public static <T> void putObject(String prefName, int res, T value) {
        putObject(prefName, AppInfo.getResources().getString(res), value);
    }

    public static <T> void putObject(String prefName, String key, T value) {
        // Serializes using the value's runtime class; a null value is stored as "null", which the
        // Class-based getObject reads back as null.
        getEditor(prefName).putString(key, AppInfo.getGson().toJson(value)).commit();
    }

    public static <T> void putObject(int res, T value, com.google.gson.reflect.TypeToken<T> clsOfT) {
        putObject(null, res, value, clsOfT);
    }

    public static <T> void putObject(String prefName, int res, T value, com.google.gson.reflect.TypeToken<T> clsOfT) {
        putObject(prefName, AppInfo.getResources().getString(res), value, clsOfT);
    }

    public static <T> void putObject(String key, T value, com.google.gson.reflect.TypeToken<T> clsOfT) {
        putObject(null, key, value, clsOfT);
    }

    public static <T> void putObject(String prefName, String key, T value, com.google.gson.reflect.TypeToken<T> clsOfT) {
        // Serializing with the token's type keeps generic element types that the runtime class
        // would lose.
        getEditor(prefName).putString(key, AppInfo.getGson().toJson(value, clsOfT.getType())).commit();
    }

    public static boolean showExpired() {
        return getBoolean(AppResources.StringIds.key_basic_show_expired, true);
    }

    public static boolean isGridEnabled() {
        // Without a stored value, grid mode follows the is_tablet boolean resource.
        return getBoolean(AppResources.StringIds.key_basic_grid, AppInfo.getResources().getBoolean(AppResources.BoolIds.is_tablet));
    }

    public static boolean isLargeFont() {
        return isFontScaleAtLeast(1.15f);
    }

    public static boolean isFontScaleAtLeast(float scale) {
        return AppInfo.getResources().getConfiguration().fontScale >= scale;
    }

    /**
     * True only on API 24 and above, when the current density exceeds the device's stable density.
     */
    public static boolean isHighDensity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && DisplayMetrics.DENSITY_DEVICE_STABLE < AppInfo.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Checks run in order and the first match wins: high density with font scale 1.6 gives 85,
     * high density with 1.1 gives 100, otherwise 1.6 gives 90, 1.3 gives 100 and 1.1 gives 104.
     */
    public static int getUiScalePercent() {
        if (isHighDensity() && isFontScaleAtLeast(1.5f)) {
            return 85;
        } else if (isHighDensity() && isFontScaleAtLeast(1.02f)) {
            return 100;
        } else if (isFontScaleAtLeast(1.5f)) {
            return 90;
        } else if (isFontScaleAtLeast(1.30f)) {
            return 100;
        } else if (isFontScaleAtLeast(1.05f)) {
            return 104;
        }
        // Below those thresholds the font scale is used directly and truncated, e.g. 0.9 gives 90
        // and 1.0 gives 100.
        return (int) (AppInfo.getResources().getConfiguration().fontScale * 100);
    }

    public static int getFontScalePercent() {
        return (int) (AppInfo.getResources().getConfiguration().fontScale * 100);
    }

    public static float getUiScale() {
        return getUiScalePercent() / 100f;
    }

    /**
     * Gets the scale factor for proportionally adjusting
     * elements (based on the font-scale).
     */
    public static float getAdjustedScale() {
        float f = getUiScale();
        // From 1 upward the cube root softens growth (1.04 gives about 1.013); below 1 the value
        // shrinks further (0.9 gives 0.765).
        return f >= 1f ? (float) Math.cbrt(f) : f * 0.85f;
    }

    public static ShakeDetector.Sensitivity getShakeSensitivity(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // valueOf throws IllegalArgumentException if the stored text is not a Sensitivity constant
        // name.
        return ShakeDetector.Sensitivity.valueOf(prefs.getString(
                context.getString(AppResources.StringIds.key_basic_shake_sensitivity),
                context.getString(AppResources.StringIds.settings_basic_shake_sensitivity_default)));
    }

    public interface PrefNamesProvider {
        /**
         * Names returned here are registered in addition to the default preferences.
         */
        Set<String> getPrefNames(Context context);
    }
}
