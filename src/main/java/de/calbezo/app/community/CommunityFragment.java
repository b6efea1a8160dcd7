/*
 * Builds the community tab pager. The consulting page appears only for DEAL_DOCTOR, the chat page
 * only when chat is enabled, and the comments page always. The order of the addPage calls fixes
 * the tab indexes that getInitialPage relies on. Selecting a page tracks it and checks the
 * matching drawer entry. The category filter menu and the action button are shown only on the
 * consulting page. Chat message events are forwarded to the chat tab.
 */
package de.calbezo.app.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.calbezo.app.R;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.CategoryPickerDialog;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.TabPagerFragment;
import de.calbezo.core.ui.util.MenuIcons;
import de.calbezo.core.ui.view.CountDrawable;

import java.util.List;

/**
 * Holds a few fixed tabs.
 */
public class CommunityFragment extends TabPagerFragment {

	/**
	 * With both pages present, consulting sits at index 0 and chat at index 1.
	 */
	@Override
	protected int getInitialPage() {
		//Start on the chat tab when consulting and chat are both shown
		return AppVariant.isChatEnabled() && AppVariant.is(AppVariant.DEAL_DOCTOR) ? 1 : 0;
	}

	@Override
	public boolean hasActionButton() {
		// Only the consulting page offers the action button, which also makes shouldLoadDetails
		// true.
		return getPageItem(getCachedIndex()) == Screen.PAGE_CONSULTING;
	}

	@Override
	protected void addPages() {
		// The call order defines the tab indexes: consulting, then chat, then comments.
		if (AppVariant.is(AppVariant.DEAL_DOCTOR))
			addPage(Screen.PAGE_CONSULTING, "consulting", TrackingEvent.LIST_CONSULTING);

		if (AppVariant.isChatEnabled())
			addPage(Screen.PAGE_CHAT, "chat", TrackingEvent.LIST_CHAT);

		addPage(Screen.PAGE_COMMENTS, "comments", TrackingEvent.LIST_COMMENTS);
	}

	@Override
	public void onPageSelected(int position) {
		// Moving to consulting counts as switching sections, so the drawer checks the consulting
		// entry; every other page checks community.
		boolean mustSwitchSection = getPageItem(position) == Screen.PAGE_CONSULTING;
		if (mustSwitchSection)
			TrackingEvent.NAVIGATETO_CONSULTING_VIA_TAB.track();

		super.onPageSelected(position);

		navigateIfActive(ActivityEvent.CHECK_DRAWER_ITEM, (mustSwitchSection ? DrawerItem.CONSULTING : DrawerItem.COMMUNITY).toIntent());
	}

	@Override
	protected boolean shouldLoadDetails() {
		return isLandscape() || hasActionButton();
	}

	@Override
	protected boolean shouldTrackDrag() {
		return true;
	}

	@Override
	protected synchronized void handleNavigation(ActivityEvent event, Intent intent) {
		switch (event) {
			case NEW_CHAT_MESSAGES:
			case DELETED_CHAT_MESSAGES:
				// Chat events are delivered only when a chat tab exists, with the current tab
				// index added as "item".
				int idx = indexOfPage(Screen.PAGE_CHAT);
				if (idx > -1) {
					sendEvent(idx, event, intent.putExtra("item", getCachedIndex()));
				}
				break;
			default:
				super.handleNavigation(event, intent);
		}
	}

	@Override
	protected int getMenuId() {
		// Only DEAL_DOCTOR inflates the community menu that carries the category filter.
		return AppVariant.is(AppVariant.DEAL_DOCTOR) ? R.menu.community : super.getMenuId();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if(AppVariant.is(AppVariant.DEAL_DOCTOR)){
			Screen pageItem = (Screen) getPageItem(getCachedIndex());

			// The filter item may be missing from the menu. When filters are active on the
			// consulting page, the count becomes a badge, e.g. 3 filter ids show "3".
			MenuItem item = menu.findItem(R.id.action_filter_categories);
			if (item != null) {
				item.setTitle(R.string.filter_categories);
				MenuIcons.tintItem(item, getForegroundColorRes());

				boolean consulting = pageItem == Screen.PAGE_CONSULTING;
				item.setVisible(consulting);

				List<String> filterIds = FilterDao.buildFilterIds("consulting");
				if (consulting && !filterIds.isEmpty()) {
					item.setIcon(R.drawable.ic_filter_count_24dp);
					setFilterBadge(getActivity(), item, String.valueOf(filterIds.size()));
				} else {
					item.setIcon(R.drawable.ic_filter_outline_24dp);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_filter_categories) {
			Screen pageItem = (Screen) getPageItem(getCachedIndex());
			// On other pages the filter item falls through to the default handling.
			if (pageItem == Screen.PAGE_CONSULTING) {
				getScreenHost().showDialog(CategoryPickerDialog.newInstance("beratungscat"));
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void setFilterBadge(Context context, MenuItem item, String count) {
		// The cast relies on the counting icon set just before in onCreateOptionsMenu being a
		// LayerDrawable.
		LayerDrawable drawable = (LayerDrawable) item.getIcon();

		// Reuse drawable if possible
		Drawable reuse = drawable.findDrawableByLayerId(R.id.ic_group_count);
		// An existing CountDrawable layer is reused so repeated menu builds do not create a new
		// badge each time.
		CountDrawable badge = reuse instanceof CountDrawable ? (CountDrawable) reuse : new CountDrawable(context);

		badge.setCount(count);
		// mutate keeps the badge change from spreading to other users of the same drawable state.
		drawable.mutate();
		drawable.setDrawableByLayerId(R.id.ic_group_count, badge);
	}

	@Override
	public String getScreenName() {
		return "Community";
	}

	@Override
	public ScreenFactory getScreenType() {
		return getCommunityScreen();
	}

	public Screen getCommunityScreen() {
		return Screen.COMMUNITY;
	}

	@Override
	public ScreenFactory getPageInfo() {
		return getDetailPage();
	}

	public Screen getDetailPage() {
		// The detail pane shows a profile while the chat tab is active, and post details
		// otherwise.
		return getPageItem(getCachedIndex()) == Screen.PAGE_CHAT ? Screen.PROFILE : Screen.POST_DETAILS;
	}

}
