/*
 * Drives the navigation drawer header and handles drawer items that need custom actions.
 * updateHeader looks up the header views, caches them in fields, writes the name and email texts
 * and, when asked, loads the avatar. The avatar transformation calls back into onColorExtracted,
 * which recolors those cached views. Login, logout, user updates and window focus all refresh the
 * header; logout first leaves the account page. interceptItemSelect opens dialogs, activities,
 * external apps or a share sheet and returns false for items it leaves to the caller.
 */
package de.calbezo.app.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.settings.PushSettingsActivity;
import de.calbezo.app.settings.SettingsActivity;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiEndpoints;
import de.calbezo.core.api.model.Country;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.SocialNetwork;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.ContainerActivity;
import de.calbezo.core.ui.base.DrawerActivity;
import de.calbezo.core.ui.base.IDrawerItem;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.ScreenDialog;
import de.calbezo.core.ui.util.AmbientCircleTransformation;
import de.calbezo.core.ui.util.CircleTransformation;

import res.app.values.ColorRes;
import res.app.values.DrawableRes;
import res.app.values.IdRes;
import res.app.values.StringRes;

class DrawerStrategy implements Config.DrawerStrategy, AmbientCircleTransformation.ExtractionListener {

	/**
	 * Cached by updateHeader; onColorExtracted relies on them, and every avatar request is built
	 * inside updateHeader after they are assigned.
	 */
	private ImageView avatarView;
	private TextView nameView;
	private TextView emailView;
	private View rootView;

	/**
	 * Picks the avatar source: the user id when present, otherwise a bundled drawable chosen by
	 * App variant; one variant also picks by whether AccountManager.getLocale() is null.
	 */
	private ImageRequest buildAvatarRequest(String userId) {
		ImageRequest imageLoader;
		if (userId != null) {
			ImageRequest.preload(userId);
			imageLoader = new ImageRequest(userId, avatarView);
		} else if (App.is(App.CHINA_GADGETS)) {
			imageLoader = new ImageRequest(AccountManager.getLocale() == null ? DrawableRes.t1 : DrawableRes.u1, avatarView);
		} else if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
			imageLoader = new ImageRequest(DrawableRes.u1, avatarView);
		} else {
			imageLoader = new ImageRequest(DrawableRes.s1, avatarView);
		}
		// Two variants use a plain circle crop; the rest use AmbientCircleTransformation with this
		// object as listener and color P0, so the extracted color reaches onColorExtracted.
		if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
			imageLoader.setTransformation(new CircleTransformation("avatar_circle"));
		} else {
			imageLoader.setTransformation(new AmbientCircleTransformation("avatar_circle", this, AppInfo.getColor(ColorRes.P0)));
		}
		return imageLoader;
	}

	@Override
	public void onColorExtracted(int color) {
		// Applies only while a user id exists, so a logged-out header keeps the colors set in
		// updateHeader even if the default avatar's color is extracted.
		if (AccountManager.getUserId() != null) {
			nameView.setTextColor(Color.BLACK);
			emailView.setTextColor(Color.BLACK);
			rootView.setBackgroundColor(color);
		}
	}

	private void openLinkedApp(DrawerActivity activity) {
		Action.OPEN_LINKED_APP.track();
		PackageManager pm = activity.getPackageManager();
		// The target package comes from a string resource; a null launch intent means that app is
		// not installed or has no launcher entry.
		Intent launchIntent = pm.getLaunchIntentForPackage(activity.getString(StringRes.s6));
		if (launchIntent != null) {
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(launchIntent);
		} else {
			// Fallback differs by variant: one opens the store listing, the others open a URL from
			// resources.
			if (App.is(App.CHINA_GADGETS)) {
				openPlayStore(activity, activity.getString(StringRes.s6));
			} else {
				AppUtils.openUrl(activity, activity.getString(StringRes.t6));
			}
		}
	}

	private void openPlayStore(DrawerActivity activity, String appPackageName) {
		try {
			// Tries the market: scheme first; if no app handles it, ActivityNotFoundException
			// leads to the web store URL.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			AppLog.logException(anfe);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	private void shareApp(DrawerActivity activity) {
		Action.APP_SHARE.track();
		String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		if (App.is(App.DEAL_DOCTOR)) {
			url += "&referrer=utm_source%3Dddandroid%26utm_medium%3Dmenu%26utm_campaign%3Dappinstalls";
		}
		AppUtils.shareText(
			activity,
			StringRes.Ka,
			activity.getString(StringRes.Ia, activity.getString(StringRes.j1)),
			activity.getString(StringRes.Ja, ApiEndpoints.getCountry().getWebsiteAlias()) + "\n" + "\n",
			url,
			StringRes.gb
		);
	}

	private void updateHeader(boolean highQuality, DrawerActivity activity) {
		// Views are looked up again on every call, so the fields follow the current activity's
		// header.
		rootView = activity.getNavigationHeader();
		avatarView = rootView.findViewById(IdRes.N3);
		nameView = rootView.findViewById(IdRes.k8);
		emailView = rootView.findViewById(IdRes.a8);

		// Logged in: the name view shows AccountManager.getLocale() and colors are left to
		// onColorExtracted; logged out: placeholder text, P0 background and a variant-dependent
		// text color.
		if ((AccountManager.isLoggedIn())) {
			nameView.setText(AccountManager.getLocale());
		} else {
			nameView.setText(StringRes.U6);
			rootView.setBackgroundColor(AppInfo.getColor(ColorRes.P0));
			int textColor = AppInfo.getColor(App.is(App.MY_TOP_DEALS) ? android.R.color.white : ColorRes.s2);
			nameView.setTextColor(textColor);
			emailView.setTextColor(textColor);
		}
		// The value from getAuthToken fills the second line, which is hidden entirely when that
		// value is null.
		String email = AccountManager.getAuthToken();
		emailView.setText(email);
		emailView.setVisibility(email == null ? View.GONE : View.VISIBLE);

		// highQuality is false only for UPDATE_USER, which refreshes the texts and skips the
		// avatar load.
		if (avatarView != null && highQuality) {
			ImageRequest avatarRequest = buildAvatarRequest(AccountManager.getUserId());
			avatarRequest.setListener(new ImageRequest.ImageLoadListener() {

				private void loadDefaultAvatar() {
					// This fallback request has no listener, so a failing default image does not
					// start another retry.
					buildAvatarRequest(null).load();
				}

				@Override
				public void onImageLoadFailed(Exception e) {
					// show default
					loadDefaultAvatar();
				}
			});
			avatarRequest.load();
		}
	}

	@Override
	public void onActivityCreated(DrawerActivity activity) {
		// Header tap: logged-in users reach the account page when App.hasUserProfiles() is true,
		// otherwise an account dialog; logged-out users get the login dialog.
		activity.getNavigationHeader().findViewById(IdRes.e4).setOnClickListener(v -> {
			if (AccountManager.isLoggedIn()) {
				if (App.hasUserProfiles()) {
					activity.navigateTo(DrawerItem.ACCOUNT, activity.getCenterPoint());
				} else {
					activity.showScreenDialog(DialogScreen.ACCOUNT);
				}
			} else {
				activity.showScreenDialog(DialogScreen.LOGIN);
			}
		});
	}

	@Override
	public boolean interceptItemSelect(DrawerActivity activity, IDrawerItem drawerItem) {
		Country country = ApiEndpoints.getCountry();
		DrawerItem item = (DrawerItem) drawerItem;
		switch (item) {
			case ACCOUNT:
				if (AccountManager.isLoggedIn()) {
					// With user profiles enabled, returns false so the caller handles the account
					// item.
					if (App.hasUserProfiles()) return false;
					activity.showScreenDialog(DialogScreen.ACCOUNT);
				} else {
					ScreenDialog screenDialog = DialogScreen.LOGIN.createDialog();
					// After the login dialog closes, navigates to the account page only if
					// profiles are enabled and the login succeeded.
					screenDialog.setOnDismissListener(dialog -> {
						if (App.hasUserProfiles()) {
							// check if login was successful
							if (AccountManager.isLoggedIn()) {
								activity.navigateTo(DrawerItem.ACCOUNT, activity.getCenterPoint());
							}
						}
					});
					activity.showDialogFragment(screenDialog);
				}
				break;
			case IMPRINT:
			case ABOUT:
			case PRIVACY_POLICY:
				activity.openInActivity(item, ContainerActivity.class);
				break;
			case PUSH_SETTINGS:
				if (App.is(App.DEAL_DOCTOR)) {
					AppEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.PAGE_FEED_FILTER.toIntent());
				} else {
					Intent intent = activity.createIntent(PushSettingsActivity.class);
					activity.startActivity(intent);
				}
				break;
			case RATE:
				// Stores a flag in preferences before opening the rating flow.
				Preferences.setBoolean(StringRes.L4, true);
				AppUtils.rateApp(activity, true);
				break;
			case CONTACT:
				BaseDealApp.sendContactEmail(country.getContactMail(), activity);
				break;
			case INSTAGRAM:
				return AppUtils.openSocialNetwork(SocialNetwork.INSTAGRAM, activity, country.getInstagramPageName(), "");
			case FACEBOOK:
				return AppUtils.openSocialNetwork(SocialNetwork.FACEBOOK, activity, country.getFacebookId(), country.getFacebookPageName());
			case PINTEREST:
				return AppUtils.openSocialNetwork(SocialNetwork.PINTEREST, activity, country.getPinterestPageName(), "");
			case SETTINGS:
				activity.startActivity(activity.createIntent(SettingsActivity.class));
				break;
			case SHARE:
				shareApp(activity);
				break;
			case LINKED_APP:
				openLinkedApp(activity);
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public void onAppEvent(DrawerActivity activity, AppEvent event) {
		switch (event) {
			case LOGOUT:
				// Leaves the account page for deals, revealing from half a toolbar height left of
				// the toolbar's right edge, e.g. width 1080 and height 168 give x = 996; no break
				// follows, so LOGOUT falls through to the LOGIN header refresh.
				if (activity.getCurrentItem() == DrawerItem.ACCOUNT) {
					// go back to deals as the user is logged out
					activity.navigateTo(DrawerItem.DEALS, activity.getRevealPoint(activity.getToolbar().getWidth() - ToolbarActivity.getToolbarHeight() / 2));
				}
			case LOGIN:
				updateHeader(true, activity);
				break;
			case UPDATE_USER:
				updateHeader(false, activity);
				break;
		}
	}

	@Override
	public void onWindowFocused(DrawerActivity activity) {
		// Gaining window focus triggers a full header refresh, avatar included.
		updateHeader(true, activity);
	}

	@Override
	public void onInsetsApplied(DrawerActivity activity, int left, int top) {
		// Only renews the header root reference; child views and texts are refreshed in
		// updateHeader.
		rootView = activity.getNavigationHeader();
	}
}
