/*
 * Fills the navigation drawer header with the session user's name, email and avatar, and turns
 * drawer item touches into screens, dialogs, intents or external apps. bindHeader looks the header
 * views up again on each call and keeps them in fields that onColorExtracted uses later, so
 * colouring depends on an earlier bind. If the avatar fails to load for a logged-in user with an
 * avatar URL, it is retried once after an auto-login, and a placeholder is shown if that also
 * fails. onNavItemTouched returns true when it handled the item and false to leave the item to the
 * host; items that break out of its switch open in ContainerActivity.
 */
package de.calbezo.app.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.AppScreen;
import de.calbezo.app.base.ContainerActivity;
import de.calbezo.app.base.Screen;
import de.calbezo.app.settings.PushSettingsActivity;
import de.calbezo.app.settings.SettingsActivity;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.activity.ActivityConfig;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.DrawerActivity;
import de.calbezo.core.ui.activity.DrawerItem;
import de.calbezo.core.ui.util.CircleTransformation;
import de.calbezo.core.ui.util.PaletteTintTransformation;

class DrawerHeaderController implements ActivityConfig.ActivityCallbacks,
    PaletteTintTransformation.ColorCallback {

  /**
   * These view fields are reassigned by each bindHeader call and read by onColorExtracted and
   * loadAvatar.
   */
  private View _drawerView;
  private ImageView _avatarView;
  private TextView _nameView;
  private TextView _emailView;

  @Override
  public void onSizeChanged(DrawerActivity host, int deltaY, int deltaX) {
    _drawerView = host.getDrawerHeader();
    // Only the HOLIDAY_GURU variant resizes the header. For example, a background height of 200
    // with deltaY 24 becomes 224, and the content's minimum height is raised to 224 to match.
    if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
      final View bgView = _drawerView.findViewById(R.id.flDrawerHeaderBackground);
      final View contentView = _drawerView.findViewById(R.id.llDrawerHeader);
      bgView.getLayoutParams().height += deltaY;
      contentView.setMinimumHeight(bgView.getLayoutParams().height);
    }
  }

  @Override
  public void onActivityShown(final DrawerActivity host) {
    final DrawerActivity activity = host; //final step for lambda
    host.getDrawerHeader().findViewById(R.id.llDrawerHeader)
        .setOnClickListener((v) -> onHeaderClicked(activity, v));
  }

  @Override
  public void onActivityHidden(DrawerActivity host) {
    // Rebinds the header and reloads the avatar every time the activity is hidden.
    bindHeader(true, host);
  }

  @Override
  public void onEvent(DrawerActivity host, ActivityEvent event, Intent msg) {
    switch (event) {
      // LOGOUT deliberately continues into LOGIN. If the account item was selected when the user
      // logged out, the drawer first moves to DEALS, and then both events rebind the header with a
      // fresh avatar. Events not listed here are ignored.
      case LOGOUT:
        DrawerItem selectedItem = host.getSelectedItem();
        if (selectedItem == de.calbezo.app.base.DrawerItem.ACCOUNT) {
          host.navigateTo(de.calbezo.app.base.DrawerItem.DEALS, host.getScrollOffset(host.getToolbar().getWidth() -
            (DrawerActivity.getActionBarHeight()/2)));
        }
        // no break
      case LOGIN:
        bindHeader(true, host);
        break;

      case UPDATE_USER:
        bindHeader(false, host); // avatar is not reloaded
        break;
    }
  }

  @Override
  public boolean onNavItemTouched(DrawerActivity host, DrawerItem item, Point touchPos) {
    // Assumes every item the host passes in is the app's own DrawerItem enum.
    switch ((de.calbezo.app.base.DrawerItem) item) {
      case LINKED_APP:
        openLinkedApp(host);
        return true;
      case ACCOUNT:
        // Three outcomes: logged in with user profiles returns false so the host handles the item,
        // logged in without profiles opens the account screen, and a guest gets the login dialog.
        // Dismissing that dialog moves to the account item only if the login succeeded.
        if (UserSession.isLoggedIn()) {
          if (AppVariant.hasUserProfiles()) {
            return false;
          }
          host.openScreen(AppScreen.ACCOUNT);
        } else {
          host.showDialog(AppScreen.LOGIN.createDialog().withOnDismissListener(
              (d) -> onLoginDialogConfirmed(host, d)));
        }
        return true;
      case PUSH_SETTINGS:
        // DEAL_DOCTOR posts a SHOW_SCREEN event with the feed filter intent to the active
        // activities instead of starting the push settings activity.
        if (AppVariant.is(AppVariant.DEAL_DOCTOR)) {
          //show the feed filter screen instead of the push settings activity
          ActivityEvent.SHOW_SCREEN.postToActiveActivities(null,
              Screen.PAGE_FEED_FILTER.toIntent());
        } else {
          host.startActivity(host.createIntent(PushSettingsActivity.class));
        }
        return true;
      case SETTINGS:
        host.startActivity(host.createIntent(SettingsActivity.class));
        return true;
      case RATE:
        // Setting key_app_is_rated is what makes RatingDialog's dismissal handling skip its wait
        // period.
        Prefs.putBoolean(R.string.key_app_is_rated, true);
        AppUtils.rateApp(host, true);
        return true;
      case SHARE:
        shareApp(host);
        return true;
      case CONTACT:
        DealApp.sendFeedbackEmail(CountryDao.getCurrentCountry().getFeedbackEmail(), host);
        return true;
      case FACEBOOK:
        // When the Facebook page cannot be opened, the break below sends this item to
        // startScreenActivity like the items that follow.
        if (AppUtils.openFacebookPage(host, CountryDao.getCurrentCountry().getFacebookPageId())) {
          return true;
        }
        // no break as fallback to ContainerActivity
        break;
      // These four items have no special handling and all open through startScreenActivity after
      // the switch.
      case BOOKING: // fallthrough
      case ABOUT:
      case IMPRINT:
      case PRIVACY_POLICY:
        break;
      default:
        // Any other item returns false, leaving it to the host.
        return false;
    }
    host.startScreenActivity(item, ContainerActivity.class);
    return true;
  }

  /**
   * Unlike the drawer's account item, tapping the header as a guest opens the login screen rather
   * than the login dialog.
   */
  private static void onHeaderClicked(final DrawerActivity host, @SuppressWarnings("unused") View v) {
    if (UserSession.isLoggedIn()) {
      if (AppVariant.hasUserProfiles()) {
        host.navigateTo(de.calbezo.app.base.DrawerItem.ACCOUNT, host.getCenterPoint());
      } else {
        host.openScreen(AppScreen.ACCOUNT);
      }
    } else {
      host.openScreen(AppScreen.LOGIN);
    }
  }

  private static void onLoginDialogConfirmed(DrawerActivity host, @SuppressWarnings("unused") DialogInterface d) {
    //navigate to the account item if logged in after the login dialog
    if (AppVariant.hasUserProfiles() && UserSession.isLoggedIn()) {
      host.navigateTo(de.calbezo.app.base.DrawerItem.ACCOUNT, host.getCenterPoint());
    }
  }

  /**
   * Called through the PaletteTintTransformation that loadAvatar creates with this object as the
   * callback. It uses the view fields, so it relies on bindHeader having run first.
   */
  @Override
  public void onColorExtracted(int color) {
    //colorize only if an avatar exists
    if (UserSession.getAvatar() != null) {
      _nameView.setTextColor(Color.BLACK);
      _emailView.setTextColor(Color.BLACK);
      _drawerView.setBackgroundColor(color);
    }
  }

  private void bindHeader(boolean loadAvatar, final DrawerActivity host) {
    _drawerView = host.getDrawerHeader();
    _avatarView = _drawerView.findViewById(R.id.ivUser);
    _nameView = _drawerView.findViewById(R.id.tvName);
    _emailView = _drawerView.findViewById(R.id.tvEmail);

    // Only the guest branch sets the background and text colours. For a logged-in user they keep
    // their current values until onColorExtracted changes them.
    if (UserSession.isLoggedIn()) {
      _nameView.setText(UserSession.getUsername());
    } else { // Guest
      _nameView.setText(R.string.menu_action_login);

      //set background
      _drawerView.setBackgroundColor(AppInfo.getColor(R.color.drawerHeader));

      //set text color for name & email views
      int textColor = AppInfo.getColor(AppVariant.is(AppVariant.MY_TOP_DEALS)
          ? android.R.color.white : R.color.primaryForeground);
      _nameView.setTextColor(textColor);
      _emailView.setTextColor(textColor);
    }

    String email = UserSession.getEmail();
    _emailView.setText(email);
    // A null email hides the email line; an empty string still leaves it visible.
    _emailView.setVisibility(email == null ? View.GONE : View.VISIBLE);

    // The avatar is loaded only when the caller asks for it and the layout contains an avatar
    // view; UPDATE_USER passes false.
    if (_avatarView != null && loadAvatar) {
      loadAvatar(UserSession.getAvatar())
        .showWithCallback(new ImageRequest.SuccessCallback() {
          @Override
          public void onError(Exception e) {
            // The retry applies only to a logged-in user who has an avatar URL; every other
            // failure goes straight to the placeholder.
            if (UserSession.isLoggedIn() && UserSession.getAvatar() != null) {
              //try to reload updated url with session refresh and retry loading avatar
              UserSession.autoLogin(host.getApplicationContext(), false, new UserSession.AuthCallback() {
                @Override
                public boolean onSuccess() {
                  // Reads the avatar URL again because the auto-login may have replaced it.
                  loadAvatar(UserSession.getAvatar())
                    .showWithCallback(new ImageRequest.SuccessCallback() {
                      @Override
                      public void onError(Exception e) {
                        showFallbackAvatar();
                      }
                    });
                  return true;
                }

                @Override
                public boolean onFailure() {
                  showFallbackAvatar();
                  return true;
                }
              });
            } else {
              showFallbackAvatar();
            }
          }

          final void showFallbackAvatar() {
            // Passing null makes loadAvatar choose a variant-specific placeholder drawable instead
            // of a URL.
            loadAvatar(null).show(); // show placeholder
          }
        });
    }

    // An invalid session that has no avatar to show, or no avatar view, starts an auto-login
    // without a callback.
    if (UserSession.isInvalid() && (_avatarView == null || UserSession.getAvatar() == null)) {
      UserSession.autoLogin(host, true, null);
    }
  }

  /**
   * For a URL, any pending request for that same URL is cancelled before a new one starts. For
   * null, the placeholder depends on the variant: CHINA_GADGETS picks a guest or user image
   * depending on whether a username exists, MONSTER_DEALZ and MEIN_BABY_123 use the user image,
   * and all others use default_thumb.
   */
  private ImageRequest loadAvatar(String url) {
    ImageRequest loader;
    if (url != null) {
      ImageRequest.cancelRequest(url);
      loader = new ImageRequest(url, _avatarView);
    } else {
      // use placeholders when no url provided
      if (AppVariant.is(AppVariant.CHINA_GADGETS)) {
        loader = new ImageRequest(UserSession.getUsername() == null ?
            R.drawable.default_thumb_avatar_guest : R.drawable.default_thumb_avatar_user,
            _avatarView);
      } else if (AppVariant.is(AppVariant.MONSTER_DEALZ, AppVariant.MEIN_BABY_123)) {
        loader = new ImageRequest(R.drawable.default_thumb_avatar_user, _avatarView);
      } else {
        loader = new ImageRequest(R.drawable.default_thumb, _avatarView);
      }
    }
    // MONSTER_DEALZ and MEIN_BABY_123 get a plain circle crop. All other variants get the palette
    // tint, whose extracted colour reaches onColorExtracted and whose default is the drawerHeader
    // colour.
    if (AppVariant.is(AppVariant.MONSTER_DEALZ, AppVariant.MEIN_BABY_123)) {
      return loader.setCallback(new CircleTransformation("avatar_circle"));
    } else {
      return loader.setCallback(new PaletteTintTransformation("avatar_circle",
          this, AppInfo.getColor(R.color.drawerHeader)));
    }
  }

  private void openLinkedApp(final DrawerActivity host) {
    TrackingEvent.OPEN_LINKED_APP.track();
    final PackageManager pm = host.getPackageManager();
    // A null launch intent means the linked app's package is not installed.
    Intent intent = pm.getLaunchIntentForPackage(host.getString(R.string.linked_app_package));
    if (intent != null) {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      host.startActivity(intent);
    } else {
      //linked app is not installed
      if (AppVariant.is(AppVariant.CHINA_GADGETS)) {
        openMarketListing(host, host.getString(R.string.linked_app_package));
      } else {
        AppUtils.openUrl(host, host.getString(R.string.linked_app_url));
      }
    }
  }

  /**
   * Tries the store app's market: link first and falls back to the https store page when no
   * activity can handle it.
   */
  private void openMarketListing(final DrawerActivity host, final String packageName) {
    try {
      host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    } catch (ActivityNotFoundException anf) {
      AppLog.logDebug(anf);
      host.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
  }

  private void shareApp(final DrawerActivity host) {
    TrackingEvent.APP_SHARE.track();

    // Builds the link from this app's own package name.
    String appLink = "https://play.google.com/store/apps/details?id=" + host.getPackageName();
    //add UTM params for DDP
    if (AppVariant.is(AppVariant.DEAL_DOCTOR)) {
      // The referrer value is already URL-encoded so it stays inside the single referrer
      // parameter.
      appLink += "&referrer=utm_source%3Dddandroid%26utm_medium%3Dmenu%26utm_campaign%3Dappinstalls";
    }
    String shareText;
    String localizedName;
    // HOLIDAY_GURU puts the app name into the share text; all other variants use the current
    // country's name.
    if (AppVariant.is(AppVariant.HOLIDAY_GURU)){
      localizedName = host.getString(R.string.app_name);
    } else {
      localizedName = CountryDao.getCurrentCountry().getName();
    }
    shareText = host.getString(R.string.share_app_text, localizedName) + "\n\n";

    AppUtils.shareText(host, R.string.share_app_title,
        host.getString(R.string.share_app_subject, host.getString(R.string.app_name)),
        shareText,
        appLink, R.string.success_copy_link_share_app);
  }
}
