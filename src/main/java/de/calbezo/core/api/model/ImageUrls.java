/*
 * Maps the image variants Gson reads for an item to ImageSize values; small, medium and large are
 * dropped when they repeat the next smaller size, and the three basic sizes fall back downward.
 */
package de.calbezo.core.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageUrls implements Serializable {

    public static enum ImageSize {
        SMALL,
        MEDIUM,
        LARGE,
        HUGE,
        WIDE,
        FIT,
        ORIGINAL
    }

    private static final long serialVersionUID = 1L;

    @SerializedName("small")
    private String small;

    @SerializedName("medium")
    private String medium;

    @SerializedName("large")
    private String large;

    @SerializedName("deal_detail")
    private String dealDetail;

    /**
     * Gson also fills this field from either alternate key.
     */
    @SerializedName(value = "deal_list", alternate = {
            "magazine_list_large", "guide_list_large"
    })
    private String dealList;

    @SerializedName(value = "magazine_list", alternate = {
            "magazine_list_small", "guide_list_small"
    })
    private String magazineList;

    @SerializedName("top_deal_slider")
    private String topDealSlider;

    public String getSmall() {
        return TextUtils.isEmpty(small) ? null: small;
    }

    public String getMedium() {
        // Null when medium is empty or equals the small URL.
        return (TextUtils.isEmpty(medium) || TextUtils.equals(medium, getSmall())) ? null : medium;
    }

    /**
     * Compares with getMedium(), not the raw field, so with small, medium and large all "a",
     * getMedium() is null and getLarge() still returns "a".
     */
    public String getLarge() {
        return (TextUtils.isEmpty(large) || TextUtils.equals(large, getMedium())) ? null: large;
    }

    public String getUrl(ImageSize size) {

        // LARGE, MEDIUM and SMALL have no break, so LARGE tries large, then medium, then small,
        // and ends at null; the other four sizes return their field unchecked, which may be null
        // or empty. A null size throws NullPointerException at the switch.
        switch (size){

            case HUGE:
                return dealDetail;

            case WIDE:
                return dealList;

            case FIT:
                return magazineList;

            case ORIGINAL:
                return topDealSlider;

            case LARGE:
                String largeUrl = getLarge();
                if (largeUrl != null){
                    return largeUrl;
                }

            case MEDIUM:
                String mediumUrl = getMedium();
                if (mediumUrl != null) {
                    return mediumUrl;
                }

            case SMALL:
                String smallUrl = getSmall();
                if (smallUrl != null) {
                    return smallUrl;
                }

            default:
                return null;

        }
    }
}
