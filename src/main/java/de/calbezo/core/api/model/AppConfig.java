/*
 * Holds per-country app settings read by Gson: contact and social identifiers, a price format,
 * numeric application, variant and guest user ids, and a nested Urls block of service and page
 * addresses. Several getters are aliases that return the same field under another name. The
 * display name is not stored but looked up from Android string resources by the country code, so
 * getName and toString need AppInfo's resources and a matching resource entry.
 */
package de.calbezo.core.api.model;

import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.base.AppInfo;

public final class AppConfig {
    @SerializedName("code")
    private String code;
    @SerializedName("website_alias")
    private String websiteAlias;
    @SerializedName("contact_mail")
    private String contactMail;
    @SerializedName("facebook_id")
    private String facebookId;
    @SerializedName("facebook_page_name")
    private String facebookPageName;
    @SerializedName("price_format")
    private String priceFormat;
    @SerializedName("application_id")
    private int applicationId;
    @SerializedName("variant_id")
    private int variantId;
    @SerializedName("guest_user_id")
    private long guestUserId;
    @SerializedName("urls")
    private Urls urls;

    /**
     * Gson uses this no-arg constructor, so urls stays a non-null empty Urls when the JSON has no
     * urls key.
     */
    public AppConfig() {
        this.urls = new Urls();
    }

    public String getCode() {
        return code;
    }

    public String getWebsiteAlias() {
        return websiteAlias;
    }

    public String getFeedbackEmail() {
        return contactMail;
    }

    public String getFacebookPageId() {
        return facebookId;
    }

    public String getFacebookPage() {
        return facebookPageName;
    }

    public String getPriceFormat() {
        return priceFormat;
    }

    public int getPushAppId() {
        return applicationId;
    }

    public int getVariantId() {
        return variantId;
    }

    public long getGuestUserId() {
        return guestUserId;
    }

    public Urls getUrls() {
        return urls;
    }

    /**
     * Returns the same Urls object as getUrls.
     */
    public Urls getSettings() {
        return urls;
    }

    /**
     * Same field as getFeedbackEmail.
     */
    public String getSupportEmail() {
        return contactMail;
    }

    /**
     * Returns the variant id, the same value as getVariantId.
     */
    public int getPushAppKey() {
        return variantId;
    }

    public String getName() {
        // Resolves the string named settings_country_ plus the code, e.g. code "de" looks up
        // settings_country_de; getIdentifier returns 0 when no such resource exists, and getString
        // then throws Resources.NotFoundException.
        Resources res = AppInfo.getResources();
        return res.getString(
                res.getIdentifier("settings_country_" + getCode(), "string", AppInfo.getPackageName()));
    }

    @Override
    public String toString() {
        // Example: name "Germany" with code "de" gives "Germany - DE"; the code is upper-cased
        // with the default locale.
        return getName() + " - " + getCode().toUpperCase();
    }

    /**
     * Plain public fields filled by Gson; any key missing from the JSON leaves its field null.
     */
    public static class Urls {
        @SerializedName("api")
        public String apiUrl;
        @SerializedName("data")
        public String dataUrl;
        @SerializedName("booking")
        public String bookingUrl;
        @SerializedName("tracking")
        public String trackingUrl;
        @SerializedName("chat")
        public String chatUrl;
        @SerializedName("push")
        public String pushUrl;
        @SerializedName("profile")
        public String profileUrl;
        @SerializedName("faq")
        public String aboutUrl;
        @SerializedName("imprint")
        public String imprintUrl;
        @SerializedName("privacy")
        public String privacyPolicyUrl;
        @SerializedName("special")
        public String linkedSiteUrl;
        @SerializedName("bonus_deals")
        public String myBonusDealsUrl;
        @SerializedName("bonus_deals_help")
        public String bonusDealsHelpUrl;
    }
}
