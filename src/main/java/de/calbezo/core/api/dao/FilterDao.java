/*
 * Keeps the user's category and push-tag filters in Prefs and answers whether content passes them,
 * and also stores and syncs the push device record with the API. Category ids travel as strings
 * built from Category.getTimestamp, while the basic list holds them as Longs; DealRepository
 * supplies the category trees used to build default sets and to look up parents. Sets that were
 * never stored are built on the fly from DealRepository without being saved, so a toggle is what
 * first writes them. Device data is mirrored into several preference keys by saveDevice, and
 * fetchDevice and updateDevice both pass responses through it before calling a DeviceCallback.
 */
package de.calbezo.core.api.dao;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppResourceIds.StringRes;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.PostTypes;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.request2.CreateDeviceRequest;
import de.calbezo.core.api.request2.GetDeviceRequest;
import de.calbezo.core.api.request2.UpdateDeviceRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FilterDao {

    /**
     * Returns true when any id, or with checkParents its parent, is in the basic list; otherwise
     * true only when a stored filter exists for the mapped post type and no id or parent is in
     * that filter set. Null or blank input, unknown post types and types without a stored filter
     * give false.
     */
    public static boolean isInBasicCategories(String categoryIdsString, String postType, boolean checkParents) {
        if (categoryIdsString == null) {
            return false;
        }

        categoryIdsString = categoryIdsString.trim().toLowerCase();

        if (categoryIdsString.isEmpty()) {
            return false;
        }

        // Keeps digits and commas only, collapses comma runs, then splits: " 12, a3,,4" is
        // trimmed, becomes "12,3,,4", then "12,3,4", giving the ids 12, 3 and 4.
        List<String> categoryIds = new ArrayList<>(Arrays.asList(categoryIdsString.replaceAll("[^0-9,]+", "").replaceAll(",,+", ",").split(",")));
        List<Long> basicCategories = getBasicCategories();

        // First check basic categories

        for (String categoryId : categoryIds) {
            long longId = Long.parseLong(categoryId);

            if (basicCategories.contains(longId)) {
                return true;
            } else if (checkParents && DealRepository.getStore() != null) {
                Category category = DealRepository.getCategoryMap("category").get(longId);

                if (category != null && category.getParentId() != null && basicCategories.contains(category.getParentId())) {
                    return true;
                }
            }
        }

        // Corrects post type for different categories if needed

        if (postType == null) {
            // A null post type is treated as "category".
            postType = "category";
        } else {
            // Content types map to the category type whose filter key applies, e.g. "beratung" to
            // "beratungscat"; category types stay as they are, and any other type ends the check
            // with false before any filter is read.
            switch (postType) {
                case "category":
                case "userdealcat":
                case "beratungscat":
                case "magazine_tag": {
                    break;
                }

                case "post": {
                    postType = "category";
                    break;
                }

                case "userdeal":
                case "usergadget": {
                    postType = "userdealcat";
                    break;
                }

                case "beratung": {
                    postType = "beratungscat";
                    break;
                }

                case "ratgeber":
                case "travel_magazine":
                case "guide":
                case "magazin": {
                    postType = "magazine_tag";
                    break;
                }

                default:
                    return false;
            }
        }

        // Check if filters are enabled anyway

        if (!Prefs.contains(PostTypes.getKeyFilterTitle(postType))) {
            // Without a stored filter set for this type the result is false, even though
            // getCategoryIds could build a default set.
            return false;
        }

        // Then check all filtered categories

        Set<String> filterCategoryIds = getCategoryIds(postType);

        // An id found in the set, or whose parent id is found there, yields false at once.
        for (String categoryId : categoryIds) {
            if (filterCategoryIds.contains(categoryId)) {
                return false;
            } else if (checkParents && DealRepository.getStore() != null) {
                Category category = DealRepository.getCategoryMap(postType).get(Long.parseLong(categoryId));

                if (category != null) {
                    // Parent ids are Longs while the set holds strings, so the parent is converted
                    // with toString before the lookup.
                    if (category.getParentId() != null && filterCategoryIds.contains(category.getParentId().toString())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns false for null or blank input, when no push-tag set has been stored, or when any
     * parsed id is in that set; true otherwise. Ids are parsed the same way as in
     * isInBasicCategories.
     */
    public static boolean isPushTagAllowed(String tagIdsString) {
        if (tagIdsString == null) {
            return false;
        }

        tagIdsString = tagIdsString.trim().toLowerCase();

        if (tagIdsString.isEmpty()) {
            return false;
        }

        List<String> tagIds = new ArrayList<>(Arrays.asList(tagIdsString.replaceAll("[^0-9,]+", "").replaceAll(",,+", ",").split(",")));
        boolean notifyEnabled = Prefs.contains(StringRes.key_push_tags);

        if (!notifyEnabled) {
            return false;
        }

        Set<String> filterTagIds = getPushTagIds();

        for (String tagId : tagIds) {
            if (filterTagIds.contains(tagId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * On the first call, with nothing stored, a default list is written so that later calls read
     * it from Prefs; one app variant seeds it with ids 7 and 21, the others with an empty list.
     * Callers that change the returned list must write it back, as toggleBasicCategory does.
     */
    public static synchronized List<Long> getBasicCategories() {
        if (Prefs.contains(StringRes.key_basic_categories)) {
            return Prefs.getObject(StringRes.key_basic_categories, new TypeToken<List<Long>>(){});
        }

        // If user has no basic categories yet, My Top Deals starts with two default categories

        List<Long> basicIds = new ArrayList<>();

        if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
            basicIds.add(7L);
            basicIds.add(21L);
        }

        Prefs.putObject(StringRes.key_basic_categories, basicIds, new TypeToken<List<Long>>(){});

        return basicIds;
    }

    /**
     * The key is the disabled-ids resource string, an underscore and the normalized category key,
     * so "consulting" and "beratung" share one entry.
     */
    public static synchronized void saveDisabledCategories(String categoryType, List<Long> ids) {
        categoryType = toCategoryKey(categoryType);
        Prefs.putObject(AppInfo.getResources().getString(StringRes.key_disabled_category_ids) + "_" + categoryType, ids, new TypeToken<List<Long>>(){});
    }

    public static synchronized List<Long> getDisabledCategories(String categoryType) {
        categoryType = toCategoryKey(categoryType);
        return Prefs.getObject(AppInfo.getResources().getString(StringRes.key_disabled_category_ids) + "_" + categoryType, new TypeToken<List<Long>>(){});
    }

    /**
     * Returns the stored set for the post type's filter key; if reading it throws, the stored
     * value is removed and a default set is built. A built set is returned without being saved, so
     * Prefs.contains stays false afterwards.
     */
    public static synchronized Set<String> getCategoryIds(String postType) {
        int key = PostTypes.getKeyFilterTitle(postType);

        if (Prefs.contains(key)) {
            try {
                return Prefs.getStringSet(key);
            } catch (Exception ex) {
                AppLog.logWarning(ex);

                // Stored value is unreadable: drop it and rebuild the ids

                Prefs.remove(key);

                return buildCategoryIds(postType);
            }
        } else {
            return buildCategoryIds(postType);
        }
    }

    /**
     * Covers root categories only, each as the string of getTimestamp; children are not included.
     */
    private static Set<String> buildCategoryIds(String categoryType) {
        Set<String> filterIds = new HashSet<>();
        List<Category> categories = DealRepository.getRootCategories(categoryType);

        for (Category category : categories) {
            filterIds.add(String.valueOf(category.getTimestamp()));
        }

        return filterIds;
    }

    /**
     * Same read-or-build pattern as getCategoryIds, with every "post_tag" category as the default;
     * the built set is not stored.
     */
    public static synchronized Set<String> getPushTagIds() {
        if (Prefs.contains(StringRes.key_push_tags)) {
            try {
                return Prefs.getStringSet(StringRes.key_push_tags);
            } catch (Exception ex) {
                AppLog.logWarning(ex);

                // Stored value is unreadable: drop it and rebuild the ids

                Prefs.remove(StringRes.key_push_tags);

                return buildPushTagIds();
            }
        } else {
            // If user has no ids set by default activate all push ids

            return buildPushTagIds();
        }
    }

    private static Set<String> buildPushTagIds() {
        Set<String> filterIds = new HashSet<>();
        Collection<Category> categories = DealRepository.getCategoryMap("post_tag").values();

        for (Category category : categories) {
            filterIds.add(String.valueOf(category.getTimestamp()));
        }

        return filterIds;
    }

    /**
     * Categories without a parent are ignored. Toggling flips membership in the basic list
     * (removal is tracked as FILTER_ENABLE, addition as FILTER_DISABLE) and writes the whole list
     * back.
     */
    public static synchronized void toggleBasicCategory(Category category) {
        // Only categories with a parent can be toggled
        if (category.getParentId() != null) {
            List<Long> basicCategories = getBasicCategories();

            if (basicCategories.contains(category.getTimestamp())) {
                TrackingEvent.FILTER_ENABLE.track(Category.buildLabel("category", category));
                basicCategories.remove(category.getTimestamp());
            } else {
                TrackingEvent.FILTER_DISABLE.track(Category.buildLabel("category", category));
                basicCategories.add(category.getTimestamp());
            }

            Prefs.putObject(StringRes.key_basic_categories, basicCategories, new TypeToken<List<Long>>(){});
        }
    }

    /**
     * Works on a copy and writes the whole set back under the type's filter key. With no stored
     * set yet it starts from all root categories plus their direct children, a wider default than
     * buildCategoryIds. Example: with the set {1, 2, 5} and category 2 having child 5, toggling 2
     * leaves {1}; toggling it again restores {1, 2, 5}. Only direct children follow the toggle.
     */
    public static synchronized void toggleCategory(Category category) {
        String categoryId = String.valueOf(category.getTimestamp());
        Set<String> categoryIds;

        // Use all categories if category types have never been filtered
        if (Prefs.contains(PostTypes.getKeyFilterTitle(category.getType()))) {
            categoryIds = new HashSet<>(getCategoryIds(category.getType()));
        } else {
            categoryIds = new HashSet<>();

            for (Category postCategory : DealRepository.getRootCategories(category.getType())) {
                categoryIds.add(String.valueOf(postCategory.getTimestamp()));

                for (Category subCategory : postCategory.getChildren()) {
                    categoryIds.add(String.valueOf(subCategory.getTimestamp()));
                }
            }
        }

        if (categoryIds.contains(categoryId)) {
            TrackingEvent.FILTER_DISABLE.track(Category.buildLabel(category.getType(), category));

            categoryIds.remove(categoryId);

            // Also remove all child categories
            for (Category childCategory : category.getChildren()) {
                categoryIds.remove(String.valueOf(childCategory.getTimestamp()));
            }
        } else {
            TrackingEvent.FILTER_ENABLE.track(Category.buildLabel(category.getType(), category));

            categoryIds.add(categoryId);

            // Also add all child categories
            for (Category childCategory : category.getChildren()) {
                categoryIds.add(String.valueOf(childCategory.getTimestamp()));
            }
        }

        Prefs.putStringSet(PostTypes.getKeyFilterTitle(category.getType()), categoryIds);
    }

    /**
     * Starts from the stored set or, if none, from every post_tag category, then flips the tag and
     * stores the result, so the first toggle persists the full default set minus one tag.
     */
    public static synchronized void togglePushTag(Category category) {
        String tagId = String.valueOf(category.getTimestamp());
        Set<String> tagIds = new HashSet<>(getPushTagIds());

        if (tagIds.contains(tagId)) {
            TrackingEvent.FILTER_DISABLE.track(Category.buildLabel("post_tag", category));
            tagIds.remove(tagId);
        } else {
            TrackingEvent.FILTER_ENABLE.track(Category.buildLabel("post_tag", category));
            tagIds.add(tagId);
        }

        Prefs.putStringSet(StringRes.key_push_tags, tagIds);
    }

    /**
     * For the two variants and list types checked first, returns the ids of categories not in the
     * disabled list of the normalized type. Otherwise, for "all_posts" and "deals", each basic id
     * becomes an exclusion entry, e.g. 12 as "-12". Other list types give an empty list.
     */
    public static List<String> buildFilterIds(String listType) {
        List<String> filterIds = new ArrayList<>();

        boolean isDealDoctor = AppVariant.is(AppVariant.DEAL_DOCTOR)
                && (listType.equals("user_deals") || listType.equals("deals") || listType.equalsIgnoreCase("consulting"));

        boolean isChinaGadgets = AppVariant.is(AppVariant.CHINA_GADGETS) && listType.equals("deals");

        if (isDealDoctor || isChinaGadgets) {
            String categoryType = toCategoryKey(listType);
            List<Category> dealsCategories = DealRepository.getCategoryList(categoryType);

            List<Long> disabledCats = FilterDao.getDisabledCategories(categoryType);

            // An empty disabled list adds no ids at all rather than listing every category.
            if (!disabledCats.isEmpty()) {
                for (Category category : dealsCategories) {
                    if (!disabledCats.contains(category.getTimestamp())) {
                        filterIds.add(String.valueOf(category.getTimestamp()));
                    }
                }
            }
        } else if ((listType.equals("all_posts") || listType.equals("deals"))) {
            // Add exclusion categories
            for (Long id : FilterDao.getBasicCategories()) {
                filterIds.add("-" + id);
            }
        }

        return filterIds;
    }

    /**
     * Requires both the key and a non-null stored id.
     */
    public static boolean hasDevice() {
        return Prefs.contains(StringRes.key_device_id) && FilterDao.getDeviceId() != null;
    }

    public static String getDeviceId() {
        return Prefs.getString(StringRes.key_device_id);
    }

    public static Device getDevice() {
        return Prefs.getObject(StringRes.key_device, Device.class);
    }

    /**
     * Mirrors the device into separate preference keys. The night-sleep times drop their last
     * three characters, e.g. "22:00:00" becomes "22:00"; a null sleep flag is stored as false.
     */
    public static void saveDevice(Device device) {
        Prefs.putString(StringRes.key_device_id, device.getId());
        Prefs.putObject(StringRes.key_device, device);
        Prefs.putBoolean(StringRes.key_push, device.isPushEnabled());
        Prefs.putBoolean(StringRes.key_push_sleep, device.getNightSleepEnabled() == Boolean.TRUE);
        Prefs.putString(StringRes.key_push_sleep_from, device.getNightSleepFrom().substring(0, device.getNightSleepFrom().length() - 3));
        Prefs.putString(StringRes.key_push_sleep_till, device.getNightSleepTo().substring(0, device.getNightSleepTo().length() - 3));
    }

    /**
     * Does nothing without a stored device id. With useCache, a cached "device" entry is delivered
     * with fromCache true; an empty cache or a cache error calls fetchDevice again live, but only
     * while the context is still reachable through the weak reference. The live path stores the
     * response through saveDevice before the callback runs.
     */
    public static void fetchDevice(Context context, boolean useCache, final DeviceCallback callback) {
        if (!hasDevice()) {
            return;
        }

        final WeakReference<Context> weakContext = new WeakReference<>(context);
        final String id = FilterDao.getDeviceId();

        if (useCache) {
            Api.loadFromCache(Device.class, "device", 600000L, new ApiRequestListener<Device>() {
                @Override
                public void onSuccess(Device response) {
                    if (response == null) {
                        // Nothing cached: fall back to live data
                        onAfterError(null);
                        return;
                    }

                    if (callback != null) {
                        callback.onSuccess(response, true);
                    }
                }

                @Override
                protected void onAfterError(SpiceException spiceException) {
                    if (weakContext.get() != null) {
                        fetchDevice(weakContext.get(), false, callback);
                    }
                }
            });
        } else {
            Api.executeWithCacheKey(new GetDeviceRequest(id), "device", -1, new ApiRequestListener<Device>(context) {
                @Override
                public void onSuccess(Device response) {
                    saveDevice(response);

                    if (callback != null) {
                        callback.onSuccess(response, false);
                    }
                }

                @Override
                protected void onAfterError(SpiceException spiceException) {
                    if (callback != null) {
                        callback.onFailure(spiceException);
                    }
                }
            });
        }
    }

    public static void updateDevice(Context context, Device device, final DeviceCallback callback) {
        device.refreshFields();

        // The id stored by saveDevice decides between update and create, so after the first
        // successful call later calls send updates.
        Api.execute(hasDevice() ? new UpdateDeviceRequest(device) : new CreateDeviceRequest(device), new ApiRequestListener<Device>(context) {
            @Override
            public void onSuccess(Device response) {
                saveDevice(response);
                // Stored under the same "device" key that fetchDevice reads when useCache is set.
                Api.saveToCache(response, "device");

                if (callback != null) {
                    callback.onSuccess(response, false);
                }
            }

            @Override
            protected void onAfterError(SpiceException spiceException) {
                if (callback != null) {
                    callback.onFailure(spiceException);
                }
            }
        });
    }

    /**
     * Unlisted types, such as "category" itself, come back unchanged; a null type throws, as any
     * switch on a String does.
     */
    public static String toCategoryKey(String postType) {
        switch (postType) {
            case "deals":
            case "post": {
                return "category";
            }

            case "user_deals":
            case "userdeal":
            case "usergadget": {
                return "userdealcat";
            }

            case "beratung":
            case "consulting": {
                return "beratungscat";
            }

            case "ratgeber":
            case "travel_magazine":
            case "guide":
            case "magazin": {
                return "magazine_tag";
            }
        }

        return postType;
    }

    /**
     * Only onSuccess must be implemented; onFailure does nothing by default. fromCache tells
     * whether the device came from the cache path of fetchDevice.
     */
    public static abstract class DeviceCallback {

        public abstract void onSuccess(Device device, boolean fromCache);

        public void onFailure(SpiceException spiceException) {
        }
    }
}
