/*
 * Models one deal post read by Gson from the JSON keys named in the @SerializedName annotations,
 * with static helpers that turn titles into HTML strings using font color tags. Most getters read
 * through the nested Meta object, which may be null, and many results depend on the active
 * AppVariant. Display values are computed on each call: titles get expired markers and bracket
 * highlights, prices are compared and formatted, and image URLs are picked from thumbnails, shop
 * logos or the HTML content, then tagged with the modification time. refresh loads the post
 * through a cached request, and copyFrom overwrites this instance's fields from a freshly loaded
 * deal.
 */
package de.calbezo.core.api.model;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.R;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.lists.ItemCellList;
import de.calbezo.core.api.lists.ItemRowList;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.api.model.ImageUrls.ImageSize;
import de.calbezo.core.api.request2.PostRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageRequest;
import app.log.Logger;
import de.calbezo.core.base.DoubleUtil;
import de.calbezo.core.base.NumberFormatStyle;
import de.calbezo.core.base.RelativeTime;
import de.calbezo.core.base.RelativeTime.DateStyle;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static de.calbezo.core.api.AppVariant.CHINA_GADGETS;
import static de.calbezo.core.api.AppVariant.HOLIDAY_GURU;
import static de.calbezo.core.api.AppVariant.MEIN_BABY_123;
import static de.calbezo.core.api.AppVariant.MONSTER_DEALZ;
import static de.calbezo.core.api.AppVariant.MY_TOP_DEALS;

public class Deal extends Entity {

    private static final long FORMAT_VERSION = 2L;

    /**
     * One formatter shared by all deals; its time zone is set to GMT below, so getExpiryText
     * prints the GMT calendar day of the expiration date.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance();
    private static final Pattern HIGHLIGHT_PATTERN;

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // Matches text between an opening '[' or '*' and a closing ']' or '*', unless that text
        // starts with one of the three expired markers, so that markers are never highlighted.
        // Only group 1 is used in replacements, so the delimiters are dropped: "[Top] Phone"
        // becomes the accent-colored "Top" followed by " Phone".
        HIGHLIGHT_PATTERN = Pattern.compile("[\\[*]((?!Vorbei|Abgelaufen|Expired).+?)[]*]");
    }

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
    private ImageUrls thumbnails;
    @SerializedName("modified_at")
    private Date modifiedAt;
    @SerializedName("user")
    private User user;
    @SerializedName("comments")
    private ItemRowList comments;
    @SerializedName("meta_fields")
    private Meta metaFields;
    @SerializedName("status")
    private String status;
    @SerializedName("comment_status")
    private String commentStatus;

    /**
     * Not mapped to a JSON key; it is set only through setHighlighted.
     */
    private boolean highlighted;


    /**
     * Returns 0 for null, for URLs without the bonus-deals anchor, and for anchors that contain no
     * digits.
     */
    public static long parseBonusId(String dealUrl) {
        if (dealUrl != null) {
            if (dealUrl.contains("/bonus-deals/#") || dealUrl.contains("/bonus-deals#")) {
                // The lookahead keeps only the last run of digits in the URL, so
                // ".../bonus-deals/#offer-42" yields 42 even when earlier path parts also contain
                // numbers.
                Matcher m = Pattern.compile("\\d+(?!.*\\d)").matcher(dealUrl);
                if (m.find()) {
                    return Long.parseLong(m.group());
                }
            }
        }
        return 0;
    }

    public static String formatWithId(long id, String title) {
        // The leading expired marker is stripped, so "[Vorbei] Phone" with id 7 gives "7 - Phone";
        // a null title gives "7 - null".
        return id + " - " + stripExpiredMarker(title);
    }

    public static String prefixWithId(String prefix, long id, String title) {
        return prefix + " - " + formatWithId(id, title);
    }

    static String stripExpiredMarker(String title) {
        // With an empty replacement, a title that has no marker comes back unchanged, because
        // replaceExpiredMarker then returns "" + title.
        return title != null ? replaceExpiredMarker(title, "") : null;
    }

    public static String highlightBrackets(String title) {
        Matcher matcher = HIGHLIGHT_PATTERN.matcher(title);
        if (matcher.find()) {
            String color = AppInfo.getHexColor(R.color.accent);
            // replaceAll rewrites every bracketed segment in the title, not only the first one
            // that find located.
            return matcher.replaceAll("<font color='" + color + "'>$1</font>");
        } else {
            return title;
        }
    }

    /**
     * When isExpired is false the title is returned exactly as given, including any expired marker
     * it already carries.
     */
    public static String prefixExpired(String title, boolean isExpired) {
        if (isExpired) {
            String color = AppInfo.getHexColor(R.color.gray);
            String expired = AppInfo.getResources().getString(R.string.expired);
            // A recognized leading marker is swapped for a gray localized label; if the title has
            // none, the label is put in front of it.
            return replaceExpiredMarker(title, "<font color='" + color + "'>" + expired + "</font> ");
        } else {
            return title;
        }
    }

    /**
     * Wraps every case-insensitive occurrence of term in text with emphasis and the accent color.
     * $0 reuses the matched text, so the original casing of the text is kept.
     */
    public static String highlightMatch(String term, String text) {
        if (text.toLowerCase().contains(term.toLowerCase())) {
            // Quoting makes regex characters in the search term literal, so a term such as "c++"
            // is matched as plain text.
            String pattern = Pattern.quote(term);
            Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(text);
            if (matcher.find()) {
                String color = AppInfo.getHexColor(R.color.accent);
                String replacement = "<em><font color='" + color + "'>$0</font></em>";
                return matcher.replaceAll(replacement);
            }
        }
        return text;
    }

    /**
     * Only a marker at the very start of the title is recognized, checked as the two fixed markers
     * first and then the localized expired string. If none is found, the replacement is prepended
     * instead, so callers always get the replacement in front.
     */
    static String replaceExpiredMarker(String title, String replacement) {
        if (title.startsWith("[Abgelaufen]")) {
            return title.replaceFirst("\\[Abgelaufen]", replacement);
        } else if (title.startsWith("[Vorbei]")) {
            return title.replaceFirst("\\[Vorbei]", replacement);
        } else if (title.startsWith("[" + AppInfo.getResources().getString(R.string.expired) + "]")) {
            String expiredStringRegex = "\\[" + AppInfo.getResources().getString(R.string.expired) + "]";
            return title.replaceFirst(expiredStringRegex, replacement);
        }
        return replacement + title;
    }

    public static String decorateLabel(String label, String text) {
        String color = AppInfo.getHexColor(R.color.accent);
        // Puts the accent-colored text before the label, separated by a space.
        return "<font color='" + color + "'>" + text + "</font> " + label;
    }

    public Deal(String content) {
        this.content = content;
    }

    /**
     * A deal is expired either because the server status says so or because its expiration date
     * has passed; a deal with no expiration date can only expire through status.
     */
    public boolean isExpired() {
        return "expired".equals(getStatus()) ||
                getExpirationDate() != null && System.currentTimeMillis() > getExpirationDate().getTime();
    }

    public String getStatus() {
        return status;
    }

    /**
     * Bonus deals show the Meta ddbSubtitle instead of the title, even when that subtitle is null,
     * as long as Meta exists.
     */
    public String getTitle() {
        if (isBonus() && metaFields != null) {
            return metaFields.ddbSubtitle;
        } else {
            return title;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * prefixExpired runs before highlightBrackets, so an expired marker is already replaced with
     * the gray label before highlighting. For a deal that is not expired, the marker stays and the
     * pattern's lookahead keeps it from being highlighted.
     */
    public String getDisplayTitle() {
        if (getTitle() == null) {
            return getTitle();
        } else {
            return highlightBrackets(prefixExpired(getTitle(), isExpired()));
        }
    }

    public String getSubtitle() {
        return metaFields != null ? metaFields.subtitle : null;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getContent() {
        // An empty content string is treated as no content, so callers only need a null check.
        return TextUtils.isEmpty(content) ? null : content;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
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

    public ImageUrls getThumbnails() {
        return thumbnails;
    }

    public ItemRowList getComments() {
        return comments;
    }

    public void setComments(ItemRowList comments) {
        this.comments = comments;
    }

    public ItemCellList getXtras() {
        return metaFields != null ? metaFields.xtras : null;
    }

    public SectionList getCategories() {
        return categories;
    }

    /**
     * Returns the titles of categories whose type is post_tag, in list order; with no categories
     * the list is empty, never null.
     */
    public ArrayList<String> getPostTags() {
        ArrayList<String> postTags = new ArrayList<>();
        if (getCategories() != null) {
            for (Category category : getCategories()) {
                if (TextUtils.equals(category.getType(), "post_tag")) {
                    postTags.add(category.getTitle());
                }
            }
        }
        return postTags;
    }

    /**
     * Prefers the first category that is not a post_tag. If every category is a post_tag, the
     * first one is returned anyway; null only when there are no categories.
     */
    public Category getPrimaryTerm() {
        if (getCategories() != null && !getCategories().isEmpty()) {
            for (Category category : getCategories()) {
                if (!TextUtils.equals(category.getType(), "post_tag")) {
                    return category;
                }
            }
            return getCategories().get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the first category typed shop or shop_top, or null; buildImageUrl uses it for coupon
     * logos.
     */
    public Category getShopTerm() {
        if (getCategories() != null && !getCategories().isEmpty()) {
            for (Category category : getCategories()) {
                if (TextUtils.equals(category.getType(), "shop") || TextUtils.equals(category.getType(), "shop_top")) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * In the MY_TOP_DEALS variant a price of zero or less is hidden unless a higher comparison
     * price exists. Price 0 with comparison 10 returns 0, but price 0 with no comparison returns
     * null. Other variants return any non-null price.
     */
    public Double getPrice() {
        if (metaFields != null && metaFields.price != null
            && (AppVariant.isNot(MY_TOP_DEALS) || metaFields.price > 0
            || metaFields.comparisonPrice != null && metaFields.comparisonPrice > metaFields.price)) {
            return metaFields.price;
        } else {
            return null;
        }
    }

    public Double getOriginalPrice() {
        Double price = getPrice();
        // metaFields is known to be non-null here because getPrice only returns non-null when Meta
        // exists. The comparison price counts only when it is strictly higher, so equal or lower
        // values give null.
        return price != null && metaFields.comparisonPrice != null && metaFields.comparisonPrice > price ?
                metaFields.comparisonPrice : null;
    }

    public Date getExpirationDate() {
        return metaFields != null ? metaFields.expirationDate : null;
    }

    public String getAppContentPic() {
        // An empty picture string is written back into Meta as null, so later reads and callers
        // see null instead of "".
        if (metaFields != null && metaFields.appContentPic != null && metaFields.appContentPic.isEmpty()) {
            metaFields.appContentPic = null;
        }
        return metaFields != null ? metaFields.appContentPic : null;
    }

    public long getUserId() {
        return user != null ? user.getTimestamp() : 0;
    }

    public String getUserName() {
        return user != null ? user.getDisplayName() : null;
    }

    public String getAuthorName() {
        String userName = getUserName();
        return TextUtils.isEmpty(userName) ? AppInfo.getResources().getString(R.string.guest) : userName;
    }

    /**
     * User deals and consulting posts show the author, or the localized guest name when there is
     * none. Other types show the Meta shop label, or "" rather than null.
     */
    public String getShopLabel() {
        if (isUserDeal() || isConsulting()) {
            return getAuthorName();
        } else {
            return metaFields != null && metaFields.shopLabel != null ? metaFields.shopLabel : "";
        }
    }

    public String getConsultingStatus() {
        return metaFields != null ? metaFields.consultingStatus : null;
    }

    public String getTerms() {
        return metaFields != null ? metaFields.conditions : null;
    }

    public Integer getRating() {
        return metaFields != null ? metaFields.rating : null;
    }

    /**
     * Creates an empty Meta when none exists, so a rating can be stored on a deal whose JSON had
     * no meta fields.
     */
    public void setRating(int rating) {
        if (metaFields == null) {
            metaFields = new Meta();
        }
        metaFields.rating = rating;
    }

    public long getBonusId() {
        return parseBonusId(getDealUrl());
    }

    public boolean hasCommentsClosed() {
        return "closed".equals(commentStatus);
    }

    public boolean hasCommentsHidden() {
        // Comments are hidden only when they are closed and none exist; closed threads that have
        // comments stay visible.
        return hasCommentsClosed() && getCommentCount() == 0;
    }

    public boolean hasNoImage() {
        // Reuses the full image choice of buildImageUrl with a null URL, so coupons without a shop
        // logo, or deals without thumbnails, count as having no image.
        return buildImageUrl(null, ImageSize.LARGE) == null;
    }

    public boolean hasLink() {
        // Bonus deals always have a link and consulting posts never do; every other type needs a
        // non-empty deal URL.
        return isBonus() || !isConsulting() && !TextUtils.isEmpty(getDealUrl());
    }

    /**
     * The URL source depends on type and variant: app actions use the action URL, HOLIDAY_GURU
     * uses the deal button URL, and all others use the Meta deal URL.
     */
    public String getDealUrl() {
        if (isAppAction()) {
            return getActionUrl();
        } else if (AppVariant.is(HOLIDAY_GURU)) {
            return metaFields != null && metaFields.dealButton != null ? metaFields.dealButton.url : null;
        } else {
            String url = metaFields != null ? metaFields.dealUrl : null;
            // In the CHINA_GADGETS variant, a missing URL on a non-user deal is taken from the
            // first link in the HTML content.
            if (url == null && !isUserDeal() && AppVariant.is(CHINA_GADGETS) && getContent() != null) {
                Matcher matcher = Pattern.compile("<a href=.*").matcher(getContent());
                if (matcher.find()) {
                    // groupCount is 0, so this is the whole match, from "<a href=" to the end of
                    // that line. The first replace removes everything up to the first quote and
                    // the second removes everything from the next quote, so "<a href=\"X\"
                    // rel=\"n\">" yields X.
                    url = matcher.group(matcher.groupCount())
                            .replaceFirst(".*?\"", "")
                            .replaceFirst("\".*", "");
                    if (metaFields != null) {
                        // Caching the scraped URL into Meta skips the content scan on later calls;
                        // without Meta the scan repeats each time.
                        metaFields.dealUrl = url;
                    }
                }
            }
            return url;
        }
    }

    public String getButtonDescription() {
        return metaFields != null && metaFields.dealButton != null ? metaFields.dealButton.description : null;
    }

    public boolean isDealHot() {
        return metaFields != null && metaFields.deal_hot;
    }

    public boolean isTopDeal() {
        return metaFields != null && metaFields.topDeal;
    }

    public boolean isUserDeal() {
        return TextUtils.equals(getType(), "userdeal") || TextUtils.equals(getType(), "usergadget");
    }

    public boolean isBonus() {
        return TextUtils.equals(getType(), "bonus");
    }

    public boolean isCoupon() {
        return TextUtils.equals(getType(), "coupon");
    }

    /**
     * Four type strings count as guides; guides get the large thumbnail in buildImageUrl and no
     * image from extractImageUrl.
     */
    public boolean isGuide() {
        if (TextUtils.isEmpty(getType())) {
            return false;
        }
        switch (getType()) {
            case "magazin":
            case "travel_magazine":
            case "guide":
            case "ratgeber":
                return true;
            default:
                return false;
        }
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

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getKind() {
        return getType();
    }

    /**
     * Turns the creation date into a label from the difference in day numbers: 0 gives today and 1
     * gives one day ago. Future dates give a negative difference and fall to the default.
     */
    public String getRelativeDate() {
        Date date = getCreatedAt();
        if (date == null) {
            return null;
        }
        int diff = RelativeTime.toDays(new Date()) - RelativeTime.toDays(date);
        switch (diff) {
            case 0:
                return AppInfo.getResources().getString(R.string.today);
            case 1:
                return AppInfo.getResources().getQuantityString(R.plurals.time_smart_ago_day, diff, diff);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // The switch cases fall through on purpose. For variants other than MY_TOP_DEALS,
                // days 2 to 7 drop past both variant checks to the week-date format; MY_TOP_DEALS
                // shows "n days ago" for 2 to 6 and "one week ago" for 7.
                if (AppVariant.is(MY_TOP_DEALS)) {
                    return AppInfo.getResources().getQuantityString(R.plurals.time_smart_ago_day, diff, diff);
                }
            case 7:
                if (AppVariant.is(MY_TOP_DEALS)) {
                    return AppInfo.getResources().getString(R.string.one_week_ago);
                }
            default:
                return DateStyle.WEEK_DATE.format(date);
        }
    }

    /**
     * addZeroFraction matters only for MONSTER_DEALZ, which then uses the LONG style like
     * MY_TOP_DEALS and MEIN_BABY_123; other variants use FULL. HOLIDAY_GURU ignores it and formats
     * with the current country's price format, with no euro sign added.
     */
    public String formatPrice(boolean addZeroFraction) {
        Double price = getPrice();
        if (AppVariant.is(HOLIDAY_GURU)) {
            return price != null ? NumberFormatStyle.format(CountryDao.getCurrentCountry().getPriceFormat(), price) : null;
        } else {
            Double comparisonPrice = getOriginalPrice();
            if (price == null || comparisonPrice != null && !(comparisonPrice > price)) {
                return null;
            } else if (AppVariant.is(MY_TOP_DEALS, MEIN_BABY_123) || AppVariant.is(MONSTER_DEALZ) && addZeroFraction) {
                return NumberFormatStyle.LONG.format(price, "\u20AC");
            } else {
                return NumberFormatStyle.FULL.format(price, "\u20AC");
            }
        }
    }

    public String getShortPrice() {
        Double price = getPrice();
        return price != null ? NumberFormatStyle.SHORT.format(price, "\u20AC") : null;
    }

    /**
     * Returns null unless a comparison price exists that is strictly above the price, using the
     * same style choice as formatPrice.
     */
    public String formatOriginalPrice(boolean addZeroFraction) {
        Double price = getPrice();
        Double comparisonPrice = getOriginalPrice();
        if (price != null && comparisonPrice != null && comparisonPrice > price) {
            if (AppVariant.is(MY_TOP_DEALS, MEIN_BABY_123) || AppVariant.is(MONSTER_DEALZ) && addZeroFraction) {
                return NumberFormatStyle.LONG.format(comparisonPrice, "\u20AC");
            } else {
                return NumberFormatStyle.FULL.format(comparisonPrice, "\u20AC");
            }
        } else {
            return null;
        }
    }

    /**
     * Computes the floored discount as a percentage. For price 30 and comparison 40, 1 - 0.75 =
     * 0.25 gives "-25%". For price 29 and comparison 40, 27.5 floors to "-27%". Other variants
     * wrap it as "(-27%)", while MY_TOP_DEALS shows the free label for a zero price.
     */
    public String getDiscountPercent() {
        Double price = getPrice();
        Double comparisonPrice = getOriginalPrice();
        if (price != null && comparisonPrice != null) {
            try {
                // Guards the division; since getOriginalPrice already exceeds the price, this only
                // excludes non-positive comparison prices.
                if (comparisonPrice > 0) {
                    DecimalFormat format = new DecimalFormat("-#%");
                    format.setRoundingMode(RoundingMode.FLOOR);
                    String sign = format.format(1 - price / comparisonPrice);
                    if (AppVariant.isNot(MY_TOP_DEALS)) {
                        return "(" + sign + ")";
                    } else if (DoubleUtil.nearlyEquals(price, 0.0)) {
                        return AppInfo.getResources().getString(R.string.free);
                    } else {
                        return sign;
                    }
                }
            } catch (Exception e) {
                // Any formatting failure is logged and the method falls through to return null.
                Logger.logWarn(e);
            }
        }
        return null;
    }

    public String getSavingsText() {
        Double price = getPrice();
        Double comparisonPrice = getOriginalPrice();
        if (price != null && comparisonPrice != null && comparisonPrice > 0) {
            // Price minus comparison price, so the value is negative: price 30 and comparison 40
            // format -10.
            return NumberFormatStyle.SHORT.format(price - comparisonPrice, "\u20AC");
        } else {
            return null;
        }
    }

    public String getExpiryText() {
        Date expirationDate = getExpirationDate();
        if (expirationDate == null) {
            return null;
        } else {
            return AppInfo.getResources().getString(R.string.until, DATE_FORMAT.format(expirationDate));
        }
    }

    public String getCouponCode() {
        return metaFields != null ? metaFields.couponCode : null;
    }

    public String getCouponMinimum() {
        return metaFields != null ? metaFields.couponMinimum : null;
    }

    public boolean isNewCustomersOnly() {
        return metaFields != null && metaFields.newCustomersOnly;
    }

    public String getActionTeaser() {
        return metaFields != null ? metaFields.actionTeaser : null;
    }

    public String getActionUrl() {
        return metaFields != null ? metaFields.actionUrl : null;
    }

    public String getActionButton() {
        return metaFields != null ? metaFields.actionButton : null;
    }

    /**
     * Returns null when no source is found; any non-null result ends with a modified_at query
     * parameter.
     */
    public String buildImageUrl(String url, ImageSize size) {
        // coupons use the shop logo, guides the large thumbnail; otherwise the given url or a thumbnail
        String overrideUrl = null;
        if (isCoupon()) {
            Category category = getShopTerm();
            if (category != null) {
                overrideUrl = category.getLogoUrl();
            }
        } else if (AppVariant.isNot(HOLIDAY_GURU) && isGuide() && getThumbnails() != null) {
            overrideUrl = getThumbnails().getUrl(ImageSize.LARGE);
        }
        if (overrideUrl == null) {
            // CHINA_GADGETS prefers the large thumbnail over the given URL. Otherwise a non-empty
            // given URL wins, then the thumbnail of the requested size.
            url = AppVariant.is(CHINA_GADGETS) && getThumbnails() != null && getThumbnails().getLarge() != null ?
                    getThumbnails().getLarge() :
                    TextUtils.isEmpty(url) ? (getThumbnails() != null ? getThumbnails().getUrl(size) : null) : url;
        } else {
            url = overrideUrl;
        }
        if (url != null) {
            // A getTime of 123 turns "a.jpg" into "a.jpg?modified_at=123" and "a.jpg?w=1" into
            // "a.jpg?w=1&modified_at=123", so a new modification time yields a new URL. modifiedAt
            // must be set whenever a URL is found.
            url += (url.contains("?") ? "&" : "?") +
                    "modified_at=" + getModifiedAt().getTime();
        }
        return url;
    }

    /**
     * Only plain deals outside MY_TOP_DEALS search their HTML content; HOLIDAY_GURU returns the
     * huge thumbnail, and the listed types return null.
     */
    public String extractImageUrl() {
        if (AppVariant.is(HOLIDAY_GURU)) {
            return getThumbnails() != null ? getThumbnails().getUrl(ImageSize.HUGE) : null;
        } else if (AppVariant.is(MY_TOP_DEALS) || getContent() == null || isBonus() || isGuide()
                || isConsulting() || isUserDeal()) {
            return null;
        }
        // Line breaks are removed so the ".*" parts of the patterns in stripPrefixUntil span the
        // whole content.
        String result = getContent().replace("\n", "").replace("\r", "");
        while (true) {
            // Moves to the next anchor that wraps an image, possibly inside other tags that don't
            // start with 'i', then to its href attribute. Each pass starts after the previous
            // anchor's "<a", so the loop always advances or ends empty.
            result = stripPrefixUntil(result, "<a[^>]*> *(<[^i][^>]*[^a]>)* *<img");
            result = stripPrefixUntil(result, "href=\"");
            if (result.isEmpty()) {
                return null;
            }
            String url = result.substring("href=\"".length()).replaceFirst("\".*", "");
            // skip linked images pointing to internal pages unless they link a bonus deal
            if ((url.matches("(https?://)?www\\.alpha-portal\\.example.*") ||
                    url.matches("(https?://)?www\\.beta-portal\\.example/(?!go).*")) && parseBonusId(url) <= 0) {
                // Skipping sends the loop on to the next linked image; bonus deal links on those
                // hosts are still accepted.
                continue;
            }
            result = stripPrefixUntil(result, "src=\"");
            if (result.isEmpty()) {
                return null;
            }
            // The first src after the accepted href is the wrapped image's source, cut at its
            // closing quote.
            return result.substring("src=\"".length()).replaceFirst("\".*", "");
        }
    }

    // Returns the text starting at the first match of the pattern, or an empty string if there is none.
    private String stripPrefixUntil(String result, String pattern) {
        // Deleting everything from the first match onward leaves the text before the match, so its
        // length is the match index. With no match nothing is deleted, the length is the whole
        // text, and the substring is empty.
        int length = result.replaceFirst(pattern + ".*", "").length();
        return result.substring(length);
    }

    /**
     * Divides the screen height by a layout fraction to get an image height cap; Integer.MAX_VALUE
     * means no cap. Bonus deals use the full height, fallbacks to medium or small thumbnails use a
     * third or a quarter, tablets use 3 or 2.5 by orientation, and phones use 2, so a 1920 px
     * screen gives 960.
     */
    public int computeImageHeight(String largeImageUrl) {
        if (AppVariant.is(HOLIDAY_GURU) || isBonus() && largeImageUrl == null) {
            return Integer.MAX_VALUE;
        }
        float fraction;
        if (isBonus()) {
            fraction = 1;
        } else if (largeImageUrl == null && (getThumbnails() == null || getThumbnails().getLarge() == null)) {
            if (getThumbnails() != null && getThumbnails().getMedium() != null) {
                fraction = 3;
            } else if (getThumbnails() != null && getThumbnails().getSmall() != null) {
                fraction = 4;
            } else {
                return Integer.MAX_VALUE;
            }
        } else if (AppInfo.getResources().getBoolean(R.bool.is_tablet)) {
            int orientation = AppInfo.getResources().getConfiguration().orientation;
            fraction = orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 2.5f;
        } else {
            fraction = 2;
        }
        return (int) (AppInfo.getResources().getDisplayMetrics().heightPixels / fraction);
    }

    public String loadImage(ImageView imageView, String url) {
        return loadImageWithCallback(imageView, url, null, null);
    }

    public String loadImageWithCallback(ImageView imageView, String url, com.squareup.picasso.Transformation callback,
                                        com.squareup.picasso.Callback showCallback) {
        // The built URL is passed to computeImageHeight and returned, so callers learn which URL
        // was actually requested.
        url = buildImageUrl(url, ImageSize.LARGE);
        int maxHeight = computeImageHeight(url);
        imageView.setMaxHeight(maxHeight);
        ImageRequest imageRequest = new ImageRequest(url, imageView);
        if (callback != null) {
            // The optional Picasso transformation is applied only when given; showCallback is
            // passed on even when null.
            imageRequest.setCallback(callback);
        }
        imageRequest.showWithCallback(showCallback);
        return url;
    }

    public void bindThumbnail(ImageView imageView, ImageSize size, View loadingView, Object tag) {
        String url = buildImageUrl(null, size);
        // Coupons get no placeholder drawable, since their image is a shop logo rather than a deal
        // photo.
        int placeholderResId = isCoupon() ? 0 : R.drawable.default_thumb;
        ImageRequest.load(url, imageView, loadingView, placeholderResId, tag);
    }

    public void refresh(ApiRequestListener<Deal> listener) {
        // The second argument is true only for bonus deals viewed by a logged-in user.
        PostRequest request = new PostRequest(getTimestamp(), isBonus() && UserSession.isLoggedIn());
        String cacheKey = DealRepository.getPostCacheKey(this);
        Api.executeWithCacheKey(request, cacheKey, 60000L, listener);
    }

    /**
     * Copies references, not deep copies, so both deals share the same lists and Meta afterwards.
     * status and highlighted are not copied and keep their current values.
     */
    public synchronized void copyFrom(Deal other) {
        setId(other.getTimestamp());
        setCreatedAt(other.getCreatedAt());
        title = other.title;
        excerpt = other.excerpt;
        content = other.content;
        commentCount = other.commentCount;
        url = other.url;
        type = other.type;
        categories = other.categories;
        thumbnails = other.thumbnails;
        modifiedAt = other.modifiedAt;
        user = other.user;
        comments = other.comments;
        metaFields = other.metaFields;
        commentStatus = other.commentStatus;
    }

    /**
     * After this, getContent returns null, so extractImageUrl returns null and the content-based
     * URL fallback in getDealUrl is skipped until data is copied in again.
     */
    public synchronized void clearTransientData() {
        content = null;
        comments = null;
    }


    @Override
    public String toString() {
        // Prints kind, id and marker-free title, such as "coupon - 42 - Phone".
        return prefixWithId(getKind(), getTimestamp(), getTitle());
    }


    /**
     * Holds the meta_fields object. Fields with alternate names are filled from whichever listed
     * key appears in the JSON; the primitive booleans stay false when their key is missing.
     */
    public static class Meta implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("shop_label")
        private String shopLabel;
        @SerializedName("coupon_code")
        private String couponCode;
        @SerializedName("coupon_minimumOrderValue")
        private String couponMinimum;
        @SerializedName("coupon_newCustomersOnly")
        private boolean newCustomersOnly;
        @SerializedName("action_guru_stoerer")
        private String actionTeaser;
        @SerializedName("action_url")
        private String actionUrl;
        @SerializedName("action_button")
        private String actionButton;
        @SerializedName(value = "deal_price", alternate = {"price", "ud_price", "user_gadget_price", "discounted_price"})
        private Double price;
        @SerializedName(value = "deal_cprice", alternate = {"ud_price_comparison", "original_price"})
        private Double comparisonPrice;
        @SerializedName(value = "expiration_date", alternate = {"coupon_expirationDate"})
        private Date expirationDate;
        @SerializedName("subtitle")
        private String subtitle;
        @SerializedName("consulting_request_status")
        private String consultingStatus;
        @SerializedName(value = "deal_url", alternate = {"cta_link", "gadget_url", "ud_deal_url", "user_gadget_url",
                "ddb-dealurl", "coupon_url"})
        private String dealUrl;
        @SerializedName("tmx_rating")
        private Integer rating;
        @SerializedName("deal_hot")
        private boolean deal_hot;
        @SerializedName(value = "tmx_top_deal", alternate = {"coupon_top"})
        private boolean topDeal;
        @SerializedName("ddb-app-content-pic")
        private String appContentPic;
        @SerializedName("ddb-subtitle")
        private String ddbSubtitle;
        @SerializedName("ddb-bedingungen")
        private String conditions;
        @SerializedName("deal_button")
        private Button2 dealButton;
        @SerializedName("xtras")
        private ItemCellList xtras;

    }


    /**
     * Holds the deal_button object, read by getDealUrl in the HOLIDAY_GURU variant and by
     * getButtonDescription.
     */
    public static class Button2 implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("url")
        private String url;
        @SerializedName("description")
        private String description;

    }

}
