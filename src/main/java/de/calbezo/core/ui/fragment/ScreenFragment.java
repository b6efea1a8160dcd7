package de.calbezo.core.ui.fragment;

import android.app.Activity;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ErrorDialog;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageProvider;
import de.calbezo.core.base.message.TextMessage;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.EventBus;
import de.calbezo.core.ui.base.EventReceiver;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.util.EditTextHelper;
import de.calbezo.core.ui.util.ImagePickHelper;
import de.calbezo.core.ui.util.ImageTintHelper;

import de.calbezo.core.ui.R;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * An {@link androidx.fragment.app.Fragment} which represents an independent screen within an app.
 */
public abstract class ScreenFragment extends Fragment
    implements EventReceiver, SwipeRefreshLayout.j, AppBarLayout.d {
    /**
     * Key for an optional {@link Long} argument representing an optional item ID associated with the screen
     */
    public static final String ITEM_KEY = "item";
    /**
     * Key for an optional {@link String} argument representing optional item text associated with the screen
     */
    public static final String TEXT_KEY = "text";
    /**
     * Key for an optional {@link Integer} argument representing a generic value associated with the screen
     */
    public static final String INDEX_KEY = "index";
    /**
     * Default index for screens without one.
     */
    public static final int NO_INDEX = -1;
    /**
     * General placeholder value for a non-set value of anything int-related.
     */
    protected static final int NOT_SET = -1;
    /**
     * General placeholder value for a zero-value of anything int-related.
     */
    protected static final int ZERO_VALUE = 0;
    protected ViewModelProvider.Factory viewModelFactory;
    private int orientation,
        index;
    private boolean orientationLocked,
        fullScreen;
    private LayoutInflater layoutInflater;
    private CompositeDisposable disposables;

    private void dispatchEvent(AppEvent event, Intent data) {
        handleEvent(event, data);
    }

    /**
     * Gets the screen contained in the intent, if applicable.
     *
     * @param intent The intent
     * @return The screen contained in the intent, if applicable
     */
    public static IScreen getScreenExtra(Intent intent) {
        // A missing "screen" extra reads as -1 and yields null; any value of 0 or more indexes
        // Config.screens directly, so one past its end throws ArrayIndexOutOfBoundsException.
        int index = intent.getIntExtra("screen", -1);
        return index > -1 ? Config.screens[index] : null;
    }

    /**
     * Gets the intent's screen extra and removes it afterwards.
     *
     * @param intent The intent
     * @return The screen contained in the intent, if applicable
     */
    public static IScreen consumeScreen(Intent intent) {
        IScreen screen = getScreenExtra(intent);
        // The extra is removed after reading, so a later call on the same intent returns null and
        // the screen is not taken up twice.
        intent.removeExtra("screen");
        return screen;
    }

    /**
     * Gets the origin point ({@code (int[])x-y}) from the extras if available.
     *
     * @return The origin point ({@code (int[])x-y})
     */
    public static Point getOriginPoint(Intent intent) {
        // Both extras must be present, otherwise null. The y value is moved up by the toolbar
        // height: origin_y 300 with a 56 px toolbar gives 244.
        return intent.hasExtra("origin_x") && intent.hasExtra("origin_y") ? new Point(
            intent.getIntExtra("origin_x", ZERO_VALUE), intent.getIntExtra("origin_y", ZERO_VALUE) -
            ToolbarActivity.getToolbarHeight()) : null;
    }

    /**
     * Gets a main thread handler.
     *
     * @return A main thread handler
     */
    public static Handler mainHandler() {
        // Each call makes a new Handler on the main looper; posted work runs on the main thread in
        // order.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A non-null, zero-duration animation replaces whatever super would return, so the
        // transition ends at once without visible movement.
        if (EventBus.animationsDisabled()) {
            Animation animation = new Animation() {
            };
            animation.setDuration(ZERO_VALUE);
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Layout ID for the fragment.
     *
     * @return The layout ID
     */
    protected abstract int getLayoutId();

    /**
     * Context menu ID for the fragment.
     *
     * @return The menu ID
     */
    protected int getMenuId() {
        return ZERO_VALUE;
    }

    /**
     * Title for the fragment.
     *
     * @return The title, can be null
     */
    public abstract String getTitle();

    /**
     * Screen type for the fragment.
     *
     * @return The screen type
     */
    public abstract IScreen getScreen();

    /**
     * Whether the screen handles a back press itself.
     *
     * @return {@code false} by default
     */
    public boolean handlesBackPress() {
        return false;
    }

    /**
     * Determines whether the fragment is the top screen within its tab
     *
     * @return Whether the fragment is the top screen within its tab
     */
    public final boolean isTopOfTab() {
        ScreenFragment parentScreen = findParentScreen();
        // True when no parent screen is found, or when this screen has the same index as its
        // parent.
        return parentScreen == null || parentScreen.getIndex() == getIndex();
    }

    /**
     * Whether the screen is shown in full screen mode.
     *
     * @return Whether the screen is full screen
     */
    protected final boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Whether pull-to-refresh actions of a {@link SwipeRefreshLayout} are allowed on the screen.
     *
     * @return Whether pull-to-refresh actions are allowed
     */
    public boolean allowsSwipe() {
        return true;
    }

    /**
     * Whether the screen allows back-navigation that is main navigation-driven.
     *
     * @return Whether back-navigation is allowed, {@code true} by default
     */
    public boolean allowsBack() {
        return true;
    }

    /**
     * Whether the screen uses the toolbar-layout.
     *
     * @return Whether the toolbar-layout is used, {@code true} by default
     */
    public boolean usesToolbar() {
        return true;
    }

    /**
     * Whether the screen's {@link #onCreateOptionsMenu(Menu, MenuInflater)} implementation is required,
     * based on {@link #getMenuId()} not returning {@link #ZERO_VALUE}
     *
     * @return {@code true} iff {@link #getMenuId()} isn't {@link #ZERO_VALUE}
     */
    protected boolean hasMenu() {
        return getMenuId() != ZERO_VALUE;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is cleared only for screens with a non-zero menu ID; screens without a menu
        // leave existing items alone.
        if (hasMenu())
            menu.clear();
        // A negative ID still clears the menu above but inflates nothing.
        if (getMenuId() > ZERO_VALUE)
            menuInflater.inflate(getMenuId(), menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fullScreen and orientationLocked are only set in z0; before that both are false and the
        // orientation follows the configuration. Keep this rule the same as in
        // onConfigurationChanged.
        orientation = !isFullScreen() && orientationLocked ? Configuration.ORIENTATION_PORTRAIT :
            AppInfo.getResources().getConfiguration().orientation;
        layoutInflater = inflater;
        View view;
        try {
            // Any exception from inflating or binding is logged and the fallback layout is shown
            // instead; G1(true) is then skipped.
            bindViews(view = inflater.inflate(getLayoutId(), container, false));
            G1(true);
        } catch (Exception e) {
            AppLog.logException(e);
            view = inflater.inflate(getFallbackLayout(), container, false);
        }
        return view;
    }

    @Override
    public void E0() {
        super.E0();
        // disposables exists only if getDisposables() was called at least once.
        if (disposables != null)
            disposables.e();
    }

    @Override
    public void m() {
        // for subclasses
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // for subclasses
    }

    /**
     * Creates a new intent.
     *
     * @param cls The activity class
     * @return The intent
     */
    protected final Intent newIntent(Class<?> cls) {
        return new Intent(I(), cls);
    }

    /**
     * Called from the main-looper post in postToMainThread, possibly after the fragment has left
     * its usable state, so overrides should check isSafeToUse() themselves.
     */
    protected synchronized void handleEvent(AppEvent event, Intent data) {
        // for subclasses
    }

    /**
     * Invokes image picking via intent.
     */
    public final void pickImage() {
        ImageProvider.pickImage(this);
    }

    public final ScreenFragment withIndex(int index) {
        ensureArguments().putInt(INDEX_KEY, index);
        return this;
    }

    public final ScreenFragment withText(String text) {
        // A null text is ignored, keeping any earlier value under TEXT_KEY.
        if (text != null)
            ensureArguments().putString(TEXT_KEY, text);
        return this;
    }

    public final ScreenFragment withItem(long id) {
        // withItem and withItemString share ITEM_KEY, so the last call wins. A String stored there
        // makes getItemId2() return Bundle's default of 0.
        ensureArguments().putLong(ITEM_KEY, id);
        return this;
    }

    public final ScreenFragment withItemString(String id) {
        if (id != null)
            ensureArguments().putString(ITEM_KEY, id);
        return this;
    }

    /**
     * Sends an event to the {@link ToolbarActivity}.
     *
     * @param event The event to be passed to the {@link ToolbarActivity}
     */
    public final void sendEvent(AppEvent event) {
        sendEventWithIntent(event, null);
    }

    /**
     * Sends an event with extra information to the {@link ToolbarActivity}.
     *
     * @param event The event to be passed to the {@link ToolbarActivity}
     * @param data  The data to be passed
     */
    public final void sendEventWithIntent(AppEvent event, Intent data) {
        // The event is dropped without notice unless isSafeToUse() holds and I() is non-null.
        if (isSafeToUse() && I() != null)
            getToolbarActivity().postEvent(event, data);
    }

    /**
     * Whether the fragment is the "home screen".
     *
     * @return Whether the screen is the "home screen"
     */
    public boolean isHomeScreen() {
        // Every screen counts as the home screen in dual-pane mode unless a subclass overrides
        // this.
        return Config.dualPane;
    }

    @Override
    public void R0(Menu menu) {
        if (usesToolbar())
            ImageTintHelper.tint(menu, getDefaultMenuId());
        super.R0(menu);
    }

    /**
     * Color used to tint the menu.
     *
     * @return The default color resource
     */
    public int getDefaultMenuId() {
        return R.color.menuTint;
    }

    /**
     * Gets the default layout resource ID.
     *
     * @return The ID for the default layout
     */
    protected int getFallbackLayout() {
        return R.layout.fallback;
    }

    /**
     * Binds the views of the inflated layout.
     *
     * @param rootView The parent view
     */
    protected abstract void bindViews(View rootView);

    /**
     * Applies a text style to a {@link TextView}.
     *
     * @param searchView The {@link TextView} to process
     * @param textStyle  The style to apply
     */
    protected final void applyTextStyle(TextView searchView, int textStyle) {
        EditTextHelper.applyStyle(searchView, textStyle);
    }

    /**
     * Goes back within the activity.
     */
    protected final void goBack() {
        if (isSafeToUse() && u() != null)
            u().onBackPressed();
    }

    /**
     * Processes an image picked from intent.
     */
    public void onImagePicked(Uri uri) {
        // for subclasses
    }

    /**
     * Shows a message dialog.
     *
     * @param message The message
     */
    public final void showMessage(int message) {
        if (isSafeToUse())
            ErrorDialog.showResource(I(), message);
    }

    /**
     * Shows a toast.
     *
     * @param message The message
     */
    public final void showToast(String message) {
        if (isSafeToUse())
            ErrorDialog.showText(I(), message);
    }

    @Override
    public void V0() {
        super.V0();
        if (usesToolbar()) {
            if (hasToolbar()) {
                // The app bar is expanded and the toolbar attached again each time, not only on
                // first creation; registration repeats for every screen that uses the toolbar.
                getToolbarActivity().setAppBarExpanded(true);
                EventBus.attachToolbar(this);
            }
            EventBus.register(this);
        }
        ScreenFragment topScreen = getTopScreen();
        // The secondary view is shown if this screen or the top screen hides the toolbar, hidden
        // only when a top screen exists, and otherwise left unchanged.
        if (hidesToolbar() || topScreen != null && topScreen.hidesToolbar())
            getToolbarActivity().setSecondaryVisibility(View.VISIBLE);
        else if (topScreen != null)
            getToolbarActivity().setSecondaryVisibility(View.GONE);
    }

    /**
     * Indicates whether the fragment hides the toolbar whenever active.
     *
     * @return Whether the fragment hides the toolbar
     */
    public boolean hidesToolbar() {
        return false;
    }

    /**
     * Applies text style to {@link TextView TextViews}.
     *
     * @param searchViews The {@link TextView TextViews} to process
     */
    protected final void applyTextStyles(TextView... searchViews) {
        EditTextHelper.applyStyles(searchViews);
    }

    /**
     * Shows a {@link String} message or the resource's contents.
     *
     * @param message The message
     */
    public final void showTextOrResource(TextMessage message) {
        // A positive resource ID opens a dialog; anything else falls back to a toast with the
        // text. Both do nothing when isSafeToUse() fails.
        if (message.getResId() > ZERO_VALUE)
            showMessage(message.getResId());
        else showToast(message.getText());
    }

    /**
     * Gets the trimmed text from the {@link TextView}.
     *
     * @param view The {@link TextView}
     * @return The text if non-null, an empty {@link String} otherwise
     */
    protected final String getTrimmedText(TextView view) {
        // A null view gives "" rather than null, so callers can call String methods without
        // checking.
        return view != null ? view.getText()
                                  .toString()
                                  .trim() : "";
    }

    /**
     * Ensures a non-null {@link #G()}.
     *
     * @return The bundle ({@link #G()}, non-null)
     */
    public final Bundle ensureArguments() {
        if (G() == null)
            F1(new Bundle());
        return G();
    }

    /**
     * Gets the top screen from the {@link ToolbarActivity}.
     *
     * @return The top screen, if applicable
     */
    public final ScreenFragment getTopScreen() {
        return isSafeToUse() ? getToolbarActivity().getCurrentScreen() : null;
    }

    /**
     * Gets the fragment's {@link CompositeDisposable}, creating it if necessary.
     *
     * @return The fragment's {@link CompositeDisposable}
     */
    public CompositeDisposable getDisposables() {
        if (disposables == null)
            disposables = new CompositeDisposable();
        return disposables;
    }

    /**
     * Gets the screen's item ID.
     *
     * @return The screen's item ID
     */
    protected final long getItemId2() {
        // An absent or empty bundle gives 0; a bundle without ITEM_KEY also gives 0 through
        // Bundle's default.
        return G() != null && !G().isEmpty() ? G().getLong(ITEM_KEY) : ZERO_VALUE;
    }

    /**
     * Gets the screen's index argument.
     *
     * @return The screen's index, {@link #NO_INDEX} if not set
     */
    protected final int getIndexArg() {
        return G() != null && !G().isEmpty() ? G().getInt(INDEX_KEY, NO_INDEX) : NO_INDEX;
    }

    /**
     * Gets the screen's item as a {@link String}.
     *
     * @return The screen's item
     */
    protected final String getItemString() {
        return G() != null && !G().isEmpty() ? G().getString(ITEM_KEY) : null;
    }

    /**
     * Gets the screen's text.
     *
     * @return The screen's text
     */
    protected final String getTextArg() {
        return G() != null && !G().isEmpty() ? G().getString(TEXT_KEY) : null;
    }

    /**
     * Gets the {@link LayoutInflater} passed to {@link #onCreateView(LayoutInflater, ViewGroup,
     * Bundle)}.
     *
     * @return The inflater
     */
    public final LayoutInflater getInflater() {
        return layoutInflater;
    }

    /**
     * Safe way to find the screen's tab.
     *
     * @return The tab fragment, if applicable
     */
    public final ScreenFragment findParentScreen() {
        // The first outer fragment whose child list holds this exact instance is returned. Null is
        // returned when any guard fails or no match is found.
        if (isSafeToUse() && I() != null && u().L() != null &&
                u().L().i0() != null)
            for (Fragment fragment : u().L().i0())
                if (fragment != null && fragment.H() != null &&
                        fragment.H().i0() != null)
                    for (Fragment fragmentChild : fragment.H().i0())
                        if (fragmentChild == this)
                            return (ScreenFragment) fragment;
        return null;
    }

    @Override
    public final void onEvent(AppEvent event) {
        postToMainThread(event, null);
    }

    @Override
    public final void postToMainThread(AppEvent event, Intent data) {
        // Events are always posted, even from the main thread, so handling runs after the current
        // message rather than inside the sender's call.
        mainHandler().post(() -> dispatchEvent(event, data));
    }

    /**
     * Determines whether it's ok to use the fragment's view components.
     *
     * @return Whether it's ok to use the fragment's view components
     */
    public final boolean isSafeToUse() {
        return i0() && !j0() && !p0();
    }

    /**
     * Gets the current orientation.
     *
     * @return Whether the device is in landscape.
     */
    public final boolean isLandscape() {
        // Derived from the stored orientation, which is forced to portrait when the orientation is
        // locked and the screen is not full screen.
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Indicates whether a toolbar should be present to this screen
     *
     * @return Whether a toolbar should be present
     */
    public boolean hasToolbar() {
        // Matches the condition in z0 under which EventBus.attachToolbar is called.
        return usesToolbar() && getTitle() != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 99 with RESULT_OK is handled. A null image URI shows an error unless
        // data carries the "action_get_url_from_clipboard" action.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            Uri source = ImageProvider.getImageUri(data, I());
            if (source != null)
                onImagePicked(source);
            else if (data == null ||
                    !TextUtils.equals(data.getAction(), "action_get_url_from_clipboard"))
                ImagePickHelper.showError(I());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = !isFullScreen() && orientationLocked ? Configuration.ORIENTATION_PORTRAIT :
            newConfig.orientation;
    }

    @Override
    public void z0(Bundle savedInstanceState) {
        super.z0(savedInstanceState);
        fullScreen = AppInfo.getResources()
                               .getBoolean(R.bool.fullScreen);
        orientationLocked = AppInfo.getResources()
                                      .getBoolean(R.bool.orientationLocked);
        // The index is read from the arguments once here; calling withIndex later does not change
        // getIndex().
        index = getIndexArg();
        // EventBus registration only happens for screens using the toolbar; attachToolbar
        // additionally needs a non-null title.
        if (usesToolbar()) {
            if (getTitle() != null)
                EventBus.attachToolbar(this);
            EventBus.register(this);
        }
    }

    /**
     * Gets the toolbar being used.
     *
     * @return The toolbar
     */
    protected final Toolbar getToolbar() {
        return getToolbarActivity().getToolbar();
    }

    /**
     * Gets the context of type {@link ToolbarActivity}.
     *
     * @return The {@link ToolbarActivity} context
     */
    public final ToolbarActivity getToolbarActivity() {
        // Unchecked cast: a non-null I() that is not a ToolbarActivity throws ClassCastException.
        return (ToolbarActivity) I();
    }

    /**
     * Gets the index relative to the current tab, if applicable
     *
     * @return The index of the fragment
     */
    public int getIndex() {
        return index;
    }

    public abstract class PagerAdapter extends androidx.fragment.app.l {
        public PagerAdapter() {
            // resume only the current fragment
            super(ScreenFragment.this.H(), 1);
        }

        @Override
        public void b(ViewGroup container, int position, Object object) {
            try {
                // IllegalStateException from super is logged and swallowed so the pager keeps
                // working; other exceptions still propagate.
                super.b(container, position, object);
            } catch (IllegalStateException e) {
                AppLog.logException(e);
            }
        }
    }
}
