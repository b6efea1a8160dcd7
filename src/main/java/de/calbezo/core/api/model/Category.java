/*
 * Models a category node in a tree read from JSON, with shop details such as URLs, logo, icon and
 * visibility held in a nested ShopInfo under meta_fields. Children come from the children key or,
 * the first time they are loaded, from the tags list inside ShopInfo, which then replaces them.
 * loadChildren with fill set, and so getChildren and addChild, wires each child's parent id and
 * parent node back to this category. The ShopInfo-backed getters return null, 0 or true when
 * meta_fields is absent.
 */
package de.calbezo.core.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category extends Entity {
    private static final long serialVersionUID = 1L;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("parent")
    private Long parentId;
    @SerializedName("children")
    private List<Category> children;
    @SerializedName("meta_fields")
    private ShopInfo shopInfo;
    /**
     * Not annotated; set only through setParentNode, which loadChildren calls to link each child
     * back to this node in memory.
     */
    private Category parentNode;

    public Category(final long id, final String title) {
        setId(id);
        setTitle(title);
    }

    /**
     * Uses the id from getTimestamp: parent "Fashion" and category 7 titled "Shoes" give "Fashion
     * - 7 - Shoes"; a null parent gives "7 - Shoes".
     */
    public static String buildLabel(final String parent, final Category category) {
        String childLabel = category.getTimestamp() + " - " + category.getTitle();
        return parent != null ? parent + " - " + childLabel : childLabel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Category getParentNode() {
        return parentNode;
    }

    public void setParentNode(Category parentNode) {
        this.parentNode = parentNode;
    }

    public List<Category> getChildren() {
        return loadChildren(true);
    }

    /**
     * With fill false the list is returned without touching the children's parent links.
     */
    public List<Category> loadChildren(boolean fill) {
        if (shopInfo != null && shopInfo.tags != null) {
            children = shopInfo.tags;
            shopInfo.tags = null; // children are taken over from the meta fields once
        }
        // Never returns null, so callers can add to the result directly.
        if (children == null) {
            children = new ArrayList<>();
        }
        if (fill) {
            for (Category child : children) {
                child.setParentId(getTimestamp());
                child.setParentNode(this);
            }
        }
        return children;
    }

    public void addChild(Category child) {
        // The new child gets its parent links only on a later getChildren call, since this call
        // fills before adding.
        getChildren().add(child);
    }

    public boolean isVisible() {
        // Only categories whose type is neither shop nor shop_top and that carry ShopInfo use the
        // appEnabled flag; all others count as visible.
        if (!TextUtils.equals(getType(), "shop") &&
                !TextUtils.equals(getType(), "shop_top") && shopInfo != null) {
            return shopInfo.appEnabled;
        }
        return true;
    }

    public int getSortOrder() {
        return shopInfo != null ? shopInfo.sortOrder : 0;
    }

    public IconCode getIcon() {
        return shopInfo != null ? shopInfo.icon : null;
    }

    public String getBuyUrl() {
        if (shopInfo != null) {
            // An empty or null affiliate URL falls back to the plain shop URL, which may itself be
            // null.
            if (!TextUtils.isEmpty(shopInfo.affiliateUrl)) {
                return shopInfo.affiliateUrl;
            }
            return shopInfo.shopUrl;
        }
        return null;
    }

    public String getLogoUrl() {
        return shopInfo != null ? shopInfo.logo : null;
    }

    public String getScreenshotUrl() {
        return shopInfo != null ? shopInfo.screenshot : null;
    }

    public String getIntro() {
        return shopInfo != null ? shopInfo.intro : null;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public static class ShopInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("shop_url")
        private String shopUrl;
        @SerializedName("shop_affiliateUrl")
        private String affiliateUrl;
        @SerializedName("shop_landingPage_url")
        private String landingPageUrl;
        @SerializedName("shop_intro")
        private String intro;
        @SerializedName("shop_keywords")
        private String keywords;
        @SerializedName("shop_favicon")
        private String favicon;
        @SerializedName("shop_logo")
        private String logo;
        @SerializedName("shop_screenshot")
        private String screenshot;
        @SerializedName("shop_youTubeId")
        private String youTubeId;
        @SerializedName("shop_rating_count")
        private int ratingCount;
        @SerializedName("shop_rating_avg")
        private float ratingAverage;
        @SerializedName("shop_region")
        private String region;
        @SerializedName("shop_visibleInToolbar")
        private Boolean visibleInToolbar;
        @SerializedName("shop_top")
        private boolean shopTop;
        /**
         * Read from app_enabled, or from _taxonomy_app_category when only that key is present.
         */
        @SerializedName(value = "app_enabled", alternate = "_taxonomy_app_category")
        private boolean appEnabled;
        @SerializedName("_taxonomy_app_category_sort")
        private int sortOrder;
        @SerializedName("icon")
        private IconCode icon;
        /**
         * Moved into the owning category's children by loadChildren and then cleared.
         */
        @SerializedName("tags")
        private List<Category> tags;
    }

    public static class IconCode implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("code")
        private String code;
        @SerializedName("class")
        private String className;

        public char getColorChar() {
            // Parses code as hexadecimal into one UTF-16 char, e.g. "f101" gives U+F101; check
            // hasCode first, since a null code makes parseInt throw NumberFormatException.
            return (char) Integer.parseInt(code, 16);
        }

        public boolean hasCode() {
            return code != null;
        }
    }
}
