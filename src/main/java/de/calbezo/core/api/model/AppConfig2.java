/*
 * Holds the remote app configuration that Gson fills from JSON through the private nested holder
 * classes, and exposes it only through getters that fall back to defaults whenever a nested object
 * or field is absent. The cache getters turn per-data-type max ages, given in minutes, into
 * milliseconds, and pick a modification time for a data-type key, returning 0 or Long.MAX_VALUE
 * when it is unknown. Static helpers turn the asset paths from the html lists into link and script
 * tags by file name. The update message is chosen by the device's default language.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppConfig2 implements Serializable {

    private static final long serialVersionUID = 7L;

    /**
     * Sixty minutes, i.e. 3,600,000 ms, used whenever no max age is configured.
     */
    public static final long DEFAULT_CACHE_DURATION = TimeUnit.MINUTES.toMillis(60);

    /**
     * German and English variants of one text; getAndroidUpdateMessage returns one of the two.
     */
    private static class LocalizedText implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("de")
        private String de;

        @SerializedName("en")
        private String en;
    }

    private static class VersionInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Version number that getVersion returns; getVersion gives 0 when the whole versions
         * object is missing.
         */
        @SerializedName("android")
        private int android;

        @SerializedName("android_update_message")
        private LocalizedText androidUpdateMessage;
    }

    private static class CacheSettings implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("lists")
        private CacheTimes lists;

        @SerializedName("assets")
        private CacheTimes assets;

        @SerializedName("categories")
        private CacheCategories categories;
    }

    private static class CacheCategories implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("deals")
        private CacheTimes deals;

        @SerializedName("user_deals")
        private CacheTimes userDeals;

        @SerializedName("consulting")
        private CacheTimes consulting;

        @SerializedName("shops")
        private CacheTimes shops;

        @SerializedName("tags")
        private CacheTimes tags;
    }

    /**
     * One cache entry: a modification date read by the modified-time getters, and a max age that
     * getCacheDuration reads as minutes.
     */
    private static class CacheTimes implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("modified_at")
        private Date modifiedAt;

        @SerializedName("max_age")
        private int maxAge;
    }

    /**
     * Asset paths for the page head and body, handed out unchanged by getHeadTags and getBodyTags.
     */
    private static class HtmlTags implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("head")
        private List<String> head;

        @SerializedName("body")
        private List<String> body;
    }

    private static class FeedCategories implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("modified_at")
        private Date modifiedAt;

        @SerializedName("mapping")
        private List<Term> mapping;
    }

    @SerializedName("versions")
    private VersionInfo versions;

    @SerializedName("cache")
    private CacheSettings cache;

    @SerializedName("html")
    private HtmlTags html;

    @SerializedName("feed_categories")
    private FeedCategories feedCategories;

    /**
     * Keeps only the text after the last slash; with no slash lastIndexOf gives -1, so the whole
     * path is kept, e.g. "lib/js/app.js" gives "app.js" and "app.js" stays "app.js".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Concatenates one tag per path in list order; a path whose file name ends neither in .css nor
     * .js adds nothing, because toHtmlTag returns an empty string for it.
     */
    public static String toScriptTags(List<String> paths) {
        StringBuilder builder = new StringBuilder();

        for (String path : paths) {
            if (path.startsWith("js?")) { // replaced by the local maps_api.js
                builder.append(toHtmlTag("maps_api.js"));
            } else {
                builder.append(toHtmlTag(path));
            }
        }
        return builder.toString();
    }

    /**
     * Chooses the tag by the file name's ending and references only the file name, not the
     * directory, so "css/main.css" becomes a stylesheet link to "main.css".
     */
    public static String toHtmlTag(String path) {
        String fileName = getFileName(path);
        if (fileName.endsWith(".css")) {
            return "<link rel=\"stylesheet\" type=\"text/css\" href=\""+fileName+"\" />";
        } else if (fileName.endsWith(".js")) {
            return "<script type=\"text/javascript\" src=\""+fileName+"\"></script>";
        }
        return "";
    }

    public int getVersion() {
        return versions != null ? versions.android : 0;
    }

    /**
     * Returns the German text only when the default locale's language code is "de", and the
     * English text for every other language; the result can still be null when the chosen variant
     * was not in the JSON.
     */
    public String getAndroidUpdateMessage() {
        if (versions != null && versions.androidUpdateMessage != null) {
            String defaultLanguage = Locale.getDefault().getLanguage();
            switch (defaultLanguage) {
                case "de":
                    return versions.androidUpdateMessage.de;
                default:
                    return versions.androidUpdateMessage.en;
            }
        }
        return null;
    }

    /**
     * Max ages are read as minutes, so max_age 30 gives 1,800,000 ms; "shops" and "top_shops" use
     * the shops category entry and every other key uses the lists entry, each falling back to
     * DEFAULT_CACHE_DURATION. dataType must not be null, since switching on a null String throws
     * NullPointerException.
     */
    public long getCacheDuration(String dataType) {
        switch (dataType) {
            case "top_shops":
            case "shops":
                if (cache != null && cache.categories != null && cache.categories.shops != null) {
                    return TimeUnit.MINUTES.toMillis(cache.categories.shops.maxAge);
                }
                return DEFAULT_CACHE_DURATION;
            default:
                if (cache != null && cache.lists != null) {
                    return TimeUnit.MINUTES.toMillis(cache.lists.maxAge);
                }
                return DEFAULT_CACHE_DURATION;
        }
    }

    /**
     * Yields 0, the start of the epoch, when the lists date is unknown.
     */
    public long getListsModifiedTime() {
        return cache != null && cache.lists != null && cache.lists.modifiedAt != null
                ? cache.lists.modifiedAt.getTime() : 0;
    }

    /**
     * Unlike the lists time, an unknown assets date yields Long.MAX_VALUE.
     */
    public long getAssetsModifiedTime() {
        return cache != null && cache.assets != null && cache.assets.modifiedAt != null
                ? cache.assets.modifiedAt.getTime() : Long.MAX_VALUE;
    }

    /**
     * Returns the modification date of the specified category,
     * or Long.MAX_VALUE if it is unknown.
     */
    public long getModifiedTime(String dataType) {
        // This return comes before the switch, so a null dataType only throws once category
        // settings are present.
        if (cache == null || cache.categories == null) {
            return Long.MAX_VALUE;
        }

        switch (dataType) {
            case "post_tag":
            case "post_tag_recommendation":
                return cache.categories.tags != null && cache.categories.tags.modifiedAt != null ? cache.categories.tags.modifiedAt.getTime() : Long.MAX_VALUE;

            case "shop":
            case "shop_top":
                return cache.categories.shops != null && cache.categories.shops.modifiedAt != null ? cache.categories.shops.modifiedAt.getTime() : Long.MAX_VALUE;

            case "beratungscat":
                return cache.categories.consulting != null && cache.categories.consulting.modifiedAt != null ? cache.categories.consulting.modifiedAt.getTime() : Long.MAX_VALUE;

            case "userdealcat":
                return cache.categories.userDeals != null && cache.categories.userDeals.modifiedAt != null ? cache.categories.userDeals.modifiedAt.getTime() : Long.MAX_VALUE;

            // Covers the deals entry and every key not listed above.
            default:
                return cache.categories.deals != null && cache.categories.deals.modifiedAt != null ? cache.categories.deals.modifiedAt.getTime() : Long.MAX_VALUE;
        }
    }

    /**
     * Returns the stored list itself when present, so changes to it alter this config; otherwise a
     * new empty list is created on each call.
     */
    public List<String> getHeadTags() {
        return this.html != null && this.html.head != null ? this.html.head : new ArrayList<String>();
    }

    public List<String> getBodyTags() {
        return this.html != null && this.html.body != null ? this.html.body : new ArrayList<String>();
    }

    /**
     * Same fallback rule as the tag getters, applied to the feed's term mappings.
     */
    public List<Term> getFeedMappings() {
        return feedCategories != null && feedCategories.mapping != null ? feedCategories.mapping : new ArrayList<Term>();
    }

}
