/*
 * Records which app variant is running, chosen once by setup() from an integer resource, and
 * answers feature questions by testing that variant against fixed sets.
 */
package de.calbezo.core.api;

import android.content.Context;

import de.calbezo.core.api.dao.CountryDao;

public enum AppVariant {
    DEAL_DOCTOR,
    CHINA_GADGETS,
    MY_TOP_DEALS,
    MONSTER_DEALZ,
    HOLIDAY_GURU,
    MEIN_BABY_123;

    private static AppVariant instance;

    public static void setup(Context context) {
        // The resource value indexes values(), so it must follow the declaration order; a value
        // out of range throws.
        instance = AppVariant.values()[context.getResources().getInteger(AppResourceIds.IntegerRes.app_ordinal)];
    }

    public static AppVariant which() {
        return instance;
    }

    /**
     * Before setup() runs, instance is null and this returns false; with no arguments it also
     * returns false, so isNot() returns true.
     */
    public static boolean is(AppVariant... variants) {
        for (AppVariant variant : variants) {
            if (variant == instance) return true;
        }
        return false;
    }

    public static boolean isNot(AppVariant... variants) {
        return !is(variants);
    }

    public static boolean hasUserProfiles() {
        return is(DEAL_DOCTOR, MY_TOP_DEALS, MONSTER_DEALZ, CHINA_GADGETS, MEIN_BABY_123);
    }

    public static boolean isCommentingDisallowedAsGuest() {
        return is(DEAL_DOCTOR);
    }

    public static boolean isChatEnabled() {
        // For the one variant that depends on country, the country code is compared
        // case-insensitively.
        return is(DEAL_DOCTOR, MONSTER_DEALZ) ||
                (is(CHINA_GADGETS) && "de".equalsIgnoreCase(CountryDao.getCountryCode()));
    }

    public static boolean useUserProperties() {
        return is(DEAL_DOCTOR, MY_TOP_DEALS, MONSTER_DEALZ);
    }

    public static boolean isFeedEnabled() {
        return is(DEAL_DOCTOR, MY_TOP_DEALS);
    }

    public static boolean hasFeedCategories() {
        return is(DEAL_DOCTOR);
    }
}
