/*
 * Base for drawer-based activities that keeps one selected DrawerItem and its fragment in sync
 * with the NavigationView menu, the toolbar title and the drawer toggle. onCreate wires the
 * drawer, lets the subclass build its views, then selects a first item. Later selections come from
 * the drawer, the back key or navigateTo, and all go through selectMenuItem. selectMenuItem
 * records the item, the fragment and the checked MenuItem, then calls refreshState and the
 * subclass's showFragment. Selection state is read from ActivityConfig.navItems by index, and the
 * saved index is restored through the same array.
 */
package de.calbezo.core.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.fragment.BaseFragment;

/**
 * Base abstract class for activities with a drawer menu.
 */
public abstract class DrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Bundle and intent key holding an index into ActivityConfig.navItems: it is written as the
     * selected item's ordinal() and read back as an array index, so the two must line up.
     */
    private static final String EXTRA_DRAWER_ITEM = "drawer_item";

    /**
     * Each listener in this array is told the selected item at the end of every refreshState.
     */
    private final SparseArray<NavItemListener> listeners = new SparseArray<>();
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The menu item currently shown as checked; setCheckedItem unchecks it before checking a new
     * one, so only one item stays checked.
     */
    private MenuItem checkedItem;
    private ImageButton menuButton;
    private DrawerItem selectedItem;
    private BaseFragment selectedFragment;
    /**
     * Starts true so that the first onCreateOptionsMenu after an item is selected runs
     * refreshState once.
     */
    private boolean menuPending = true;

    /**
     * Order matters: setupDrawer must create the toggle and navigation view before
     * selectInitialItem maps items to menu entries. initViews runs before the first navigation so
     * subclasses can find their containers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer();
        if (ActivityConfig.callbacks != null)
            ActivityConfig.callbacks.onActivityShown(this);
        initViews();
        selectInitialItem(savedInstanceState);
        if (drawerToggle != null)
            drawerToggle.setDrawerIndicatorEnabled(isRootScreen());
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    /**
     * Calls onActivityHidden on the shared callbacks every time the window gains focus, not when
     * it loses it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && ActivityConfig.callbacks != null)
            ActivityConfig.callbacks.onActivityHidden(this);
    }

    /**
     * If the layout lacks the navigation view or drawer layout, this returns early and leaves
     * drawerToggle null, which is why later code checks the toggle for null.
     */
    private void setupDrawer() {
        navigationView = findViewById(R.id.navigationView);
        drawerLayout = findViewById(R.id.drawerLayout);
        if (getNavigationView() == null || getDrawerLayout() == null)
            return;
        // The padding item is shown only when a navigation bar exists; if the padding id is
        // missing at runtime, the NoSuchFieldError is logged and setup continues.
        try {
            getNavigationView().getMenu().findItem(R.id.padding).setVisible(hasDrawerPadding());
        } catch (NoSuchFieldError e) {
            AppLog.logDebug(e);
        }
        getNavigationView().setNavigationItemSelectedListener(this);
        configureMenu(getNavigationView());
        getDrawerLayout().setDrawerShadow(R.drawable.navigation_drawer_shadow, Gravity.START);
        // Wraps the toggle so that opening the navigation drawer records tracking and expands the
        // app bar. Both open and close then forward to this activity's overridable onDrawerOpened
        // and onDrawerClosed hooks.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (drawerView.getId() == R.id.navigationView) {
                    TrackingEvent.OPEN_MENU.track("user");
                    TrackingEvent.trackScreen("Menu");
                }
                if (shouldChangeToolbarSize())
                    setAppBarExpanded(true);
                DrawerActivity.this.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // After closing, the screen is tracked again under the current fragment's screen
                // name, or under the activity class name if there is no fragment.
                TrackingEvent.trackScreen(getCurrentFragment() != null ? getCurrentFragment().getScreenName() : getClass().getName());
                DrawerActivity.this.onDrawerClosed(drawerView);
            }
        };

        drawerToggle.setToolbarNavigationClickListener(view -> onToggleClicked(view));
        getDrawerLayout().addDrawerListener(drawerToggle);
        int statusHeight = AppInfo.getStatusBarHeight();
        int navHeight = AppInfo.getNavigationBarHeight(this);
        // Pushes the header content down by the status bar height so it is not drawn under a
        // translucent status bar.
        View drawerView = getDrawerHeader().findViewById(R.id.llDrawerHeader);
        drawerView.setPadding(drawerView.getPaddingLeft(), drawerView.getPaddingTop() + statusHeight, drawerView.getPaddingRight(), drawerView.getPaddingBottom());
        if (ActivityConfig.callbacks != null)
            ActivityConfig.callbacks.onSizeChanged(this, statusHeight, navHeight);
    }

    protected boolean shouldChangeToolbarSize() {
        return true;
    }

    private void onToggleClicked(View view) {
        closeWithReveal();
    }

    /**
     * Goes through every configured nav item and hides those that are not displayed. Titles of
     * visible items that contain a '%' are formatted with the app name.
     */
    protected void configureMenu(NavigationView navigationView) {
        MenuItem item;
        for (DrawerItem navItem : ActivityConfig.navItems) {
            item = navItem.getMenuItem(navigationView);
            if (!navItem.isDisplayed()) {
                item.setVisible(false);
                continue;
            }
            // Example: a title "About %s" becomes "About " followed by the app_name string. Any
            // title with '%' is passed to String.format, so it must be a valid format with at most
            // one argument.
            if (item.getTitle().toString().indexOf('%') > -1) {
                // insert app name into menu titles that contain a format placeholder
                item.setTitle(String.format(item.getTitle().toString(), getString(R.string.app_name)));
            }
        }
    }

    /**
     * True when nothing is on the fragment back stack; in that case the toggle shows the drawer
     * (hamburger) indicator instead of an up arrow.
     */
    protected boolean isRootScreen() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    protected boolean hasDrawerPadding() {
        return AppInfo.getNavigationBarHeight(this) > 0;
    }

    /**
     * The saved index wins over the launch intent, and the intent over getDefaultItem(). A missing
     * saved key reads as 0, the first nav item.
     */
    protected void selectInitialItem(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            navigateTo(ActivityConfig.navItems[savedInstanceState.getInt(EXTRA_DRAWER_ITEM)], null);
        else {
            int item = getIntent().getIntExtra(EXTRA_DRAWER_ITEM, -1);
            if (item > -1) {
                // The extra is removed so the same intent index is consumed once and not applied
                // again by a later read of this intent.
                getIntent().removeExtra(EXTRA_DRAWER_ITEM);
                navigateTo(ActivityConfig.navItems[item], null);
            } else {
                navigateTo(getDefaultItem(), null);
            }
        }
    }

    /**
     * Back is consumed in this order: open drawer, current fragment, fragment back stack, switch
     * to the default item, and finally finish().
     */
    @Override
    public void onBackPressed() {
        if (closeDrawerIfOpen()) {
            return;
        }

        // check fragment backpressed
        if (getCurrentFragment() != null && getCurrentFragment().onBackPressed()) {
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // While NavigationState reports the activity busy, the back press is swallowed without
            // popping. A pop that throws IllegalStateException is logged instead of crashing.
            if (!NavigationState.isActivityBusy()) {
                try {
                    super.onBackPressed();
                } catch (IllegalStateException e) {
                    AppLog.logException(e);
                }
            }
            return;
        }

        if (getSelectedItem() != getDefaultItem()) {
            navigateTo(getDefaultItem(), getCenterPoint());
        } else {
            finish();
        }
    }

    /**
     * The hardware menu key toggles the drawer: it closes an open drawer, otherwise opens it, and
     * is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!closeDrawerIfOpen() && getDrawerLayout() != null) {
                getDrawerLayout().openDrawer(Gravity.START);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The app bar is re-expanded and the indicator and title recomputed, since the back stack may
     * have changed while paused.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        setAppBarExpanded(true);
        if (drawerToggle != null)
            drawerToggle.setDrawerIndicatorEnabled(isRootScreen());
        refreshState();
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        return selectMenuItem(menuItem, getCenterPoint());
    }

    /**
     * Maps the menu entry to a DrawerItem and closes the drawer. Callbacks and then navigateItem
     * may each consume the selection; consumed selections return false, so NavigationView does not
     * mark the entry checked. Exceptions from either are logged, and normal fragment selection
     * continues.
     */
    private boolean selectMenuItem(MenuItem menuItem, Point originPoint) {
        if (!isResumed() && menuItem == null || getToolbar() == null)
            return false;
        DrawerItem navItem = ActivityConfig.menuItemMapper.map(menuItem);
        if (navItem == null)
            return false;
        closeDrawerIfOpen();

        try {
            if (ActivityConfig.callbacks != null && ActivityConfig.callbacks.onNavItemTouched(this, navItem, originPoint))
                return false;
            if (navigateItem(navItem, originPoint))
                return false;
        } catch (Exception e) {
            AppLog.logWarning(e);
        }
        // The fragment is created before the check below, so it is built even when it is not
        // shown.
        BaseFragment fragment = navItem.getScreen().create();
        // Nothing changes once the fragment state is saved. Otherwise it re-shows when no item is
        // selected yet, when pushed fragments are above the root, or when a different item was
        // picked. Re-tapping the current root item is therefore a no-op.
        if (!getSupportFragmentManager().isStateSaved() && (getSelectedItem() == null || getSupportFragmentManager().getBackStackEntryCount() > 0
                || navItem != getSelectedItem())) {
            selectedItem = navItem;
            selectedFragment = fragment;
            setCheckedItem(menuItem);
            refreshState();
            showFragment(getSelectedFragment(), originPoint);
        }
        // Returns true even if the fragment was not swapped, so the tapped entry still appears
        // selected.
        return true;
    }

    /**
     * Compares by reference; passing null clears the check without checking anything new.
     */
    private void setCheckedItem(MenuItem menuItem) {
        MenuItem previousItem = checkedItem;
        if (menuItem != previousItem) {
            checkedItem = menuItem;
            if (previousItem != null)
                previousItem.setChecked(false);
            if (menuItem != null)
                menuItem.setChecked(true);
        }
    }

    /**
     * Only moves the check mark in the menu; it does not navigate or change selectedItem.
     */
    protected final void selectItem(DrawerItem drawerItem) {
        setCheckedItem(getMenuItemFor(drawerItem));
    }

    /**
     * Example: a 1080x1920 decor view with a default padding of 168 gives (540, 876), the middle
     * of the area below the toolbar.
     */
    public Point getCenterPoint() {
        return new Point(getWindow().getDecorView().getWidth() / 2, (getWindow().getDecorView().getHeight() - getDefaultPadding()) / 2);
    }

    protected final NavigationView getNavigationView() {
        return navigationView;
    }

    public final View getDrawerHeader() {
        return getNavigationView().getHeaderView(0);
    }

    protected final MenuItem getMenuItemFor(DrawerItem drawerItem) {
        return drawerItem.getMenuItem(getNavigationView());
    }

    public final DrawerItem getSelectedItem() {
        return selectedItem;
    }

    public final BaseFragment getSelectedFragment() {
        return selectedFragment;
    }

    /**
     * The selected root fragment counts as current only while the back stack is empty; otherwise
     * the base class decides.
     */
    @Override
    public BaseFragment getCurrentFragment() {
        return getSelectedFragment() != null && getSupportFragmentManager() != null
                && getSupportFragmentManager().getBackStackEntryCount() == 0 ? getSelectedFragment() : super.getCurrentFragment();
    }

    /**
     * Overlay fragments hide the title and show branding; other fragments show the checked menu
     * title at root level. An empty title leaves the previous title in place. Branding is hidden
     * again for pushed non-overlay fragments.
     */
    protected void refreshState() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (getSelectedFragment() != null && getSelectedFragment().isOverlay()) {
                setTitle("");
                setBrandingVisibility(View.VISIBLE);
            } else {
                if (checkedItem != null && checkedItem.getTitle().length() > 0) {
                    setTitle(checkedItem.getTitle());
                }
                setBrandingVisibility(View.GONE);
            }
        } else {
            if (getCurrentFragment() != null && getCurrentFragment().isOverlay()) {
                setTitle("");
                setBrandingVisibility(View.VISIBLE);
            } else {
                setBrandingVisibility(View.GONE);
            }
        }
        updateAppBarSelection();

        for (int i = 0; i < listeners.size(); i++) {
            listeners.valueAt(i).onNavItem(getSelectedItem());
        }
    }

    /**
     * The one-time refresh after the options menu exists lets the title and app-bar selection
     * reflect an item chosen before the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean returnValue = super.onCreateOptionsMenu(menu);
        if (getSelectedItem() != null && menuPending) {
            menuPending = false;
            refreshState();
        }
        return returnValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home/drawer button first; other items fall through to the base
        // class.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /**
     * Only stored when an item is selected, because selectInitialItem reads the key whenever a
     * saved bundle exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getSelectedItem() != null)
            outState.putInt(EXTRA_DRAWER_ITEM, getSelectedItem().ordinal());
    }

    /**
     * CHECK_DRAWER_ITEM only updates the menu check mark from the intent's index and ignores an
     * index of -1. Other events go to the shared callbacks and then the base class.
     */
    @Override
    protected synchronized void onAction(ActivityEvent event, Intent data) {
        if (event == ActivityEvent.CHECK_DRAWER_ITEM) {
            int index = data.getIntExtra(EXTRA_DRAWER_ITEM, -1);
            if (index > -1) {
                selectItem(ActivityConfig.navItems[index]);
            }
        } else {
            if (ActivityConfig.callbacks != null)
                ActivityConfig.callbacks.onEvent(this, event, data);
            super.onAction(event, data);
        }
    }

    /**
     * Returns whether it closed the drawer, so callers can treat the close as consuming a back or
     * menu key.
     */
    public boolean closeDrawerIfOpen() {
        if (getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(Gravity.START)) {
            getDrawerLayout().closeDrawer(Gravity.START);
            return true;
        }
        return false;
    }

    /**
     * Re-selecting the current item pops back to its root fragment when pushed fragments exist and
     * returns false. Any other item navigates through its menu entry and returns true, whatever
     * selectMenuItem decides.
     */
    public final boolean navigateTo(DrawerItem drawerItem, Point originPoint) {
        if (getSelectedItem() != null && getSelectedItem() == drawerItem) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                closeDrawerIfOpen();
                popFragment(getSelectedFragment(), originPoint);
            }
            return false;
        } else {
            navigateToMenuItem(drawerItem, originPoint);
            return true;
        }
    }

    /**
     * Goes through the same path as a drawer tap, via the menu entry with the item's id.
     */
    protected final void navigateToMenuItem(DrawerItem drawerItem, Point originPoint) {
        selectMenuItem(getNavigationView().getMenu().findItem(drawerItem.getMenuItemId()), originPoint);
    }

    /**
     * Starts the given activity class with the item's screen intent and passes the menu title as
     * the "text" extra.
     */
    public final void startScreenActivity(DrawerItem menuItemId, Class<?> cls) {
        startActivity(menuItemId.getScreen().toIntent().setClass(this, cls).putExtra("text", getMenuItemFor(menuItemId).getTitle()));
    }

    /**
     * With exactly one entry on the back stack, this calls the base class's back handling
     * directly, which skips this class's drawer and default-item logic; deeper stacks are popped
     * through NavigationState.
     */
    protected void popFragment(BaseFragment fragment, Point originPoint) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            super.onBackPressed();
        } else {
            NavigationState.popBackStackSafely(getSupportFragmentManager(), false);
        }
    }

    protected final DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    protected abstract void initViews();

    /**
     * Subclasses put the selected fragment on screen; originPoint may be null when no animation
     * origin applies.
     */
    protected abstract void showFragment(BaseFragment fragment, Point originPoint);

    /**
     * Returning true tells selectMenuItem the subclass fully handled the item, so no fragment is
     * created or shown.
     */
    protected abstract boolean navigateItem(DrawerItem item, Point originPoint);

    protected void onDrawerOpened(View view) {
    }

    protected void onDrawerClosed(View view) {
    }

    /**
     * Target of back navigation from other items and the fallback when no saved or intent index is
     * given.
     */
    protected abstract DrawerItem getDefaultItem();
}
