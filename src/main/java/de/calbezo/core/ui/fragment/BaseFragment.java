/*
 * Supplies the shared lifecycle and navigation plumbing for the app's screen fragments. Subclasses
 * provide a layout, view binding, a screen name and an optional menu. onCreate reads device flags
 * and the index argument, onCreateView inflates and binds with a fallback layout on failure, and
 * onResume reports tracked screens and sets branding through the hosting BaseActivity and
 * NavigationState. Arguments travel in the fragment's Bundle: the fluent with* setters write them
 * and the get* accessors read them back. Events arriving through ActivityEventListener are
 * reposted to the main looper before they reach handleNavigation, and most helpers act only while
 * isInteractive holds.
 */
package de.calbezo.core.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageProvider;
import de.calbezo.core.base.ToastHelper;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.activity.ActivityConfig;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ActivityEventListener;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.activity.NavigationState;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.util.DialogHelper;
import de.calbezo.core.ui.util.MenuIcons;
import de.calbezo.core.ui.util.TextStyler;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AppBarLayout.OnOffsetChangedListener, ActivityEventListener {

    protected static final int NONE = -1;
    /**
     * Serves both as the fallback origin coordinate and as the menu id threshold in
     * onCreateOptionsMenu.
     */
    protected static final int DEFAULT_INDEX = 0;

    public static final String ARG_ITEM = "item";
    public static final String ARG_TEXT = "text";
    public static final String ARG_INDEX = "index";
    /**
     * Returned by getIndex and used as the screenFromIntent default when nothing is stored.
     */
    public static final int NO_ARG_INDEX = -1;

    /**
     * Set in onCreateView, so it is null before the view is first created.
     */
    private LayoutInflater inflater;
    private boolean tablet;
    private boolean forcePortrait;
    /**
     * Orientation as layouts should see it. It is the real configuration value on tablets or when
     * portrait is not forced, and portrait otherwise. Updated in onCreateView and
     * onConfigurationChanged.
     */
    private int orientation;
    /**
     * Index argument captured once in onCreate, so later withIndex calls don't change it.
     * isCurrentPage compares it against the parent's value.
     */
    private int cachedIndex;

    /**
     * The "screen" extra holds an index into ActivityConfig.fragmentFactories. A missing extra
     * yields -1 and thus null, while any value of 0 or more is used directly as the array index.
     */
    public static ScreenFactory screenFromIntent(Intent intent) {
        int ordinal = intent.getIntExtra("screen", NO_ARG_INDEX);
        return ordinal > -1 ? ActivityConfig.fragmentFactories[ordinal] : null;
    }

    /**
     * Same lookup, but it removes the extra, so a later read of the same intent returns null.
     */
    public static ScreenFactory takeScreenFromIntent(Intent intent) {
        ScreenFactory screen = screenFromIntent(intent);
        intent.removeExtra("screen");
        return screen;
    }

    /**
     * Both origin extras must be present, otherwise the result is null. The y value is shifted up
     * by the action bar height, so origin_y 300 with a 56 px bar gives 244, while x passes through
     * unchanged.
     */
    public static Point originFromIntent(Intent launchIntent) {
        return launchIntent.hasExtra("origin_x")
                && launchIntent.hasExtra("origin_y")
                ? new Point(launchIntent.getIntExtra("origin_x", DEFAULT_INDEX),
                launchIntent.getIntExtra("origin_y", DEFAULT_INDEX)
                        - BaseActivity.getActionBarHeight()) : null;
    }

    public abstract ScreenFactory getScreenType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tablet = AppInfo.getResources().getBoolean(R.bool.is_tablet);
        forcePortrait = AppInfo.getResources()
                .getBoolean(R.bool.force_portrait_on_phone);
        cachedIndex = getIndex();
        // Tracked screens register themselves: always as the secondary fragment, and as the
        // primary fragment only when they have a screen name.
        if (isScreenTracked()) {
            if (getScreenName() != null) {
                NavigationState.setPrimaryFragment(this);
            }
            NavigationState.setSecondaryFragment(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a phone with force_portrait_on_phone set, orientation is pinned to portrait whatever
        // the device reports, so isLandscape stays false.
        orientation = (isTablet() || !forcePortrait)
                ? AppInfo.getResources().getConfiguration().orientation
                : Configuration.ORIENTATION_PORTRAIT;
        this.inflater = inflater;
        View view;
        // Any exception from inflating the layout or from bindViews is logged and replaced by the
        // fallback layout. setHasOptionsMenu is then skipped, so the fallback screen contributes
        // no menu.
        try {
            view = inflater.inflate(getLayoutId(), container, false);
            bindViews(view);
            setHasOptionsMenu(true);
        } catch (Exception e) {
            AppLog.logException(e);
            view = inflater.inflate(getFallbackLayoutId(), container, false);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isScreenTracked()) {
            // Only tracked screens that have a name mark the host busy, send a screen-tracking
            // event and claim the primary slot. Tracked screens without a name just become
            // secondary.
            if (hasTrackedScreen()) {
                getScreenHost().setActivityBusy(true);
                TrackingEvent.trackScreen(getScreenName());
                NavigationState.setPrimaryFragment(this);
            }
            NavigationState.setSecondaryFragment(this);
        }
        // Branding shows when this screen or the host's current fragment is an overlay. It hides
        // when a current fragment exists and neither is an overlay. It is left untouched when
        // there is no current fragment, which includes the case where this fragment is not
        // interactive.
        BaseFragment previousFragment = getPreviousFragment();
        if (isOverlay() || (previousFragment != null && previousFragment.isOverlay())) {
            getScreenHost().setBrandingVisibility(View.VISIBLE);
        } else if (previousFragment != null) {
            getScreenHost().setBrandingVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Subclass input is saved first, before the framework's pause handling runs.
        saveFormState();
        super.onPause();
    }

    /**
     * Called when the screen pauses, so input can be kept.
     */
    public void saveFormState() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = (isTablet() || !forcePortrait)
                ? newConfig.orientation
                : Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A nonzero menu id clears the items already in the menu, but only a positive id is
        // inflated. A negative id therefore leaves an empty menu, and 0 leaves the menu as it is.
        if (hasMenu()) {
            menu.clear();
        }
        if (getMenuId() > DEFAULT_INDEX) {
            inflater.inflate(getMenuId(), menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Tinting uses getForegroundColorRes and is applied only to tracked screens.
        if (isScreenTracked()) {
            MenuIcons.tintMenu(menu, getForegroundColorRes());
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears Fragment's internal field "M" via reflection.
        try {
            // After detaching, the Fragment superclass's private mChildFragmentManager field is
            // set to null through reflection. If the field lookup or the write fails, the error is
            // rethrown from onDetach as an unchecked RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean entering, int nextAnim) {
        // While NavigationState is locked, transitions get an empty animation of zero length, so
        // fragments switch instantly. Otherwise the superclass result is used.
        if (NavigationState.isLocked()) {
            Animation animation = new Animation() {
            };
            animation.setDuration(0);
            return animation;
        }
        return super.onCreateAnimation(transit, entering, nextAnim);
    }

    public final LayoutInflater getInflater() {
        return inflater;
    }

    public boolean isFeatureEnabled() {
        return ActivityConfig.transitionsEnabled;
    }

    protected int getFallbackLayoutId() {
        return R.layout.fragment_fallback;
    }

    /**
     * Checks against 0, while onCreateOptionsMenu inflates only ids above 0.
     */
    protected boolean hasMenu() {
        return getMenuId() != 0;
    }

    protected int getMenuId() {
        return 0;
    }

    public boolean hasTrackedScreen() {
        return isScreenTracked() && getScreenName() != null;
    }

    public abstract String getScreenName();

    public boolean isScreenTracked() {
        return true;
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View view);

    /**
     * The with* setters return this for chaining and create the argument Bundle on first use
     * through getOrCreateArguments.
     */
    public final BaseFragment withIndex(int index) {
        getOrCreateArguments().putInt(ARG_INDEX, index);
        return this;
    }

    /**
     * withItemId and withItem share the ARG_ITEM key, so the later call replaces the earlier
     * value. getItemId then returns 0 if a String was stored, and getItem returns null if a long
     * was stored.
     */
    public final BaseFragment withItemId(long itemId) {
        getOrCreateArguments().putLong(ARG_ITEM, itemId);
        return this;
    }

    /**
     * A null item is ignored and leaves any existing value in place, unlike withIndex, which
     * always writes.
     */
    public final BaseFragment withItem(String item) {
        if (item != null) {
            getOrCreateArguments().putString(ARG_ITEM, item);
        }
        return this;
    }

    public final BaseFragment withText(String text) {
        if (text != null) {
            getOrCreateArguments().putString(ARG_TEXT, text);
        }
        return this;
    }

    public final Bundle getOrCreateArguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    /**
     * Returns NO_ARG_INDEX both when there are no arguments and when the index key is absent. For
     * example, arguments holding only a text give -1.
     */
    protected final int getIndex() {
        return getArguments() != null && !getArguments().isEmpty()
                ? getArguments().getInt(ARG_INDEX, NO_ARG_INDEX)
                : NO_ARG_INDEX;
    }

    protected final long getItemId() {
        return getArguments() != null && !getArguments().isEmpty() ? getArguments().getLong(ARG_ITEM) : 0;
    }

    protected final String getItem() {
        return getArguments() != null && !getArguments().isEmpty() ? getArguments().getString(ARG_ITEM) : null;
    }

    protected final String getTextArgument() {
        return getArguments() != null && !getArguments().isEmpty() ? getArguments().getString(ARG_TEXT) : null;
    }

    /**
     * Guard used by navigation, toasts, goBack and the fragment lookups. It is true only while the
     * fragment is added, not detached and not being removed.
     */
    public final boolean isInteractive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Reads the host activity's current fragment, or returns null when this fragment is not
     * interactive.
     */
    public final BaseFragment getPreviousFragment() {
        return isInteractive() ? getScreenHost().getCurrentFragment() : null;
    }

    /**
     * Searches only one level deep: each top-level fragment of the activity's manager and that
     * fragment's direct children. The top-level fragment holding this one is returned, and deeper
     * nesting or no match gives null.
     */
    public final BaseFragment findParentFragment() {
        if (isInteractive() && getActivity() != null && requireActivity().getSupportFragmentManager() != null && requireActivity().getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : requireActivity().getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.getChildFragmentManager() != null
                        && fragment.getChildFragmentManager().getFragments() != null) {
                    for (Fragment childFragment : fragment.getChildFragmentManager().getFragments()) {
                        if (childFragment == this) {
                            return (BaseFragment) fragment;
                        }
                    }
                }
            }
        }
        return null;
    }

    protected final Toolbar getToolbar() {
        return getScreenHost().getToolbar();
    }

    /**
     * Casts the host activity, so the host must be a BaseActivity. Returns null when detached.
     */
    public final BaseActivity getScreenHost() {
        return (BaseActivity) getActivity();
    }

    protected final Context getHostContext() {
        return getActivity();
    }

    public final void navigate(ActivityEvent event) {
        navigateIfActive(event, null);
    }

    /**
     * The event is dropped silently unless the fragment is interactive and has an activity.
     * Otherwise the host's onEventWithIntent receives the event and the optional data.
     */
    public final void navigateIfActive(ActivityEvent event, Intent data) {
        if (isInteractive() && getActivity() != null) {
            getScreenHost().onEventWithIntent(event, data);
        }
    }

    /**
     * A null view gives an empty string. Otherwise surrounding whitespace is trimmed.
     */
    protected final String getTextTrimmed(TextView textView) {
        return textView != null ? textView.getText().toString().trim() : "";
    }

    /**
     * The default ignores events. Subclasses override it to react to events delivered via
     * onEventWithIntent, which runs it on the main thread.
     */
    protected synchronized void handleNavigation(ActivityEvent event, Intent data) {
    }

    protected final void showInputError(TextView textView, int style) {
        TextStyler.showInputError(textView, style);
    }

    protected final void clearInputErrors(TextView... textViews) {
        TextStyler.clearInputErrors(textViews);
    }

    public final void showToast(int message) {
        if (isInteractive()) {
            ToastHelper.showToast(getActivity(), message);
        }
    }

    public final void showToast(String message) {
        if (isInteractive()) {
            ToastHelper.showToast(getActivity(), message);
        }
    }

    protected final void goBack() {
        if (isInteractive() && requireActivity() != null) {
            requireActivity().onBackPressed();
        }
    }

    protected final boolean isTablet() {
        return tablet;
    }

    public final boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected final Intent createIntent(Class<?> target) {
        return new Intent(getActivity(), target);
    }

    public final void requestImage() {
        ImageProvider.launchImagePicker(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 99 and RESULT_OK are handled. A resolved URI goes to
        // onImageSelected. Without a URI an error dialog appears, unless the data's action is
        // action_get_url_from_clipboard, in which case nothing happens.
        if (requestCode == 99
                && resultCode == Activity.RESULT_OK) {
            Uri uri = ImageProvider.resolveResultUri(data, getActivity());
            if (uri != null) {
                onImageSelected(uri);
            } else if (data == null || !TextUtils.equals(data.getAction(),
                    "action_get_url_from_clipboard")) {
                DialogHelper.showErrorDialog(getActivity());
            }
        }
    }

    public void onImageSelected(Uri uri) {
    }

    public int getForegroundColorRes() {
        return R.color.primaryForeground;
    }

    public boolean isOverlay() {
        return false;
    }

    /**
     * By default this mirrors ActivityConfig.transitionsEnabled via isFeatureEnabled.
     */
    public boolean hasActionButton() {
        return isFeatureEnabled();
    }

    /**
     * Reloads the content; containers pass this on to their pages.
     */
    public void refreshFragments() {
        // The default onRefresh does nothing, so a base refresh is a no-op until a subclass
        // overrides onRefresh.
        onRefresh();
    }

    /**
     * Called when the navigation item of this screen is chosen again.
     */
    public void onReselected() {
    }

    @Override
    public final void onEvent(ActivityEvent event) {
        onEventWithIntent(event, null);
    }

    private void dispatchNavigation(ActivityEvent event, Intent data) {
        handleNavigation(event, data);
    }

    @Override
    public final void onEventWithIntent(ActivityEvent event, Intent data) {
        // Events are posted to the main looper instead of being handled inline, so
        // handleNavigation runs later on the UI thread even when the event is delivered from
        // another thread. Because all handlers share that looper's queue, events run in posting
        // order.
        getMainHandler().post(() -> dispatchNavigation(event, data));
    }

    public int getCachedIndex() {
        return cachedIndex;
    }

    /**
     * True when no parent fragment is found or when the parent's cached index equals this page's.
     * For example, parent index 2 and page index 2 give true, while page index 1 gives false.
     */
    public final boolean isCurrentPage() {
        BaseFragment parent = findParentFragment();
        return parent == null || parent.getCachedIndex() == getCachedIndex();
    }

    public static Handler getMainHandler() {
        // A new Handler is created on each call, always bound to the main looper.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public void onRefresh() {
    }

    public boolean isToolbarVisible() {
        return true;
    }

    public boolean isCacheable() {
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    /**
     * Inner class, so it needs an enclosing BaseFragment and uses its getChildFragmentManager().
     */
    public abstract class SafePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public SafePagerAdapter() {
            // Uses the enclosing fragment's child manager, which throws IllegalStateException if
            // that fragment is not yet attached, so the adapter must be created after attachment.
            super(BaseFragment.this.getChildFragmentManager());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // An IllegalStateException from the state adapter's destroyItem is logged and
            // swallowed, so removing a page doesn't crash. Other exceptions still propagate.
            try {
                super.destroyItem(container, position, object);
            } catch (IllegalStateException e) {
                AppLog.logException(e);
            }
        }
    }
}
