/*
 * Base for the tabbed post list screens; it adds variant-specific menu items on top of
 * TabPagerFragment. The grid/list toggle reflects the stored grid preference, and choosing it
 * flips the preference and restarts the screen on the same tab. In DEAL_DOCTOR and CHINA_GADGETS,
 * a category filter item appears on some tabs, with a badge counting active filters. Subclasses
 * supply the tabs and the screen type.
 */
package de.calbezo.app.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.fragment.TabPagerFragment;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.util.MenuIcons;
import de.calbezo.core.ui.view.CountDrawable;

import java.util.List;

public abstract class PostListFragment2 extends TabPagerFragment {

    @Override
    public ScreenFactory getPageInfo() {
        return getDetailScreen();
    }

    public Screen getDetailScreen() {
        return Screen.POST_DETAILS;
    }

    @Override
    protected int getMenuId() {
        // The parent's menu is kept when AppVariant.isNot reports false for HOLIDAY_GURU and
        // MONSTER_DEALZ and the device is not a MONSTER_DEALZ tablet; every other case uses
        // R.menu.deals.
        return !AppVariant.isNot(AppVariant.HOLIDAY_GURU, AppVariant.MONSTER_DEALZ)
                && (!AppVariant.is(AppVariant.MONSTER_DEALZ) || !isTablet()) ? super.getMenuId() : R.menu.deals;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (AppVariant.isNot(AppVariant.HOLIDAY_GURU, AppVariant.MONSTER_DEALZ, AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS)
                || (AppVariant.is(AppVariant.MONSTER_DEALZ) && isTablet())) {
            // The toggle offers the layout not in use: with grid on it shows the list title and
            // icon, with grid off it shows the grid ones.
            boolean grid = Prefs.isGridEnabled();
            MenuItem menuItem = menu.findItem(R.id.action_toggle_view);
            menuItem.setTitle(grid ? R.string.menu_action_list_view : R.string.menu_action_grid_view);
            menuItem.setIcon(grid ? R.drawable.ic_view_list_24dp : R.drawable.ic_view_module_24dp);
            MenuIcons.tintItem(menuItem, getForegroundColorRes());
        }
        if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS)) {
            // The filter item depends on the tab now shown: DEAL_DOCTOR shows it on the
            // categorized, user and consulting deal tabs, and CHINA_GADGETS only on categorized
            // deals.
            Screen screen = (Screen) getPageItem(getCachedIndex());
            boolean showFilter = false;
            MenuItem filterItem = menu.findItem(R.id.action_filter_categories);
            if (filterItem != null) {
                filterItem.setTitle(R.string.filter_categories);
                MenuIcons.tintItem(filterItem, getForegroundColorRes());
                if (AppVariant.is(AppVariant.DEAL_DOCTOR)) {
                    showFilter = screen == Screen.PAGE_CATEGORIZED_DEALS || screen == Screen.PAGE_USER_DEALS || screen == Screen.PAGE_CONSULTING;
                } else if (AppVariant.is(AppVariant.CHINA_GADGETS)) {
                    showFilter = screen == Screen.PAGE_CATEGORIZED_DEALS;
                }
                filterItem.setVisible(showFilter);
                // Each filterable tab maps to its own filter group; other tabs get null and keep
                // the icon the menu gave them.
                String filterGroup = screen == Screen.PAGE_USER_DEALS ? "user_deals" : screen == Screen.PAGE_CONSULTING ? "consulting" : screen == Screen.PAGE_CATEGORIZED_DEALS ? "deals" : null;
                if (filterGroup != null) {
                    List<String> ids = FilterDao.buildFilterIds(filterGroup);
                    // With no active filter ids the item gets the outline icon; otherwise the
                    // count icon gets a badge with the number of ids, so three ids show "3".
                    if (ids.isEmpty()) {
                        filterItem.setIcon(R.drawable.ic_filter_outline_24dp);
                    } else {
                        filterItem.setIcon(R.drawable.ic_filter_count_24dp);
                        setCountBadge(getContext(), filterItem, String.valueOf(ids.size()));
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_toggle_view) {
            // The new layout only takes effect by starting the screen again. The current tab's
            // ordinal goes into the "item" extra so the screen reopens on that tab. The item is
            // still passed on to super.
            boolean gridEnabled = !Prefs.isGridEnabled();
            Prefs.putBoolean(R.string.key_basic_grid, gridEnabled);
            TrackingEvent.setUserProperty("settings_list_layout", gridEnabled ? "grid" : "list");
            Intent intent = getScreenType().toIntent();
            ScreenFactory screen = getPageItem(getCachedIndex());
            if (screen != null) {
                intent.putExtra("item", screen.ordinal());
            }
            getScreenHost().startScreen(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setCountBadge(Context context, MenuItem item, String count) {
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        Drawable drawable = icon.findDrawableByLayerId(R.id.action_filter_categories);
        CountDrawable badge = drawable instanceof CountDrawable ? (CountDrawable) drawable : new CountDrawable(context);
        badge.setCount(count);
        // The icon is mutated before its layer is replaced, so the badge change applies to this
        // drawable's own state and not to state shared with other uses of the resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }
}
