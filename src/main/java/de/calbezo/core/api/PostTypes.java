/*
 * Holds the string keys and type names used to request and filter posts, and maps section type
 * names, which may carry a numeric suffix, to the post type the server expects, with some mappings
 * depending on the running app variant. It also answers small lookups: the title resource for a
 * key filter type, whether a push type is the manual one, and whether a preference key is the feed
 * editors' choice key.
 */
package de.calbezo.core.api;

/**
 * Helper class to handle post types for desired view.
 *
 *
 */
public final class PostTypes
{
    /**
     * View and list keys; SEARCH_PREFIX is the start of a key rather than a full key.
     */
    public static final String FEED = "feed";
    public static final String CONSULTING = "consulting";
    public static final String FAVORITES = "favorites";
    public static final String RECOMMENDATIONS = "recommendations";
    public static final String FEED_FILTER = "feed_filter";
    public static final String PROMOTIONS = "promotions";
    public static final String SEARCH_PREFIX = "search_";

    public static final String PUSH = "push";
    public static final String CHAT = "chat";
    public static final String COMMENTS = "comments";
    public static final String FIXED_POSTS = "fixed_posts";

    public static final String PUSH_ENABLED = "push_enabled";
    public static final String MANUAL_PUSH_ENABLED = "manual_push_enabled";
    public static final String TERM_FILTER_ENABLED = "term_filter_enabled";
    public static final String KEYWORD_FILTER_ENABLED = "keyword_filter_enabled";
    /**
     * POST_TAG and POST_TAG_KEY hold the same value "post_tag", so they compare equal.
     */
    public static final String POST_TAG = "post_tag";
    public static final String POST_TAG_RECOMMENDATION = "post_tag_recommendation";

    public static final String CATEGORY = "category";
    public static final String USER_DEAL_CATEGORY = "userdealcat";
    public static final String BERATUNG_CATEGORY = "beratungscat";
    public static final String MAGAZINE_TAG = "magazine_tag";
    public static final String SHOP = "shop";
    public static final String SHOP_TOP = "shop_top";

    public static final String POST_TAG_KEY = "post_tag";

    /**
     * Post types
     *
     */
    public static final String POST_TYPE = "post";
    public static final String TOP_TYPE = "top";
    public static final String BONUS_TYPE = "bonus";
    public static final String FREE_TYPE = "free";
    public static final String COUPON_TYPE = "coupon";
    /**
     * MAGAZIN_TYPE ("magazin") is a post type and differs from the section type MAGAZINE_TYPE
     * ("magazine").
     */
    public static final String MAGAZIN_TYPE = "magazin";
    public static final String GUIDE_TYPE = "guide";
    public static final String RATGEBER_TYPE = "ratgeber";
    public static final String TRAVEL_MAGAZINE_TYPE = "travel_magazine";
    public static final String BERATUNG_TYPE = "beratung";
    public static final String HOTEL_TYPE = "hotel";
    public static final String USER_DEAL_TYPE = "userdeal";
    public static final String USER_GADGET_TYPE = "usergadget";
    public static final String APP_ACTION_TYPE = "app_action";

    /**
     * Post section types
     *
     */
    public static final String GLOBAL_POSTS_TYPE = "global_posts";
    public static final String ALL_POSTS_TYPE = "all_posts";
    public static final String DEALS_TYPE = "deals";
    public static final String BONUS_DEALS_TYPE = "bonus_deals";
    public static final String MY_BONUS_DEALS_TYPE = "my_bonus_deals";
    public static final String TOP_DEALS_TYPE = "top_deals";
    public static final String USER_DEALS_TYPE = "user_deals";
    public static final String FREE_DEALS_TYPE = "free_deals";
    public static final String COUPONS_TYPE = "coupons";
    public static final String SHOPS_TYPE = "shops";
    public static final String TOP_SHOPS_TYPE = "top_shops";
    public static final String MAGAZINE_TYPE = "magazine";

    /**
     * @param postType a section post type
     * @return the resolved post type
     */
    public static String resolvePostType(String postType)
    {
        if (postType != null)
        {
            // strip numeric suffix
            postType = postType.replaceFirst("_[0-9]+", "");

            // Sections not listed, such as DEALS_TYPE, ALL_POSTS_TYPE or SHOPS_TYPE, and null
            // input fall through to POST_TYPE.
            switch (postType)
            {
                case TOP_DEALS_TYPE:
                    return TOP_TYPE;
                case BONUS_DEALS_TYPE:
                case MY_BONUS_DEALS_TYPE:
                    return BONUS_TYPE;
                case USER_DEALS_TYPE:
                    // In the CHINA_GADGETS variant user deals are requested as gadgets.
                    if (AppVariant.is(AppVariant.CHINA_GADGETS))
                        return USER_GADGET_TYPE;
                    return USER_DEAL_TYPE;
                case FREE_DEALS_TYPE:
                    return FREE_TYPE;
                case COUPONS_TYPE:
                    return COUPON_TYPE;
                case MAGAZINE_TYPE:
                    // Variant checks run in order and the first match wins; any other variant gets
                    // MAGAZIN_TYPE.
                    if (AppVariant.is(AppVariant.HOLIDAY_GURU))
                        return TRAVEL_MAGAZINE_TYPE;
                    if (AppVariant.is(AppVariant.MEIN_BABY_123))
                        return GUIDE_TYPE;
                    if (AppVariant.is(AppVariant.CHINA_GADGETS))
                        return RATGEBER_TYPE;
                    return MAGAZIN_TYPE;
                // These three cases use view keys from the first group rather than section names,
                // e.g. "recommendations_2" resolves to HOTEL_TYPE.
                case CONSULTING:
                    return BERATUNG_TYPE;
                case RECOMMENDATIONS:
                    return HOTEL_TYPE;
                case PROMOTIONS:
                    return APP_ACTION_TYPE;
            }
        }
        return POST_TYPE;
    }

    /**
     * @param keyFilterType a key filter type
     * @return key filter title string resource id
     */
    public static int getKeyFilterTitle(String keyFilterType)
    {
        // Only the user deal category gets its own title; any other value, including null, gets
        // the general category title.
        if (USER_DEAL_CATEGORY.equals(keyFilterType))
            return AppResourceIds.StringRes.key_filter_user_deal_categories;

        return AppResourceIds.StringRes.key_filter_categories;
    }

    /**
     * @param pushType a push type
     * @return true if manual enabled push type, else false
     */
    public static boolean isManualPushEnabled(String pushType)
    {
        // Calling equals on the constant makes a null pushType return false.
        return MANUAL_PUSH_ENABLED.equals(pushType);
    }

    /**
     * @param key a preference key resource id
     * @return true if the key is the feed editors choice preference key
     */
    public static boolean isFeedEditorsChoiceEnabled(int key)
    {
        // Compares resource ids, not preference key strings.
        return key == AppResourceIds.StringRes.key_feed_editors_choice_enabled;
    }

}
