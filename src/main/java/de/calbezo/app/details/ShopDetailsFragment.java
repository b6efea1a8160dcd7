/*
 * Pages through shops, one Screen.PAGE_SHOP fragment per page, in one of two modes chosen by
 * getText(). With the text "shops", the pager items are all categories in the repository map for
 * that key. With any other text, the items are the shop terms of the posts listed under that text,
 * kept in step with the parallel deals list. The options menu shares the selected shop or opens
 * its link. The selected item id is a category timestamp in shops mode and a deal timestamp
 * otherwise.
 */
package de.calbezo.app.details;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.PagerFragment;
import de.calbezo.core.ui.util.CustomTabsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Blättert durch die Details einzelner Geschäfte
 */
public class ShopDetailsFragment extends PagerFragment<Category> {

	public Screen getPageType() {
		return Screen.SHOP_DETAILS;
	}

	/**
	 * Deals whose shop terms are the pager items, index for index. Only prepareLayout outside
	 * shops mode assigns it, so it stays null in shops mode.
	 */
	private List<Deal> deals;
	private MenuItem openInBrowserItem;

	@Override
	public ScreenFactory getScreenType() {
		return getPageType();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The shop menu, and with it openInBrowserItem, exists only in landscape or when the host
		// supports it. Otherwise the item stays null and onPrepareOptionsMenu leaves it alone.
		if(isLandscape() || isHostSupported()) {
			inflater.inflate(R.menu.shop, menu);

			openInBrowserItem = menu.findItem(R.id.action_open_in_browser);

			// A disabled item stays hidden for good, since onPrepareOptionsMenu requires isEnabled()
			// before showing it.
			if(CustomTabsHelper.shouldUseBrowser(getContext())) {
				openInBrowserItem.setEnabled(false);
				openInBrowserItem.setVisible(false);
			}

		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if(openInBrowserItem != null) {
			// The item is shown only while it is enabled and the current page has a link. In shops
			// mode the selected category needs a buy URL. Otherwise the selected index must fall
			// inside deals, and that deal must report hasLink().
			openInBrowserItem.setVisible(
					openInBrowserItem.isEnabled() &&
							(getText().equals("shops") ?
									getSelectedItem() != null && getSelectedItem().getBuyUrl() != null :
									(-1 < getSelectedIndex() && getSelectedIndex() < deals.size() && deals.get(getSelectedIndex()).hasLink())
							)
			);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With no selected shop, neither action is handled here and the base class decides.
		if(getSelectedItem() != null) {
			if (item.getItemId() == R.id.action_share) {
				TrackingEvent.SHOP_SHARE.track(Category.buildLabel(null, getSelectedItem()));
				AppUtils.shareText(getContext()
						, R.string.share_title
						, getSelectedItem().getTitle()
						, getString(R.string.share_text_shop, getString(R.string.app_name)) + " "
						, getSelectedItem().getBuyUrl()
						, R.string.success_copy_link_share_shop
				);
				return true;
			}
			else if (item.getItemId() == R.id.action_open_in_browser) {

				// Shops mode opens the category's buy URL directly. Otherwise the deal at the
				// selected index is opened through PostHelper.
				if (getText().equals("shops")) {
					TrackingEvent.SHOP_GO.track(Category.buildLabel(null, getSelectedItem()));
					AppUtils.openUrl(getScreenHost(), getSelectedItem().getBuyUrl());
				} else {
					PostHelper.openInBrowser(deals.get(getSelectedIndex()), getScreenHost());
				}
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}



	@Override
	public String getItemName() {
		return null;
	}

	@Override
	public long getSelectedItemId() {
		// Returns 0 when nothing valid is selected, including a selected index outside the deals
		// list.
		if(getText().equals("shops")) {
			return getSelectedItem() != null ? getSelectedItem().getTimestamp() : 0;
		}

		int index = getSelectedIndex();
		return -1 < index && index < deals.size() ? deals.get(index).getTimestamp() : 0;
	}

	/**
	 * In shops mode the id is a category timestamp looked up in the map for "shops". Otherwise it
	 * is a post id, and that deal's shop term becomes the selection, or null when the deal or its
	 * term is missing. Only a non-null selection moves the pager to the default index.
	 */
	@Override
	public void setItemId(long itemId) {
		if(getText().equals("shops")) {
			setSelectedItem(DealRepository.getCategoryMap(getText()).get(itemId));
		}
		else {
			Deal deal = DealRepository.findPost(itemId);
			if(deal != null && deal.getShopTerm() != null) {
				setSelectedItem(deal.getShopTerm());
			}
			else {
				setSelectedItem((Category) null);
			}
		}

		if(getSelectedItem() != null) {
			selectIndex(getDefaultIndex());
		}
	}

	@Override
	public void selectItemByText(String text) {

	}

	@Override
	protected void prepareLayout() {


		// Shops mode lists every category under the key in the map's value order, and deals is not
		// built.
		if(getText().equals("shops")) {
			setItems(new ArrayList<Category>(DealRepository.getCategoryMap(getText()).values()));
		}
		else {
			deals = new ArrayList<Deal>();

			List<Category> categories = new ArrayList<Category>();
			// Deals without a shop term, or whose term type is not "shop", are skipped in both
			// lists, so items and deals share the same positions.
			for (Deal deal : DealRepository.getPosts(getText())) {
				Category shop = deal.getShopTerm();
				if (shop != null && shop.getType().equals("shop")) {
					deals.add(deal);
					categories.add(shop);
				}
			}

			setItems(categories);
		}
	}

	@Override
	protected void onSelectionChanged() {
		TrackingEvent.SHOP_VIEW.track(Category.buildLabel(null, getSelectedItem()));
	}

	@Override
	protected void updateSelectionState() {}

	@Override
	protected Fragment createFragment(int position) {
		// The page gets the same text and the timestamp of the item at its position: the category
		// itself in shops mode, or the parallel deal otherwise.
		Fragment fragment = Screen.PAGE_SHOP.create()
				.withText(getText())
				.withItemId(
						 getText().equals("shops") ?
								getItems().get(position).getTimestamp() :
								deals.get(position).getTimestamp()
				);

		return fragment;
	}

	@Override
	protected void selectPage(int position, boolean fromUser) {

	}
}
