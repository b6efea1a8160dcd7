/*
 * Represents this installation's push registration sent to the server as JSON: device and app
 * details, push sleep hours, the current country's variant id, plus lists of on/off settings,
 * followed terms and search keywords. refreshFields rebuilds the device and preference-derived
 * fields from UserSession, Prefs, Build and the current country, and the constructor runs it once.
 * Settings are matched by a type and value pair and updated in place or appended. Followed terms
 * live both in the serialized terms list and in a transient id-keyed cache that toggleTerm keeps
 * together with the list.
 */
package de.calbezo.core.api.model;

import android.os.Build;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.AppResourceIds.StringRes;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.push.PushNotifier;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable {
    private static final long serialVersionUID = 2L;

    /**
     * Fixed at construction; refreshFields leaves it unchanged.
     */
    @SerializedName("id")
    private final String id;

    @SerializedName("token")
    private String token;
    @SerializedName("alias")
    private String alias;
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("operating_system")
    private String operatingSystem;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("user_id")
    private Long userId;
    @SerializedName("piwik_id")
    private String piwikId;
    @SerializedName("variant_id")
    private int variantId;
    @SerializedName("night_sleep_enabled")
    private Boolean nightSleepEnabled;
    @SerializedName("night_sleep_from")
    private String nightSleepFrom;
    @SerializedName("night_sleep_to")
    private String nightSleepTo;
    @SerializedName("settings")
    private List<Setting> settings;
    @SerializedName("terms")
    private List<TermKey> terms;
    @SerializedName("keywords")
    private List<SearchKeyword> keywords;

    // cached fields
    private transient LongSparseArray<TermKey> termCache;

    /**
     * Fills every other field from current state at once, so a new Device is ready to serialize.
     */
    public Device(String id) {
        this.id = id;
        refreshFields();
    }

    public String getId() {
        return id;
    }

    public Boolean getNightSleepEnabled() {
        return nightSleepEnabled;
    }

    public String getNightSleepFrom() {
        return nightSleepFrom;
    }

    public String getNightSleepTo() {
        return nightSleepTo;
    }

    public void refreshFields() {
        long userId = UserSession.getUserId();
        this.userId = userId > 0 ? userId : null; // null value is omitted during serialization
        this.token = Prefs.getString(StringRes.key_push_token);
        this.alias = Build.DEVICE;
        // The version code is stored as an int preference and sent as a string.
        this.appVersion = String.valueOf(Prefs.getInt(StringRes.key_app_version_code));
        this.operatingSystem = "Android";
        this.osVersion = Build.VERSION.RELEASE;
        this.piwikId = TrackingEvent.getVisitorId();
        // sleep mode is disabled by default for MY_TOP_DEALS
        this.nightSleepEnabled = Prefs.getBoolean(StringRes.key_push_sleep, AppVariant.isNot(AppVariant.MY_TOP_DEALS));
        // Appends seconds to the stored or default time, e.g. "22:00" becomes "22:00:00".
        this.nightSleepFrom = Prefs.getString(StringRes.key_push_sleep_from,
                AppInfo.getResources().getString(StringRes.settings_push_sleep_time_from_default)) + ":00";
        this.nightSleepTo = Prefs.getString(StringRes.key_push_sleep_till,
                AppInfo.getResources().getString(StringRes.settings_push_sleep_time_till_default)) + ":00";
        // Requires that a current country can be resolved whenever the fields are refreshed.
        this.variantId = CountryDao.getCurrentCountry().getVariantId();
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public List<TermKey> getTerms() {
        return terms;
    }

    public List<SearchKeyword> getKeywords() {
        return keywords;
    }

    public boolean isPushEnabled() {
        // Push state is the setting with type push_enabled and value post; without that entry
        // PushNotifier.isPushEnabled() supplies the default.
        return getSettingFlag("push_enabled", "post", PushNotifier.isPushEnabled());
    }

    /**
     * Applies default value if the given setting is not present.
     */
    public boolean getSettingFlag(String name, boolean defaultValue) {
        return getSettingFlag(name, "", defaultValue);
    }

    /**
     * Applies default value if the given setting is not present.
     */
    public boolean getSettingFlag(String type, String value, boolean defaultValue) {
        // A null settings list means nothing has been stored yet, so the default applies.
        if (getSettings() == null) {
            return defaultValue;
        }
        for (Setting setting : getSettings()) {
            // The first entry matching both type and value wins; TextUtils.equals treats two nulls
            // as equal.
            if (TextUtils.equals(setting.getType(), type) && TextUtils.equals(setting.getValue(), value)) {
                return setting.isEnabled();
            }
        }
        return defaultValue;
    }

    public void setPushEnabled(boolean enabled) {
        putSettingFlag("push_enabled", "post", enabled);
    }

    public void putSettingFlag(String name, boolean enabled) {
        putSettingFlag(name, "", enabled);
    }

    public void putSettingFlag(String type, String value, boolean enabled) {
        // Creates the list on first write so the new flag can be appended.
        if (getSettings() == null) {
            this.settings = new ArrayList<>();
        }
        for (Setting setting : getSettings()) {
            if (TextUtils.equals(setting.getType(), type) && TextUtils.equals(setting.getValue(), value)) {
                setting.setEnabled(enabled);
                return;
            }
        }
        // Reached only when no entry matched, so this method never adds a second entry for the
        // same type and value pair.
        getSettings().add(new Setting(type, value, enabled));
    }

    public LongSparseArray<TermKey> getTermCache() {
        if (this.termCache == null) {
            this.termCache = new LongSparseArray<>();
        }
        // Refills only while the cache is empty, which picks up the terms after deserialization
        // since the cache is transient; later changes are kept in step by toggleTerm.
        if (this.termCache.size() == 0 && getTerms() != null) {
            // initialize cache for quicker access
            for (TermKey term : getTerms()) {
                this.termCache.put(term.getTermId(), term);
            }
        }
        return this.termCache;
    }

    public boolean isFollowing(Category category) {
        // Toggles rather than queries: each call flips the follow state of the category through
        // toggleTerm and returns true when it is now followed.
        return toggleTerm(category.getTimestamp(), category.getType());
    }

    /**
     * Returns true when the term was not followed and is now added, false when it was followed and
     * is now removed.
     */
    public boolean toggleTerm(long id, String type) {
        if (getTerms() == null) {
            this.terms = new ArrayList<>();
        }
        // The cache, not the terms list, decides whether the id counts as followed.
        TermKey term = getTermCache().get(id);
        // a term may map to several feed categories
        List<TermKey> mapped = new ArrayList<>();
        // Each mapping entry with this id adds a key for every category and child id that
        // DealRepository can resolve; unresolved ids are skipped. Example: id 5 mapped to
        // categories 12 and 13 yields two keys.
        for (Term category : DealRepository.getFeedCategoryMapping()) {
            if (id == category.getId()) {
                for (Long termId : category.getCategories()) {
                    Category feedCategory = DealRepository.findCategory(termId);
                    if (feedCategory != null) {
                        mapped.add(new TermKey(feedCategory.getTimestamp(), feedCategory.getType()));
                    }
                }
                for (Long termId : category.getChildren()) {
                    Category feedCategory = DealRepository.findCategory(termId);
                    if (feedCategory != null) {
                        mapped.add(new TermKey(feedCategory.getTimestamp(), feedCategory.getType()));
                    }
                }
            }
        }
        // The requested id always goes into the cache, but into the terms list only when it has no
        // mapping; otherwise its mapped keys are stored instead, skipping ones the list already
        // contains by TermKey equality.
        if (term == null) {
            term = new TermKey(id, type);
            getTermCache().put(term.getTermId(), term);
            if (!mapped.isEmpty()) {
                for (TermKey child : mapped) {
                    if (!getTerms().contains(child)) {
                        getTerms().add(child);
                    }
                }
            } else {
                getTerms().add(term);
            }
            return true;
        } else {
            // Removal mirrors adding: the mapped keys, or the term itself when unmapped, leave the
            // list.
            getTermCache().remove(term.getTermId());
            if (!mapped.isEmpty()) {
                for (TermKey child : mapped) {
                    getTerms().remove(child);
                }
            } else {
                getTerms().remove(term);
            }
            return false;
        }
    }

    public boolean hasKeyword(String keyword) {
        if (getKeywords() == null) {
            return false;
        }
        for (SearchKeyword searchKeyword : getKeywords()) {
            // Exact, case-sensitive comparison.
            if (searchKeyword.getKeyword().equals(keyword)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasKeywordIgnoreCase(String keyword) {
        if (getKeywords() == null) {
            return false;
        }
        for (SearchKeyword searchKeyword : getKeywords()) {
            // Same search as hasKeyword but ignoring case.
            if (searchKeyword.getKeyword().equalsIgnoreCase(keyword)) {
                return true;
            }
        }
        return false;
    }

    public void addKeyword(String keyword) {
        if (getKeywords() == null) {
            this.keywords = new ArrayList<>();
        }
        // No duplicate check; hasKeyword can be called first to avoid repeats.
        getKeywords().add(new SearchKeyword(keyword));
    }

    @Override
    public String toString() {
        // Lists only a subset of the fields.
        return "Device{" +
                "id='" + id + '\'' +
                ", token='" + token + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", userId=" + userId +
                '}';
    }
}
