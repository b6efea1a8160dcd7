/*
 * Names every screen of the app and builds the fragment for each one, so other code can pass a
 * Screen around and call create only when the page is needed. Most constants map to one fragment
 * class, some share a class, and several pick a class by the running app variant through
 * AppVariant.is. A screen travels inside an Intent as its ordinal under the "screen" extra,
 * optionally with the on-screen point it was opened from. createDialog is not supported, because
 * every constant stands for a full fragment.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.graphics.Point;

import de.calbezo.app.account.AccountFragment;
import de.calbezo.app.community.ChatPageFragment;
import de.calbezo.app.community.CommentsPageFragment;
import de.calbezo.app.community.CommunityFragment;
import de.calbezo.app.community.ConsultingFragment;
import de.calbezo.app.community.ProfileFragment;
import de.calbezo.app.community.SubmitConsultationFragment;
import de.calbezo.app.community.SubmitDealFragment;
import de.calbezo.app.details.BonusDealDetailFragment;
import de.calbezo.app.details.BonusDealPageFragment;
import de.calbezo.app.details.BonusDealPagerFragment;
import de.calbezo.app.details.ConsultationPageFragment;
import de.calbezo.app.details.DealPageFragment;
import de.calbezo.app.details.DealPageFragment2;
import de.calbezo.app.details.DealPageWithExtrasFragment;
import de.calbezo.app.details.PlaceholderPageFragment;
import de.calbezo.app.details.PostDetailsFragment;
import de.calbezo.app.details.PromotionPageFragment;
import de.calbezo.app.details.ShopDetailFragment;
import de.calbezo.app.details.ShopDetailsFragment;
import de.calbezo.app.feed.AllPostsFragment;
import de.calbezo.app.feed.BonusDealsFragment;
import de.calbezo.app.feed.BonusDealsFragment2;
import de.calbezo.app.feed.BonusDealsListFragment;
import de.calbezo.app.feed.CategoryDealsFragment;
import de.calbezo.app.feed.DealsFragment;
import de.calbezo.app.feed.DealsFragment2;
import de.calbezo.app.feed.FavoritesFragment;
import de.calbezo.app.feed.FavoritesListFragment;
import de.calbezo.app.feed.FeedFilterFragment;
import de.calbezo.app.feed.FeedFragment;
import de.calbezo.app.feed.FeedTabFragment;
import de.calbezo.app.feed.MagazineFragment;
import de.calbezo.app.feed.PostListFragment;
import de.calbezo.app.feed.PromotionsFragment;
import de.calbezo.app.feed.PushResultsFragment;
import de.calbezo.app.feed.RecommendationsFragment;
import de.calbezo.app.feed.SearchResultsFragment;
import de.calbezo.app.feed.TopDealsFragment;
import de.calbezo.app.feed.TravelDealsFragment;
import de.calbezo.app.feed.UserDealsFragment;
import de.calbezo.app.feed.UserDealsScreen;
import de.calbezo.app.main.OnboardingFragment;
import de.calbezo.app.settings.CategoryBlockerFragment;
import de.calbezo.app.settings.CategoryFilterFragment;
import de.calbezo.app.settings.TagFilterFragment;
import de.calbezo.app.shops.CouponsNavigation;
import de.calbezo.app.shops.ShopListFragment;
import de.calbezo.app.shops.ShopsNavigation;
import de.calbezo.app.web.AboutFragment;
import de.calbezo.app.web.BonusDealsHelpFragment;
import de.calbezo.app.web.BookingFragment;
import de.calbezo.app.web.FacebookFragment;
import de.calbezo.app.web.ImprintFragment;
import de.calbezo.app.web.LinkedSiteFragment;
import de.calbezo.app.web.PrivacyPolicyFragment;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.fragment.BlankFragment;

/**
 * Implements ScreenFactory so hosts can create or encode a screen without knowing the concrete
 * fragment classes.
 */
public enum Screen implements ScreenFactory {
	/**
	 * The order of these constants is part of the intent format: toIntent writes ordinal(), so
	 * inserting a constant before others or reordering them changes the number written for every
	 * later one (today HOME is 0 and DEALS is 1).
	 */
	HOME, DEALS, SHOPS, MAGAZINE, FAVORITES, FEED, RECOMMENDATIONS, PROMOTIONS,
	LINKED_SITE, COMMUNITY, COMMENTS, BONUS_DEALS, ACCOUNT, FACEBOOK, ABOUT, IMPRINT, PRIVACY_POLICY, BONUS_DEALS_HELP,
	PROFILE, BLANK, SEARCH_RESULTS, PUSH_RESULTS, POST_DETAILS, SHOP_DETAILS, MY_BONUS_DEAL_DETAILS, PAGE_DEAL, PAGE_BONUS_DEAL, PAGE_MY_BONUS_DEAL, PAGE_CONSULTATION, PAGE_SHOP,
	SUBMIT_DEAL, SUBMIT_CONSULTATION, CATEGORY_BLOCKER, CATEGORY_FILTER, TAG_FILTER, BOOKING,
	PAGE_CATEGORIZED_DEALS, PAGE_DEALS, PAGE_BONUS_DEALS, PAGE_MY_BONUS_DEALS, PAGE_TOP_DEALS, PAGE_USER_DEALS, PAGE_FREE_DEALS, PAGE_FAVORITES, PAGE_MAGAZINE, PAGE_COUPONS,
	PAGE_SHOPS, PAGE_CONSULTING, PAGE_FEED, PAGE_FEED_FILTER, PAGE_RECOMMENDATIONS, PAGE_CHAT, PAGE_COMMENTS, PAGE_TOP_DEAL, PAGE_PROMOTION, PAGE_PLACEHOLDER, PAGE_ONBOARDING;

	@Override
	public BaseFragment create() {
		// Each call builds a new fragment and nothing is cached, so two calls for the same
		// constant give two separate instances.
		switch (this) {
		case HOME:
			return new AllPostsFragment();
		case BOOKING:
			return new BookingFragment();
		case DEALS:
			// Example: in the HOLIDAY_GURU variant DEALS yields TravelDealsFragment; in every
			// other variant it yields DealsFragment.
			if (AppVariant.is(AppVariant.HOLIDAY_GURU))
				return new TravelDealsFragment();
			return new DealsFragment();
		case BONUS_DEALS:
			return new BonusDealsListFragment();
		case SHOPS:
			return new ShopsNavigation();
		case MAGAZINE:
			return new MagazineFragment();
		case FAVORITES:
			return new FavoritesFragment();
		case FEED:
			return new FeedTabFragment();
		case RECOMMENDATIONS:
			return new RecommendationsFragment();
		case PROMOTIONS:
			return new PromotionsFragment();
		case LINKED_SITE:
			return new LinkedSiteFragment();
		case COMMUNITY:
		// COMMENTS falls through to COMMUNITY, so both screens get the same CommunityFragment
		// class.
		case COMMENTS:
			return new CommunityFragment();
		case ACCOUNT:
			return new AccountFragment();
		case FACEBOOK:
			return new FacebookFragment();
		case ABOUT:
			return new AboutFragment();
		case IMPRINT:
			return new ImprintFragment();
		case PRIVACY_POLICY:
			return new PrivacyPolicyFragment();
		case BONUS_DEALS_HELP:
			return new BonusDealsHelpFragment();
		case PROFILE:
			return new ProfileFragment();
		case BLANK:
			return new BlankFragment();
		case SEARCH_RESULTS:
			return new SearchResultsFragment();
		case PUSH_RESULTS:
			return new PushResultsFragment();
		case POST_DETAILS:
			return new PostDetailsFragment();
		case SHOP_DETAILS:
			return new ShopDetailsFragment();
		case MY_BONUS_DEAL_DETAILS:
			return new BonusDealPagerFragment();

		case PAGE_DEAL:
			// The MY_TOP_DEALS variant gets the deal page with extras; all other variants get the
			// plain DealPageFragment.
			if (AppVariant.is(AppVariant.MY_TOP_DEALS))
				return new DealPageWithExtrasFragment();

			return new DealPageFragment();
		case PAGE_BONUS_DEAL:
			return new BonusDealPageFragment();
		case PAGE_MY_BONUS_DEAL:
			return new BonusDealDetailFragment();
		case PAGE_CONSULTATION:
			return new ConsultationPageFragment();
		case PAGE_SHOP:
			return new ShopDetailFragment();
		case SUBMIT_DEAL:
			return new SubmitDealFragment();
		case SUBMIT_CONSULTATION:
			return new SubmitConsultationFragment();
		case CATEGORY_BLOCKER:
			return new CategoryBlockerFragment();
		case CATEGORY_FILTER:
			return new CategoryFilterFragment();
		case TAG_FILTER:
			return new TagFilterFragment();
		case PAGE_ONBOARDING:
			return new OnboardingFragment();
		case PAGE_TOP_DEAL:
			return new DealPageFragment2();
		case PAGE_PROMOTION:
			return new PromotionPageFragment();

		case PAGE_CATEGORIZED_DEALS:
			// DEAL_DOCTOR and CHINA_GADGETS get CategoryDealsFragment; any other variant gets
			// DealsFragment2.
			if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS))
				return new CategoryDealsFragment();
			return new DealsFragment2();
		// These five list screens share PostListFragment, and create passes nothing about which
		// constant asked, so create itself does not tell the returned fragments apart.
		case PAGE_DEALS:
		case PAGE_MAGAZINE:
		case PAGE_RECOMMENDATIONS:
		case PAGE_TOP_DEALS:
		case PAGE_FREE_DEALS:
			return new PostListFragment();
		case PAGE_USER_DEALS:
			// Only DEAL_DOCTOR uses UserDealsScreen here; the rest use UserDealsFragment.
			if (AppVariant.is(AppVariant.DEAL_DOCTOR))
				return new UserDealsScreen();
			return new UserDealsFragment();
		case PAGE_FAVORITES:
			// These four variants show TopDealsFragment in the favorites page slot; all others
			// show FavoritesListFragment.
			if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ, AppVariant.MEIN_BABY_123))
				return new TopDealsFragment();
			return new FavoritesListFragment();
		case PAGE_BONUS_DEALS:
			return new BonusDealsFragment();
		case PAGE_MY_BONUS_DEALS:
			return new BonusDealsFragment2();

		case PAGE_CONSULTING:
			return new ConsultingFragment();
		case PAGE_COUPONS:
			return new CouponsNavigation();
		case PAGE_SHOPS:
			return new ShopListFragment();
		case PAGE_CHAT:
			return new ChatPageFragment();
		case PAGE_COMMENTS:
			return new CommentsPageFragment();
		case PAGE_FEED:
			return new FeedFragment();
		case PAGE_FEED_FILTER:
			return new FeedFilterFragment();
		case PAGE_PLACEHOLDER:
			return new PlaceholderPageFragment();
		// Every constant currently has a case, so this is reached only by a constant added without
		// one; it throws Error, which a catch of Exception does not stop.
		default:
			throw new Error();
		}
	}

	@Override
	public BaseDialogFragment createDialog() {
		// No constant has a dialog form, so this always throws and callers must use create
		// instead.
		throw new UnsupportedOperationException();
	}

	/**
	 * Convert into intent screen type informer.
	 */
	@Override
	public Intent toIntent() {
		// Only the ordinal is stored, an int that can be mapped back to a Screen only through this
		// enum's current constant order.
		return new Intent().putExtra("screen", ordinal());
	}

	/**
	 * Convert into intent screen type informer and view position.
	 */
	public Intent toIntent(Point origin) {
		// With a null origin the intent carries only the screen extra; otherwise, for example,
		// Point(120, 480) adds origin_x 120 and origin_y 480.
		return (origin != null) ? toIntent().putExtra("origin_x", origin.x).putExtra("origin_y", origin.y) : toIntent();
	}
}
