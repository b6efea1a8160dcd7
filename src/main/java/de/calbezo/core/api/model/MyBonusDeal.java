/*
 * Holds one bonus deal read from JSON by Gson, exposes its texts and image URLs, picks one image
 * to display and builds a short label from the inherited entity id and the title.
 */
package de.calbezo.core.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class MyBonusDeal extends BaseModel {

    public static String joinIdAndName(long id, String name) {
        // Plain concatenation: id 42 and name "Shoe" give "42 - Shoe", and a null name gives "42 -
        // null".
        return id + " - " + name;
    }

    @SerializedName(value = "network")
    private String network;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "sub_title")
    private String subtitle;

    @SerializedName(value = "instructions")
    private String instructions;

    @SerializedName(value = "conditions")
    private String conditions;

    @SerializedName(value = "questions")
    private String questions;

    @SerializedName(value = "expires")
    private String expires;

    @SerializedName(value = "max_voucher")
    private float maxVoucher;

    @SerializedName(value = "anchor")
    private String anchor;

    @SerializedName(value = "logoUrl")
    private String logoUrl;

    @SerializedName(value = "postImgUrl")
    private String postImageUrl;

    @SerializedName(value = "appImgUrl")
    private String appImageUrl;

    public String getDisplayImageUrl() {
        // Tries the app image, then the post image, skipping null or empty values, and falls back
        // to the logo URL as is, which may itself be null; e.g. app "" and post "p" give "p".
        return !TextUtils.isEmpty(getAppImageUrl()) ? getAppImageUrl() : !TextUtils.isEmpty(getPostImageUrl()) ? getPostImageUrl() : getLogoUrl();
    }

    public String getPostImageUrl() {
        return postImageUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAppImageUrl() {
        return appImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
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

    @Override
    public String toString() {
        // For id 42 and title "Shoe" this gives "bonus - 42 - Shoe".
        return "bonus - " + joinIdAndName(getEntityId(), getTitle());
    }
}
