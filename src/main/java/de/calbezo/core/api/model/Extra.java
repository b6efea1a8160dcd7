/*
 * Holds one extra entry read from JSON by Gson and turns its raw type number into a Type constant
 * by ordinal.
 */
package de.calbezo.core.api.model;

import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.R;
import de.calbezo.core.base.ImageRequest;

public class Extra extends BaseModel {

    /**
     * getType looks constants up by ordinal, so their declaration order must match the numbers
     * sent in the type field.
     */
    public enum Type {
        NONE,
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
        VOUCHER,
    }

    @SerializedName(value = "position")
    private int position;

    @SerializedName(value = "type")
    private int type;

    @SerializedName(value = "url")
    private String url;

    @SerializedName(value = "image")
    private String image;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "subtitle")
    private String subtitle;

    public Type getType() {
        // Only 1 up to the last ordinal map directly, e.g. 13 gives VOUCHER; 0, negatives and 14
        // or more all give LINK, so NONE is never returned.
        return type > 0 && type < Type.values().length ? Type.values()[type] : Type.LINK;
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

    public void loadImage(ImageView imageView) {
        new ImageRequest(getImage(), imageView).setPlaceholderResource(R.drawable.ic_launch_24dp).show();
    }
}
