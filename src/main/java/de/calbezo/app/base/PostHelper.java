/*
 * Collects static helpers that turn a Deal into screen text and actions. They choose resource ids
 * and labels for its type, bind byline, discount and status text into views, wrap and strip its
 * HTML for a web view, share it, route clicks on its link, load a post by URL or id, and send
 * analytics events. Most branches depend on AppVariant, so one call can behave differently per
 * build variant. Comparing post.getTimestamp() with DealRepository.getFlavorId() marks the
 * tell-a-friend case, which changes sharing, button labels and click handling. The two discount
 * text sizes are read lazily from resources and kept in static fields shared by every caller.
 */
package de.calbezo.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.app.R;
import de.calbezo.app.community.ProfileActivity;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppBootstrap;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.model.AppConfig2;
import de.calbezo.core.api.model.BonusOffer;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.model.LinkHolder;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.request2.GetPostRequest;
import de.calbezo.core.api.request2.PostRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.ClipboardHelper;
import de.calbezo.core.base.DoubleUtil;
import de.calbezo.core.base.RelativeTime;
import de.calbezo.core.base.ShakeDetector;
import de.calbezo.core.base.ToastHelper;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.util.CustomTabsHelper;
import de.calbezo.core.ui.util.DialogHelper;
import de.calbezo.core.ui.util.FontManager;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds only static members; its only mutable state is the two cached discount sizes below.
 */
public final class PostHelper {

    /**
     * Matches a paragraph that contains two or more images.
     */
    private static final String imageBlockRegex = "<p([^>]*)>(((?:<a[^>]*>)?<img[^>]*?//.+?[^>]*>(?:</a>)?){2,})</p>";
    /**
     * Compiled once so stripImages can reuse it; group 1 keeps the paragraph's attributes and
     * group 2 the run of images, and the replacement in stripImages relies on that numbering.
     */
    private static final Pattern imageBlockPattern = Pattern.compile(imageBlockRegex);

    /**
     * Pixel text size for a discount percentage in the MY_TOP_DEALS variant; 0 means not loaded
     * yet, and bindDiscountText fills it from R.dimen.discount_size on first use.
     */
    private static float discountSize = 0;
    /**
     * Pixel text size for the flag text shown when MY_TOP_DEALS has no percentage; 0 means not
     * loaded yet, filled from R.dimen.discount_size_fallback.
     */
    private static float discountSizeFallback = 0;

    /**
     * Tests types in priority order, so a post that is both a guide and a bonus is named an
     * article; coupons and new-customers-only posts share the coupon name, and anything unmatched
     * is a deal.
     */
    public static int getPostTypeName(Deal post) {
        if (post.isGuide()) {
            return R.string.name_article;
        } else if (post.isBonus()) {
            return R.string.name_bonus_deal;
        } else if (post.isConsulting()) {
            return R.string.name_consultation;
        } else if (post.isCoupon() || post.isNewCustomersOnly()) {
            return R.string.name_coupon;
        } else {
            return R.string.name_deal;
        }
    }

    /**
     * Entry point for sharing from a screen: a bonus post in the tell-a-friend case is redirected
     * to login with a toast for guests, because sharePostContent builds no link for a logged-out
     * tell-a-friend share and would only show the error toast.
     */
    public static void sharePost(Deal post, BaseActivity activity) {
        boolean isTellAFriend = post.getTimestamp() == DealRepository.getFlavorId();

        if (post.isBonus() && isTellAFriend && !UserSession.isLoggedIn()) {
            activity.openScreen(AppScreen.LOGIN);
            ToastHelper.showToast(activity, R.string.app_error_tell_a_friend_login);
        } else {
            sharePostContent(post, activity);
        }
    }

    /**
     * Records the share, picks the shared entity (a link, or a link plus a coupon line), then a
     * text template and subject, and hands them to AppUtils.shareText; when no entity can be built
     * it shows an error toast instead. Package-private, so code in this package can call it
     * without the login redirect that sharePost adds.
     */
    static void sharePostContent(Deal post, Context context) {
        // Tracking runs before the entity check, so a share that ends in the error toast is still
        // counted.
        PostHelper.trackPostShare(post);

        boolean isTellAFriend = post.getTimestamp() == DealRepository.getFlavorId();
        String sharedEntity = null;

        // In the tell-a-friend case the deal URL is shared only for logged-in users; a guest gets
        // null here and therefore the error toast below.
        if (isTellAFriend) {
            sharedEntity = UserSession.isLoggedIn() ? post.getDealUrl() : null;
        } else {
            if (post.isCoupon()) {
                String postLink = getPostLink(post);
                String couponCode = post.getCouponCode();

                // Example: link L with code ABC gives L, a space and a newline, then
                // R.string.coupon formatted with ABC; without a code, or without a link, only the
                // link is used, which may be null.
                if (postLink != null && couponCode != null) {
                    sharedEntity = postLink + " \n"
                            + context.getString(R.string.coupon, couponCode);
                } else {
                    sharedEntity = postLink;
                }
            } else {
                sharedEntity = getPostLink(post);
            }
        }

        if (sharedEntity != null) {
            // 0 means no template; in the CHINA_GADGETS variant it stays 0 and the text falls back
            // to the bare title plus a space.
            int shareText = 0;

            if (AppVariant.isNot(AppVariant.CHINA_GADGETS)) {
                if (isTellAFriend) {
                    shareText = R.string.share_text_friends;
                } else if (post.isCoupon()) {
                    shareText = R.string.share_text_shop;
                } else if (post.isGuide()) {
                    shareText = R.string.share_text_article;
                } else if (post.isHotel()) {
                    shareText = R.string.share_text_recommendation;
                } else {
                    shareText = R.string.share_text;
                }
            }

            String text;
            if (shareText != 0) {
                // Each template receives two arguments in this order: the app name, then the post
                // title.
                text = String.format(context.getString(shareText),
                        context.getString(R.string.app_name),
                        post.getTitle());
            } else {
                text = post.getTitle() + " ";
            }

            // The subject is the plain app name for tell-a-friend shares and the formatted
            // share_deal_subject otherwise; the last argument is one of three success_copy_link
            // resources, chosen tell-a-friend first, then coupon, then deal.
            AppUtils.shareText(context,
                    R.string.share_title,
                    isTellAFriend
                            ? context.getString(R.string.app_name)
                            : context.getString(R.string.share_deal_subject, post.getTitle()),
                    text,
                    sharedEntity,
                    isTellAFriend
                            ? R.string.success_copy_link_tell_a_friend
                            : post.isCoupon()
                            ? R.string.success_copy_link_share_coupon
                            : R.string.success_copy_link_share_deal);
        } else {
            ToastHelper.showToast(
                    context,
                    context.getString(R.string.app_error_sharing));
        }
    }

    /**
     * Coupons link to their shop term's buy URL rather than the post URL; a coupon without a shop
     * term yields null, which sends sharePostContent into its error toast.
     */
    private static String getPostLink(Deal post) {
        if (post.isCoupon()) {
            Category term = post.getShopTerm();
            return term != null ? term.getBuyUrl() : null;
        } else {
            return post.getUrl();
        }
    }

    /**
     * Shows the creation time of the post in the given view, together with its shop label if the post has one.
     */
    public static void bindPostByline(Deal post, TextView postTime, BaseActivity activity) {
        // Clears any listener from an earlier call on this view, so a profile link never survives
        // a rebind; only a user deal with a real author sets one again below.
        postTime.setOnClickListener(null);

        String time = null;
        final String shopName = post.getShopLabel();

        // A missing creation time is only logged, and time stays null unless a shop label rebuilds
        // the text further down.
        if (post.getCreatedAt() != null) {

            // HOLIDAY_GURU shows an absolute date-time and, because of the check after this block,
            // never adds the shop label.
            if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
                time = RelativeTime.DateStyle.DATE_TIME.format(post.getCreatedAt());

            } else if (TextUtils.isEmpty(shopName)) {
                RelativeTime.DateStyle style;

                if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
                    style = RelativeTime.DateStyle.DATE;
                } else {
                    style = RelativeTime.DateStyle.WEEK_DATE;
                }
                time = RelativeTime.formatRelative(post.getCreatedAt(), style);

            } else {
                RelativeTime.DateStyle style;
                boolean showSmallDate;

                if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
                    style = RelativeTime.DateStyle.DATE;
                    showSmallDate = true;
                } else {
                    style = RelativeTime.DateStyle.WEEK_DATE;
                    showSmallDate = false;
                }

                time = RelativeTime.formatRelative(
                        post.getCreatedAt(),
                        style,
                        showSmallDate);
            }
        } else {
            AppLog.logError("Post.getCreated() was null for post (" + post.getTimestamp() + ") -- " + post.getUrl());
        }

        // With a shop label outside HOLIDAY_GURU the final text is rebuilt as label plus time,
        // replacing whatever time was set above.
        if (AppVariant.isNot(AppVariant.HOLIDAY_GURU) && !TextUtils.isEmpty(shopName)) {
            // The third argument is true only for MY_TOP_DEALS, matching the showSmallDate choice
            // above; the null check further down keeps just the label when no time text comes
            // back.
            String prefixedAndFormattedTime = RelativeTime.formatRelative(
                    post.getCreatedAt(),
                    AppVariant.is(AppVariant.MY_TOP_DEALS)
                            ? RelativeTime.DateStyle.DATE
                            : RelativeTime.DateStyle.WEEK_DATE,
                    AppVariant.is(AppVariant.MY_TOP_DEALS));

            long userId = post.getUserId();
            String text;

            // Consulting posts are handled like user deals, so their author name can also become a
            // profile link.
            boolean isUserDeal = post.isUserDeal() || post.isConsulting();
            if (isUserDeal) {
                // CHINA_GADGETS bolds the author name and never attaches a profile link.
                if (AppVariant.is(AppVariant.CHINA_GADGETS)) {
                    text = "<b>" + shopName + "</b>";

                } else if (userId > 0 && userId != CountryDao.getCurrentCountry().getGuestUserId()) {
                    // A positive id that differs from the current country's guest user id counts
                    // as a real author, so tapping the byline opens that profile; the guest id and
                    // ids of 0 or below get no link.
                    postTime.setOnClickListener((v) -> openProfile(activity, userId, v));

                    if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
                        // The accent colour is inserted as a hex string inside a font tag, because
                        // the text is converted from HTML to spans at the end.
                        text = AppInfo.getResources().getString(R.string.user_deal_by)
                                + " " + "<b><font color=\""
                                + AppInfo.getHexColor(R.color.accent) + "\">"
                                + shopName + "</font></b>";

                    } else {
                        text = AppInfo.getResources().getString(R.string.deal_by)
                                + " " + "<b><font color=\""
                                + AppInfo.getHexColor(R.color.accent) + "\">"
                                + shopName + "</font></b>";
                    }
                } else {
                    // Guest or unknown authors: MY_TOP_DEALS uses a formatted resource with the
                    // name, other variants italicise it.
                    if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
                        text = AppInfo.getResources().getString(R.string.user_deal_by_arg, shopName);
                    } else {
                        text = "<i>" + shopName + "</i>";
                    }
                }
            } else {
                // Ordinary shop posts: MY_TOP_DEALS prefixes deal_by and bolds the shop, other
                // variants show the bare label.
                if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
                    text = AppInfo.getResources().getString(R.string.deal_by) + " "
                            + "<b>" + shopName + "</b>";
                } else {
                    text = shopName;
                }
            }

            // MY_TOP_DEALS puts the time on a second line with <br/>, others join with a space;
            // e.g. label "Shop" and time "2h" give "Shop 2h".
            time = prefixedAndFormattedTime != null
                    ? text + (AppVariant.is(AppVariant.MY_TOP_DEALS) ? "<br/>" : " ") + prefixedAndFormattedTime
                    : text;
        }
        // Every branch produces HTML, so the tags added above render as styling; time can still be
        // null here when there was neither a creation time nor a shop label.
        postTime.setText(AppUtils.htmlToSpanned(time));
    }

    private static void openProfile(BaseActivity activity, long userId, View view) {
        // The author id travels in the "item" extra for ProfileActivity.
        activity.startActivity(activity.createIntent(ProfileActivity.class).putExtra("item", userId));
    }

    /**
     * Variants other than MY_TOP_DEALS just show the percentage, even when it is null, and never
     * change the text size.
     */
    public static void bindDiscountText(Deal post, TextView text) {
        String discountPercent = post != null ? post.getDiscountPercent() : null;

        if (AppVariant.isNot(AppVariant.MY_TOP_DEALS)) {
            text.setText(discountPercent);
        } else if (discountPercent != null) {
            // nearlyEquals is used for the float comparison with 0; a dimension that truly
            // resolved to 0 would be read again on every call.
            if (DoubleUtil.nearlyEquals(discountSize, 0.0)) {
                discountSize = AppInfo.getResources().getDimension(R.dimen.discount_size);
            }
            text.setText(discountPercent);
            // COMPLEX_UNIT_PX because getDimension already returns pixels; a scaled unit would
            // apply density a second time.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, discountSize);
        } else {
            // MY_TOP_DEALS without a percentage shows a flag instead, magazine for guides and top
            // otherwise, at the fallback size.
            if (DoubleUtil.nearlyEquals(discountSizeFallback, 0.0)) {
                discountSizeFallback = AppInfo.getResources().getDimension(R.dimen.discount_size_fallback);
            }

            if (post != null && post.isGuide()) {
                text.setText(R.string.flag_magazine);
            } else {
                text.setText(R.string.flag_top);
            }
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, discountSizeFallback);
        }
    }

    /**
     * Maps the consulting status string to a label, icon and colour; null and any value other than
     * the two named cases get the waiting style through the default branch.
     */
    public static void bindConsultingStatus(Deal post, TextView text, ImageView icon) {
        String status = post.getConsultingStatus();

        if (status == null) {
            status = "waiting";
        }

        int statusName;
        int statusIcon;
        int statusColor;

        switch (status) {
            case "further_inquiry":
                statusName = R.string.consulting_status_further_inquiry;
                statusIcon = R.drawable.ic_notifications_none_12dp;
                statusColor = Color.parseColor("#5BC0DE");
                break;
            case "closed":
                statusName = R.string.consulting_status_closed;
                statusIcon = R.drawable.ic_done_12dp;
                statusColor = Color.parseColor("#5CB85C");
                break;
            default:
                statusName = R.string.consulting_status_waiting;
                statusIcon = R.drawable.ic_schedule_12dp;
                statusColor = Color.parseColor("#F0AD4E");
        }

        text.setText(statusName);
        text.setTextColor(statusColor);
        icon.setImageResource(statusIcon);
    }

    public static String getOpenLabel(Deal post) {
        // Same as getOpenLabelFor with no bonus shop name.
        return PostHelper.getOpenLabelFor(post, null);
    }

    /**
     * Chooses the action button caption, checking in this order: tell-a-friend bonus posts get
     * share_link, then a given bonus shop name, the post's own button text, bonus posts or posts
     * with a bonus id, guides, coupons, app actions (own button text or open_promotion), and
     * finally open_deal. A null post skips every post test and yields the shop label or open_deal.
     */
    public static String getOpenLabelFor(Deal post, String bonusDealShop) {
        final Resources r = AppInfo.getResources();

        if (post != null && post.isBonus() && post.getTimestamp() == DealRepository.getFlavorId()) {
            return r.getString(R.string.share_link);
        } else if (bonusDealShop != null) {
            return r.getString(R.string.deal_for, bonusDealShop);
        } else if (post != null && post.getButtonDescription() != null) {
            return post.getButtonDescription();
        } else if (post != null && (post.isBonus() || post.getBonusId() > 0)) {
            return r.getString(R.string.open_bonus_deal);
        } else if (post != null && post.isGuide()) {
            return r.getString(R.string.open_article);
        } else if (post != null && post.isCoupon()) {
            return r.getString(R.string.open_coupon);
        } else if (post != null && post.isAppAction()) {
            return post.getActionButton() != null ? post.getActionButton() : r.getString(R.string.open_promotion);
        } else {
            return r.getString(R.string.open_deal);
        }
    }

    /**
     * Values of 1000 and more are truncated down to whole thousands, e.g. 1999 gives "1k" and
     * 12500 gives "12k"; a null post gives an empty string.
     */
    public static String formatCount(Deal post) {
        if (post == null) {
            return "";
        }
        int commentCount = post.getCommentCount();
        if (commentCount >= 1000) {
            int part = commentCount / 1000;
            return part + "k";
        } else {
            return String.valueOf(commentCount);
        }
    }

    /**
     * The main term's title wins; otherwise guides are labelled with the magazine menu name and
     * other posts get null, so callers must handle a missing label.
     */
    public static String getSourceLabel(Deal post, Category mainTerm) {
        if (mainTerm != null) {
            return mainTerm.getTitle();
        }

        if (post.isGuide()) {
            return AppInfo.getResources().getString(R.string.menu_magazine);
        }

        return null;
    }

    /**
     * Removes carriage returns and line feeds; null stays null.
     */
    public static String removeLineBreaks(String html) {
        return html == null ? null : html.replace("\r", "").replace("\n", "");
    }

    /**
     * Builds a complete HTML document around a post body. HOLIDAY_GURU first wraps the body in
     * container elements. When app metadata exists its head tags go into the head and its body
     * tags are appended after the content; the custom font CSS always closes the head. Without
     * metadata the document holds only that CSS and the content.
     */
    public static String wrapHtmlContent(String content) {
        String htmlContent = content;

        if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
            htmlContent = "<section id=\"content\" class=\"container\"><div id=\"post-content\">"
                    + content
                    + "</div></section>";
        }

        String headContent = "<!DOCTYPE html><html><head>";
        String bodyContent = "";

        AppConfig2 appMetaData = AppBootstrap.getAppMetaData();
        if (appMetaData != null) {
            headContent = "<!DOCTYPE html><html><head>" + AppConfig2.toScriptTags(appMetaData.getHeadTags());
            List<String> bodyTags = appMetaData.getBodyTags();
            bodyContent = AppConfig2.toScriptTags(bodyTags);
            // Appending here places the metadata body tags at the end of the body, after the post
            // content.
            htmlContent += bodyContent;
        }

        headContent += FontManager.getCustomCss() + "</head>";

        return headContent + "<body>" + htmlContent + "</body></html>";
    }

    /**
     * @return the wrapped html content of the post without its featured image
     */
    public static String stripImages(Deal post, String imageUrl) {
        // Falls back to the generic API error text, so the web view still shows something when the
        // post has no content.
        String htmlString = post.getContent();

        if (htmlString == null) {
            htmlString = AppInfo.getResources().getString(R.string.app_error_api);
        }

        // Wrapping happens before stripping, so the patterns below run over the whole document,
        // including the head.
        String html = wrapHtmlContent(htmlString);

        // MONSTER_DEALZ: when a paragraph holds two or more images it is tagged id="img_block"
        // while keeping its attributes and images, and the method returns at once, so the featured
        // image is not removed in that case.
        if (AppVariant.is(AppVariant.MONSTER_DEALZ)) {
            if (imageBlockPattern.matcher(html).find()) {
                html = imageBlockPattern.matcher(html).replaceAll("<p id=\"img_block\"$1>$2</p>");
                return html;
            }
        }

        if (post.isUserDeal()) {
            // User deals lose their first image, together with an optional wrapping paragraph and
            // link, whatever its URL.
            html = html.replaceFirst("(<p[^>]*>)?(<a[^>]*>)?</?img[^>]*>(</a>)?(</p>)?", "");
        } else if (isImageOfPost(post, imageUrl)) {
            // Removes every image tag whose attributes contain imageUrl, with an optional wrapping
            // paragraph, div, link and a caption paragraph that closes the div. isImageOfPost has
            // already rejected a null URL, and Pattern.quote keeps dots or query characters in the
            // URL from acting as regex syntax.
            html = html.replaceAll("(<p[^>]*>)?(<div[^>]*>)?(<a[^>]*>)?</?img[^>]*?" + Pattern.quote(imageUrl) + "[^>]*>(</a>)?(<p[^>]*>[^<]*</p></div>)?(</p>)?", "");
        }

        return html;
    }

    public static String addHttpsScheme(String content) {
        return TextUtils.isEmpty(content) ? "" : content.replaceAll("(=?['\"])//", "$1https://");
    }

    /**
     * @return whether the image is the same as the image of the post
     */
    public static boolean isImageOfPost(Deal post, String imageUrl) {
        // Bonus posts and a null URL never count as the post's image.
        if (post.isBonus() || imageUrl == null) {
            return false;
        }

        // Outside CHINA_GADGETS any non-null URL is treated as the post image, as it is for a post
        // without thumbnails or without a large thumbnail.
        if (AppVariant.isNot(AppVariant.CHINA_GADGETS) || post.getThumbnails() == null) {
            return true;
        }

        String postImage = post.getThumbnails().getLarge();
        if (postImage == null) {
            return true;
        }

        // Strips a trailing size or variant suffix and the extension before comparing, e.g.
        // ".../shoe-600x400.jpg" and ".../shoe.png" both reduce to ".../shoe", so different
        // renditions of one image match.
        String regex = "(-[a-z]*bild)?(-[0-9]+)?-?([0-9]+x[0-9]+)?\\.[a-zA-Z]+$";
        imageUrl = imageUrl.replaceFirst(regex, "");
        postImage = postImage.replaceFirst(regex, "");
        return imageUrl.equals(postImage);
    }

    /**
     * Despite its name, this only asks CustomTabsHelper to prefetch the deal URL. It does nothing
     * for guests on bonus posts, for missing URLs, tell-a-friend posts or posts with a bonus id,
     * or when the URL or content matches the case-insensitive ebay pattern.
     */
    public static void openInBrowser(Deal post, Context context) {
        if (post.isBonus() && !UserSession.isLoggedIn()) {
            return;
        } else if (post.getDealUrl() == null) {
            return;
        } else if (post.getTimestamp() == DealRepository.getFlavorId()) {
            return;
        } else if (post.getBonusId() > 0) {
            return;
        } else if (post.getDealUrl().matches("(?i)ebay")) {
            return;
        } else if (post.getContent() != null && post.getContent().matches("(?i)ebay")) {
            return;
        } else {
            CustomTabsHelper.prefetchUrl(post.getDealUrl(), context);
        }
    }

    public static void sharePostLink(Deal post, BaseActivity activity) {
        // After the shared checks, a plain deal URL goes to AppUtils.openUrl instead of the custom
        // tab or booking screen.
        handlePostClick(post, activity, true);
    }

    public static void openPostLink(Deal post, BaseActivity activity) {
        // The same flow with share false, so a plain deal opens in a custom tab or, for
        // HOLIDAY_GURU booking links, the in-app booking screen.
        handlePostClick(post, activity, false);
    }

    /**
     * Guests on bonus posts are sent to login, with a message that differs for tell-a-friend
     * posts, and posts without a deal URL are ignored. Otherwise it tracks the go event, copies
     * any coupon code, then routes: tell-a-friend to sharing, a bonus id to a bonus detail screen,
     * and any other URL out of the screen.
     */
    private static void handlePostClick(Deal post, BaseActivity activity, boolean share) {
        if (post.isBonus() && !UserSession.isLoggedIn()) {
            activity.openScreen(AppScreen.LOGIN);
            ToastHelper.showToast(
                    activity,
                    post.getTimestamp() == DealRepository.getFlavorId()
                            ? R.string.app_error_tell_a_friend_login
                            : R.string.app_error_bonus_deal_login);
            return;

        } else if (post.getDealUrl() == null) {
            return;
        }

        // Tracking comes after both early returns, so blocked clicks are not counted.
        PostHelper.trackPostGo(post);

        // The coupon code is copied before any navigation starts, so it is already on the
        // clipboard when the link opens.
        if (post.getCouponCode() != null) {
            ClipboardHelper.copyToClipboard(
                    activity,
                    post.getCouponCode(),
                    R.string.success_copy_coupon,
                    R.string.app_error_copy_coupon);
        }

        long bonusId = post.getBonusId();
        boolean isTellAFriend = post.getTimestamp() == DealRepository.getFlavorId();

        if (isTellAFriend) {
            sharePost(post, activity);

        } else if (bonusId > 0) {
            // MONSTER_DEALZ opens its bonus detail only when the bonus is found among bonus deals
            // or my bonus deals, and otherwise shows the not-available toast; other variants open
            // PostDetailActivity with the bonus_deals list key.
            if (AppVariant.is(AppVariant.MONSTER_DEALZ)) {
                if (DealRepository.findBonusDeal(bonusId) != null
                        || DealRepository.findMyBonusDeal(bonusId) != null) {

                    activity.startActivity(
                            activity.createIntent(MyBonusDealDetailActivity.class)
                                    .putExtra("item", bonusId)
                                    .putExtra("text", "my_bonus_deals"));
                } else {
                    ToastHelper.showToast(activity, R.string.app_error_bonus_deal_not_available);
                }
            } else {
                activity.startActivity(activity.createIntent(PostDetailActivity.class)
                        .putExtra("item", bonusId)
                        .putExtra("text", "bonus_deals"));
            }

        } else if (share) {
            AppUtils.openUrl(activity, post.getDealUrl());

        } else if (AppVariant.is(AppVariant.HOLIDAY_GURU) && post.getDealUrl().contains(CountryDao.getCurrentCountry().getSettings().bookingUrl)) {
            // A HOLIDAY_GURU URL containing the current country's booking URL opens the in-app
            // booking screen, with the URL passed in the "text" extra.
            activity.openScreen(Screen.BOOKING, ContainerActivity.class,
                    new Intent().putExtra("text", post.getDealUrl()),
                    R.string.menu_booking);

        } else {
            try {
                // The SharePostReceiver intent, carrying the post id under "item", is handed over
                // with the URL; when no activity can open it the failure is logged with that id
                // and reported by toast.
                CustomTabsHelper.openUrl(
                        post.getDealUrl(),
                        new Intent(activity, SharePostReceiver.class).putExtra("item", post.getTimestamp()),
                        activity);
            } catch (ActivityNotFoundException anf) {
                AppLog.logException("Broken deal url for id " + post.getTimestamp(), anf);
                ToastHelper.showToast(activity, R.string.app_error_open_url_failed);
            }
        }
    }

    public static void goToBonusDeal(BonusOffer bonusDeal, LinkHolder link, BaseActivity activity) {
        // Tracks with the offer's string form, then opens the link with the offer id attached;
        // unlike handlePostClick, ActivityNotFoundException is not caught here.
        TrackingEvent.BONUS_DEAL_GO.track(bonusDeal.toString());
        CustomTabsHelper.openUrl(
                link.getUrl(),
                new Intent(activity, SharePostReceiver.class)
                        .putExtra("item", bonusDeal.getTimestamp()),
                activity);
    }

    public static void openExternalUrl(String url, Activity activity) {
        try {
            // The receiver intent carries the URL itself as its data; when no activity can handle
            // the URL the exception is logged and a toast shown.
            CustomTabsHelper.openUrl(
                    url,
                    new Intent(activity, SharePostReceiver.class)
                            .setData(AppUtils.parseUri(url)),
                    activity);
        } catch (ActivityNotFoundException anf) {
            AppLog.logException(anf);
            ToastHelper.showToast(activity, R.string.app_error_open_url_failed);
        }

    }

    public static void openUrlWithDefaultReset(String url, BaseActivity activity) {
        // Acts only while the activity is resumed, so a callback that arrives after the screen was
        // left starts nothing.
        if (activity.isResumed()) {
            // Clears default-handler choices made for this app, so the system cannot send the URL
            // straight back to it if it had been picked as the default for such links.
            activity.getPackageManager().clearPackagePreferredActivities(activity.getPackageName());
            openExternalUrl(url, activity);
        }
    }

    public static String formatHexColorOrNull(String hexColor) {
        // Replaces line breaks with spaces and maps null or empty input to null; the colour value
        // itself is not checked.
        return !TextUtils.isEmpty(hexColor)
                ? hexColor.replace("\n", " ").replace("\r", " ")
                : null;
    }

    /**
     * Fetches a post by its web URL behind a progress dialog while shake detection is paused. The
     * URL is cut at the first "/#", e.g. ".../deal/#comments" becomes ".../deal/". On success the
     * post is stored under global_posts and cached, and the detail screen opens only if
     * dismissDialog returns true. On error the URL is opened externally under the same condition.
     */
    public static void loadPostByUrl(String url, BaseActivity activity) {
        ShakeDetector.pause();
        final Dialog dialog = DialogHelper.showProgressDialog(activity, R.string.loading_post);
        Api.execute(
                new GetPostRequest(url.replaceFirst("/#.*", "/")),
                new ApiRequestListener<Deal>(activity) {
                    @Override
                    public void onRequestSuccess(Deal response) {
                        // The same "global_posts" key is passed as the "text" extra below,
                        // together with the post's id.
                        DealRepository.storePosts("global_posts", new DealList(response));
                        Api.saveToCache(response, DealRepository.getPostCacheKey(response));

                        if (DialogHelper.dismissDialog(dialog)) {
                            activity.startActivity(activity.createIntent(PostDetailActivity.class)
                                    .putExtra("item", response.getTimestamp())
                                    .putExtra("text", "global_posts"));
                        }
                        // Shake detection is resumed on the success and error paths alike, so the
                        // pause above is always lifted.
                        ShakeDetector.resumeAfterDelay();
                    }

                    @Override
                    protected void onBeforeError(SpiceException spiceException) {
                        resetErrorMode();
                        ShakeDetector.resumeAfterDelay();
                    }

                    @Override
                    protected void onAfterError(SpiceException spiceException) {
                        if (DialogHelper.dismissDialog(dialog)) {
                            PostHelper.openUrlWithDefaultReset(url, activity);
                        }
                    }
                });
    }

    /**
     * Loads a post by id with the same store, cache and open steps as loadPostByUrl; -1 shows the
     * random-deal loading text and, after a successful open, also calls onFragmentHidden. Errors
     * use the listener's post_unable_to_load message and have no external fallback.
     */
    public static void loadPostById(final long postId, BaseActivity activity) {
        ShakeDetector.pause();
        final Dialog dialog = DialogHelper.showProgressDialog(activity,
                postId == -1L
                        ? R.string.loading_random_deal
                        : R.string.loading_post);

        Api.execute(
                new PostRequest(postId, false),
                new ApiRequestListener<Deal>(activity, R.string.app_error_post_unable_to_load) {

                    @Override
                    public void onRequestSuccess(Deal response) {
                        DealRepository.storePosts("global_posts", new DealList(response));
                        Api.saveToCache(response, DealRepository.getPostCacheKey(response));

                        if (DialogHelper.dismissDialog(dialog)) {
                            activity.startActivity(activity.createIntent(PostDetailActivity.class)
                                    .putExtra("item", response.getTimestamp())
                                    .putExtra("text", "global_posts"));

                            if (postId == -1L) {
                                activity.onFragmentHidden();
                            }
                        }
                        ShakeDetector.resumeAfterDelay();
                    }

                    @Override
                    protected void onBeforeError(SpiceException spiceException) {
                        // resetErrorMode runs only for the -1 case, and only when dismissDialog
                        // returns false.
                        if (!DialogHelper.dismissDialog(dialog)) {
                            if (postId == -1L) {
                                resetErrorMode();
                            }
                        }
                        ShakeDetector.resumeAfterDelay();
                    }
                });
    }

    /**
     * Sends exactly one view event, chosen by the first matching type in this order, plus an extra
     * fixed-post event when the post is highlighted.
     */
    public static void trackPostView(Deal post) {
        if (post.isBonus()) {
            TrackingEvent.BONUS_DEAL_VIEW.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isDealHot()) {
            TrackingEvent.HOT_DEAL_VIEW.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isTopDeal()) {
            TrackingEvent.TOP_DEAL_VIEW.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isUserDeal()) {
            TrackingEvent.USER_DEAL_VIEW.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isGuide()) {
            TrackingEvent.ARTICLE_VIEW.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isHotel()) {
            TrackingEvent.RECOMMENDATION_VIEW.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isAppAction()) {
            TrackingEvent.PROMOTION_VIEW.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isConsulting()) {
            TrackingEvent.CONSULTING_VIEW.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else {
            TrackingEvent.DEAL_VIEW.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        }
        if (post.isHighlighted()) {
            TrackingEvent.FIXED_POST_VIEW.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        }
    }

    /**
     * Uses the same order as trackPostView but adds a coupon event after user deals, and also
     * sends the fixed-post event for highlighted posts.
     */
    public static void trackPostShare(Deal post) {
        if (post.isBonus()) {
            TrackingEvent.BONUS_DEAL_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isDealHot()) {
            TrackingEvent.HOT_DEAL_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isTopDeal()) {
            TrackingEvent.TOP_DEAL_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isUserDeal()) {
            TrackingEvent.USER_DEAL_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isCoupon()) {
            TrackingEvent.COUPON_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isGuide()) {
            TrackingEvent.ARTICLE_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isHotel()) {
            TrackingEvent.RECOMMENDATION_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isAppAction()) {
            TrackingEvent.PROMOTION_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isConsulting()) {
            TrackingEvent.CONSULTING_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else {
            TrackingEvent.DEAL_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        }
        if (post.isHighlighted()) {
            TrackingEvent.FIXED_POST_SHARE.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        }
    }

    /**
     * Has no guide or consulting event, so those posts fall through to the general deal event;
     * highlighted posts also get the fixed-post event.
     */
    public static void trackPostGo(Deal post) {
        if (post.isBonus()) {
            TrackingEvent.BONUS_DEAL_GO.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isDealHot()) {
            TrackingEvent.HOT_DEAL_GO.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isTopDeal()) {
            TrackingEvent.TOP_DEAL_GO.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isUserDeal()) {
            TrackingEvent.USER_DEAL_GO.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isCoupon()) {
            TrackingEvent.COUPON_GO.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isHotel()) {
            TrackingEvent.RECOMMENDATION_GO.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else if (post.isAppAction()) {
            TrackingEvent.PROMOTION_GO.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        } else {
            TrackingEvent.DEAL_GO.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        }
        if (post.isHighlighted()) {
            TrackingEvent.FIXED_POST_GO.trackPost(post.getKind(), String.valueOf(post.getTimestamp()), post.getTitle());
        }
    }
}
