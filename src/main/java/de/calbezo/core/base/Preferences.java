package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.gson.reflect.TypeToken;

import de.calbezo.core.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for easy access to preferences.
 */
@SuppressLint("CommitPrefEdits")
public final class Preferences {

    /**
     * Contains the currently registered preferences by preference file name.
     */
    private static final Map<String, SharedPreferences> preferencesByName = new HashMap<>();

    /**
     * Configuration implementation to allow modification of default behavior.
     */
    private static Config config;

    /**
     * Returns the value of a string preference.
     *
     * @param key String resource id for the key to search for.
     * @return The string value or null.
     */
    @Nullable
    public static String getString(@StringRes int key) {
        // Every overload below ends in a lookup in preferencesByName. initPreferences, or
        // registerPreferences for the name, must have run first, or the call throws
        // NullPointerException.
        return getString(null, key);
    }

    /**
     * Returns the value of a string preference.
     *
     * @param key          String resource id for the key to search for.
     * @param defaultValue The default value returned when the key was not found.
     * @return The string value or the default value.
     */
    @Nullable
    public static String getStringOrDefault(@StringRes int key, String defaultValue) {
        return getStringOrDefault(null, key, defaultValue);
    }

    /**
     * Returns the value of a string preference.
     *
     * @param name Name of the SharedPreferences object to get.
     * @param key  String resource id for the key to search for.
     * @return The string value or null.
     */
    @Nullable
    public static String getString(@Nullable String name, @StringRes int key) {
        return getStringOrDefault(name, key, null);
    }

    /**
     * Returns the value of a string preference.
     *
     * @param name         Name of the SharedPreferences object to get.
     * @param key          String resource id for the key to search for.
     * @param defaultValue The default value returned when the key was not found.
     * @return The string value or the default value.
     */
    @Nullable
    public static String getStringOrDefault(@Nullable String name, @StringRes int key, String defaultValue) {
        // The resource id is resolved to its string on each call. A String-key overload given the
        // same text addresses the same entry.
        return Preferences.getPreferences(name).getString(AppInfo.getResources().getString(key), defaultValue);
    }

    /**
     * Returns the value of a string set preference.
     *
     * @param key String resource id for the key to search for.
     * @return The string values or an empty set.
     */
    public static Set<String> getStringSet(@StringRes int key) {
        return Preferences.getStringSet(null, key);
    }

    /**
     * Returns the value of a string set preference.
     *
     * @param name Name of the SharedPreferences object to get.
     * @param key  String resource id for the key to search for.
     * @return The string values or an empty set.
     */
    public static Set<String> getStringSet(@Nullable String name, @StringRes int key) {
        // A fresh empty HashSet is made per call, so the default is never shared between callers.
        // Android expects the returned set not to be modified; copy it before changing it.
        return Preferences.getPreferences(name).getStringSet(AppInfo.getResources().getString(key), new HashSet());
    }

    /**
     * Returns the value of an int preference.
     *
     * @param key String resource id for the key to search for.
     * @return The int value or the default value 0.
     */
    public static int getInt(@StringRes int key) {
        return Preferences.getInt(null, key);
    }

    /**
     * Returns the value of an int preference.
     *
     * @param key          String resource id for the key to search for.
     * @param defaultValue The default value returned when the key was not found.
     * @return The int value or the default value.
     */
    public static int getIntOrDefault(@StringRes int key, int defaultValue) {
        return Preferences.getIntOrDefault(null, key, defaultValue);
    }

    /**
     * Returns the value of an int preference.
     *
     * @param name Name of the SharedPreferences object to get.
     * @param key  String resource id for the key to search for.
     * @return The int value or the default value 0.
     */
    public static int getInt(@Nullable String name, @StringRes int key) {
        // A stored 0 and a missing key both return 0 here; use containsKey to tell them apart.
        return Preferences.getIntOrDefault(name, key, 0);
    }

    /**
     * Returns the value of an int preference.
     *
     * @param name         Name of the SharedPreferences object to get.
     * @param key          String resource id for the key to search for.
     * @param defaultValue The default value returned when the key was not found.
     * @return The int value or the default value.
     */
    public static int getIntOrDefault(@Nullable String name, @StringRes int key, int defaultValue) {
        return Preferences.getPreferences(name).getInt(AppInfo.getResources().getString(key), defaultValue);
    }

    /**
     * Returns the value of a long preference.
     *
     * @param key String resource id for the key to search for.
     * @return The long value or the default value 0.
     */
    public static long getLong(@StringRes int key) {
        return Preferences.getLong(null, key);
    }

    /**
     * Returns the value of a long preference.
     *
     * @param key          String resource id for the key to search for.
     * @param defaultValue The default value returned when the key was not found.
     * @return The long value or the default value.
     */
    public static long getLongOrDefault(@StringRes int key, long defaultValue) {
        return Preferences.getLongOrDefault(null, key, defaultValue);
    }

    /**
     * Returns the value of a long preference.
     *
     * @param name Name of the SharedPreferences object to get.
     * @param key  String resource id for the key to search for.
     * @return The long value or the default value 0.
     */
    public static long getLong(@Nullable String name, @StringRes int key) {
        return Preferences.getLongOrDefault(name, key, 0);
    }

    /**
     * Returns the value of a long preference.
     *
     * @param name         Name of the SharedPreferences object to get.
     * @param key          String resource id for the key to search for.
     * @param defaultValue The default value returned when the key was not found.
     * @return The long value or the default value.
     */
    public static long getLongOrDefault(@Nullable String name, @StringRes int key, long defaultValue) {
        return Preferences.getPreferences(name).getLong(AppInfo.getResources().getString(key), defaultValue);
    }

    /**
     * Returns the value of a boolean preference or a default value when not present in shared preferences.
     *
     * @param key          String resource id for the key to search for.
     * @param defaultValue The default value.
     * @return The boolean value or the default value.
     */
    public static boolean getBoolean(@StringRes int key, boolean defaultValue) {
        return getBoolean(null, key, defaultValue);
    }

    /**
     * Returns the value of a boolean preference or a default value when not present in shared preferences.
     *
     * @param name         Name of the SharedPreferences object to get.
     * @param key          String resource id for the key to search for.
     * @param defaultValue The default value.
     * @return The boolean value or the default value.
     */
    public static boolean getBoolean(@Nullable String name, @StringRes int key, boolean defaultValue) {
        return Preferences.getPreferences(name).getBoolean(AppInfo.getResources().getString(key), defaultValue);
    }

    /**
     * Removes a preference from storage.
     *
     * @param key String resource id for the key to search for.
     */
    public static void remove(@StringRes int key) {
        // The null binds to the name parameter, so with an int key this resolves to remove(String,
        // int), not remove(String).
        Preferences.remove(null, key);
    }

    /**
     * Removes a preference from storage.
     *
     * @param name Name of the SharedPreferences object to get.
     * @param key  String resource id for the key to search for.
     */
    public static void remove(@Nullable String name, @StringRes int key) {
        Preferences.remove(name, AppInfo.getResources().getString(key));
    }

    /**
     * Writes a string preference.
     *
     * @param key   String resource id for the key to search for.
     * @param value The string value to write.
     */
    public static void setString(@StringRes int key, String value) {
        Preferences.setString(null, key, value);
    }

    /**
     * Writes an int preference.
     *
     * @param key   String resource id for the key to search for.
     * @param value The int value to write.
     */
    public static void setInt(@StringRes int key, int value) {
        Preferences.setInt(null, key, value);
    }

    /**
     * Writes a long preference.
     *
     * @param key   String resource id for the key to search for.
     * @param value The long value to write.
     */
    public static void setLong(@StringRes int key, long value) {
        Preferences.setLong(null, key, value);
    }

    /**
     * Writes a string set preference.
     *
     * @param key    String resource id for the key to search for.
     * @param values The string set values to write.
     */
    public static void setStringSet(@StringRes int key, Set<String> values) {
        Preferences.setStringSet(null, key, values);
    }

    /**
     * Writes a boolean preference.
     *
     * @param key   String resource id for the key to search for.
     * @param value The boolean value to write.
     */
    public static void setBoolean(@StringRes int key, boolean value) {
        Preferences.setBoolean(null, key, value);
    }

    /**
     * Returns true if a preference is currently stored.
     *
     * @param key String resource id for the key to search for.
     * @return True if the preference is stored.
     */
    public static boolean containsKey(@StringRes int key) {
        return Preferences.containsKey(null, key);
    }

    /**
     * Returns true if a preference is currently stored.
     *
     * @param name Name of the SharedPreferences object to get.
     * @param key  String resource id for the key to search for.
     * @return True if the preference is stored.
     */
    public static boolean containsKey(@Nullable String name, @StringRes int key) {
        return Preferences.containsKey(name, AppInfo.getResources().getString(key));
    }

    /**
     * Writes a string preference.
     *
     * @param name  Name of the SharedPreferences object to get.
     * @param key   String resource id for the key to search for.
     * @param value The string value to write.
     */
    public static void setString(@Nullable String name, @StringRes int key, String value) {
        // commit() writes synchronously and blocks until done. Its boolean result is dropped, so a
        // failed write is not reported to the caller; the other setters behave the same.
        Preferences.getEditor(name).putString(AppInfo.getResources().getString(key), value).commit();
    }

    /**
     * Writes an int preference.
     *
     * @param name  Name of the SharedPreferences object to get.
     * @param key   String resource id for the key to search for.
     * @param value The int value to write.
     */
    public static void setInt(@Nullable String name, @StringRes int key, int value) {
        Preferences.getEditor(name).putInt(AppInfo.getResources().getString(key), value).commit();
    }

    /**
     * Writes a long preference.
     *
     * @param name  Name of the SharedPreferences object to get.
     * @param key   String resource id for the key to search for.
     * @param value The long value to write.
     */
    public static void setLong(@Nullable String name, @StringRes int key, long value) {
        Preferences.getEditor(name).putLong(AppInfo.getResources().getString(key), value).commit();
    }

    /**
     * Writes a string set preference.
     *
     * @param name   Name of the SharedPreferences object to get.
     * @param key    String resource id for the key to search for.
     * @param values The string set values to write.
     */
    public static void setStringSet(@Nullable String name, @StringRes int key, Set<String> values) {
        Preferences.getEditor(name).putStringSet(AppInfo.getResources().getString(key), values).commit();
    }

    /**
     * Writes a boolean preference.
     *
     * @param name  Name of the SharedPreferences object to get.
     * @param key   String resource id for the key to search for.
     * @param value The boolean value to write.
     */
    public static void setBoolean(@Nullable String name, @StringRes int key, boolean value) {
        Preferences.getEditor(name).putBoolean(AppInfo.getResources().getString(key), value).commit();
    }

    /**
     * Removes a preference from storage.
     *
     * @param key String key to search for.
     */
    public static void remove(String key) {
        Preferences.remove(null, key);
    }

    /**
     * Removes a preference from storage.
     *
     * @param name Name of the SharedPreferences object to get.
     * @param key  String key to search for.
     */
    public static void remove(@Nullable String name, String key) {
        // Removing a key that is not stored leaves the file unchanged.
        Preferences.getEditor(name).remove(key).commit();
    }

    /**
     * Returns true if a preference is currently stored.
     *
     * @param key String key to search for.
     * @return True if the preference is stored.
     */
    public static boolean containsKey(String key) {
        return Preferences.containsKey(null, key);
    }

    /**
     * Returns true if a preference is currently stored.
     *
     * @param name Name of the SharedPreferences object to get.
     * @param key  String key to search for.
     * @return True if the preference is stored.
     */
    public static boolean containsKey(@Nullable String name, String key) {
        // True for any stored value, including the text "null" that setJson writes for a null
        // object.
        return Preferences.getPreferences(name).contains(key);
    }

    /**
     * Writes an Object preference using generic Gson serialization.
     *
     * @param key   String resource id for the key to search for.
     * @param value The T value to write.
     */
    public static <T> void setObject(@StringRes int key, T value) {
        Preferences.setObject(null, key, value);
    }

    /**
     * Writes an Object preference using generic Gson serialization.
     *
     * @param key   String key to search for.
     * @param value The T value to write.
     */
    public static <T> void setObject(String key, T value) {
        // The name is null here, so the object always goes to the default preferences.
        Preferences.setJson(null, key, value);
    }

    /**
     * Writes an Object preference using generic Gson serialization.
     *
     * @param key       String key to search for.
     * @param value     The T value to write.
     * @param typeToken Type token for the T value, necessary for generic types.
     */
    public static <T> void setObject(String key, T value, TypeToken<T> typeToken) {
        Preferences.setJson(null, key, value, typeToken);
    }

    /**
     * Writes an Object preference using generic Gson serialization.
     *
     * @param name  Name of the SharedPreferences object to get.
     * @param key   String resource id for the key to search for.
     * @param value The T value to write.
     */
    public static <T> void setObject(@Nullable String name, @StringRes int key, T value) {
        Preferences.setJson(name, AppInfo.getResources().getString(key), value);
    }

    /**
     * Writes an Object preference using generic Gson serialization.
     *
     * @param key       String resource id for the key to search for.
     * @param value     The T value to write.
     * @param typeToken Type token for the T value, necessary for generic types.
     */
    public static <T> void setObject(@StringRes int key, T value, TypeToken<T> typeToken) {
        Preferences.setObject(null, key, value, typeToken);
    }

    /**
     * Writes an Object preference using generic Gson serialization.
     *
     * @param name      Name of the SharedPreferences object to get.
     * @param key       String resource id for the key to search for.
     * @param value     The T value to write.
     * @param typeToken Type token for the T value, necessary for generic types.
     */
    public static <T> void setObject(@Nullable String name, @StringRes int key, T value, TypeToken<T> typeToken) {
        Preferences.setJson(name, AppInfo.getResources().getString(key), value, typeToken);
    }

    /**
     * Reads an Object preference using generic Gson deserialization.
     *
     * @param name      Name of the SharedPreferences object to get.
     * @param key       String resource id for the key to search for.
     * @param typeToken Type token for the T value, necessary for generic types.
     */
    public static <T> T getObject(@Nullable String name, @StringRes int key, TypeToken<T> typeToken) {
        // Shares the TypeToken default of getJson: an absent key parses as "[]", not null.
        return Preferences.getJson(name, AppInfo.getResources().getString(key), typeToken);
    }

    /**
     * Reads an Object preference using generic Gson deserialization.
     *
     * @param key       String resource id for the key to search for.
     * @param typeToken Type token for the T value, necessary for generic types.
     */
    public static <T> T getObject(@StringRes int key, TypeToken<T> typeToken) {
        return Preferences.getObject(null, key, typeToken);
    }

    /**
     * Reads an Object preference using generic Gson deserialization.
     *
     * @param name  Name of the SharedPreferences object to get.
     * @param key   String resource id for the key to search for.
     * @param clazz The Class for the T value.
     */
    public static <T> T getObject(@Nullable String name, @StringRes int key, Class<T> clazz) {
        // Unlike the TypeToken form, an absent or unreadable value gives null.
        return Preferences.getJson(name, AppInfo.getResources().getString(key), clazz);
    }

    /**
     * Reads an Object preference using generic Gson deserialization.
     *
     * @param key   String resource id for the key to search for.
     * @param clazz The Class for the T value.
     */
    public static <T> T getObject(@StringRes int key, Class<T> clazz) {
        return Preferences.getObject(null, key, clazz);
    }

    /**
     * Reads an Object preference using generic Gson deserialization.
     *
     * @param key       String key to search for.
     * @param typeToken Type token for the T value, necessary for generic types.
     */
    public static <T> T getObject(String key, TypeToken<T> typeToken) {
        return Preferences.getJson(null, key, typeToken);
    }

    /**
     * Reads an Object preference using generic Gson deserialization.
     *
     * @param key   String key to search for.
     * @param clazz The Class for the T value.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        return Preferences.getJson(null, key, clazz);
    }

    /**
     * Writes an Object preference using generic Gson serialization.
     * Since the component type information of an array is lost in converting it to JSON,
     * it is not recommended to pass arrays as objects.
     * Instead, you should use a wrapper object or a collection.
     *
     * @param name  Name of the SharedPreferences object to get.
     * @param key   String key to search for.
     * @param value The T value to write.
     */
    public static <T> void setJson(@Nullable String name, String key, T value) {
        // Gson turns a null value into the text "null". The key therefore stays present, and
        // getJson(Class) later returns null for it.
        Preferences.getEditor(name).putString(key, AppInfo.getGson().toJson(value)).commit();
    }

    /**
     * Writes an Object preference using generic Gson serialization.
     *
     * @param name      Name of the SharedPreferences object to get.
     * @param key       String key to search for.
     * @param value     The T value to write.
     * @param typeToken Type token for the T value, necessary for generic types.
     */
    public static <T> void setJson(@Nullable String name, String key, T value, TypeToken<T> typeToken) {
        // The explicit type keeps generic arguments, as in List<String>, that the runtime class of
        // value would lose.
        Preferences.getEditor(name).putString(key, AppInfo.getGson().toJson(value, typeToken.getType())).commit();
    }

    /**
     * Reads an Object preference using generic Gson deserialization.
     *
     * @param name  Name of the SharedPreferences object to get.
     * @param key   String key to search for.
     * @param clazz The Class for the T value.
     */
    public static <T> T getJson(@Nullable String name, String key, Class<T> clazz) {
        try {
            String json = Preferences.getPreferences(name).getString(key, null);

            // An absent key returns null without calling Gson.
            return json != null ? AppInfo.getGson().fromJson(json, clazz) : null;
        } catch (Exception e) {
            // Malformed JSON or a type mismatch is logged and reported as null, never thrown to
            // the caller.
            AppLog.logException(e);

            return null;
        }
    }

    /**
     * Reads an Object preference using generic Gson deserialization.
     *
     * @param name      Name of the SharedPreferences object to get.
     * @param key       String key to search for.
     * @param typeToken Type token for the T value, necessary for generic types.
     */
    public static <T> T getJson(@Nullable String name, String key, TypeToken<T> typeToken) {
        try {
            // With "[]" as the default, T is expected to be a JSON-array type such as a List; a
            // missing key then yields an empty one.
            String json = Preferences.getPreferences(name).getString(key, "[]");

            return AppInfo.getGson().fromJson(json, typeToken.getType());
        } catch (Exception e) {
            AppLog.logException(e);

            // Parse errors are logged and answered with the same "[]" result as a missing key.
            return AppInfo.getGson().fromJson("[]", typeToken.getType());
        }
    }

    /**
     * Returns the default shared preferences.
     *
     * @return Default shared preferences.
     */
    public static SharedPreferences getDefaultPreferences() {
        return getPreferences(null);
    }

    /**
     * Returns a shared preferences object by name.
     * If the name is null, then the default preferences of the application preference manager will be used.
     * If preferences with the name were not registered, null is returned.
     *
     * @param name Name of the SharedPreferences object to get.
     * @return Shared preferences object for the name.
     */
    public static SharedPreferences getPreferences(@Nullable String name) {
        // HashMap accepts the null key, which here stands for the default preferences.
        return preferencesByName.get(name);
    }

    /**
     * Returns the shared preferences editor.
     *
     * @return Shared preferences editor.
     */
    public static SharedPreferences.Editor getEditor() {
        return getEditor(null);
    }

    /**
     * Returns the shared preferences editor for the given name.
     * If the name is null, then the default preferences of the application preference manager will be used.
     * If preferences with the name were not registered, an Exception will be thrown.
     *
     * @param name Name of the SharedPreferences object to get.
     * @return Shared preferences editor for the given name.
     */
    public static SharedPreferences.Editor getEditor(@Nullable String name) {
        // getPreferences is dereferenced directly, so an unregistered name throws
        // NullPointerException here.
        return getPreferences(name).edit();
    }

    /**
     * Registers a preferences name by context locally, unless it is already registered.
     * A null name registers the default preferences.
     *
     * @param name    Name of the SharedPreferences object to get.
     * @param context Necessary context to query for the preferences.
     */
    public static synchronized void registerPreferences(@Nullable String name, Context context) {
        // The first registration wins. A later call for the same name keeps the existing object,
        // whatever context it is given.
        if (preferencesByName.get(name) == null) {
            // This is the two-argument getPreferences below, which reads through the context
            // rather than the map.
            preferencesByName.put(name, getPreferences(name, context));
        }
    }

    /**
     * Returns the stored shared preferences by context.
     * If the name is null, then the default preferences of the application preference manager will be used.
     *
     * @param name    Name of the SharedPreferences object to get.
     * @param context Necessary context to query for the preferences.
     * @return Shared preferences object for the name based on the given context.
     */
    public static synchronized SharedPreferences getPreferences(@Nullable String name, Context context) {
        // access to the shared preferences should always be done with the application context = no memory leaks
        context = context.getApplicationContext();

        // A non-null name opens a private preferences file of that name.
        return name != null ? context.getSharedPreferences(name, Context.MODE_PRIVATE) : PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Registers the default preferences and all optionally configured preferences from {@link Preferences.Config#getPreferenceNames(Context)}.
     *
     * @param context Necessary context to query for the preferences.
     * @see Preferences#registerPreferences(String, Context)
     */
    public static synchronized void initPreferences(Context context) {
        // access to the shared preferences objects should always be done with the application context = no memory leaks
        Context applicationContext = context.getApplicationContext();

        // default ones
        registerPreferences(null, applicationContext);

        // custom configured ones
        if (config != null) {
            // The config must be set before this runs. Names from a later setConfig are only
            // picked up by another initPreferences call, which skips names already registered.
            for (final String prefName : config.getPreferenceNames(applicationContext)) {
                registerPreferences(prefName, applicationContext);
            }
        }
    }

    /**
     * Sets the configuration for the default preferences.
     *
     * @param c Custom configuration.
     */
    public static void setConfig(Config c) {
        // This takes effect only on the next initPreferences call.
        config = c;
    }

    /**
     * Returns the Font Scale derived from {@link #getFontScalePercent()}.
     */
    public static float getFontScale() {
        // For example, a percent of 104 gives 1.04.
        return getFontScalePercent() / 100.0f;
    }
    /**
     * Returns the value of the Font Scale adjusted for usability.
     */
    public static float getAdjustedFontScale() {
        final float fontScale = getFontScale();
        // Scales of 1 or more are damped by a cube root; smaller ones are shrunk by 15%. So 1.04
        // gives about 1.013, and 0.85 gives about 0.72.
        return fontScale >= 1.0f ? (float) Math.cbrt(fontScale) : fontScale * 0.85f;
    }

    /**
     * Return ShakeListener.Sensitivity based on Settings storage
     */
    public static ShakeListener.Sensitivity getShakeSensitivity(@NonNull Context context) {
        // Reads the default preferences straight from the given context, so it does not depend on
        // initPreferences.
        final String shakeSensitivity = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(context.getString(R.string.pref_key_shake_sensitivity),
                context.getString(R.string.pref_default_shake_sensitivity));

        // valueOf needs an exact constant name and throws IllegalArgumentException for any other
        // stored string.
        return ShakeListener.Sensitivity.valueOf(shakeSensitivity);
    }

    /**
     * Returns the value of the Font Scale percent, capped for large system font scales.
     */
    public static int getFontScalePercent() {
        // The checks run top down, so high density is tested before the plain thresholds, and
        // every threshold is strict. A system scale of 2.0 gives 85 on a high-density display and
        // 90 otherwise. 1.4 gives 100, and 1.1 gives 104. 1.03 gives 100 on high density, and 0.5
        // gives 50. The final cast truncates, so float rounding of the scale can drop a point.
        if (isHighDensity() && isFontScaleAbove(1.5f))
            return 85;
        else if (isHighDensity() && isFontScaleAbove(1.02f))
            return 100;
        else if (isFontScaleAbove(1.5f))
            return 90;
        else if (isFontScaleAbove(1.3f))
            return 100;
        else if (isFontScaleAbove(1.05f))
            return 104;
        else
            return (int) (100 * AppInfo.getResources()
                    .getConfiguration().fontScale);
    }

    /**
     * Returns the value of the system set Font Scale as percentage.
     */
    public static int getSystemFontScalePercent() {
        // This is the uncapped counterpart of getFontScalePercent: a scale of 1.5 gives 150.
        return (int) (100 * AppInfo.getResources().getConfiguration().fontScale);
    }

    public static boolean isLargeFontScale() {
        // Strictly above: a scale of exactly 1.15 is not large.
        return isFontScaleAbove(1.15f);
    }

    public static boolean isFontScaleAbove(float threshold) {
        return AppInfo.getResources().getConfiguration().fontScale > threshold;
    }

    /**
     * Checks preference if notifications enabled
     *
     * @return the stored value; if preference not yet set, the default value from resources
     */
    public static boolean isNotificationsEnabled() {
        // The resource default applies only while the key has never been written.
        return getBoolean(R.string.pref_key_notifications_enabled, AppInfo.getResources().getBoolean(R.bool.pref_default_notifications_enabled));
    }

    /**
     * Returns default boolean preference value read synchronously
     *
     * @param context      Context to query for the preferences.
     * @param key          String resource id for the key to search for.
     * @param defaultValue The default value.
     * @return boolean value
     */
    public static boolean getDefaultBoolean(Context context, @StringRes int key, boolean defaultValue) {
        // Reads the default file straight from the context, bypassing the registry, so it can be
        // used before initPreferences.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(key), defaultValue);
    }

    /**
     * Returns a boolean preference value that is true when not yet set.
     *
     * @return boolean
     */
    public static boolean isEnabledByDefault() {
        // A missing key counts as enabled; only a stored false disables it.
        return getBoolean(R.string.pref_key_enabled_by_default, true);
    }

    /**
     * Checks if device has high density device
     *
     * @return boolean
     */
    public static boolean isHighDensity() {

        // DENSITY_DEVICE_STABLE exists from API 24, hence the version check first; older devices
        // always report false. The result is true when the current density is above the stable
        // one, as after enlarging display size.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                DisplayMetrics.DENSITY_DEVICE_STABLE < AppInfo.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Configuration for the preferences.
     */
    public interface Config {

        /**
         * Returns a set of all custom named preferences that should be registered during initialization.
         *
         * @param context Necessary context to query for the preferences.
         * @return A set of custom names for the preferences.
         */
        Set<String> getPreferenceNames(Context context);
    }
}
