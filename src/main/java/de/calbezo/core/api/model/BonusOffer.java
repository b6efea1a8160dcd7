/*
 * Describes a bonus offer parsed by Gson, with getters for its texts and a choice of the best
 * available image URL.
 */
package de.calbezo.core.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BonusOffer extends Entity {

    /**
     * Example: id 7 and title "Foo" give "7 - Foo"; a null title is printed as "null".
     */
    public static String formatIdTitle(long id, String title) {
        return id + " - " + title;
    }

    @SerializedName("postImgUrl")
    private String postImgUrl;

    @SerializedName("logoUrl")
    private String logoUrl;

    @SerializedName("appImgUrl")
    private String appImgUrl;

    @SerializedName("title")
    private String title;

    @SerializedName("network")
    private String network;

    @SerializedName("sub_title")
    private String subTitle;

    @SerializedName("instructions")
    private String instructions;

    @SerializedName("conditions")
    private String conditions;

    @SerializedName("questions")
    private String questions;

    @SerializedName("expires")
    private String expires;

    @SerializedName("max_voucher")
    private float maxVoucher;

    @SerializedName("anchor")
    private String anchor;

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so an empty app image URL falls
     * through to the post image; the logo URL is returned unchecked and may itself be null or
     * empty.
     */
    public String getBestImageUrl() {
        if (!TextUtils.isEmpty(getAppImgUrl())) { // best url
            return getAppImgUrl();
        } else if (!TextUtils.isEmpty(getPostImgUrl())) { // second best url
            return getPostImgUrl();
        }

        return getLogoUrl(); // used as very last option
    }

    public String getAppImgUrl() {
        return appImgUrl;
    }

    public String getPostImgUrl() {
        return postImgUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getConditions() {
        return conditions;
    }

    public String getQuestions() {
        return questions;
    }

    /**
     * Passes getTimestamp() as the id, so timestamp 42 and title "Foo" give "bonus - 42 - Foo".
     */
    @Override
    public String toString() {
        return "bonus - " + formatIdTitle(getTimestamp(), getTitle());
    }
}
