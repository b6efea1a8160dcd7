/*
 * Describes a promotional banner read from JSON and shows its image through ImageRequest, with a
 * fallback drawable on error. The raw integer type is mapped onto BannerType by ordinal.
 */
package de.calbezo.core.api.model;

import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.AppResourceIds.DrawableRes;
import de.calbezo.core.base.ImageRequest;

public class Banner extends Entity {
    @SerializedName("type")
    private int type;
    @SerializedName("url")
    private String url;
    @SerializedName("image")
    private String image;
    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("position")
    private int position;

    public BannerType getType() {
        // Only 1 through 13 map by ordinal, e.g. 9 gives PLAY_STORE; 0, negatives and 14 or more
        // fall back to LINK, so UNKNOWN_0 is never returned.
        return type > 0 && type < BannerType.values().length ? BannerType.values()[type] : BannerType.LINK;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void loadInto(ImageView imageView) {
        // Falls back to the ic_launch_24dp drawable when the image cannot be loaded.
        new ImageRequest(getImage(), imageView)
                .setErrorResource(DrawableRes.ic_launch_24dp)
                .show();
    }

    /**
     * Constant order is the wire mapping: each ordinal equals the server's type number, so
     * inserting or reordering constants changes which type every number selects.
     */
    public enum BannerType {
        UNKNOWN_0,
        LINK,
        AMAZON_RATING,
        TESTBERICHTE,
        FACEBOOK,
        YOUTUBE,
        UNKNOWN_6,
        ITUNES_STORE,
        UNKNOWN_8,
        PLAY_STORE,
        METACRITIC,
        UNKNOWN_11,
        EBAY,
        VOUCHER
    }
}
