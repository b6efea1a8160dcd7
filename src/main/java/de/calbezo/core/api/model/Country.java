/*
 * Holds one country's settings as read from JSON by Gson, where each @SerializedName gives the
 * JSON key for its field, including a nested Urls object of endpoint and page addresses. Besides
 * plain getters, getName looks up a localized string resource whose name is built from the country
 * code, and toString joins that name with the upper-cased code.
 */
package de.calbezo.core.api.model;

import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.base.AppInfo;

@SuppressWarnings("CanBeFinal")
public final class Country {
    @SerializedName("application_id") private int applicationId;
    @SerializedName("code") private String countryCode;
    @SerializedName("contact_mail") private String contactMail;
    @SerializedName("facebook_id") private String facebookId;
    @SerializedName("facebook_page_name") private String facebookPageName;
    @SerializedName("instagram_page_name") private String instagramPageName;
    @SerializedName("pinterest_page_name") private String pinterestPageName;
    @SerializedName("price_format") private String priceFormat;
    @SerializedName("guest_user_id") private long guestUserId;
    /**
     * When the JSON has no urls key the field keeps this empty Urls, because Gson uses the
     * no-argument constructor when one exists and so runs this initializer.
     */
    @SerializedName("urls") private Urls urls = new Urls();
    @SerializedName("variant_id") private int variantId;
    @SerializedName("website_alias") private String websiteAlias;

    public Country() {
    }

    public int getApplicationId() {
        return this.applicationId;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getContactMail() {
        return this.contactMail;
    }

    public String getFacebookId() {
        return this.facebookId;
    }

    public String getFacebookPageName() {
        return this.facebookPageName;
    }

    public long getGuestUserId() {
        return this.guestUserId;
    }

    public String getInstagramPageName() {
        return this.instagramPageName;
    }

    /**
     * Builds a resource name such as settings_country_de for code de and resolves it in the app
     * package; getIdentifier returns 0 when no such string exists, and getString then throws
     * Resources.NotFoundException.
     */
    public String getName() {
        Resources appResources = AppInfo.getResources();
        Resources resources = AppInfo.getResources();
        String resourceName = "settings_country_" + this.getCountryCode();
        String packageName = AppInfo.getPackageName();
        int resourceId = resources.getIdentifier(resourceName, "string", packageName);
        return appResources.getString(resourceId);
    }

    public String getPinterestPageName() {
        return this.pinterestPageName;
    }

    public Urls getUrls() {
        return this.urls;
    }

    public int getVariantId() {
        return this.variantId;
    }

    public String getWebsiteAlias() {
        return this.websiteAlias;
    }

    @Override
    public String toString() {
        // The country code must be non-null here, as toUpperCase is called on it; for code de this
        // gives the name followed by " - DE".
        return this.getName() + " - " + this.getCountryCode().toUpperCase();
    }

    /**
     * Plain public fields filled by Gson; any key absent from the JSON leaves its field null.
     */
    public static class Urls {
        @SerializedName("api") public String api;
        @SerializedName("bonus_deals") public String bonusDeals;
        @SerializedName("bonus_deals_help") public String bonusDealsHelp;
        @SerializedName("chat") public String chat;
        @SerializedName("data") public String data;
        @SerializedName("faq") public String faq;
        @SerializedName("imprint") public String imprint;
        @SerializedName("privacy") public String privacy;
        @SerializedName("profile") public String profile;
        @SerializedName("push") public String push;

        public Urls() {
        }
    }
}
