/*
 * Base class for the app's web screens. It intercepts each link a page navigates to and decides
 * whether to handle it inside the app, leave it to the web view, or send it outside. handleUrl
 * checks the link in a fixed order: settings links, images, the page already shown, bonus-deal
 * ids, the linked site, account links, profiles, then mail links. Anything else goes through
 * openLink, which loads an in-app post when this app can open the link and otherwise hands it to
 * openUrl.
 */
package de.calbezo.app.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import de.calbezo.app.account.AccountActivity;
import de.calbezo.app.base.AppScreen;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.ProfileActivity;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.main.DealApp;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.activity.DrawerActivity;
import de.calbezo.core.ui.fragment.WebScreenFragment;

public abstract class WebPageFragment extends WebScreenFragment {
	@Override
	protected boolean hasBottomPadding() {
		// Bottom padding is requested only when the host is a DrawerActivity; with no activity
		// attached, instanceof gives false.
		return getActivity() instanceof DrawerActivity;
	}

	@Override
	protected boolean handleUrl(WebView view, String url) {
		// Links ending in ?type=settings skip every other check and go straight to openLink.
		if (url.endsWith("?type=settings")) {
			openLink(url);
			return true;
		}

		// Image links are recognised by extension and open in the IMAGE dialog with the link as
		// its text; the match is case-sensitive, so ".JPG" is not caught here.
		if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".bmp")) {
			getScreenHost().showDialog(AppScreen.IMAGE.createDialog().withText(url));
			return true;
		}

		// the user overview is opened in its app version
		url = url.replace("/user-uebersicht/?", "/app-user-uebersicht/?");

		// navigation to the page already shown is ignored
		if (url.equals(view.getUrl()))
			return true;

		// A positive id from parseBonusId marks a bonus-deal link: MONSTER_DEALZ opens
		// MyBonusDealDetailActivity with text my_bonus_deals, and other variants open
		// PostDetailActivity with text bonus_deals.
		long itemId = Deal.parseBonusId(url);

		if (itemId > 0) {
			if (AppVariant.is(AppVariant.MONSTER_DEALZ))
				startActivity(createIntent(MyBonusDealDetailActivity.class).putExtra("item", itemId).putExtra("text","my_bonus_deals"));
			else
				startActivity(createIntent(PostDetailActivity.class).putExtra("item", itemId).putExtra("text","bonus_deals"));
		}
		else if (CountryDao.getCurrentCountry().getUrls().linkedSiteUrl != null && url.contains(CountryDao.getCurrentCountry().getUrls().linkedSiteUrl)) {
			// This is the only exit that returns false; the null check first keeps contains from
			// being called with null, which would throw.
			return false;
		}
		else if (url.contains("/app-user-uebersicht/?type") || url.contains("/login") || url.contains("/register")){
			// Account, login and register links act only when they come from a screen other than
			// ACCOUNT: logged-in users get AccountActivity and others the login screen. On ACCOUNT
			// itself the link is consumed and nothing opens.
			if (getScreenType() != Screen.ACCOUNT) {
				if (UserSession.isLoggedIn())
					startActivity(createIntent(AccountActivity.class));
				else if (getActivity() != null)
					getScreenHost().openScreen(AppScreen.LOGIN);
			}
		}
		else if (url.contains(CountryDao.getCurrentCountry().getUrls().profileUrl)) {
			// The profile address is removed and then every non-digit is stripped, so a remainder
			// such as "/123/" leaves "123".
			final String userId = url.replace(CountryDao.getCurrentCountry().getUrls().profileUrl, "").replaceAll("[^0-9]*", "");

			// If no digits remain, nothing opens but the link still counts as handled.
			if (!userId.isEmpty())
				startActivity(createIntent(ProfileActivity.class).putExtra("item", Long.parseLong(userId)));
		}
		else if (url.contains("mailto:") && getActivity() != null) {
			// Any mailto link starts the feedback mail to the country's support address instead of
			// the address written in the link.
			DealApp.sendFeedbackEmail(CountryDao.getCurrentCountry().getSupportEmail(), getScreenHost());
		}
		else
			openLink(url);

		return true;
	}

	/**
	 * Opens url if it possible.
	 */
	private void openLink(String url) {
		// file: links, and calls made while no activity is attached, do nothing.
		if (!url.startsWith("file:") && getActivity() != null) {
			Uri uri = AppUtils.parseUri(url);
			// True when a view intent for this uri, limited to this app's package, resolves to an
			// activity of the app.
			boolean canHandleIntent = new Intent(Intent.ACTION_VIEW, uri).setPackage(getActivity().getPackageName()).resolveActivity(getActivity().getPackageManager()) != null;

			// We open with our app only if the path is specified
			if (uri.getPath() != null && !uri.getPath().isEmpty() && !uri.getPath().contentEquals("/") && canHandleIntent)
				PostHelper.loadPostByUrl(url, getScreenHost());
			else {
				// Links with an empty or root path, or that no activity of this app resolves, open
				// outside only while isInteractive is true; otherwise they are dropped.
				if (isInteractive()) {
					openUrl(url);
				}
			}
		}
	}

	/**
	 * Opens other url.
	 */
	protected void openUrl(String url) {
		// Every external open is tracked with its link before PostHelper hands it off.
		TrackingEvent.URL_GO.track(url);
		PostHelper.openExternalUrl(url, getActivity());
	}
}
