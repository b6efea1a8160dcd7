/*
 * Base activity that ties a navigation drawer to screen fragments. setupDrawer wires the
 * NavigationView and toggle. Menu selections go through selectMenuItem, which resolves an
 * IDrawerItem via Config and lets the drawer strategy or launchDrawerItem handle it first. Only
 * after that does it record the current item and fragment and call onScreenChanged. The current
 * item is saved as its ordinal and restored as an index into Config.drawerItems. That array's
 * order must therefore match the ordinals. Back presses close the drawer, then pop the back stack,
 * then return to the default item, and finally finish the activity.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.fragment.ScreenFragment;

import app.core.res.ids.MiscIds;
import app.core.res.ids.ViewIds;
import app.core.res.ids.StringIds;

public abstract class DrawerActivity extends ToolbarActivity implements NavigationView.OnNavigationItemSelectedListener
{
	private static final String DRAWER_ITEM_KEY = "drawer_item";
	private MenuItem checkedMenuItem;
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private ActionBarDrawerToggle drawerToggle;
	private IDrawerItem currentItem;
	private ScreenFragment currentFragment;
	private boolean menuNeedsRefresh = true;

	private void setCheckedMenuItem(@Nullable MenuItem menuItem)
	{
		MenuItem previousMenuItem = checkedMenuItem;
		if (menuItem != previousMenuItem)
		{
			checkedMenuItem = menuItem;
			if (previousMenuItem != null)
				previousMenuItem.setChecked(false);
			if (menuItem != null)
			{
				menuItem.setChecked(true);
			}
		}
	}

	private void onNavigationButtonClick(View navigationButton)
	{
		navigateUp();
	}

	private boolean selectMenuItem(@Nullable MenuItem menuItem, Point originPoint)
	{
		// A null menu item is refused while the activity is not resumed, and any item is refused
		// before the toolbar exists.
		if (((!isResumed() && menuItem == null) || getToolbar() == null))
			return false;

		final IDrawerItem item = Config.drawerItemResolver.resolveItem(menuItem);
		if (item == null)
			return false;

		closeDrawerIfOpen();

		try
		{
			// If the strategy intercepts or launchDrawerItem reports it handled the item, the
			// result is false because nothing switched here. An exception is logged and selection
			// continues as a normal switch.
			if ((Config.drawerStrategy != null && Config.drawerStrategy.interceptItemSelect(this, item)) ||
			    launchDrawerItem(item, originPoint))
				return false;
		}
		catch (Exception e)
		{
			AppLog.logException(e);
		}

		ScreenFragment fragment = item.getScreen().create();

		// State changes only while fragment state is not saved, and only when something changes: no
		// current item, a back stack, or a different item. Reselecting the current root item still returns true.
		if (!getSupportFragmentManager().isStateSaved() &&
		    (getCurrentItem() == null || getSupportFragmentManager().getBackStackEntryCount() > 0 || item != getCurrentItem()))
		{
			currentItem = item;
			currentFragment = fragment;
			setCheckedMenuItem(menuItem);
			updateToolbar();
			onScreenChanged(getCurrentFragment(), originPoint);
		}
		return true;
	}

	private void setupDrawer()
	{
		navigationView = (NavigationView) findViewById(ViewIds.navigationView);
		drawerLayout = (DrawerLayout) findViewById(ViewIds.drawerLayout);
		// Layouts without a drawer stop here and leave drawerToggle null, which every later use
		// checks for.
		if (getNavigationView() == null || getDrawerLayout() == null)
			return;

		try
		{
			// A NoSuchFieldError from resolving the settings id is logged, and setup carries on.
			getNavigationView().getMenu().findItem(ViewIds.settingsItem).setVisible(isSettingsItemVisible());
		}
		catch (NoSuchFieldError error)
		{
			AppLog.logException(error);
		}

		getNavigationView().setNavigationItemSelectedListener(this);
		configureMenu(getNavigationView());
		getDrawerLayout().setDrawerShadow(MiscIds.drawerShadow, GravityCompat.START);
		drawerToggle = new ActionBarDrawerToggle(
				this, drawerLayout, getToolbar(), StringIds.openDrawer, StringIds.closeDrawer
		)
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				if (drawerView.getId() == ViewIds.navigationView)
					Action.OPEN_MENU.track("user");
				if (shouldHideToolbarOnOpen())
					setAppBarExpanded(true);
			}
		};
		drawerToggle.setToolbarNavigationClickListener(view -> onNavigationButtonClick(view));
		getDrawerLayout().addDrawerListener(drawerToggle);

		int statusBarHeight = AppInfo.getStatusBarHeight();
		int navigationBarHeight = AppInfo.getNavigationBarHeight(this);
		View navigationHeader = getNavigationHeader().findViewById(ViewIds.navigationHeaderContent);
		// Adds the status bar height to the header's top padding. For example, a padding of 16 and
		// a 24 px status bar give 40.
		navigationHeader.setPadding(
				navigationHeader.getPaddingLeft(),
				navigationHeader.getPaddingTop() + statusBarHeight,
				navigationHeader.getPaddingRight(),
				navigationHeader.getPaddingBottom()
		);

		if (Config.drawerStrategy != null)
			Config.drawerStrategy.onInsetsApplied(this, statusBarHeight, navigationBarHeight);
	}

	@Override
	public void onBackStackChanged()
	{
		super.onBackStackChanged();
		setAppBarExpanded(true);
		if (drawerToggle != null)
			drawerToggle.setDrawerIndicatorEnabled(isDrawerIndicatorEnabled());
		updateToolbar();
	}

	@Override
	protected synchronized void processEvent(AppEvent event, Intent extras)
	{
		if (event == AppEvent.CHECK_DRAWER_ITEM)
		{
			// -1 means the extra is missing. Otherwise the value indexes Config.drawerItems and
			// must be in range.
			final int itemIndex = extras.getIntExtra(DRAWER_ITEM_KEY, -1);
			if (itemIndex > -1)
			{
				checkDrawerItem(Config.drawerItems[itemIndex]);
			}
		}
		else
		{
			if (Config.drawerStrategy != null)
				Config.drawerStrategy.onAppEvent(this, event);
			super.processEvent(event, extras);
		}
	}

	protected final void checkDrawerItem(IDrawerItem item)
	{
		setCheckedMenuItem(getMenuItemFor(item));
	}

	public boolean closeDrawerIfOpen()
	{
		if (getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(GravityCompat.START))
		{
			getDrawerLayout().closeDrawer(GravityCompat.START);
			return true;
		}
		return false;
	}

	protected abstract boolean launchDrawerItem(IDrawerItem item, Point originPoint) throws Exception;

	protected final void selectDrawerItem(IDrawerItem item, Point originPoint)
	{
		selectMenuItem(getNavigationView().getMenu().findItem(item.getMenuItemId()), originPoint);
	}

	public Point getCenterPoint()
	{
		// Horizontal middle of the window, and vertical middle of the area below the toolbar. A
		// 1080x1920 window with a total height of 200 gives (540, 860).
		return new Point(
				getWindow().getDecorView().getWidth() / 2,
				(getWindow().getDecorView().getHeight() - getTotalHeight()) / 2
		);
	}

	public final View getNavigationHeader()
	{
		return getNavigationView().getHeaderView(0);
	}

	protected final DrawerLayout getDrawerLayout()
	{
		return drawerLayout;
	}

	@Override
	public final boolean onNavigationItemSelected(MenuItem menuItem)
	{
		return selectMenuItem(menuItem, getCenterPoint());
	}

	protected final MenuItem getMenuItemFor(IDrawerItem item)
	{
		return item.getMenuItem(getNavigationView());
	}

	protected final NavigationView getNavigationView()
	{
		return navigationView;
	}

	public final IDrawerItem getCurrentItem()
	{
		return currentItem;
	}

	public final ScreenFragment getCurrentFragment()
	{
		return currentFragment;
	}

	@Override
	public ScreenFragment getCurrentScreen()
	{
		// At the root level the drawer's own fragment is the current screen. Once screens are
		// pushed, the superclass decides.
		return getCurrentFragment() != null && getSupportFragmentManager() != null &&
		       getSupportFragmentManager().getBackStackEntryCount() == 0
		       ? getCurrentFragment()
		       : super.getCurrentScreen();
	}

	@Override
	public void onBackPressed()
	{
		// An open drawer, or an active current screen, consumes the press first.
		if (closeDrawerIfOpen() || (getCurrentScreen() != null && getCurrentScreen().isActive()))
			return;
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
		{
			// While EventBus is locked, back presses with a back stack are ignored. An
			// IllegalStateException from popping is logged.
			if (!EventBus.isLocked())
			{
				try
				{
					super.onBackPressed();
				}
				catch (IllegalStateException ex)
				{
					AppLog.logException(ex);
				}
			}
		}
		else if (getCurrentItem() != getDefaultDrawerItem())
		{
			navigateTo(getDefaultDrawerItem(), getCenterPoint());
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setupDrawer runs before the strategy hook and initViews, so both see the drawer.
		// loadInitialScreen comes last, so views exist before the first navigation.
		super.onCreate(savedInstanceState);
		setupDrawer();
		if (Config.drawerStrategy != null)
			Config.drawerStrategy.onActivityCreated(this);
		initViews();
		loadInitialScreen(savedInstanceState);
		if (drawerToggle != null)
			drawerToggle.setDrawerIndicatorEnabled(isDrawerIndicatorEnabled());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		// Refreshes the toolbar once, on the first menu creation after an item has been selected.
		if (getCurrentItem() != null && menuNeedsRefresh)
		{
			menuNeedsRefresh = false;
			updateToolbar();
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The hardware menu key toggles the drawer and is always consumed, even in layouts
			// without a drawer.
			if (!closeDrawerIfOpen())
			{
				if (getDrawerLayout() != null)
					getDrawerLayout().openDrawer(GravityCompat.START);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		if (drawerToggle != null)
			drawerToggle.syncState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (getCurrentItem() != null)
			outState.putInt(DRAWER_ITEM_KEY, getCurrentItem().ordinal());
	}

	@Override
	public void onWindowFocusChanged(boolean windowIsFocused)
	{
		super.onWindowFocusChanged(windowIsFocused);
		if (windowIsFocused && Config.drawerStrategy != null)
		{
			Config.drawerStrategy.onWindowFocused(this);
		}
	}

	protected void updateToolbar()
	{
		// At the root level the title comes from the checked menu item. This branch expects one to
		// be checked whenever the fragment does not hide the toolbar.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			if (getCurrentFragment() != null && getCurrentFragment().hidesToolbar())
			{
				setTitle("");
				setSecondaryVisibility(View.VISIBLE);
			}
			else
			{
				if (checkedMenuItem.getTitle().length() > 0)
					setTitle(checkedMenuItem.getTitle());
				setSecondaryVisibility(View.GONE);
			}
		}
		else
		{
			if (getCurrentScreen() != null && getCurrentScreen().hidesToolbar())
			{
				setTitle("");
				setSecondaryVisibility(View.VISIBLE);
			}
			else
				setSecondaryVisibility(View.GONE);
		}
		updateToolbarSelection();
	}

	public final boolean navigateTo(IDrawerItem item, Point originPoint)
	{
		// Reselecting the current item pops back to its root screen when screens are stacked. In
		// every reselect case it returns false and does not rebuild the item.
		if (getCurrentItem() != null && getCurrentItem() == item)
		{
			if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			{
				closeDrawerIfOpen();
				popScreen(getCurrentFragment(), originPoint);
			}
			return false;
		}
		selectDrawerItem(item, originPoint);
		return true;
	}

	protected abstract void initViews();

	protected void loadInitialScreen(Bundle savedInstanceState)
	{
		int drawerItem;
		if (savedInstanceState != null)
		{
			// After recreation, the saved ordinal picks the item. The origin point is null because
			// no user tap caused the navigation.
			navigateTo(Config.drawerItems[savedInstanceState.getInt(DRAWER_ITEM_KEY)], null);
		}
		else if ((drawerItem = getIntent().getIntExtra(DRAWER_ITEM_KEY, -1)) > -1)
		{
			// The extra is removed so a later recreation without saved state does not reapply it.
			getIntent().removeExtra(DRAWER_ITEM_KEY);
			navigateTo(Config.drawerItems[drawerItem], null);
		}
		else
		{
			navigateTo(getDefaultDrawerItem(), null);
		}
	}

	protected abstract IDrawerItem getDefaultDrawerItem();

	protected boolean isDrawerIndicatorEnabled()
	{
		// The hamburger indicator shows only at the root level. Stacked screens get the up arrow
		// instead.
		return getSupportFragmentManager().getBackStackEntryCount() == 0;
	}

	protected void configureMenu(NavigationView navigationView)
	{
		for (IDrawerItem item : Config.drawerItems)
		{
			MenuItem menuItem = item.getMenuItem(navigationView);
			boolean isDisplayed = item.isDisplayed();
			// Hidden items are skipped. Visible titles containing '%' are formatted with the
			// menuTitleArgument string.
			if (!isDisplayed)
				menuItem.setVisible(false);
			else if (menuItem.getTitle().toString().indexOf('%') > -1)
				menuItem.setTitle(String.format(menuItem.getTitle().toString(), getString(StringIds.menuTitleArgument)));
		}
	}

	protected boolean isSettingsItemVisible()
	{
		return AppInfo.getNavigationBarHeight(this) > 0;
	}

	protected void popScreen(ScreenFragment currentFragment, Point originPoint)
	{
		// With exactly one entry, the superclass back handling pops it. Deeper stacks are unwound
		// through EventBus.popBackStack.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1)
			super.onBackPressed();
		else
			EventBus.popBackStack(getSupportFragmentManager(), false);
	}

	protected abstract void onScreenChanged(ScreenFragment fragment, Point originPoint);

	public final void openInActivity(IDrawerItem item, Class<?> activityClass)
	{
		// The menu item's title travels in the "text" extra, which DetailActivity reads as its
		// title.
		startActivity(
				item.getScreen()
				    .toIntent()
				    .setClass(this, activityClass)
				    .putExtra("text", getMenuItemFor(item).getTitle())
		);
	}

	protected boolean shouldHideToolbarOnOpen()
	{
		return true;
	}
}
