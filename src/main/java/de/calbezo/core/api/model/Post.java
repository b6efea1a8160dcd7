/*
 * Holds one post decoded by Gson from the API, with nested MetaFields and Cta, and derives display
 * values from it: marked-up titles, prices, discounts, relative dates, deal links and image URLs.
 * Many getters branch on the post's type string and on the running AppVariant, so the same data
 * can format differently per app. The price getters chain: getPrice filters the raw price,
 * getComparePrice keeps a compare price only when it is above that price, and totals, texts and
 * discounts build on these two. Image helpers resolve a URL with getImageUrl and then hand it to
 * ImageRequest. fetchDetails requests the full post, and copyFrom and clearDetails replace or drop
 * fields while holding the instance lock.
 */
package de.calbezo.core.api.model;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiCallback;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.R;
import de.calbezo.core.api.request.DealRequest;
import de.calbezo.core.api.dao.RequestFactory;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.api.lists.ItemRowList;
import de.calbezo.core.api.types.ExtraList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.DoubleUtil;
import de.calbezo.core.base.ImageRequest;
import app.log.Logger;
import de.calbezo.core.base.PriceFormat;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends BaseModel, which supplies the entity id and creation date used by copyFrom, toString,
 * getRelativeDate and fetchDetails.
 */
public class Post extends BaseModel {
    private static final long serialVersionUID = 2L;

    @SerializedName("status")
    private String status;

    @SerializedName("title")
    private String title;

    @SerializedName("excerpt")
    private String excerpt;

    @SerializedName("content")
    private String content;

    @SerializedName("comment_count")
    private int commentCount;

    @SerializedName("url")
    private String url;

    @SerializedName("type")
    private String type;

    @SerializedName("categories")
    private SectionList categories;

    @SerializedName("thumbnails")
    private Images thumbnails;

    @SerializedName("modified_at")
    private Date modifiedAt;

    @SerializedName("user")
    private User user;

    @SerializedName("comments")
    private ItemRowList comments;

    @SerializedName("meta_fields")
    private MetaFields metaFields;

    /**
     * Shared formatter for getUntilText; the static block pins it to GMT+0, so an expiration date
     * prints the same calendar day whatever the device time zone.
     */
    private final static DateFormat dateFormat = DateFormat.getDateInstance();

    /**
     * Captures the text between an opening bracket or asterisk and the first closing bracket or
     * asterisk, e.g. "[Sale] Shoes" captures "Sale". The lookahead rejects captures starting with
     * the two literal tags or the localized expired string, so tags handled by markExpired are
     * never accent-colored. The pattern is built when the class loads, so AppInfo resources must
     * be available before Post is first touched.
     */
    private static final Pattern bracketPattern = Pattern.compile(
        "[\\[*]((?!Vorbei|Abgelaufen|" + AppInfo.getResources().getString(
        R.string.expired) + ").+?)[]*]"
    );

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    /**
     * Sets only content; every other field stays null, 0 or false until Gson or copyFrom fills it.
     */
    public Post(final String content) {
        this.content = content;
    }

    /**
     * Expired either by server status or by an expiration instant already passed; the check
     * compares epoch milliseconds, so the time zone plays no part.
     */
    public boolean isExpired() {
        return "expired".equals(getStatus())
            || getExpirationDate() != null && System.currentTimeMillis() > getExpirationDate().getTime();
    }

    public String getStatus() {
        return status;
    }

    public String getDisplayTitle() {
        // For bonus posts the subtitle replaces the title; it can be null even when title is set,
        // which getFormattedTitle turns into an empty string.
        return isBonus() && metaFields != null ? metaFields.ddbSubtitle : title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getFormattedTitle() {
        final String displayTitle = getDisplayTitle();
        // Order matters: markExpired first swaps or prepends the gray expired label, then
        // highlightBrackets colors the remaining bracketed parts. A leading tag left in place on a
        // non-expired post is not highlighted, because of the lookahead in bracketPattern.
        return highlightBrackets(markExpired(displayTitle != null ? displayTitle : "", isExpired()));
    }

    public String getSubtitle() {
        return metaFields != null ? metaFields.subtitle : null;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getContent() {
        // Empty content is reported as null, so callers such as getDealUrl and extractImageUrl
        // need only a null check.
        return TextUtils.isEmpty(content) ? null : content;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(final int commentCount) {
        this.commentCount = commentCount;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public Images getThumbnails() {
        return thumbnails;
    }

    public ItemRowList getComments() {
        return comments;
    }

    public void setComments(final ItemRowList comments) {
        this.comments = comments;
    }

    public ExtraList getExtras() {
        return metaFields != null ? metaFields.extras : null;
    }

    public SectionList getCategories() {
        return categories;
    }

    /**
     * Prefers the first category whose type is not "post_tag"; if every entry is a tag, the first
     * entry is returned anyway. A null or empty list gives null.
     */
    public Category getPrimaryCategory() {
        if (getCategories() == null || getCategories().isEmpty()) {
            return null;
        }

        for (final Category c : getCategories()) {
            if (!TextUtils.equals(c.getType(), "post_tag")) {
                return c;
            }
        }

        return getCategories().get(0);
    }

    /**
     * Only "shop" and "shop_top" entries qualify; getImageUrl uses the result's logo for coupons.
     */
    public Category getShopCategory() {
        if (getCategories() == null || getCategories().isEmpty()) {
            return null;
        }

        for (final Category c : getCategories()) {
            if (TextUtils.equals(c.getType(), "shop") || TextUtils.equals(c.getType(), "shop_top")) {
                return c;
            }
        }

        return null;
    }

    public Double getPrice() {
        // For AppVariant.MY_TOP_DEALS, a price of 0 or below is dropped unless a higher compare price
        // exists. Price 0 with compare 20 is kept; price 0 with no compare price gives null. Other
        // apps keep any non-null price.
        return metaFields != null && metaFields.price != null
            && (AppVariant.isNot(AppVariant.MY_TOP_DEALS) || metaFields.price > 0 || (
                metaFields.comparePrice != null && metaFields.comparePrice > metaFields.price))
            ? metaFields.price : null;
    }

    public Double getComparePrice() {
        // A non-null getPrice implies metaFields is non-null, so the dereference is reached only
        // when it exists. Price 15 with compare 20 gives 20; compare 15 or 12 gives null, and a
        // price dropped by getPrice drops the compare price too.
        final Double price = getPrice();
        return price != null && metaFields.comparePrice != null && metaFields.comparePrice > price
            ? metaFields.comparePrice : null;
    }

    public Double getShippingPrice() {
        return metaFields != null ? metaFields.shippingPrice : null;
    }

    public Double getTotalPrice() {
        // Sums both values when present, otherwise returns whichever exists, and null if neither
        // does. Example: 9.99 plus 4.95 shipping gives 14.94; shipping 4.95 alone gives 4.95.
        return getPrice() != null && getShippingPrice() != null
            ? getPrice() + getShippingPrice() : (getPrice() != null ? getPrice() : getShippingPrice());
    }

    public Date getExpirationDate() {
        return metaFields != null ? metaFields.expirationDate : null;
    }

    public String getAppContentPic() {
        // An empty string is written back as null into metaFields, so the field itself holds null
        // from then on.
        if (metaFields != null && metaFields.appContentPic != null && metaFields.appContentPic.isEmpty()) {
            metaFields.appContentPic = null;
        }
        return metaFields != null ? metaFields.appContentPic : null;
    }

    public long getUserId() {
        // Returns 0 when the post has no user.
        return user != null ? user.getTimestamp() : 0;
    }

    public String getUserName() {
        return user != null ? user.getDisplayName() : null;
    }

    public String getUserNameOrGuest() {
        final String username = getUserName();
        // Null or empty names fall back to the localized guest string.
        return TextUtils.isEmpty(username)
            ? AppInfo.getResources().getString(R.string.guest) : username;
    }

    public String getShopLabel() {
        // Regular deals show the shop label, or an empty string but never null; user deals and
        // consulting posts show the author name or the guest string instead.
        return !isUserDeal() && !isConsulting()
            ? (metaFields != null && metaFields.shopLabel != null ? metaFields.shopLabel : "") : getUserNameOrGuest();
    }

    public String getConsultingRequestStatus() {
        return metaFields != null ? metaFields.consultingRequestStatus : null;
    }

    public String getTerms() {
        return metaFields != null ? metaFields.ddbTerms : null;
    }

    public Integer getRating() {
        return metaFields != null ? metaFields.rating : null;
    }

    public void setRating(final int rating) {
        // MetaFields is created on demand so a rating can be stored on a post decoded without meta
        // fields.
        if (metaFields == null) {
            metaFields = new MetaFields();
        }
        metaFields.rating = rating;
    }

    public long getIdFromUrl() {
        // Returns 0 when the deal URL is null or is not a bonus-deals URL with a number in it.
        return parseBonusId(getDealUrl());
    }

    public boolean hasDealLink() {
        // Bonus posts always count as linked and consulting posts never do; other types need a
        // non-empty deal URL.
        return isBonus() || !isConsulting() && !TextUtils.isEmpty(getDealUrl());
    }

    public String getDealUrl() {
        String dealUrl = null;

        // Source by priority: app actions use the action URL, AppVariant.HOLIDAY_GURU uses the
        // deal button, and others use the meta deal URL with a content scan as fallback.
        if (isAppAction()) {
            dealUrl = getActionUrl();
        } else if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
            if (metaFields != null && metaFields.dealButton != null) {
                dealUrl = metaFields.dealButton.url;
            }
        } else {
            if (metaFields != null) {
                dealUrl = metaFields.dealUrl;
            }
            if (dealUrl == null && !isUserDeal() && AppVariant.is(AppVariant.CHINA_GADGETS) && getContent() != null) {
                final Matcher m = Pattern.compile("<a href=.*").matcher(getContent());
                if (m.find()) {
                    dealUrl = m.group(m.groupCount()).replaceFirst(".*?\"", "").replaceFirst("\".*", "");
                    if (metaFields != null) {
                        // Caches the scanned URL so later calls skip the scan; without metaFields
                        // the content is scanned again on every call.
                        metaFields.dealUrl = dealUrl;
                    }
                }
            }
        }

        return dealUrl;
    }

    public String getDealButtonDescription() {
        return metaFields != null && metaFields.dealButton != null ? metaFields.dealButton.description : null;
    }

    public boolean isHotDeal() {
        return metaFields != null && metaFields.dealHot;
    }

    public boolean isTopDeal() {
        return metaFields != null && metaFields.topDeal;
    }

    public boolean isUserDeal() {
        // Both user-submitted type strings count; getShopLabel, hasDealLink, getDealUrl and
        // extractImageUrl treat them alike.
        return TextUtils.equals(getType(), "userdeal") || TextUtils.equals(getType(), "usergadget");
    }

    public boolean isBonus() {
        return TextUtils.equals(getType(), "bonus");
    }

    public boolean isDailyDeal() {
        return TextUtils.equals(getType(), "tagesdeals");
    }

    public boolean isCoupon() {
        return TextUtils.equals(getType(), "coupon");
    }

    public boolean isMagazine() {
        // Three type strings count as magazine content; a null or empty type never does.
        return !TextUtils.isEmpty(getType()) && (TextUtils.equals(getType(), "magazin")
            || TextUtils.equals(getType(), "travel_magazine") || TextUtils.equals(getType(), "guide"));
    }

    public boolean isHotel() {
        return TextUtils.equals(getType(), "hotel");
    }

    public boolean isAppAction() {
        return TextUtils.equals(getType(), "app_action");
    }

    public boolean isConsulting() {
        return TextUtils.equals(getType(), "beratung");
    }

    public String getRelativeDate() {
        final Date d = getCreatedAt();
        if (d == null) {
            return null;
        }
        // Difference of DateFormatter.toLocalDays for now and for the creation date; a post
        // created on the previous day gives 1. A creation date ahead of now gives a negative value
        // and reaches the default branch.
        final int days = DateFormatter.toLocalDays(new Date()) - DateFormatter.toLocalDays(d);
        switch (days) {
            case 0:
                return AppInfo.getResources().getString(R.string.today);
            case 1:
                // days is passed both to choose the plural form and as the format argument.
                return AppInfo.getResources().getQuantityString(R.plurals.time_smart_day, days, days);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Falls through on purpose: outside AppVariant.MY_TOP_DEALS, days 2 to 7 reach the
                // week-date format, and so do negative or larger values.
                if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
                    return AppInfo.getResources().getQuantityString(R.plurals.time_smart_day, days, days);
                }
            case 7:
                // In AppVariant.MY_TOP_DEALS exactly seven days reads as one week ago; other apps
                // fall through to the week-date format.
                if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
                    return AppInfo.getResources().getString(R.string.one_week_ago);
                }
            default:
                return DateFormatter.Format.WEEK_DATE.format(d);
        }
    }

    public String getPriceText(final boolean compact) {
        String priceText = null;

        Double price = getPrice();
        // AppVariant.HOLIDAY_GURU formats the bare price in the current country's price format,
        // with no shipping or compare check.
        if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
            if (price != null) {
                priceText = PriceFormat.format(CountryDao.getCurrentCountry().getPriceFormat(), price);
            }
        } else {
            Double comparePrice = getComparePrice();
            final Double shipping = getShippingPrice();

            // Shipping is added to both values so they stay comparable. Example: price 10, compare
            // 15, shipping 5 gives 15 against 20, and the text shows 15.
            if (shipping != null) {
                if (price != null) {
                    price += shipping;
                }
                if (comparePrice != null) {
                    comparePrice += shipping;
                }
            }

            if (price != null && (comparePrice == null || comparePrice > price)) {
                // LONG is used for AppVariant.MY_TOP_DEALS always, and for the
                // AppVariant.MEIN_BABY_123 and AppVariant.MONSTER_DEALZ check only when compact is
                // set; every other case uses FULL.
                if (AppVariant.is(AppVariant.MY_TOP_DEALS) || (AppVariant.is(AppVariant.MEIN_BABY_123, AppVariant.MONSTER_DEALZ) && compact)) {
                    priceText = PriceFormat.LONG.format(price, "€");
                } else {
                    priceText = PriceFormat.FULL.format(price, "€");
                }
            }
        }

        return priceText;
    }

    public String getShortPrice() {
        // Unlike getTotalPrice, shipping alone yields null here because only a present price is
        // returned.
        Double price = getPrice();
        final Double shipping = getShippingPrice();

        if (shipping != null && price != null) {
            price += shipping;
        }

        return price != null ? PriceFormat.SHORT.format(price, "€") : null;
    }

    public String getComparePriceText(final boolean compact) {
        // Neither value includes shipping here, while getPriceText adds shipping to the price it
        // shows.
        final Double price = getPrice();
        final Double comparePrice = getComparePrice();

        String comparePriceText = null;
        if (price != null && comparePrice != null && comparePrice > price) {
            if (AppVariant.is(AppVariant.MY_TOP_DEALS) || (AppVariant.is(AppVariant.MEIN_BABY_123, AppVariant.MONSTER_DEALZ) && compact)) {
                comparePriceText = PriceFormat.LONG.format(comparePrice, "€");
            } else {
                comparePriceText = PriceFormat.FULL.format(comparePrice, "€");
            }
        }

        return comparePriceText;
    }

    public String getDiscountPercent() {
        // Divides the total price, which includes shipping, by the compare price, which excludes
        // it. Example: total 15, compare 20 gives 1 - 0.75 = 0.25; the percent pattern scales by
        // 100 and FLOOR rounding cuts 25.7 to 25, giving "-25%", wrapped as "(-25%)" outside
        // AppVariant.MY_TOP_DEALS.
        final Double price = getTotalPrice();
        final Double comparePrice = getComparePrice();

        if (price != null && comparePrice != null) {
            try {
                // A compare price of 0 or below is skipped, so the division never runs on zero.
                if (comparePrice > 0) {
                    final DecimalFormat df = new DecimalFormat("-#%");
                    df.setRoundingMode(RoundingMode.FLOOR);

                    final String discountPercent = df.format(1 - price / comparePrice);
                    if (AppVariant.isNot(AppVariant.MY_TOP_DEALS)) {
                        return "(" + discountPercent + ")";
                    }

                    // In AppVariant.MY_TOP_DEALS a total within DoubleUtil.nearlyEquals of zero
                    // shows the localized free string instead of a percentage.
                    return DoubleUtil.nearlyEquals(price, 0.0)
                        ? AppInfo.getResources().getString(R.string.free) : discountPercent;
                }
            } catch (Exception e) {
                // Any formatting failure is logged and the method falls through to return null.
                Logger.logErrorTrace(e);
            }
        }

        return null;
    }

    public String getSavings() {
        final Double price = getPrice();
        final Double comparePrice = getComparePrice();

        String savings = null;
        if (price != null && comparePrice != null && comparePrice > 0) {
            // The difference is price minus compare price, so it is negative: 15 against 20
            // formats -5. Shipping is not included.
            savings = PriceFormat.SHORT.format(price - comparePrice, "€");
        }

        return savings;
    }

    public String getUntilText() {
        final Date expirationDate = getExpirationDate();
        if (expirationDate == null) {
            return null;
        }

        // The date comes from the shared GMT formatter and is inserted into the localized until
        // string.
        return AppInfo.getResources().getString(R.string.until, dateFormat.format(expirationDate));
    }

    public String getCouponCode() {
        return metaFields != null ? metaFields.couponCode : null;
    }

    public String getCouponMinimumOrderValue() {
        return metaFields != null ? metaFields.couponMinimumOrderValue : null;
    }

    public boolean isCouponNewCustomersOnly() {
        return metaFields != null && metaFields.couponNewCustomersOnly;
    }

    public String getActionGuruText() {
        return metaFields != null ? metaFields.actionGuruText : null;
    }

    public String getActionUrl() {
        return metaFields != null ? metaFields.actionUrl : null;
    }

    public String getActionButton() {
        return metaFields != null ? metaFields.actionButton : null;
    }

    public String getImageUrl(final String imageUrl, final Images.Size size) {
        String url = null;

        // Coupons use the shop logo and magazines outside AppVariant.HOLIDAY_GURU use the wide thumbnail.
        // Only when these give nothing do the AppVariant.CHINA_GADGETS large thumbnail, the caller's URL,
        // then the sized thumbnail apply, in that order.
        if (isCoupon()) {
            final Category c = getShopCategory();
            if (c != null) {
                url = c.getLogoUrl();
            }
        } else if (AppVariant.isNot(AppVariant.HOLIDAY_GURU) && isMagazine() && getThumbnails() != null) {
            url = getThumbnails().getImageUrl(Images.Size.WIDE);
        }
        if (url == null) {
            if (AppVariant.is(AppVariant.CHINA_GADGETS) && getThumbnails() != null && getThumbnails().getLargeUrl() != null) {
                url = getThumbnails().getLargeUrl();
            } else if (!TextUtils.isEmpty(imageUrl)) {
                url = imageUrl;
            } else if (getThumbnails() != null) {
                url = getThumbnails().getImageUrl(size);
            }
        }

        // append the last modified date as a query parameter
        return url != null
            ? (getModifiedAt() != null
                ? url + (url.contains("?") ? "&" : "?") + "modified_at=" + getModifiedAt().getTime() : url) : null;
    }

    public String extractImageUrl() {
        // AppVariant.HOLIDAY_GURU always takes the HUGE thumbnail and never parses the content.
        if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
            return getThumbnails() != null ? getThumbnails().getImageUrl(Images.Size.HUGE) : null;
        } else if (AppVariant.is(AppVariant.MY_TOP_DEALS) || getContent() == null || isBonus()
            || isMagazine() || isConsulting() || isUserDeal()) {
            return null;
        }

        // Line breaks are removed so the ".*" in stripBefore and replaceFirst reaches the end of
        // the whole content rather than one line.
        String html = getContent().replace("\n", "").replace("\r", "");
        // skip linked images pointing to the own sites unless the link carries a bonus deal id
        for (;;) {
            // Moves to the next anchor that leads, through optional non-img tags, to an <img>,
            // then to its href value. An empty result means no such anchor remains.
            html = stripBefore(html, "<a[^>]*> *(<[^i][^>]*[^a]>)* *<img");
            html = stripBefore(html, "href=\"");
            if (html.isEmpty()) {
                return null;
            }
            // Cutting past "href=\"" means the next loop pass searches after this link, so each
            // rejected link is skipped exactly once.
            html = html.substring("href=\"".length());

            final String linkUrl = html.replaceFirst("\".*", "");
            // Links matching either site pattern are rejected unless they carry a bonus id above
            // 0; the second pattern excludes paths starting with "go". Any other link ends the
            // search.
            if (linkUrl.matches("(https?://)?www\\.china-gadgets.*")
                || linkUrl.matches("(https?://)?www\\.dealdo[kc]tor\\.[^/]+/(?!go).*")) {
                final long id = parseBonusId(linkUrl);
                if (id > 0) {
                    break;
                }
            } else {
                break;
            }
        }

        // Takes the first src value after the accepted link, normally the linked image, and cuts
        // it at its closing quote.
        html = stripBefore(html, "src=\"");
        return html.isEmpty() ? null : html.substring("src=\"".length()).replaceFirst("\".*", "");
    }

    private String stripBefore(final String html, final String pattern) {
        // replaceFirst removes the first match of the pattern plus everything after it, leaving
        // only the prefix; skipping that prefix's length returns the text from the match on.
        // Example: "ab src=\"x\"" with "src=\"" leaves prefix "ab ", so "src=\"x\"" is returned.
        // With no match the prefix is the whole string and the result is empty.
        return html.substring(html.replaceFirst(pattern + ".*", "").length());
    }

    public int getMaxImageHeight(final String imageUrl) {
        // Height is unbounded for AppVariant.HOLIDAY_GURU and for bonus posts without an image
        // URL. Otherwise it is screen height divided by a factor: 1 for bonus, 2 on phones or 2.5
        // on landscape tablets for large images (portrait tablets keep 3), 3 for medium and 4 for
        // small thumbnails. Example: height 1920 on a phone gives 960.
        if (!AppVariant.is(AppVariant.HOLIDAY_GURU) && (!isBonus() || imageUrl != null)) {
            float factor = 3;
            if (isBonus()) {
                factor = 1;
            } else if (imageUrl != null || getThumbnails() != null && getThumbnails().getLargeUrl() != null) {
                if (AppInfo.getResources().getBoolean(R.bool.is_tablet)) {
                    final int orientation = AppInfo.getResources().getConfiguration().orientation;
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        factor = 2.5f;
                    }
                } else {
                    factor = 2f;
                }
            } else if (getThumbnails() != null && getThumbnails().getMediumUrl() != null) {
                factor = 3;
            } else if (getThumbnails() != null && getThumbnails().getSmallUrl() != null) {
                factor = 4;
            } else {
                // With no image URL and no usable thumbnail size, no limit is applied.
                return Integer.MAX_VALUE;
            }

            return (int) (AppInfo.getResources().getDisplayMetrics().heightPixels / factor);
        }

        return Integer.MAX_VALUE;
    }

    public String loadImage(final ImageView view, final String imageUrl) {
        return loadImageWith(view, imageUrl, null, null);
    }

    public String loadImageWith(final ImageView view, final String imageUrl,
                                final com.squareup.picasso.Transformation requestCreator, final com.squareup.picasso.Callback callback) {
        // The URL is resolved with LARGE size before the height is computed, so the limit reflects
        // the URL actually loaded, which may differ from the caller's argument. That resolved URL
        // is also the return value.
        final String imageUrl2 = getImageUrl(imageUrl, Images.Size.LARGE);

        view.setMaxHeight(getMaxImageHeight(imageUrl2));
        final ImageRequest loader = new ImageRequest(imageUrl2, view);
        // The optional transformation is handed to ImageRequest.setCallback before
        // showWithCallback starts the load.
        if (requestCreator != null) {
            loader.setCallback(requestCreator);
        }
        loader.showWithCallback(callback);

        return imageUrl2;
    }

    public void loadThumbnail(final ImageView view, final Images.Size size, final View placeholder, final Object tag) {
        ImageRequest.load(
            getImageUrl(null, size), view, placeholder, isCoupon() ? 0 : R.drawable.default_thumb, tag
        );
    }

    public void fetchDetails(final ApiCallback<Post> callback) {
        Api.execute(
            new DealRequest(getEntityId(), isBonus() && UserSession.isLoggedIn()),
            RequestFactory.forPost(this), 60000L, callback
        );
    }

    /**
     * Copies references, not contents, so afterwards both posts share the same lists, user and
     * MetaFields; writes through setRating, getAppContentPic or the deal URL cache show up in
     * both.
     */
    public synchronized void copyFrom(final Post post) {
        setEntityId(post.getEntityId());
        setCreatedAt(post.getCreatedAt());

        this.title = post.title;
        this.excerpt = post.excerpt;
        this.content = post.content;
        this.commentCount = post.commentCount;
        this.url = post.url;
        this.type = post.type;
        this.categories = post.categories;
        this.thumbnails = post.thumbnails;
        this.modifiedAt = post.modifiedAt;
        this.user = post.user;
        this.comments = post.comments;
        this.metaFields = post.metaFields;
    }

    public synchronized void clearDetails() {
        // With content gone, getContent returns null, which stops the content scan in getDealUrl
        // and makes extractImageUrl return null until details are copied in again.
        this.content = null;
        this.comments = null;
    }

    public String getDisplayType() {
        // Hot outranks top, and both outrank the raw type.
        return isHotDeal() ? "hotdeal" : (isTopDeal() ? "topdeal" : getType());
    }

    public static long parseBonusId(final String url) {
        // Only URLs containing "/bonus-deals" are parsed, and the regex takes the last run of
        // digits in the string: ".../bonus-deals/a-12/?p=45" gives 45. A digit run too long for a
        // long makes Long.parseLong throw NumberFormatException.
        if (url != null && url.contains("/bonus-deals")) {
            final Matcher idMatcher = Pattern.compile("\\d+(?!.*\\d)").matcher(url);
            if (idMatcher.find()) {
                return Long.parseLong(idMatcher.group());
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // Produces e.g. "hotdeal - 42 - Title" from display type, entity id and display title.
        return joinWithIdAndName(getDisplayType(), getEntityId(), getDisplayTitle());
    }

    public static String joinIdAndName(final long id, final String name) {
        return String.valueOf(id) + " - " + name;
    }

    public static String joinWithIdAndName(final String type, final long id, final String name) {
        return type + " - " + joinIdAndName(id, name);
    }

    static String highlightBrackets(final String text) {
        final Matcher m = bracketPattern.matcher(text);
        // Every match is replaced by its captured text in the accent color, so the bracket or
        // asterisk delimiters disappear: "[Sale] Shoes" becomes the colored "Sale" followed by "
        // Shoes".
        return m.find() ? m.replaceAll(
            "<font color='" + AppInfo.getHexColor(R.color.accent) + "'>$1</font>") : text;
    }

    /**
     * Non-expired text is returned unchanged. Expired text has a leading bracketed tag, either of
     * the two literals or the localized expired string, swapped for the gray expired label;
     * without such a tag the label is prepended.
     */
    static String markExpired(final String text, final boolean isExpired) {
        String s = text;
        if (isExpired) {
            final String formattedExpired = "<font color='"
                + AppInfo.getHexColor(R.color.gray) + "'>"
                + AppInfo.getResources().getString(R.string.expired) + "</font> ";
            if (text.startsWith("[Abgelaufen]")) {
                s = text.replaceFirst("\\[Abgelaufen]", formattedExpired);
            } else if (s.startsWith("[Vorbei]")) {
                s = text.replaceFirst("\\[Vorbei]", formattedExpired);
            } else if (s.startsWith("[" + AppInfo.getResources().getString(R.string.expired) + "]")) {
                s = text.replaceFirst(
                    "\\[" + AppInfo.getResources().getString(R.string.expired) + "]",
                    formattedExpired);
            } else {
                s = formattedExpired + s;
            }
        }
        return s;
    }

    public static String prependAccentLabel(final String text, final String accentLabel) {
        // Puts the label in the accent color, followed by a space and the unchanged text.
        return "<font color='" + AppInfo.getHexColor(R.color.accent) + "'>"
            + accentLabel + "</font> " + text;
    }

    /**
     * Gson maps several JSON keys onto one field through the alternate names, so post types
     * sending different keys fill the same value; price, for example, may come from "deal_price"
     * or "ud_price".
     */
    public static class MetaFields implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName(value = "deal_hot")
        private boolean dealHot;

        @SerializedName(value = "tmx_top_deal", alternate = {"coupon_top"})
        private boolean topDeal;

        @SerializedName(value = "tmx_rating")
        private Integer rating;

        @SerializedName(value = "deal_price", alternate = {
            "price", "ud_price", "user_gadget_price", "discounted_price"})
        private Double price;

        @SerializedName(value = "deal_cprice", alternate = {"ud_price_comparison", "original_price"})
        private Double comparePrice;

        @SerializedName(value = "deal_shipping")
        private Double shippingPrice;

        @SerializedName(value = "expiration_date", alternate = {"coupon_expirationDate"})
        private Date expirationDate;

        @SerializedName(value = "subtitle")
        private String subtitle;

        @SerializedName(value = "shop_label")
        private String shopLabel;

        @SerializedName(value = "deal_url", alternate = {"cta_link", "gadget_url", "ud_deal_url",
            "user_gadget_url", "ddb-dealurl", "coupon_url"})
        private String dealUrl;

        @SerializedName(value = "consulting_request_status")
        private String consultingRequestStatus;

        @SerializedName(value = "ddb-app-content-pic")
        private String appContentPic;

        @SerializedName(value = "ddb-subtitle")
        private String ddbSubtitle;

        @SerializedName(value = "ddb-bedingungen")
        private String ddbTerms;

        @SerializedName(value = "coupon_code")
        private String couponCode;

        @SerializedName(value = "coupon_minimumOrderValue")
        private String couponMinimumOrderValue;

        @SerializedName(value = "coupon_newCustomersOnly")
        private boolean couponNewCustomersOnly;

        @SerializedName(value = "action_guru_stoerer")
        private String actionGuruText;

        @SerializedName(value = "action_url")
        private String actionUrl;

        @SerializedName(value = "action_button")
        private String actionButton;

        @SerializedName(value = "deal_button")
        private Cta dealButton;

        @SerializedName(value = "xtras")
        private ExtraList extras;
    }

    /**
     * Deal button data decoded from "deal_button": a label and the target URL.
     */
    public static class Cta implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("description")
        private String description;
        @SerializedName("url")
        private String url;
    }
}
