/*
 * Hosts the app's main screen: a master/detail fragment layout with an optional bottom tab bar, a
 * floating action button, an action bar search field and, on tablets, a comments panel. Launch
 * extras are read into restoredPage, pendingPage and pendingPushItem before super.onCreate, so
 * getCurrentTab can see them, and onResume consumes them once the activity is resumed. View, share
 * and push intents, deferred app links and ActivityEvent messages all end up in
 * navigateTo/navigateItem, which pick a DrawerItem tab and then send a SHOW_PAGE or SHOW_SCREEN
 * intent to the selected fragment. After each fragment change, scroll or resume, updateNavigation
 * brings the action button and the bottom bar back in line with the fragment now on top.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.app.R;
import de.calbezo.app.base.AppScreen;
import de.calbezo.app.base.MainMenuItem;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.community.CommentsController;
import de.calbezo.app.community.PortraitProfileActivity;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.details.ShopDetailActivity;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiClient;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.EmptyResponseCallback;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.model.BonusOffer;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request2.CreateEventRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.RelativeTime;
import de.calbezo.core.base.TooltipHelper;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.activity.MasterDetailActivity;
import de.calbezo.core.ui.activity.NavigationState;
import de.calbezo.core.ui.activity.ViewBinder;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.util.CustomTabsHelper;
import de.calbezo.core.ui.util.DialogHelper;
import de.calbezo.core.ui.util.MenuIcons;
import de.calbezo.core.ui.util.ViewAnimations;
import de.calbezo.core.ui.view.ClickableTarget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the action bar search listener and as a ClickableTarget, so fragments can swap the
 * action button's click handler and image through setClickListener and setStyle.
 */
public class MainActivity extends MasterDetailActivity
      implements SearchView.OnQueryTextListener, ClickableTarget {
   /**
    * The displayed MainMenuItem values, in the same order they were added to the bottom bar, so a
    * tab position is an index into this list. Stays null when no bottom bar is used, and every use
    * is guarded by a bottomNavigation check.
    */
   private List<MainMenuItem> tabTypes;
   private SearchView searchView;
   private AHBottomNavigation bottomNavigation;
   private CommentsController communityPanel;
   private ImageView actionButton;
   /**
    * While true, losing search focus does not overwrite searchQuery, which keeps the snapshot
    * taken in onSearchSuspended.
    */
   private boolean searchSuspended;
   /**
    * The last query text, put back into the search field when it regains focus.
    */
   private String searchQuery;
   /**
    * Set when a slide animation of the action button starts and cleared by its completion
    * callback, so updateNavigation never starts a second animation on top of a running one.
    */
   private boolean actionButtonAnimating;
   /**
    * Post id from a push that is still waiting to be opened, where 0 means none. It is set in
    * onCreate or by openPushItem before the activity is resumed, and onResume opens it and resets
    * it to 0.
    */
   private long pendingPushItem;
   /**
    * Screen carried by the launch intent. getCurrentTab maps it to a tab until onResume clears it.
    */
   private Screen restoredPage;
   /**
    * Screen picked by the int extra "item". onResume sends it to the selected fragment as a
    * SHOW_PAGE intent, then clears it.
    */
   private Screen pendingPage;
   /**
    * Holds the redirect lookups started by handleViewIntent; onDestroy disposes it so their
    * callbacks stop once the activity is gone.
    */
   private CompositeDisposable disposables = new CompositeDisposable();



   @Override protected DrawerItem getDefaultItem() {
      return getCurrentTab();
   }



   @Override protected int getLayoutId() {
      return R.layout.activity_main;
   }



   /**
    * Picks the detail activity for a list filter. For example "coupons" opens ShopDetailActivity,
    * while any unlisted filter such as "deals" falls to PortraitPostDetailActivity.
    */
   @Override protected Class<? extends DetailActivity> getDetailActivity(
         String filter) {
      switch (filter) {
         case "chat":
            return PortraitProfileActivity.class;

         case "shops":
         case "coupons":
            return ShopDetailActivity.class;

         case "my_bonus_deals":
            return MyBonusDealDetailActivity.class;

         default:
            return PortraitPostDetailActivity.class;
      }
   }



   @Override protected void onPrepareDetailIntent(Intent i) {
      // open_comments is true only when the tablet comments panel exists and is expanded; on
      // phones communityPanel is null, so it is false.
      i.putExtra("open_comments",
            communityPanel != null && communityPanel.isExpanded());
   }



   /**
    * Picks the start tab. A pending push with more than one new post opens the feed, or push
    * results, instead of a single post. It also zeroes pendingPushItem so onResume does not open
    * that post as well. restoredPage must name a DrawerItem constant, since valueOf throws otherwise.
    */
   protected DrawerItem getCurrentTab() {
      // Example: pendingPushItem 42 with two ids from getPushNewPostIds returns FEED, or
      // PUSH_RESULTS when the feed is disabled. With a single new post this branch is skipped, and
      // onResume opens post 42 directly.
      if (pendingPushItem > 0 &&
            DealRepository.getPushNewPostIds().size() > 1) {
         pendingPushItem = 0;
         return AppVariant.isFeedEnabled()
                  ? DrawerItem.FEED
                  : DrawerItem.PUSH_RESULTS;
      }
      if (restoredPage != null) { return DrawerItem.valueOf(restoredPage.name()); }
      // With no push list or restored page, HOLIDAY_GURU starts on HOME and every other variant
      // starts on DEALS.
      if (AppVariant.is(AppVariant.HOLIDAY_GURU)) { return DrawerItem.HOME; }
      return DrawerItem.DEALS;
   }



   @Override protected void onCreate(Bundle savedInstanceState) {
      // Drops events that were queued before this instance, so dispatchPendingEvents only delivers
      // events raised from now on.
      ActivityEvent.clearPendingEvents();
      if (getIntent() != null && getIntent().getExtras() != null) {
         restoredPage =
               (Screen) BaseFragment.takeScreenFromIntent(getIntent());
         // A missing int extra gives -1 and leaves pendingPage null. Otherwise the value is taken
         // as an ordinal of Screen, so it has to lie within Screen.values().
         int menuIndex = getIntent().getIntExtra("item", -1);
         if (menuIndex < 0) {
            pendingPage = null;
         } else {
            pendingPage = Screen.values()[menuIndex];
            // Removing the extra keeps the same index from being applied again later.
            getIntent().removeExtra("item");
         }
      }

      if (getIntent() != null && getIntent().getExtras() != null) {
         // A push carries the post id as a long extra, and 0 means this is not a push launch.
         pendingPushItem =
               getIntent().getExtras().getLong("item", 0);
         if (pendingPushItem > 0) {
            TrackingEvent.PUSH_OPENED.track(Deal.formatWithId(
                  pendingPushItem, getIntent().getExtras().getString("text")));
            // push_id defaults to an empty string when the push did not carry one.
            trackPushOpened(getIntent().getExtras().getString("push_id", ""));
            // Removed so a later read of this intent does not treat it as a push a second time.
            getIntent().removeExtra("item");
            // For MY_TOP_DEALS, both the API cache and the cached "deals" list are cleared so they
            // load fresh. The createdAt time of the first cached post is kept in lastPostUpdates
            // under "deals"; with an empty cache nothing is stored.
            if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
               Api.clearCache();
               List<Deal> posts = DealRepository.getPosts("deals");
               DealRepository.clearPosts("deals");
               if (!posts.isEmpty()) {
                  DealRepository.getStore().lastPostUpdates
                        .put("deals", posts.get(0).getCreatedAt().getTime());
               }
            }
         }
      }

      // Runs only after the intent fields above are filled, so overrides that the base class
      // reaches during creation already see them.
      super.onCreate(savedInstanceState);

      // Counts this start and may show a one-time help dialog.
      showStartHelp();

      // The listed variants show onboarding on every start until key_app_onboarding_done is set.
      // Otherwise a one-time category hint may follow.
      if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS,
            AppVariant.HOLIDAY_GURU, AppVariant.MONSTER_DEALZ,
            AppVariant.CHINA_GADGETS, AppVariant.MEIN_BABY_123) &&
            !Prefs.getBoolean(R.string.key_app_onboarding_done, false)) {
         // keep the current landscape orientation while onboarding is shown on tablets
         if (isTablet() && isLandscape()) {
            // Locks the landscape direction the device is in now: ROTATION_270 maps to reverse
            // landscape and any other rotation to landscape. onWindowFocusChanged lifts the lock
            // once this activity has focus again.
            setRequestedOrientation(((WindowManager) getSystemService(
                  Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() ==
                  Surface.ROTATION_270
                     ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                     : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         }
         startActivity(createIntent(OnboardingActivity.class));
      } else if (!Prefs.getBoolean(R.string.key_app_category_help_shown, false) &&
            (Prefs.getLong(R.string.key_deals_category, 0) > 0 ||
                  Prefs.getLong(R.string.key_user_deals_category, 0) > 0)) {
         // The flag is stored before the dialog is shown, so the hint appears once. It only shows
         // when a deals or user deals category pref is above 0.
         Prefs.putBoolean(R.string.key_app_category_help_shown, true);
         DialogHelper.buildAndShow(
               DialogHelper.createAlertBuilderWithTitles(this, R.string.help_title,
                     R.string.help_category_selected).setPositiveButton(android.R.string.ok, null));
      }
   }



   @Override protected void initViews() {
      super.initViews();

      // The comments panel exists only on tablets. Every later use checks communityPanel for null
      // because of this.
      if (isTablet()) { communityPanel = new CommentsController(this); }

      new ViewBinder<ImageView>(this) {
         @Override public int getViewId() { return R.id.actionButton; }



         @Override public void bindView(ImageView view) {
            actionButton = view;

            // On HOLIDAY_GURU phones whose getScreenRatio is at least 1.6, the button uses the
            // guru_large drawable. If no such drawable exists, getIdentifier returns 0.
            if (AppVariant.is(AppVariant.HOLIDAY_GURU) && !isTablet() &&
                  AppInfo.getScreenRatio() >= 1.6F) {
               actionButton.setImageResource(getResources()
                     .getIdentifier("guru_large", "drawable",
                           getPackageName()));
            }

            // Default click behaviour; setClickListener can replace it later.
            actionButton.setOnClickListener(view2 -> {
               if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
                  TrackingEvent.OPEN_GURU.track();
                  startActivity(
                        new Intent(MainActivity.this, OnboardingActivity.class));
               } else {
                  // The submit screen grows out of the button's centre, given in content
                  // coordinates. Example: top 1500, height 120, action bar 112 and extra offset 0
                  // give y = 1500 + 60 - 112 = 1448. On the COMMUNITY tab the button opens the
                  // consultation form, and otherwise the deal form.
                  replaceFragment((getSelectedItem() == DrawerItem.COMMUNITY
                                       ? Screen.SUBMIT_CONSULTATION
                                       : Screen.SUBMIT_DEAL).create(),
                        new Point(actionButton.getLeft() +
                              actionButton.getWidth() / 2,
                              actionButton.getTop() +
                                    actionButton.getHeight() / 2 -
                                    BaseActivity.getActionBarHeight() +
                                    getExtraOffset()));
               }
            });

            TooltipHelper.enableTooltip(actionButton);
         }
      };

      new ViewBinder<View>(this) {
         @Override public int getViewId() {
            return R.id.bottomNavigation;
         }



         @Override public void bindView(View view) {
            // When the USE_BOTTOM_BAR resource is false, the view is hidden and bottomNavigation
            // stays null, which turns off all tab, badge and margin handling for the bar.
            if (getResources().getBoolean(R.bool.USE_BOTTOM_BAR)) {
               //noinspection ConstantConditions
               bottomNavigation = findViewById(
                     R.id.bottomNavigation);
            } else {
               view.setVisibility(View.GONE);
            }
         }
      };
      if (bottomNavigation != null) {
         tabTypes = new ArrayList<>();
         // Only displayed items get a tab, so the positions are packed. If the second enum value
         // is hidden, the third value becomes position 1, matching its index in tabTypes.
         for (MainMenuItem item : MainMenuItem.values()) {
            if (item.isDisplayed()) {
               tabTypes.add(item);
               bottomNavigation.addItem(new AHBottomNavigationItem(item.getTitleId(),
                     item.getIconId(), item.getColorId()));
            }
         }
         bottomNavigation.setBehaviorTranslationEnabled(true);
         bottomNavigation.setForceTitlesDisplay(true);
         bottomNavigation.setColored(AppVariant.is(AppVariant.DEAL_DOCTOR));
         bottomNavigation
               .setNotificationBackgroundColorResource(R.color.info_bubble);
         bottomNavigation
               .setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                  // For ACCOUNT while logged out, this returns false after calling
                  // navigateTo(DrawerItem.ACCOUNT) itself. Every other tab returns true.
                  @Override public boolean onTabSelected(int position,
                        boolean wasSelected) {
                     //deny navigating to "account" if not logged in
                     if (tabTypes.get(position) == MainMenuItem.ACCOUNT) {
                        if (!UserSession.isLoggedIn()) {
                           navigateTo(DrawerItem.ACCOUNT, getCenterPoint());
                           return false;
                        }
                     }
                     return true;
                  }



                  @Override
                  public void afterTabSelected(int position, boolean wasSelected) {
                     // Tapping the tab that is already selected, while its fragment is on top,
                     // resets that fragment to its initial page (when there is one) and calls
                     // onReselected. Any other tap navigates to the tab's DrawerItem, with the
                     // animation starting at the tab's horizontal centre on the bar's top edge.
                     MainMenuItem tabType = tabTypes.get(position);
                     if (wasSelected &&
                           getCurrentFragment() == getSelectedFragment()) {
                        if (tabType.getInitialPage() != null) {
                           getSelectedFragment().onEventWithIntent(
                                 ActivityEvent.SHOW_PAGE,
                                 tabType.getInitialPage().toIntent());
                        }
                        getSelectedFragment().onReselected();
                     } else {
                        View view =
                              bottomNavigation.getViewAtPosition(position);
                        navigateTo(tabType.getDrawerItem(),
                              new Point(view.getLeft() + view.getWidth() / 2,
                                    bottomNavigation.getTop()));
                     }
                  }
               });

         // MY_TOP_DEALS draws the bar in theme colours instead of the per-item colours.
         if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
            bottomNavigation
                  .setDefaultBackgroundColor(AppInfo.getColor(R.color.primary));
            bottomNavigation.setAccentColor(AppInfo.getColor(R.color.accent));
            bottomNavigation
                  .setInactiveColor(AppInfo.getColor(R.color.title));
         }

         //listen for end of layout transition
         new OneShotLayoutListener(bottomNavigation) {
            // The bar's height is 0 until it has been laid out, so the listener waits for a
            // positive height before using it.
            @Override protected boolean isReady() {
               return bottomNavigation.getHeight() > 0;
            }



            @Override protected void onLayoutReady() {
               ((ViewGroup.MarginLayoutParams) actionButton
                     .getLayoutParams()).bottomMargin +=
                     bottomNavigation.getHeight();

               getOverlayView().requestLayout();
            }
         };
      } else {
         ((ViewGroup.MarginLayoutParams) actionButton.getLayoutParams())
               .bottomMargin += AppInfo.getNavigationBarHeight(this);

         // Without a bottom bar, the button is lifted by the system navigation bar height, added
         // to the margin from the layout.
         getOverlayView().requestLayout();
      }

      // Applies the first margin pass for the current orientation.
      updateLayoutMargins();
   }



   @Override protected void onStart() {
      super.onStart();
      // Custom tabs are warmed up on tablets only. onStop unbinds under the same condition, so the
      // two calls stay paired.
      if (isTablet()) { CustomTabsHelper.warmUp(this); }
   }



   @Override public void onDestroy() {
      // Disposes pending redirect lookups before the base class tears the activity down.
      disposables.dispose();
      super.onDestroy();
   }



   @Override protected void onStop() {
      if (isTablet()) { CustomTabsHelper.unbindService(this); }
      super.onStop();
   }



   @Override protected void requestFeatures() {
      // The action bar overlays the content instead of pushing it down.
      requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
   }



   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      // Only called when the activity handles the change itself rather than being recreated, so
      // the panel and margins must be adjusted here by hand.
      super.onConfigurationChanged(newConfig);

      if (communityPanel != null) { communityPanel.prepareSheet(); }

      updateLayoutMargins();
   }



   private void updateLayoutMargins() {
      // In portrait, the right margins go back to 0 at once. The landscape margins wait until the
      // master container reports isTransitionEnabled, because they depend on the new pane widths.
      updateCommentsVisibility();
      if (!isLandscape()) { applyRightMargin(0); }

      new OneShotLayoutListener(getMasterContainer()) {
         @Override protected boolean isReady() {
            return isTransitionEnabled();
         }



         @Override protected void onLayoutReady() {
            if (isLandscape() && isMasterDetail()) {
               // In landscape master/detail, the bar and button move to the left of the detail
               // pane, and the comments panel starts where the master pane ends.
               applyRightMargin(getDetailContainer().getWidth());
               if (communityPanel != null) {
                  communityPanel
                        .setLeftMargin(getMasterContainer().getWidth());
               }
            }
            if (getCurrentFragment() != null) {
               // The current fragment hears about the finished relayout after the margins are set,
               // so it can read the final sizes.
               getCurrentFragment()
                     .onEvent(ActivityEvent.ORIENTATION_CHANGE_LAYOUT_DONE);
            }
         }
      };
   }



   /**
    * The button's right margin becomes its left margin plus the given offset. Example: left margin
    * 16 and a detail pane 600 wide give 616, while portrait gives 16.
    */
   private void applyRightMargin(int rightMargin) {
      if (bottomNavigation != null) {
         ((ViewGroup.MarginLayoutParams) bottomNavigation.getLayoutParams())
               .rightMargin = rightMargin;
         bottomNavigation.requestLayout();
      }
      ((ViewGroup.MarginLayoutParams) actionButton.getLayoutParams())
            .rightMargin =
            ((ViewGroup.MarginLayoutParams) actionButton.getLayoutParams())
                  .leftMargin + rightMargin;
      actionButton.requestLayout();
   }



   private void updateCommentsVisibility() {
      if (communityPanel != null) {
         // Comments are shown only in landscape when the master fragment is showing POST_DETAILS
         // or SHOP_DETAILS, and hidden in all other cases.
         communityPanel.setCommentsVisibility(
               isLandscape() && masterFragment != null &&
                     (masterFragment.getPageInfo() ==
                     Screen.POST_DETAILS ||
                           masterFragment.getPageInfo() ==
                                 Screen.SHOP_DETAILS) ? View.VISIBLE
                     : View.GONE);
      }
   }



   @Override protected void updateDetailVisibility() {
      super.updateDetailVisibility();
      // Detail visibility changes which page the master shows, so comments visibility is checked
      // again as well.
      updateCommentsVisibility();
   }



   @Override protected void onResume() {
      super.onResume();

      // The first resume only records the start time. Later resumes, when the app is not yet rated
      // and a network is up, open the rating screen once the whole days since then reach the
      // stored limit (default from max_days_without_rating_initial). Example: a start 10 days ago
      // with a limit of 7 opens it.
      long rateStartTime =
            Prefs.getLong(R.string.key_app_rate_start_time);
      if (rateStartTime == 0) {
         Prefs.putLong(R.string.key_app_rate_start_time,
               System.currentTimeMillis());
      } else if (!Prefs
                       .getBoolean(R.string.key_app_is_rated, false) &&
            AppUtils.isNetworkConnected(this)) {
         int days = RelativeTime.toDays(new Date()) -
               RelativeTime.toDays(new Date(rateStartTime));
         if (days >= Prefs.getInt(R.string.key_app_max_days_without_rating,
               getResources().getInteger(R.integer.max_days_without_rating_initial))) {
            openScreen(AppScreen.RATING);
         }
      }

      // Delivers events that were raised while the activity was paused.
      dispatchPendingEvents();

      // From here on, getCurrentTab ignores the launch screen and falls back to the push or
      // variant defaults.
      restoredPage = null;
      // A pending page takes priority; in that case the intent's action is left in place and not
      // handled during this resume.
      if (pendingPage != null) {
         getSelectedFragment()
               .onEventWithIntent(ActivityEvent.SHOW_PAGE, pendingPage.toIntent());
         pendingPage = null;
      } else {
         handleIntent(getIntent());
      }

      // A push post deferred by onCreate or openPushItem is opened now that the activity is
      // resumed, then the field is reset.
      if (pendingPushItem > 0) {
         openPushItem(pendingPushItem);
         pendingPushItem = 0;
      }

      updateFeedBadge();

      // Facebook deferred app link
      String appLinkUrl = FacebookSdk.getApplicationId();
      if (appLinkUrl != null) {
         try {
            AppLinkData.fetchDeferredAppLinkData(this, appLinkUrl,
                  new AppLinkData.CompletionHandler() {
                     @Override public void onDeferredAppLinkDataFetched(AppLinkData link) {
                        if (link != null) {
                           if (matchesLink(link, "userdeals") ||
                                 matchesLink(link, "user-deals")) {
                              navigateTo(DrawerItem.DEALS,
                                    getCenterPoint());
                              getSelectedFragment().onEventWithIntent(
                                    ActivityEvent.SHOW_PAGE,
                                    Screen.PAGE_DEALS.toIntent());
                           } else if (matchesLink(link, "kostenloses")) {
                              navigateTo(DrawerItem.DEALS,
                                    getCenterPoint());
                              getSelectedFragment().onEventWithIntent(
                                    ActivityEvent.SHOW_PAGE,
                                    Screen.PAGE_FREE_DEALS.toIntent());
                           } else if (matchesLink(link, "bonusdeals") ||
                                 matchesLink(link, "bonus-deals")) {
                              navigateTo(DrawerItem.BONUS_DEALS,
                                    getCenterPoint());
                           } else if (matchesLink(link, "beratung")) {
                              navigateTo(DrawerItem.CONSULTING,
                                    getCenterPoint());
                           } else if (matchesLink(link, "gutscheine")) {
                              navigateTo(DrawerItem.SHOPS, getCenterPoint());
                           } else if (matchesLink(link, "magazin")) {
                              navigateTo(DrawerItem.MAGAZINE,
                                    getCenterPoint());
                           }
                        }
                     }



                     // A plain substring test on either the ref or the target URI. For example, a
                     // target URI containing "/user-deals/abc" matches "user-deals".
                     private boolean matchesLink(AppLinkData link, String test) {
                        return (link.getRef() != null &&
                              link.getRef().contains(test)) ||
                              (link.getTargetUri() != null &&
                                    link.getTargetUri().toString().contains(test));
                     }
                  });
         } catch (Exception e) {
            // A failure while starting the lookup is only logged, and the resume carries on.
            AppLog.logException(e);
         }
      }
   }



   @Override protected void onPostResume() {
      super.onPostResume();
      // Runs after fragments have resumed, so getCurrentFragment reflects what is actually shown.
      updateNavigation(getCurrentFragment());
   }



   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // Lifts the orientation lock set during onboarding once this activity has window focus
      // again.
      if (hasFocus && isTablet() && getRequestedOrientation() !=
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }
   }



   @Override public void onBackPressed() {
      // collapse comments first; then do nothing
      if (communityPanel != null && communityPanel.collapseComments()) {
         return;
      }

      // default behavior
      super.onBackPressed();
   }



   @Override public void onResumeFragments() {
      super.onResumeFragments();

      // Pending events and the navigation sync are skipped while NavigationState reports that
      // navigation is not allowed.
      if (NavigationState.canNavigate()) {
         dispatchPendingEvents();
         updateNavigation(getCurrentFragment());
      }
   }



   @Override
   public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
      super.onOffsetChanged(appBarLayout, verticalOffset);

      if (bottomNavigation != null) {
         // The bar hides once getExtraOffset drops to -3 or below (for example -10) and comes back
         // above that (for example -2). updateNavigation uses the same threshold for the action
         // button.
         if (getExtraOffset() > -3) {
            bottomNavigation.restoreBottomNavigation();
         } else {
            bottomNavigation.hideBottomNavigation();
         }
      }

      updateNavigation(getCurrentFragment());
   }



   @Override
   protected void showFragment(BaseFragment fragment, Point origin) {
      if (bottomNavigation != null) {
         try {
            // Syncs the highlighted tab with the selected drawer item. Passing false keeps the tab
            // callbacks from firing again. The badge on that tab is cleared. If a selected item
            // has no MainMenuItem counterpart, valueOf throws; the exception is caught and only
            // logged.
            int currentItem = tabTypes.indexOf(
                  MainMenuItem.valueOf(getSelectedItem().name()));
            if (currentItem != bottomNavigation.getCurrentItem()) {
               bottomNavigation.setCurrentItem(currentItem, false);
            }
            bottomNavigation.setNotification("", currentItem);
         } catch (Exception e) {
            AppLog.logDebug(e);
         }
      }

      updateFeedBadge();
      updateNavigation(fragment);
      super.showFragment(fragment, origin);

      // Runs after the new fragment is in place, so pending SHOW_PAGE and similar events reach it
      // rather than the old one.
      dispatchPendingEvents();
   }



   @Override
   protected void popFragment(BaseFragment fragment, Point origin) {
      updateNavigation(fragment);
      super.popFragment(fragment, origin);

      // Same order as showFragment: update the chrome, pop the fragment, then deliver pending
      // events.
      dispatchPendingEvents();
   }



   private void updateNavigation(BaseFragment currentFragment) {
      if (actionButton != null) {
         // For DEAL_DOCTOR, the button's accessibility text follows what a click submits: a
         // consultation on CONSULTING or COMMUNITY, and a deal otherwise.
         if (AppVariant.is(AppVariant.DEAL_DOCTOR)) {
            boolean isConsulting = getSelectedItem() == DrawerItem.CONSULTING ||
                  getSelectedItem() == DrawerItem.COMMUNITY;
            actionButton.setContentDescription(getString(
                  isConsulting ? R.string.menu_submit_consultation
                        : R.string.menu_submit_deal));
         }

         // The button should show only when the app bar is not scrolled away and the fragment on
         // top asks for it.
         boolean isActionButtonVisible =
               getExtraOffset() > -3 &&
                     currentFragment != null &&
                           currentFragment.hasActionButton();
         // An animation starts only when the current visibility is the opposite of the target, for
         // example VISIBLE while the fragment has no action button. The completion callback clears
         // the flag.
         if (!actionButtonAnimating && actionButton.getVisibility() ==
               (isActionButtonVisible ? View.GONE : View.VISIBLE)) {
            actionButtonAnimating = true;
            MainActivity that = this;
            ViewAnimations.slideOutVertical(actionButton, !isActionButtonVisible, 3.0F, () -> that.resetActionButtonAnimating());
         }
      }

      if (bottomNavigation != null) {
         // The bar shows only at the root of the fragment back stack, and only for a selected item
         // that maps to a displayed tab. Any other case, including valueOf failing on an item with
         // no tab, ends up hidden.
         if (getSelectedItem() != null &&
               getSupportFragmentManager().getBackStackEntryCount() == 0) {
            try {
               if (tabTypes.indexOf(
                     MainMenuItem.valueOf(getSelectedItem().name())) >
                     -1) {
                  bottomNavigation.setVisibility(View.VISIBLE);
                  return;
               }
            } catch (IllegalArgumentException e) {
               AppLog.logDebug(e);
            }
         }

         bottomNavigation.setVisibility(View.GONE);
      }
   }



   private void resetActionButtonAnimating() {
      this.actionButtonAnimating = false;
   }



   private void updateFeedBadge() {
      // The FEED tab's badge shows the number of pushed posts not yet read, for example "3". A
      // count of 0 clears it. While FEED is selected, the badge is left as it is.
      if (bottomNavigation != null && AppVariant.isFeedEnabled() &&
            getSelectedItem() != DrawerItem.FEED) {
         int unreadPosts = DealRepository.getPushNewPostsCount();
         bottomNavigation.setNotification(unreadPosts > 0
                                  ? String.valueOf(unreadPosts)
                                  : "", tabTypes.indexOf(MainMenuItem.FEED));
      }
   }



   /**
    * Dispatches the next pending SHOW_PAGE, SHOW_SCREEN and ICON_FONT_LOADED events.
    */
   private void dispatchPendingEvents() {
      // The three event kinds are checked in this order, and each can deliver at most one intent
      // per call.
      Iterator<Intent> it = ActivityEvent.SHOW_PAGE.handlePending();
      if (it.hasNext()) {
         dispatchEvent(ActivityEvent.SHOW_PAGE, it.next());
      }
      Iterator<Intent> it2 = ActivityEvent.SHOW_SCREEN.handlePending();
      if (it2.hasNext()) {
         dispatchEvent(ActivityEvent.SHOW_SCREEN, it2.next());
      }

      Iterator<Intent> it3 = ActivityEvent.ICON_FONT_LOADED.handlePending();
      if (it3.hasNext()) {
         dispatchEvent(ActivityEvent.ICON_FONT_LOADED, it3.next());
      }

   }






   // *********************************************************** //
   // ************ Option Menu related
   // ***************************************** //
   // ***********************************************************//

   @Override public boolean onCreateOptionsMenu(Menu menu) {
      boolean r = super.onCreateOptionsMenu(menu);
      MenuInflater inflater = getMenuInflater();
      // The main menu is added after the base class has filled its own items.
      inflater.inflate(R.menu.main, menu);

      MenuItem searchItem = menu.findItem(R.id.action_search);
      MenuIcons.tintItem(searchItem, R.color.primaryForeground);

      searchView = (SearchView) searchItem.getActionView();
      if (searchView != null) {
         // The search view fills the whole action bar when expanded.
         searchView.setLayoutParams(
               new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                     ViewGroup.LayoutParams.MATCH_PARENT));
         searchView.setQueryHint(getString(R.string.search));
         searchView.setOnQueryTextListener(this);
         searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
         // Starts unfocused, so the keyboard does not open when the menu is built.
         searchView.clearFocus();
      }

      return r;
   }



   private void onSearchFocusChanged(View view, boolean b) {
      // Gaining focus tells the fragment that search opened and puts the saved query back. Losing
      // focus saves what was typed, unless a suspension has already taken the snapshot.
      if (b) {
         getCurrentFragment().onEvent(ActivityEvent.SEARCH_OPEN);
         searchView.setQuery(searchQuery, false);
      } else if (!searchSuspended) {
         searchQuery = searchView.getQuery().toString();
      }
   }



   @Override public boolean onQueryTextSubmit(String query) {
      // Queries of one character or none are ignored but still reported as handled. A search that
      // is already open receives the new text; otherwise a results screen is pushed on top of the
      // history. Example: "tv" is searched, "t" is not.
      if (query.length() > 1) {
         TrackingEvent.SEARCH.track(query);
         if (getCurrentFragment().getScreenType() ==
               Screen.SEARCH_RESULTS) {
            getCurrentFragment().onEventWithIntent(
                  ActivityEvent.SEARCH_SUBMIT, new Intent().putExtra("text", query));
         } else {
            showFragmentKeepHistory(
                  Screen.SEARCH_RESULTS.create().withText(query),
                  getCenterPoint(), true);
         }
         searchView.clearFocus();
      }
      return true;
   }



   @Override public boolean onQueryTextChange(String newText) {
      // Returning false leaves typing to the SearchView's own handling.
      return false;
   }



   @Override protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // The action is handled first, then any push extras in the same intent.
      handleIntent(intent);
      handlePushIntent(intent);
   }



   private void handleIntent(Intent intent) {
      if (intent != null && intent.getAction() != null) {
         // Before the activity is resumed, the intent is stored as the activity's intent, and
         // onResume handles it through getIntent. After handling, the action is cleared so a later
         // resume does not run it again.
         if (isResumed()) {
            switch (intent.getAction()) {
               case Intent.ACTION_SEND:
                  handleShareIntent(intent);
                  break;

               case Intent.ACTION_VIEW:
                  handleViewIntent(intent);
                  break;
            }

            intent.setAction(null);
         } else {
            setIntent(intent);
         }
      }
   }



   private void handleViewIntent(Intent intent) {
      // A VIEW intent without a data URI is ignored.
      if (intent.getData() == null) { return; }

      final String url = intent.getData().toString();
      final String scheme = getString(R.string.app_scheme);

      TrackingEvent.OPEN_URL.track(url);

      // Three routes: URLs with the app's own scheme go by host; app_goto_url links are first
      // resolved to their redirect target off the main thread and routed on the main thread; any
      // other URL is routed by path. If the redirect lookup fails, the original URL is handed to
      // openUrlWithDefaultReset.
      if (url.startsWith(scheme)) {
         routeHost(url);
      } else if (url.startsWith(getString(R.string.app_goto_url))) {
         // resolve the redirect target first, then route it
         disposables.add(ApiClient
                             .getInstance(getApplicationContext())
                             .fetchText(url)
                             .subscribeOn(Schedulers.io())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribeWith(new DisposableSingleObserver<String>() {
                                @Override public void onSuccess(String redirect) {
                                   routeUrl(redirect);
                                }



                                @Override public void onError(Throwable throwable) {
                                   AppLog.logException(throwable);
                                   PostHelper.openUrlWithDefaultReset(url, MainActivity.this);
                                }
                             }));
      } else {
         routeUrl(url);
      }
   }



   private void routeUrl(String pathOrUrl) {
      // Checks run in order and the first match wins. A bonus id from parseBonusId opens that
      // bonus deal directly. The patterns use matches, so they must cover the whole string:
      // "…/kostenloses/" matches, but "…/kostenloses/abc" falls through and is loaded as a post
      // URL.
      long bonusId = Deal.parseBonusId(pathOrUrl);
      if (bonusId > 0) {
         startActivity(createIntent(PostDetailActivity.class)
                             .putExtra("item", bonusId)
                             .putExtra("text",
                                   "bonus_deals"));
      } else if (pathOrUrl.contains("/bonus-deals")) {
         navigateTo(DrawerItem.BONUS_DEALS, null);
      } else if (pathOrUrl
            .matches(".*?/schnaeppchen-uebersicht/?")) {
         navigateTo(DrawerItem.DEALS, null);
         getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
               (AppVariant
                      .is(AppVariant.DEAL_DOCTOR,
                            AppVariant.CHINA_GADGETS)
                      ? Screen.PAGE_CATEGORIZED_DEALS
                      : Screen.PAGE_DEALS).toIntent());
      } else if (pathOrUrl.matches(".*?/user-deals/?(deals)?/?") ||
            pathOrUrl.matches(".*?/einsendung/?")) {
         if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
            navigateTo(DrawerItem.USER_DEALS, null);
         } else {
            navigateTo(DrawerItem.DEALS, null);
            getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
                  Screen.PAGE_USER_DEALS.toIntent());
         }
      } else if (pathOrUrl.matches(".*?/kostenloses/?")) {
         navigateTo(DrawerItem.DEALS, null);
         getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
               Screen.PAGE_FREE_DEALS.toIntent());
      } else if (pathOrUrl.matches(".*?/magazin/?")) {
         navigateTo(DrawerItem.MAGAZINE, null);
         getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
               Screen.PAGE_MAGAZINE.toIntent());
      } else if (pathOrUrl.matches(".*?/beratung/?")) {
         navigateTo(DrawerItem.CONSULTING, null);
      } else if (pathOrUrl.matches(".*?/schnaeppchen-newsletter/?")) {
         PostHelper.openUrlWithDefaultReset(pathOrUrl, this);
      } else {
         PostHelper.loadPostByUrl(pathOrUrl, this);
      }
   }



   private void routeHost(String url) {
      try {
         URI deepLink = new URI(url);
         // A URL without a host, or with a host not listed, such as one whose host is "shops",
         // falls to the default branch and does nothing. Example: a host of "topdeals" selects
         // TOP_DEALS and shows PAGE_TOP_DEALS.
         switch (deepLink.getHost() != null ? deepLink.getHost() : "") {
            case "myfeed":
               navigateTo(DrawerItem.FEED, null);
               getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
                     Screen.PAGE_FEED.toIntent());
               break;
            case "deals":
               navigateTo(DrawerItem.DEALS, null);
               getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
                     Screen.PAGE_DEALS.toIntent());
               break;
            case "topdeals":
               navigateTo(DrawerItem.TOP_DEALS, null);
               getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
                     Screen.PAGE_TOP_DEALS.toIntent());
               break;
            case "userdeals":
               navigateTo(DrawerItem.USER_DEALS, null);
               getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
                     Screen.PAGE_USER_DEALS.toIntent());
               break;
            case "kostenloses":
               navigateTo(DrawerItem.DEALS, null);
               getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
                     Screen.PAGE_FREE_DEALS.toIntent());
               break;
            case "magazin":
               navigateTo(DrawerItem.MAGAZINE, null);
               getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
                     Screen.PAGE_MAGAZINE.toIntent());
               break;
            case "beratung":
               navigateTo(DrawerItem.CONSULTING, null);
               break;

            // booking is the only host here that sends SHOW_SCREEN instead of SHOW_PAGE.
            case "booking":
               navigateTo(DrawerItem.BOOKING, null);
               getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_SCREEN,
                     Screen.BOOKING.toIntent());
               break;

            default:
               break;
         }
      } catch (URISyntaxException e) {
         AppLog.logException(e);
      }
   }



   private void handleShareIntent(Intent intent) {
      // The data URI is used first, then EXTRA_STREAM from the extras. If neither is present, an
      // error dialog is shown.
      String text = null;
      if (intent.getData() != null) {
         text = intent.getData().toString();
      } else if (intent.getExtras() != null) {
         Object textObj = intent.getExtras().get(Intent.EXTRA_STREAM);
         if (textObj != null) { text = textObj.toString(); }
      }

      if (text != null) {
         if (getCurrentFragment() != null &&
               getCurrentFragment()
                     .getScreenType() ==
                     Screen.SUBMIT_DEAL) {
            // Pops an open submit form so only one form is left in the stack after the new one is
            // shown.
            getSupportFragmentManager().popBackStack();
         }
         showFragmentKeepHistory(
               Screen.SUBMIT_DEAL.create().withText(text), null, true);
      } else {
         DialogHelper.showErrorDialog(this);
      }
   }



   @Override protected boolean isShakeEnabled() {
      // Only CHINA_GADGETS reacts to shaking the device.
      return AppVariant.is(AppVariant.CHINA_GADGETS);
   }



   @Override protected void onShake() {
      // Passes -1 as the id to loadPostById.
      PostHelper.loadPostById(-1, this);
   }



   private void showStartHelp() {
      // The counter only advances while a network is up, so offline starts are not counted.
      if (!AppUtils.isNetworkConnected(this)) {
         return;
      }

      // Example: a stored count of 2 becomes 3 and shows the swipe help. The 4th start shows the
      // shake help for CHINA_GADGETS only, and other counts show nothing.
      int numStarts = Prefs.getInt(R.string.key_app_start_count) + 1;
      Prefs.putInt(R.string.key_app_start_count, numStarts);

      int helpId = 0;

      switch (numStarts) {
         case 3:
            helpId = R.string.help_swipe;
            break;

         case 4:
            helpId =
                  AppVariant.is(AppVariant.CHINA_GADGETS) ? R.string.help_shake : 0;
            break;

         default:
            break;
      }

      if (helpId > 0) {
         DialogHelper.buildAndShow(DialogHelper
                                         .createAlertBuilderWithTitles(this, R.string.help_title, helpId)
                                         .setPositiveButton(android.R.string.ok, null));
      }
   }



   private void handlePushIntent(Intent intent) {
      long postId;
      if (intent != null && intent.getExtras() != null) {
         // The id is removed from the intent before it is used, so each intent opens its post
         // once. A missing id or a value of 0 does nothing.
         postId = intent.getExtras().getLong("item", 0);
         intent.removeExtra("item");
         if (postId > 0) {
            TrackingEvent.PUSH_OPENED.track(Deal.formatWithId(
                  postId, intent.getExtras().getString("text")));
            trackPushOpened(intent.getExtras().getString("push_id", ""));
            openPushItem(postId);
         }
      }
   }



   private void openPushItem(long postId) {
      // Before resume, the id is only stored, and onResume calls this again. An id of 0, or an
      // Android release up to N, opens the feed or push results list instead of a single post.
      if (!isResumed()) {
         pendingPushItem = postId;
      } else if (postId == 0 || Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
         if (AppVariant.isFeedEnabled()) {
            navigateToMenuItem(DrawerItem.FEED, null);
         } else {
            navigateToMenuItem(DrawerItem.PUSH_RESULTS, null);
         }
      } else { // API > N
         // Marks the post as read, then opens it from the cache under the "global_posts" list key.
         // If the post is not cached, it is loaded by id.
         DealRepository.removePushNewPost(postId);
         Deal post = DealRepository.findPost(postId);
         if (post != null) {
            DealRepository.storePosts("global_posts",
                  new DealList(post));
            startActivity(createIntent(PostDetailActivity.class)
                                .putExtra("item", postId)
                                .putExtra("text", "global_posts"));
         } else {
            PostHelper.loadPostById(postId, this);
         }
      }
   }



   private void trackPushOpened(String pushId) {
      // Reported only when a device id is registered; the response is not used.
      if (FilterDao.hasDevice()) {
         Api.execute(
               new CreateEventRequest(FilterDao.getDeviceId(), "push_opened", pushId),
               new EmptyResponseCallback());
      }
   }



   @Override
   protected synchronized void onAction(ActivityEvent event, Intent e) {
      // The comments panel receives every event before the switch below, including those that
      // return early.
      if (communityPanel != null) { communityPanel.handleEvent(event, e); }

      switch (event) {
         case LOGIN:
         case LOGOUT:
            // Login state changes go to the base class first, then to both panes.
            super.onAction(event, e);
            if (masterFragment != null) { masterFragment.onEvent(event); }
            if (detailFragment != null) { detailFragment.onEvent(event); }
            break;

         case SHOW_SCREEN:
            Screen screen = (Screen) BaseFragment.screenFromIntent(e);
            // A SHOW_SCREEN intent without a screen is ignored.
            if (screen == null) { break; }
            Point origin = BaseFragment.originFromIntent(e);
            switch (screen) {
               case SUBMIT_DEAL:
               case SUBMIT_CONSULTATION:
                  showFragmentKeepHistory(screen.create(), origin, true);
                  break;

               case PAGE_FEED_FILTER:
                  navigateTo(DrawerItem.FEED, origin);
                  // The whole filter intent is passed on as the SHOW_PAGE payload to the feed
                  // fragment.
                  getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE, e);
                  break;

               default:
                  try {
                     // Screens that share a name with a DrawerItem open as that tab. Any other screen
                     // replaces the current fragment.
                     navigateTo(DrawerItem.valueOf(screen.name()), origin);
                  } catch (IllegalArgumentException ne) {
                     AppLog.logInfo(ne);
                     replaceFragment(screen.create(), origin);

                  }
                  break;
            }
            break;

         case DETAIL_SELECTED:
            if (communityPanel != null) {
               // Only tablets track the selection. The list type comes from "text" and the id from
               // "item". Shops are looked up in the category map. Bonus deals are searched among
               // the user's own deals first, then all bonus deals. Posts are searched in the given
               // list first, then in any list.
               String type = e.getStringExtra("text");
               long id = e.getLongExtra("item", 0);

               if (TextUtils.equals(type, "shops")) {
                  Category item = DealRepository
                                        .getCategoryMap(type).get(id);
                  communityPanel.setShopItem(type, item);
               } else if (TextUtils
                                .equals(type, "my_bonus_deals")) {
                  BonusOffer offer = DealRepository.findMyBonusDeal(id);
                  if (offer == null) {
                     offer = DealRepository.findBonusDeal(id);
                  }
                  communityPanel.bindBonusDeal(type, offer);
               } else {
                  Deal post = DealRepository.findPostIn(type, id);
                  if (post == null) { post = DealRepository.findPost(id); }
                  communityPanel.setCommentsItem(type, post);
               }
            }
            break;

         case NEW_CHAT_MESSAGES:
         case DELETED_CHAT_MESSAGES:
         case UNCHANGED_CHAT_MESSAGES:
            if (bottomNavigation != null) {
               // The badge shows the count from the "index" extra. It is cleared when the intent
               // is null or the COMMUNITY tab is selected. Either way, the current fragment still
               // receives the event.
               int count = (e != null &&
                     getSelectedItem() !=
                           DrawerItem.COMMUNITY)
                     ? e.getIntExtra("index", 0)
                     : 0;
               bottomNavigation
                     .setNotification(count > 0
                              ? String.valueOf(count)
                              : "", tabTypes.indexOf(MainMenuItem.COMMUNITY));
            }

            getCurrentFragment()
                  .onEventWithIntent(event, e);
            break;

         case REFRESH_FAVORITES:
            if (masterFragment != null) {
               masterFragment.onEventWithIntent(event, e);
               if (detailFragment != null) {
                  detailFragment.onEventWithIntent(event, e);
               }
               // With DEALS or FAVORITES selected, the visible fragments have already been
               // refreshed, so the method returns without storing the event.
               if (getSelectedItem() == DrawerItem.DEALS ||
                     getSelectedItem() == DrawerItem.FAVORITES) {
                  return;
               }
            }
            // force pending event for lazy initialization
            event.setPending(e);
            break;

         case PUSHED_POSTS_UPDATED:
            updateFeedBadge();
            break;

         case PUSH_DISABLED:
            // Shown only while resumed and until the user picks the disable button. That button
            // stores key_push_disabled, so the dialog does not appear again.
            if (!Prefs.getBoolean(R.string.key_push_disabled, false) &&
                  isResumed()) {
               DialogHelper.buildAndShow(
                     DialogHelper.createAlertBuilderWithTitles(this,
                           R.string.app_error_default, R.string.app_error_no_push)
                     .setPositiveButton(android.R.string.ok, null)
                     .setNegativeButton(R.string.rate_dialog_disable, (dialog, which) -> {
                        Prefs
                              .putBoolean(R.string.key_push_disabled,
                                    true);
                     }));
            }
            break;

         case UPDATE_DEVICE:
         case ICON_FONT_LOADED:
            // Invoke updates of shown fragment, if fragment was created
            if (masterFragment != null) {
               masterFragment.onEventWithIntent(event, e);
            }

            // falls through
         default:
            super.onAction(event, e);
            break;
      }
   }



   @Override
   protected boolean navigateItem(de.calbezo.core.ui.activity.DrawerItem drawerItem, Point origin) {
      // Returns true when this method handled the item and false otherwise. MY_BONUS_DEALS,
      // TOP_DEALS, USER_DEALS and BONUS_DEALS (outside MY_TOP_DEALS) leave the switch and are
      // shown as pages of the DEALS fragment below.
      DrawerItem newItem = (DrawerItem) drawerItem;
      switch (newItem) {
         case BONUS_DEALS:
            if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
               return false;
            }
            break;

         case MY_BONUS_DEALS:
         case TOP_DEALS:
         case USER_DEALS:
            break; // continue

         case DEALS:
            // Selecting DEALS again while its fragment is on top resets it to its main page.
            // Coming from anywhere else returns false.
            if (getSelectedItem() == DrawerItem.DEALS &&
                  getSelectedFragment() != null &&
                  getSelectedFragment() == getCurrentFragment()) {
               getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
                     (AppVariant.is(AppVariant.DEAL_DOCTOR,
                           AppVariant.CHINA_GADGETS,
                           AppVariant.MONSTER_DEALZ)
                           ? Screen.PAGE_CATEGORIZED_DEALS
                           : Screen.PAGE_DEALS).toIntent());
               selectItem(drawerItem);
               return true;
            }
            return false;

         case CONSULTING:
            TrackingEvent.NAVIGATETO_CONSULTING_VIA_DRAWER.track();
            // Consulting is always shown as a page of the COMMUNITY fragment. If that fragment is
            // not on top yet, the method navigates there first, then selects CONSULTING and opens
            // the page.
            if (getSelectedItem() == DrawerItem.COMMUNITY &&
                  getSelectedFragment() == getCurrentFragment()) {
               selectItem(drawerItem);
               getSelectedFragment()
                     .onEventWithIntent(ActivityEvent.SHOW_PAGE, Screen.PAGE_CONSULTING
                           .toIntent());
               return true;
            }
            navigateTo(DrawerItem.COMMUNITY, origin);
            selectItem(drawerItem);
            getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE,
                  Screen.PAGE_CONSULTING.toIntent());
            return true;

         case COMMUNITY:
            // Reselecting COMMUNITY while it is on top switches to the chat page when chat is
            // enabled, and to the comments page otherwise. Any other case returns false.
            if (getSelectedItem() == DrawerItem.COMMUNITY &&
                  getSelectedFragment() != null &&
                  getSelectedFragment() ==
                        getCurrentFragment()) {
               getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE, (
                     (AppVariant
                            .isChatEnabled())
                            ? Screen.PAGE_CHAT
                            : Screen.PAGE_COMMENTS).toIntent());
               selectItem(drawerItem);
               return true;
            }
            return false;

         default:
            return false;
      }

      // Navigate to DEALS fragment first and open the proper page there
      if (getSelectedItem() != DrawerItem.DEALS ||
            getSelectedFragment() != getCurrentFragment()) {
         navigateTo(DrawerItem.DEALS, origin);
      }

      Screen page = null;
      switch (newItem) {
         case MY_BONUS_DEALS:
            page = Screen.PAGE_MY_BONUS_DEALS;
            break;

         case BONUS_DEALS:
            // MONSTER_DEALZ shows the user's own bonus deals page for this item; other variants
            // show the general bonus deals page.
            if (AppVariant.is(AppVariant.MONSTER_DEALZ)) {
               TrackingEvent.NAVIGATETO_BONUSDEALS_VIA_DRAWER
                     .track();
               page = Screen.PAGE_MY_BONUS_DEALS;
            } else {
               TrackingEvent.NAVIGATETO_BONUSDEALS_VIA_DRAWER
                     .track();
               page = Screen.PAGE_BONUS_DEALS;
            }
            break;

         case TOP_DEALS:
            page = Screen.PAGE_TOP_DEALS;
            break;

         case USER_DEALS:
            page = Screen.PAGE_USER_DEALS;
            break;

         default:
            break;
      }

      if (page != null) {
         selectItem(drawerItem);
         getSelectedFragment()
               .onEventWithIntent(ActivityEvent.SHOW_PAGE, page.toIntent());
      }

      return true;
   }



   @Override public int getDefaultPadding() {
      // The base padding grows by the bar height while the bottom bar is visible.
      int bottomPadding = super.getDefaultPadding();
      if (bottomNavigation != null &&
            bottomNavigation.getVisibility() == View.VISIBLE) {
         bottomPadding += AppInfo.getResources().getDimensionPixelSize(
               R.dimen.bottom_navigation_height);
      }
      return bottomPadding;
   }



   @Override public View inflateView(int asLayout) {
      View view = super.inflateView(asLayout);

      if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
         // Set width of the view to MATCH_PARENT for portrait and WRAP_CONTENT for landscape
         int width = isLandscape() ? ViewGroup.LayoutParams.WRAP_CONTENT
                           : ViewGroup.LayoutParams.MATCH_PARENT;

         // The layout is requested again only when the width actually changes.
         if (view.getLayoutParams().width != width) {
            view.getLayoutParams().width = width;
            view.requestLayout();
         }
      }

      return view;
   }



   @Override protected void onContentViewReady(View v) {
      // For HOLIDAY_GURU, a click on the content view goes home, and the logo depends on the
      // country: "gb" gets branding_myhg, "de" and "at" keep the image from the layout, and any
      // other code gets branding_hg. The view is cast to ImageView, and a drawable that is not
      // found (id 0) leaves the image unchanged.
      if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
         v.setOnClickListener(view -> onHomeClicked(v, view));
         int logoResId = 0;

         switch (CountryDao.getCountryCode()) {
            case "gb":
               logoResId = getResources()
                                 .getIdentifier("branding_myhg", "drawable",
                                       getPackageName());
               break;

            case "de":
            case "at":
               break;

            default:
               logoResId = getResources()
                                 .getIdentifier("branding_hg", "drawable",
                                       getPackageName());
               break;
         }

         if (logoResId != 0) { ((ImageView) v).setImageResource(logoResId); }

      } else {
         // Other variants only forward the click. CHINA_GADGETS picks branding_com for "en",
         // branding_es for "es" and branding for any other country.
         v.setOnClickListener(view -> onToggleClicked(view));

         if (AppVariant.is(AppVariant.CHINA_GADGETS)) {
            int logoResId = 0;
            switch (CountryDao.getCountryCode()) {
               case "en":
                  logoResId = getResources()
                                    .getIdentifier("branding_com", "drawable",
                                          getPackageName());
                  break;

               case "es":
                  logoResId = getResources()
                                    .getIdentifier("branding_es", "drawable",
                                          getPackageName());
                  break;

               default:
                  logoResId = getResources()
                                    .getIdentifier("branding", "drawable",
                                          getPackageName());
                  break;
            }

            if (logoResId != 0) {
               ((ImageView) v).setImageResource(logoResId);
            }
         }
      }
   }



   private void onHomeClicked(View v, View view) {
      // The fragment is told about every click. When HOME is not yet selected, the method also
      // navigates there, with the animation starting from the horizontal centre of the view's
      // on-screen position passed through getScrollOffset.
      getCurrentFragment().onEvent(ActivityEvent.HOME_CLICKED);

      if (getSelectedItem() != DrawerItem.HOME) {
         int[] location = new int[2];
         v.getLocationOnScreen(location);
         navigateTo(DrawerItem.HOME, getScrollOffset(
               location[0] + v.getWidth() / 2));
      }
   }



   private void onToggleClicked(View v) {
      getCurrentFragment().onEvent(ActivityEvent.HOME_CLICKED);
   }



   @Override public void onSearchSuspended() {
      // Snapshots the query before search is suspended. If the menu has not been built yet,
      // searchView is null; the resulting NullPointerException is logged and the query becomes
      // empty.
      searchSuspended = true;
      try {
         searchQuery = searchView.getQuery().toString();
      } catch (NullPointerException e) {
         AppLog.logException(e);
         searchQuery = "";
      }
   }



   @Override public void onSearchResumed() {
      // Focus changes from now on update searchQuery again.
      searchSuspended = false;
   }



   @Override public void setClickListener(View.OnClickListener mainListener) {
      // Does nothing until the ViewBinder has bound the action button.
      if (actionButton != null) {
         actionButton.setOnClickListener(mainListener);
      }
   }



   @Override public void setStyle(int resId) {
      if (actionButton != null) {
         // Loads the drawable with the current theme; before the button is bound, nothing happens.
         actionButton.setImageDrawable(AppInfo.getDrawable(resId, getTheme()));
      }
   }

}
