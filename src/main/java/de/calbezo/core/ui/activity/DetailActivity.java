/*
 * Hosts a single detail fragment under a collapsing app bar, with the drawer turned off, and
 * builds that fragment from the "text" and "item" extras of the starting intent. initViews binds
 * the toolbar, scrim and container views. selectInitialItem then keys the fragment either by a
 * positive long item id or by a string name, and records which kind of key is used in
 * useStringKey. That flag decides which of two caches stores the header heights carried by
 * DETAIL_SELECTED and IMAGE_LOADED events, and which one sizes the app bar. The bottom scrim is
 * sized from the title's text layout, which is read by reflection from the collapsing toolbar.
 */
package de.calbezo.core.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.fragment.DetailHost;
import de.calbezo.core.ui.util.CustomTabsHelper;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

/**
 * <b>Uses intent extras:</b><br>
 * "text"<br>
 * "item"<br>
 */
public abstract class DetailActivity extends DrawerActivity implements AppBarLayout.OnOffsetChangedListener {

    private CollapsingToolbarLayout collapsingToolbar;
    private DetailHost detailFragment;
    private String textExtra;
    private View coordinatorLayout;
    private AppBarLayout appBarLayout;
    /**
     * Sixteen density-independent pixels converted to pixels, for example 32 at density 2.0; this
     * is added below the title in the bottom scrim height.
     */
    private final int margin = (int) (16 * AppInfo.getResources().getDisplayMetrics().density);
    /**
     * Read reflectively in measureTitleLayout; it stays null until the toolbar has laid out its
     * title.
     */
    private StaticLayout titleLayout;
    private View scrimTop;
    private View scrimBottom;
    private View container;
    private ViewGroup.MarginLayoutParams containerParams;
    /**
     * Header heights cached per numeric item id; used only while useStringKey is false.
     */
    private final androidx.collection.LongSparseArray<Integer> indexByItemId = new androidx.collection.LongSparseArray<>();
    /**
     * The same cache keyed by item name; used only while useStringKey is true.
     */
    private final Map<String, Integer> indexByName = new HashMap<>();
    /**
     * Last offset reported by the app bar (zero when fully expanded, negative while collapsing);
     * returned as the extra offset.
     */
    private int verticalOffset;
    /**
     * Set in selectInitialItem; it is false when the starting intent carries a positive long
     * "item".
     */
    private boolean useStringKey;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        appBarLayout = findViewById(R.id.appBarLayout);

        new ViewBinder<CollapsingToolbarLayout>(this) {
            @Override
            public int getViewId() {
                return R.id.collapsingToolbarLayout;
            }

            @Override
            public void bindView(CollapsingToolbarLayout view) {
                collapsingToolbar = view;
                // Only a positive value is passed to AppInfo.getColor; zero or less keeps the
                // layout's own collapsed title color.
                if (getToolbarColor() > 0) {
                    getCollapsingToolbar().setCollapsedTitleTextColor(AppInfo.getColor(getToolbarColor()));
                }
            }
        };

        container = findViewById(R.id.container);
        // onAction later sets a negative top margin on the container through this reference.
        containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

        textExtra = getIntent().getStringExtra("text");

        new ViewBinder<View>(this) {
            @Override
            public int getViewId() {
                return R.id.toolbarScrimTop;
            }

            @Override
            public void bindView(View view) {
                scrimTop = view;
                // Waits until the toolbar has a non-zero height, so getTop and the action bar
                // height give real values.
                new OneShotLayoutListener(getToolbar()) {

                    @Override
                    protected boolean isReady() {
                        return getToolbar().getHeight() > 0;
                    }

                    @Override
                    protected void onLayoutReady() {
                        // Covers the action bar plus the toolbar's top, for example 56 + 24 = 80
                        // px; with isTopOffsetExtended (true by default) another action bar height
                        // is added, giving 136.
                        getScrimTop().getLayoutParams().height = getActionBarHeight() + getToolbar().getTop();
                        if (isTopOffsetExtended()) {
                            getScrimTop().getLayoutParams().height += getActionBarHeight();
                        }
                    }
                };
            }
        };

        new ViewBinder<View>(this) {
            @Override
            public int getViewId() {
                return R.id.toolbarScrimBottom;
            }

            @Override
            public void bindView(View view) {
                scrimBottom = view;
            }
        };

        // add status bar view
        if (collapsingToolbar != null) {
            // Runs only when the collapsing toolbar was bound; it adds a strip with the status bar
            // height to the navigation view.
            int statusBarHeight = AppInfo.getStatusBarHeight();
            if (statusBarHeight > 0) {
                View statusBarView = new View(this);
                statusBarView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
                try {
                    // Reads the private insetForeground drawable of the material
                    // ScrimInsetsFrameLayout so the strip shares its background; on failure the
                    // exception is logged and the strip is still added, without that background.
                    Field field = com.google.android.material.internal.ScrimInsetsFrameLayout.class.getDeclaredField("insetForeground");
                    field.setAccessible(true);
                    Drawable drawable = (Drawable) field.get(getNavigationView());
                    statusBarView.setBackground(drawable);
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                getNavigationView().addView(statusBarView);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Warmed up here and unbound in onStop, so the two calls stay paired.
        CustomTabsHelper.warmUp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appBarLayout != null) {
            // The listener is attached only between onResume and onPause, so offsets are tracked
            // only while the screen is in the foreground.
            appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    @Override
    protected void onPause() {
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        CustomTabsHelper.unbindService(this);
        super.onStop();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Any change in multi-window mode closes this activity after the superclass has handled
        // it.
        finish();
    }

    @Override
    protected void selectInitialItem(Bundle savedInstanceState) {
        BaseFragment fragment = createFragment(textExtra).create()
                .withText(textExtra);
        // A positive long "item" selects by id; otherwise a string "item" is tried. If neither is
        // present, the fragment gets only the text and useStringKey stays false.
        long id = getIntent().getLongExtra("item", 0);
        if (id > 0) {
            useStringKey = false;
            fragment.withItemId(id);
        } else {
            String name = getIntent().getStringExtra("item");
            if (name != null) {
                useStringKey = true;
                fragment.withItem(name);
            }
        }
        // The subclass hook sees the fragment before it is stored and shown.
        onFragmentLoaded(fragment);
        // The cast requires the product of createFragment to implement DetailHost.
        detailFragment = (DetailHost) fragment;
        showFragment(fragment, R.id.container);
    }

    @Override
    public View getOverlayView() {
        return coordinatorLayout;
    }

    @Override
    public void onBackPressed() {
        // The global interceptor gets the first chance, then the fragment; the activity handles
        // back only if neither consumes it.
        if ((ActivityConfig.backInterceptor == null || !ActivityConfig.backInterceptor.intercept())
                && !getDetailFragment().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Stored before forwarding, so getExtraOffset already returns the new value when the
        // fragment reacts.
        verticalOffset = offset;
        if (getDetailFragment() != null) {
            getDetailFragment().onOffsetChanged(appBarLayout, offset);
        }
    }

    @Override
    public int getDefaultPadding() {
        // For example, a 56 px action bar with an offset of -40 gives 16.
        return getActionBarHeight() + getExtraOffset();
    }

    @Override
    public int getExtraOffset() {
        return verticalOffset;
    }

    @Override
    protected boolean canShowDrawer() {
        return false;
    }

    @Override
    protected void showFragment(BaseFragment fragment, Point location) {

    }

    @Override
    protected synchronized void onAction(ActivityEvent event, Intent intent) {
        Integer imageHeight;
        switch (event) {
            // Ignored, because this activity never shows a drawer.
            case CHECK_DRAWER_ITEM:
                return;
            // The subclass hook is chosen by the key kind fixed at start; the event then continues
            // into the header sizing below.
            case DETAIL_SELECTED:
                if (useStringKey) {
                    onDetailSelectedByName(intent.getStringExtra("text"), intent.getStringExtra("item"));
                } else {
                    onDetailSelected(intent.getStringExtra("text"), intent.getLongExtra("item", 0));
                }
                break;
            // Skips the hook but shares the header sizing below.
            case IMAGE_LOADED:
                break;
            // Every other event goes to the fragment and then to the superclass, and returns
            // without touching the header.
            default:
                getDetailFragment().onEventWithIntent(event, intent);
                super.onAction(event, intent);
                return;
        }
        // An "index" extra greater than zero is cached as the header height for that item; zero or
        // a missing extra leaves any earlier cached value in place.
        imageHeight = intent.getIntExtra("index", 0);
        if (imageHeight > 0) {
            if (useStringKey) {
                indexByName.put(intent.getStringExtra("item"), imageHeight);
            } else {
                indexByItemId.put(intent.getLongExtra("item", 0), imageHeight);
            }
        }
        if (getCollapsingToolbar() != null
                && getDetailFragment() != null) {
            // Because && binds tighter than ||, this tests the id or the name according to the key
            // kind. Events about an item other than the one shown only update the cache.
            if (!useStringKey
                    && getDetailFragment().getSelectedItemId() != intent.getLongExtra("item", 0)
                    || useStringKey
                    && !TextUtils.equals(getDetailFragment().getItemName(), intent.getStringExtra("item"))) {
                return;
            }
            if (useStringKey) {
                imageHeight = indexByName.get(intent.getStringExtra("item"));
            } else {
                imageHeight = indexByItemId.get(intent.getLongExtra("item", 0));
            }
            // With nothing cached for the item, the header falls back to the minimum image height.
            if (imageHeight == null) {
                imageHeight = getImageMinHeight();
            }
            appBarLayout.getLayoutParams().height = imageHeight;
            // Pulls the container up under the app bar, for example a height of 600 with a toolbar
            // offset of 80 gives -680.
            containerParams.topMargin = -imageHeight - getToolbarOffset();
            getOverlayView().requestLayout();
            // Re-reports the stored offset so the fragment recomputes after the resize.
            onOffsetChanged(appBarLayout, getExtraOffset());
        }
    }

    @Override
    protected boolean navigateItem(DrawerItem item, Point location) {
        // Starts the configured detail activity for the item in a cleared new task and finishes
        // this one; returning true marks the item as handled.
        startActivity(item.toIntent().setClass(this, ActivityConfig.detailActivityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
        return true;
    }

    @Override
    protected boolean hasDrawerPadding() {
        return false;
    }

    /**
     * Receives the "text" extra; the fragment it creates must implement DetailHost.
     */
    protected abstract ScreenFactory createFragment(String text);

    protected void onFragmentLoaded(BaseFragment fragment) {

    }

    protected boolean isTopOffsetExtended() {
        return true;
    }

    protected final DetailHost getDetailFragment() {
        return detailFragment;
    }

    protected final CollapsingToolbarLayout getCollapsingToolbar() {
        return collapsingToolbar;
    }

    protected final View getScrimTop() {
        return scrimTop;
    }

    protected final View getScrimBottom() {
        return scrimBottom;
    }

    protected final String getTextExtra() {
        return textExtra;
    }

    /**
     * Safe to call before the title is laid out, because the height update is deferred until the
     * title layout exists.
     */
    protected final void scheduleHeightUpdate() {
        runWhenTitleReady(new Runnable() {
            @Override
            public void run() {
                updateExpandedHeight();
            }
        });
    }

    private void updateExpandedHeight() {
        // The scrim spans the title height plus the expanded bottom margin plus the margin, for
        // example 120 + 32 + 32 = 184 px.
        getScrimBottom().getLayoutParams().height = titleLayout.getHeight() +
                getCollapsingToolbar().getExpandedTitleMarginBottom() + margin;
        getScrimBottom().requestLayout();
    }

    private void runWhenTitleReady(final Runnable action) {
        // Tries right away; otherwise it re-measures on each layout pass until the layout exists,
        // then runs the action once.
        measureTitleLayout();
        if (titleLayout != null) {
            action.run();
        } else {
            new OneShotLayoutListener(getCollapsingToolbar()) {
                @Override
                protected boolean isReady() {
                    measureTitleLayout();
                    return titleLayout != null;
                }

                @Override
                protected void onLayoutReady() {
                    action.run();
                }
            };
        }
    }

    private void measureTitleLayout() {
        try {
            // Reads private fields of the multiline collapsing toolbar library; on failure the
            // exception is logged and titleLayout keeps its previous value.
            final Field helperField = CollapsingToolbarLayout.class.getDeclaredField("mCollapsingTextHelper");
            Class textHelperClass = Class.forName("net.opacapp.multilinecollapsingtoolbar.CollapsingTextHelper");
            final Field titleField = textHelperClass.getDeclaredField("mTextLayout");

            helperField.setAccessible(true);
            titleField.setAccessible(true);

            titleLayout = (StaticLayout) titleField.get(helperField.get(getCollapsingToolbar()));
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    protected int getImageMinHeight() {
        return AppInfo.getResources().getDimensionPixelSize(R.dimen.detail_image_min_height);
    }

    /**
     * Empty hook for id-keyed DETAIL_SELECTED events; onDetailSelectedByName is its counterpart
     * for name keys.
     */
    protected void onDetailSelected(String title, long id) {

    }

    protected void onDetailSelectedByName(String title, String key) {

    }

    @Override
    protected boolean isRootScreen() {
        return false;
    }

    @Override
    protected DrawerItem getDefaultItem() {
        return null;
    }
}
