/*
 * Holds app configuration read from JSON by Gson: the Android app version with an update message,
 * cache ages and modification times, HTML asset paths and feed category mappings. Private nested
 * classes mirror the JSON nesting, and the public getters flatten it, replacing any missing
 * section with a default value or an empty list. The static helpers turn asset paths into HTML
 * link and script tags keyed on the file name alone.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static java.util.concurrent.TimeUnit.MINUTES;

public class MetaData implements Serializable {

    /**
     * Keeps the text after the last slash; with no slash lastIndexOf gives -1, so "style.css"
     * comes back whole, while "a/b/style.css" gives "style.css".
     */
    public static String fileNameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String buildAssetTags(List<String> tags) {
        StringBuilder assets = new StringBuilder("");
        for (String tag : tags) {
            // Any tag beginning with "js?" is replaced by a tag for maps_api.js instead of its own
            // path; tags are joined with no separator, and an unrecognized extension adds nothing.
            if(tag.startsWith("js?")) {
                assets.append(buildTag("maps_api.js"));
            } else {
                assets.append(buildTag(tag));
            }
        }
        return assets.toString();
    }

    public static String buildTag(String path) {
        String staticPath = fileNameOf(path);
        // Suffix checks are case-sensitive and run on the whole file name, so "app.js?v=2" ends in
        // neither suffix and yields an empty string.
        if (staticPath.endsWith(".css")) {
            return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + staticPath + "\" />";
        } else if (staticPath.endsWith(".js")) {
            return "<script type=\"text/javascript\" src=\"" + staticPath + "\"></script>";
        }
        return "";
    }

    private static final long serialVersionUID = 7L;

    /**
     * One hour, 3,600,000 ms, used when a cache section is absent.
     */
    public static final long defaultCacheAge = MINUTES.toMillis(60);

    private static class Versions implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName(value = "android")
        private int androidVersion;

        @SerializedName(value = "android_update_message")
        private UpdateMessage updateMessage;
    }

    private static class UpdateMessage implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName(value = "de")
        private String germanMessage;

        @SerializedName(value = "en")
        private String englishMessage;
    }

    private static class Cache implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName(value = "lists")
        private CachingConfig lists;

        @SerializedName(value = "assets")
        private CachingConfig assets;

        @SerializedName(value = "categories")
        private Categories categories;
    }

    private static class Categories implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName(value = "deals")
        private CachingConfig deals;

        @SerializedName(value = "user_deals")
        private CachingConfig userDeals;

        @SerializedName(value = "consulting")
        private CachingConfig consulting;

        @SerializedName(value = "shops")
        private CachingConfig shops;

        @SerializedName(value = "tags")
        private CachingConfig tags;
    }

    private static class CachingConfig implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName(value = "modified_at")
        private Date modifiedAt;

        /**
         * getCacheMaxAgeMillis reads this as minutes; when the key is absent inside a present
         * section it stays 0.
         */
        @SerializedName(value = "max_age")
        private int maxAge;
    }

    private static class Html implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName(value = "head")
        private List<String> head;

        @SerializedName(value = "body")
        private List<String> body;
    }

    private static class FeedCategories implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName(value = "modified_at")
        private Date modifiedAt;

        @SerializedName(value = "mapping")
        private List<FeedCategoryMapping> mappings;
    }

    @SerializedName(value = "versions")
    private Versions versions;
    @SerializedName(value = "cache")
    private Cache cache;
    @SerializedName(value = "html")
    private Html html;
    @SerializedName(value = "feed_categories")
    private FeedCategories feedCategories;

    public int getAndroidVersion() {
        // 0 stands for no version info when the versions object is absent.
        return versions != null ? versions.androidVersion : 0;
    }

    /** @return the message to show before updating the app */
    public String getLocalizedUpdateMessage() {
        String updateMessage = null;
        if (versions != null && versions.updateMessage != null) {
            Locale currentLocale = Locale.getDefault();
            // Only the language code counts: any "de" locale gets the German text, every other
            // language the English one; the result is null if versions, the message object or the
            // chosen text is missing.
            switch (currentLocale.getLanguage()) {
                case "de":
                    updateMessage = versions.updateMessage.germanMessage;
                    break;
                default:
                    updateMessage = versions.updateMessage.englishMessage;
                    break;
            }
        }
        return updateMessage;
    }

    /** Determines the maximum age of the cache for the given section */
    public long getCacheMaxAgeMillis(String nameOfSection) {
        long maxAge;
        // "shops" and "top_shops" read the shops category config and every other name reads the
        // lists config; max_age is in minutes, so 30 gives 1,800,000 ms, and a present config
        // without max_age gives 0. A null name throws NullPointerException at the string switch.
        switch (nameOfSection) {
            case "shops": // Shop
            case "top_shops": // Top Shop
                maxAge = cache != null && cache.categories != null && cache.categories.shops != null ?
                        MINUTES.toMillis(cache.categories.shops.maxAge) : defaultCacheAge;
                break;
            default:
                maxAge = cache != null && cache.lists != null ? MINUTES.toMillis(cache.lists.maxAge) : defaultCacheAge;
                break;
        }
        return maxAge;
    }

    /** The modified_at field gives out when the lists cache was updated */
    public long getListsModifiedAt() {
        // Returns 0 when the lists modification time is unknown.
        return cache != null && cache.lists != null && cache.lists.modifiedAt != null ? cache.lists.modifiedAt.getTime() : 0;
    }

    /** The modifiedAt field gives out when the assets (css / js) cache was updated */
    public long getAssetsModifiedAt() {
        // Unlike the lists time, an unknown assets time yields Long.MAX_VALUE.
        return cache != null && cache.assets != null && cache.assets.modifiedAt != null ? cache.assets.modifiedAt.getTime() : Long.MAX_VALUE;
    }

    /** Returns the EPOCH time in MS of latest updated cached items for the given page section. */
    public long getCategoryModifiedAt(String page) {
        // Long.MAX_VALUE stays when the categories config or the matching section is absent.
        long modifiedAt = Long.MAX_VALUE;
        if (cache != null && cache.categories != null) {
            switch (page) {
                case "shop":
                case "shop_top":
                    if (cache.categories.shops != null) {
                        modifiedAt = cache.categories.shops.modifiedAt.getTime();
                    }
                    break;
                case "post_tag":
                case "post_tag_recommendation":
                    if (cache.categories.tags != null) {
                        modifiedAt = cache.categories.tags.modifiedAt.getTime();
                    }
                    break;
                case "beratungscat":
                    if (cache.categories.consulting != null) {
                        modifiedAt = cache.categories.consulting.modifiedAt.getTime();
                    }
                    break;
                case "userdealcat":
                    if (cache.categories.userDeals != null) {
                        modifiedAt = cache.categories.userDeals.modifiedAt.getTime();
                    }
                    break;
                // Any page key not matched above reads the deals section.
                default:
                    if (cache.categories.deals != null) {
                        modifiedAt = cache.categories.deals.modifiedAt.getTime();
                    }
                    break;
            }
        }
        return modifiedAt;
    }

    public List<String> getHtmlHead() {
        // Returns the stored list itself when present, else a fresh empty list on each call, so
        // changes to that empty list are not kept.
        return html != null && html.head != null ? html.head : new ArrayList<String>();
    }

    public List<String> getHtmlBody() {
        return html != null && html.body != null ? html.body : new ArrayList<String>();
    }



    public List<FeedCategoryMapping> getFeedCategoryMappings() {
        // Same pattern as the HTML lists: the stored mappings or a new empty list.
        return feedCategories != null && feedCategories.mappings != null ? feedCategories.mappings : new ArrayList<FeedCategoryMapping>();
    }
}
