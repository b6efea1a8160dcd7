/*
 * Holds image URLs that a JSON object gives under several keys and picks one by Size. The small,
 * medium and large getters treat an empty value, or one equal to the next smaller size, as absent,
 * and getImageUrl falls back from larger to smaller among these three.
 */
package de.calbezo.core.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Images implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Size {
        SMALL, MEDIUM, LARGE, HUGE, WIDE, FIT, ORIGINAL
    }

    @SerializedName(value = "small")
    private String smallUrl;

    @SerializedName(value = "medium")
    private String mediumUrl;

    @SerializedName(value = "large")
    private String largeUrl;

    @SerializedName(value = "deal_detail")
    private String dealDetailUrl;

    @SerializedName(value = "deal_list", alternate = {"magazine_list_large"})
    private String dealListUrl;

    @SerializedName(value = "magazine_list", alternate = {"magazine_list_small"})
    private String magazineListUrl;

    @SerializedName(value = "top_deal_slider")
    private String topDealSliderUrl;

    public String getSmallUrl() {
        return TextUtils.isEmpty(smallUrl) ? null : smallUrl;
    }

    public String getMediumUrl() {
        return TextUtils.isEmpty(mediumUrl) || TextUtils.equals(mediumUrl, getSmallUrl()) ? null : mediumUrl;
    }

    public String getLargeUrl() {
        // Compares with getMediumUrl, not the raw field: for small "a", medium "a" and large "a",
        // medium becomes null and large still returns "a".
        return TextUtils.isEmpty(largeUrl) || TextUtils.equals(largeUrl, getMediumUrl()) ? null : largeUrl;
    }

    public String getImageUrl(Size size) {
        switch (size) {
            case HUGE:
                return dealDetailUrl;
            case WIDE:
                return dealListUrl;
            case FIT:
                return magazineListUrl;
            case ORIGINAL:
                return topDealSliderUrl;
            // No break here: a missing large URL falls through to medium, then small, then null;
            // HUGE, WIDE, FIT and ORIGINAL return their raw fields, empty or not.
            case LARGE:
                String largeUrl = getLargeUrl();
                if (largeUrl != null) return largeUrl;
            case MEDIUM:
                String mediumUrl = getMediumUrl();
                if (mediumUrl != null) return mediumUrl;
            case SMALL:
                String smallUrl = getSmallUrl();
                if (smallUrl != null) return smallUrl;
            default:
                return null;
        }
    }
}
