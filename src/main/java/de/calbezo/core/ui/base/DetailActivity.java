/*
 * Shows a single detail screen under a collapsing app bar whose header height follows the item
 * being shown. loadInitialScreen reads the intent's "item" extra as a long id or a string key and
 * fixes keyedByName. From then on, every per-item lookup uses the map that matches that mode.
 * IMAGE_LOADED events store a header height per item and resize the app bar and content margin
 * when the event matches the current detail. App bar offsets are stored and forwarded to the
 * detail fragment only between onResume and onPause. Drawer selections start a fresh task instead
 * of swapping screens in place.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import androidx.collection.LongSparseArray;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.fragment.Detail;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.ActivityTracker;

import app.core.res.ids.DimenIds;
import app.core.res.ids.ViewIds;
import app.core.res.ids.LayoutIds;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

public abstract class DetailActivity extends DrawerActivity implements AppBarLayout.OnOffsetChangedListener
{
	private final int sixteenDpPx;
	/**
	 * Header heights per item, used when items are keyed by a long id. The string-keyed map below
	 * is used instead when keyedByName is true.
	 */
	private final LongSparseArray<Integer> scrollOffsetsById;
	private final Map<String, Integer> scrollOffsetsByKey;
	private CollapsingToolbarLayout collapsingToolbar;
	private AppBarLayout appBarLayout2;
	private View detailContainer;
	private View titleView;
	private View contentView;
	private View headerView;
	private String detailTitle;
	/**
	 * Set once in loadInitialScreen. It stays false when the intent has neither a positive long id
	 * nor a string "item".
	 */
	private boolean keyedByName;
	private int verticalOffset;
	private StaticLayout titleLayout;
	private MarginLayoutParams containerParams;
	private Detail detail;

	protected DetailActivity()
	{
		sixteenDpPx = (int) (16 * AppInfo.getResources().getDisplayMetrics().density);
		scrollOffsetsById = new LongSparseArray<>();
		scrollOffsetsByKey = new HashMap<>();
	}

	@Override
	protected synchronized void processEvent(AppEvent event, Intent extras)
	{
		switch (event)
		{
			// There is no break here, so a selection also runs the IMAGE_LOADED handling below
			// with the same extras.
			case DETAIL_SELECTED:
				if (keyedByName)
					onDetailSelectedByKey(extras.getStringExtra("text"), extras.getStringExtra("item"));
				else
					onDetailSelectedById(extras.getStringExtra("text"), extras.getLongExtra("item", 0));
			case IMAGE_LOADED:
				// Only a positive "index" is stored. A missing or zero value keeps any earlier
				// height recorded for that item.
				Integer currentIndex = extras.getIntExtra("index", 0);
				if (currentIndex > 0)
				{
					if (keyedByName)
						scrollOffsetsByKey.put(extras.getStringExtra("item"), currentIndex);
					else
						scrollOffsetsById.put(extras.getLongExtra("item", 0), currentIndex);
				}
				// Resizing happens only once views are bound and the event's item equals the one
				// shown. Events for other items are cached for later.
				if (getCollapsingToolbar() != null && getDetail() != null &&
				    (keyedByName ? TextUtils.equals(getDetail().getItemKey(), extras.getStringExtra("item"))
				                 : getDetail().getItemId() == extras.getLongExtra("item", 0)))
				{
					Integer scrollOffset = keyedByName
					                       ? scrollOffsetsByKey.get(extras.getStringExtra("item"))
					                       : scrollOffsetsById.get(extras.getLongExtra("item", 0));
					// An item with no recorded height falls back to the default header dimension.
					if (scrollOffset == null)
						scrollOffset = getDefaultHeaderHeight();
					appBarLayout2.getLayoutParams().height = scrollOffset;
					// The container is pulled up by the header height plus the toolbar offset. For
					// example, a height of 300 and an offset of 56 give a top margin of -356.
					containerParams.topMargin = -scrollOffset - getToolbarOffset();
					getContentContainer().requestLayout();
					// Re-sends the last known offset so the detail fragment lays out against the
					// new header height.
					onOffsetChanged(appBarLayout2, getScrollOffset());
				}
				break;
			case CHECK_DRAWER_ITEM:
				// Ignored, since this activity has no drawer selection to mark.
				break;
			default:
				// Every other event is queued to the detail fragment first and then handled by the
				// superclass.
				getDetail().postToMainThread(event, extras);
				super.processEvent(event, extras);
				break;
		}
	}

	protected final CollapsingToolbarLayout getCollapsingToolbar()
	{
		return collapsingToolbar;
	}

	protected final String getDetailTitle()
	{
		return detailTitle;
	}

	protected int getDefaultHeaderHeight()
	{
		return AppInfo.getResources().getDimensionPixelSize(DimenIds.defaultHeaderHeight);
	}

	protected final Detail getDetail()
	{
		return detail;
	}

	protected final View getTitleView()
	{
		return titleView;
	}

	protected final View getHeaderView()
	{
		return headerView;
	}

	@Override
	public int getScrollOffset()
	{
		return verticalOffset;
	}

	@Override
	public int getTotalHeight()
	{
		// Toolbar height plus the current app bar offset. DrawerActivity.getCenterPoint subtracts
		// this from the window height.
		return ToolbarActivity.getToolbarHeight() + getScrollOffset();
	}

	@Override
	public View getContentContainer()
	{
		return contentView;
	}

	@Override
	protected boolean launchDrawerItem(IDrawerItem item, Point originPoint)
	{
		// Replaces the whole task with a new instance of Config.detailActivityClass and finishes
		// this one. Returning true makes selectMenuItem stop before it creates a screen here.
		startActivity(
				item.toIntent()
				    .setClass(this, Config.detailActivityClass)
				    .addFlags(
						    Intent.FLAG_ACTIVITY_CLEAR_TASK |
						    Intent.FLAG_ACTIVITY_NEW_TASK
				    )
		);
		finish();
		return true;
	}

	@Override
	protected int getLayoutId()
	{
		return LayoutIds.detailActivity;
	}

	@Override
	protected void initViews()
	{
		contentView = findViewById(ViewIds.contentContainer);
		appBarLayout2 = (AppBarLayout) findViewById(ViewIds.appBarLayout);

		new ViewBinder<CollapsingToolbarLayout>(this)
		{
			@Override
			public int getViewId()
			{
				return ViewIds.collapsingToolbar;
			}

			@Override
			public void bind(CollapsingToolbarLayout view)
			{
				collapsingToolbar = view;
				// Only a positive resource id applies a collapsed title color. Zero leaves the
				// toolbar default.
				if (getCollapsedTitleColorRes() > 0)
					getCollapsingToolbar().setCollapsedTitleTextColor(
							AppInfo.getColor(getCollapsedTitleColorRes())
					);
			}
		};

		detailContainer = findViewById(ViewIds.fragmentContainer);
		containerParams = (MarginLayoutParams) detailContainer.getLayoutParams();

		// The title arrives in the "text" extra, the same one openInActivity fills with the menu
		// item's title.
		detailTitle = getIntent().getStringExtra("text");

		new ViewBinder<View>(this)
		{
			@Override
			public int getViewId()
			{
				return ViewIds.headerView;
			}

			@Override
			public void bind(View hView)
			{
				headerView = hView;
				// Waits until the toolbar has a nonzero height, because both values used below are
				// zero before the first layout.
				new OneShotLayoutListener(getToolbar())
				{
					@Override
					protected boolean isReady()
					{
						return getToolbar().getHeight() > 0;
					}

					@Override
					protected void onLayoutReady()
					{
						// For example, a toolbar height of 56 at top 24 gives 80, and 136 when the
						// status bar overlays the content.
						getHeaderView().getLayoutParams().height = ToolbarActivity.getToolbarHeight() + getToolbar()
						                                                                                     .getTop();
						if (isStatusBarOverlay())
							getHeaderView().getLayoutParams().height += ToolbarActivity.getToolbarHeight();
					}
				};
			}
		};

		new ViewBinder<View>(this)
		{
			@Override
			public int getViewId()
			{
				return ViewIds.titleView;
			}

			@Override
			public void bind(View tView)
			{
				titleView = tView;
			}
		};

		// status bar spacer at the top of the navigation view, using its inset drawable
		if (collapsingToolbar != null)
		{
			int statusBarHeight = AppInfo.getStatusBarHeight();
			if (statusBarHeight > 0)
			{
				View statusBar = new View(this);
				// -1 is MATCH_PARENT width. The height equals the status bar height.
				statusBar.setLayoutParams(new ViewGroup.LayoutParams(-1, statusBarHeight));
				try
				{
					// Reads a private drawable field of the navigation view's
					// ScrimInsetsFrameLayout superclass by reflection. If that fails, the error is
					// logged and the spacer is still added, without a background.
					Field field = com.google.android.material.internal.ScrimInsetsFrameLayout.class.getDeclaredField("f");
					field.setAccessible(true);
					statusBar.setBackground((Drawable) field.get(getNavigationView()));
				}
				catch (Exception e)
				{
					AppLog.logException(e);
				}
				getNavigationView().addView(statusBar);
			}
		}
	}

	@Override
	protected IDrawerItem getDefaultDrawerItem()
	{
		// There is no default item, so DrawerActivity's back handling never navigates to one here.
		return null;
	}

	@Override
	protected boolean isDrawerIndicatorEnabled()
	{
		return false;
	}

	@Override
	public void onBackPressed()
	{
		// The back resolver gets the first chance and the detail fragment the second. Only if
		// neither consumes the press does DrawerActivity's back handling run.
		if ((Config.backResolver == null || !Config.backResolver.handleBack()) && !getDetail().isActive())
			super.onBackPressed();
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
	{
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		// The activity closes whenever multi-window mode changes in either direction.
		finish();
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
	{
		// Stored so getScrollOffset and getTotalHeight reflect the live app bar position.
		this.verticalOffset = verticalOffset;
		if (getDetail() != null)
			getDetail().onOffsetChanged(appBarLayout, verticalOffset);
	}

	@Override
	protected void onPause()
	{
		// Paired with onResume, so offsets are only tracked while the activity is in the
		// foreground.
		if (appBarLayout2 != null)
			appBarLayout2.removeOnOffsetChangedListener(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (appBarLayout2 != null)
			appBarLayout2.addOnOffsetChangedListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.register(this);
	}

	@Override
	protected void onStop()
	{
		ActivityTracker.unregister(this);
		super.onStop();
	}

	@Override
	protected void loadInitialScreen(Bundle savedInstanceState)
	{
		// Overrides the drawer-based start: the screen comes from the subclass, chosen by the
		// title, and not from a drawer item.
		final ScreenFragment detailFragment = createScreen(detailTitle).create();
		detailFragment.withText(detailTitle);
		long id = getIntent().getLongExtra("item", 0);
		String key;
		// A positive long id takes precedence. A string key is read only when the long extra is
		// missing or not positive.
		if (id > 0)
		{
			keyedByName = false;
			detailFragment.withItem(id);
		}
		else if ((key = getIntent().getStringExtra("item")) != null)
		{
			keyedByName = true;
			detailFragment.withItemString(key);
		}
		onDetailScreenCreated(detailFragment);
		// The created fragment must implement Detail, or this cast throws.
		detail = (Detail) detailFragment;
		showScreen(detailFragment, ViewIds.fragmentContainer);
	}

	protected boolean isStatusBarOverlay()
	{
		return true;
	}

	/**
	 * Supplies the screen shown as the detail. The intent's title is passed so a subclass can
	 * choose by it.
	 */
	protected abstract IScreen createScreen(String screenTitle);

	protected void onDetailScreenCreated(ScreenFragment screen)
	{
	}

	@Override
	protected void onScreenChanged(ScreenFragment fragment, Point startPoint)
	{
	}

	/**
	 * Hooks called for DETAIL_SELECTED in the matching key mode. They do nothing by default.
	 */
	protected void onDetailSelectedById(String itemName, long itemId)
	{

	}

	protected void onDetailSelectedByKey(String itemName, String itemKey)
	{

	}

	@Override
	protected boolean shouldHideToolbarOnOpen()
	{
		return false;
	}

	@Override
	protected boolean isSettingsItemVisible()
	{
		return false;
	}
}
