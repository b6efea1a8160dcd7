/*
 * Reads the bundled countries.json asset into a list of AppConfig entries and a map keyed by each
 * entry's code, then answers country lookups from that map with fallbacks. loadCountries must run
 * first; until then every lookup misses and getCountry returns null. getCurrentCountry prefers the
 * stored preference, otherwise derives a code from the device locale and stores it, and setCountry
 * runs its clean-up steps before storing a new code.
 */
package de.calbezo.core.api.dao;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.AppBootstrap;
import de.calbezo.core.api.AppResourceIds.StringRes;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.model.AppConfig;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Prefs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CountryDao {

    private static List<AppConfig> countries = new ArrayList<>();
    /**
     * Shared by every lookup; a later JSON entry with the same code replaces an earlier one.
     */
    private static Map<String, AppConfig> countriesByCode = new HashMap<>();

    public static void loadCountries(Context context) {
        InputStreamReader input = null;

        try {
            input = new InputStreamReader(context.getAssets().open("countries.json"), "utf-8");
            countries = AppInfo.getGson().fromJson(input, new TypeToken<List<AppConfig>>(){}.getType());

            for (AppConfig entry : countries) {
                countriesByCode.put(entry.getCode(), entry);
            }
        } catch (Exception ex) {
            AppLog.logException(ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    AppLog.logException(ex);
                }
            }
        }
    }

    private static String getDefaultLanguage() {
        if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
            return "gb";
        }

        return "en";
    }

    /**
     * Falls back in up to three steps: an unknown "pt" tries "es", any other unknown code tries
     * the default language code, and if that is missing too it returns the "de" entry, which may
     * itself be null.
     */
    public static AppConfig getCountry(String countryCode) {
        if (countryCode == null || countriesByCode == null) {
            throw new NullPointerException("Country code and/or map of country codes were null");
        }

        AppConfig appConfig = countriesByCode.get(countryCode);

        if (appConfig != null) {
            return appConfig;
        } else {
            // Unknown code: Portugal falls back to Spanish, everything else to the default language
            appConfig = countriesByCode.get("pt".equals(countryCode) ? "es" : getDefaultLanguage());

            if (appConfig != null) {
                return appConfig;
            }

            // Last resort: German
            return countriesByCode.get("de");
        }
    }

    public static String getCountryCode() {
        return getCurrentCountry().getCode();
    }

    public static AppConfig getCurrentCountry() {
        if (Prefs.contains(StringRes.key_basic_country)) {
            String key = Prefs.getString(StringRes.key_basic_country, getDefaultLanguage());
            return getCountry(key);
        }

        // Use the default country
        String defaultCountry = Locale.getDefault().getCountry().toLowerCase();

        // But take the language if the country is not supported
        if (!countriesByCode.containsKey(defaultCountry)) {
            // Example: a device locale de_AT gives "at"; if "at" is not a loaded code, the
            // language "de" is tried instead.
            defaultCountry = Locale.getDefault().getLanguage().toLowerCase();
        }

        AppConfig country = getCountry(defaultCountry);

        // Storing the resolved code makes later calls take the preference branch, so a later
        // change of device locale no longer alters the result.
        Prefs.putString(StringRes.key_basic_country, country.getCode());

        return country;
    }

    /**
     * Clears the API cache, saves local data and updates the tracked user before the new code is
     * stored, then resets DealRepository.
     */
    public static void setCountry(String key) {

        Api.clearCache();

        AppBootstrap.saveLocalData();

        AppBootstrap.setTrackedUser();

        Prefs.putString(StringRes.key_basic_country, key);

        DealRepository.reset();
    }
}
