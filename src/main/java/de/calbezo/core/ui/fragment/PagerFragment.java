/*
 * Pages through a list of items in an InterruptibleViewPager, with one child fragment per item
 * from createFragment, and keeps selectedIndex and selectedItem in step with the pager. setItems
 * replaces the list and adapter, locks swiping while it jumps to the remembered item, and unlocks
 * 500 ms later; setText empties the list when the section text changes. Page changes run through
 * onPageSelected, which stores the selection, publishes it with notifySelected and, when the
 * detail is visible, notifies the primary fragment and the subclass. Activity events and app-bar
 * offsets are forwarded to the selected page and to the page on each side.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ActivityEventListener;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.activity.NavigationState;
import de.calbezo.core.ui.view.InterruptibleViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerFragment<T> extends BaseFragment implements ViewPager.OnPageChangeListener, DetailHost {
	/**
	 * Never null: setItems replaces a null list with an empty one.
	 */
	private List<T> items = new ArrayList<>();
	private String text;

	private InterruptibleViewPager viewPager;

	/**
	 * The last app-bar offset, replayed in bindViews when the view is rebuilt.
	 */
	private int verticalOffset;
	private SafePagerAdapter adapter;
	/**
	 * -1 means nothing is selected.
	 */
	private int selectedIndex = -1;
	/**
	 * True after bindViews inside a DetailActivity or in landscape; it makes isDetailVisible true
	 * until the next onPageSelected clears it.
	 */
	private boolean detailShown;
	private T selectedItem;
	/**
	 * Raised only while setItems replaces a non-empty list with another non-empty one, so the jump
	 * to the remembered page triggers no detail navigation.
	 */
	private boolean suppressDetail;
	private boolean hostSupported;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_interruptible_pager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSelectedText(getTextArgument());
	}

	@Override
	protected void bindViews(View view) {
		hostSupported = getActivity() instanceof DetailActivity;
		detailShown = isHostSupported() || isLandscape();

		this.viewPager = view.findViewById(R.id.vp);

		// With no adapter yet, swiping is unlocked for the first load; otherwise the adapter, kept
		// on the fragment, is attached to the new pager so existing pages survive view recreation.
		if (getAdapter() == null) {
			setText(getText());
			updateBottomMargin();
			viewPager.unlockSwipe();
		} else {
			getViewPager().setAdapter(getAdapter());
		}

		if (verticalOffset != 0) {
			// The stored offset is replayed with a null AppBarLayout.
			onOffsetChanged(null, verticalOffset);
		}

		// A stored item name wins over a stored id, and an id only applies when it is positive.
		String selectedText = getItem();
		if (selectedText != null) {
			selectItemByText(selectedText);
		} else {
			long selectedId = getItemId();
			if (selectedId > 0) {
				setItemId(selectedId);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getViewPager() != null) {
			// The listener is attached on resume and every listener is cleared on pause, so page
			// callbacks arrive only while resumed and are never registered twice.
			getViewPager().addOnPageChangeListener(this);
		}
	}

	@Override
	public void onPause() {
		if (getViewPager() != null) {
			getViewPager().clearOnPageChangeListeners();
		}

		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Deselects the current page before the view goes, except on a tablet inside a
		// DetailActivity.
		if (!isTablet() || !isHostSupported()) {
			selectPage(selectedIndex, false);
		}

		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateBottomMargin();
		notifySelected();
	}

	public final void updateBottomMargin() {
		if (isInteractive()) {
			prepareLayout();

			int desiredMargin = getBottomMargin();
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getViewPager().getLayoutParams();
			// A layout pass is requested only when the margin actually changes.
			if (layoutParams.bottomMargin != desiredMargin) {
				layoutParams.bottomMargin = desiredMargin;
				getViewPager().requestLayout();
			}
		}
	}

	protected final String getText() {
		return text;
	}

	protected final void setSelectedText(String text) {
		this.text = text;
	}

	protected final T getSelectedItem() {
		return selectedItem;
	}

	protected final void setSelectedItem(T selectedItem) {
		this.selectedItem = selectedItem;
	}

	protected final int getSelectedIndex() {
		return selectedIndex;
	}

	protected final ViewPager getViewPager() {
		return viewPager;
	}

	protected final SafePagerAdapter getAdapter() {
		return adapter;
	}

	protected final List<T> getItems() {
		return items;
	}

	protected final void setItems(List<T> updatedItems) {
		// Reset before the new list is set, so getDefaultIndex decides the page below.
		selectedIndex = -1;
		if (updatedItems == null) {
			updatedItems = new ArrayList<>();
		}

		if (!updatedItems.isEmpty()) {
			if (!getItems().isEmpty()) {
				suppressDetail = true;
			}
			viewPager.lockSwipe();
		}

		this.items = updatedItems;

		adapter = new ItemPagerAdapter();
		getViewPager().setAdapter(getAdapter());

		if (!updatedItems.isEmpty()) {
			// selectedIndex is -1 here, so this always uses getDefaultIndex; with B selected and a
			// new list [A, B, C], it goes to index 1.
			getViewPager().setCurrentItem(selectedIndex > -1 ? selectedIndex : getDefaultIndex());
			suppressDetail = false;
		}

		ensureSelection();

		// The Handler is bound to the calling thread's Looper; swiping stays locked until this
		// fires.
		new Handler().postDelayed(() -> refreshPager(), 500);
	}

	private void refreshPager() {
		viewPager.unlockSwipe();
	}

	protected final void notifySelected() {
		// KEY_ITEM carries the id when it is positive, otherwise the name; with neither, nothing
		// is sent.
		Intent data = new Intent().putExtra(BaseDialogFragment.KEY_TEXT, getText());
		if (getSelectedItemId() > 0) {
			data.putExtra(BaseDialogFragment.KEY_ITEM, getSelectedItemId());
		} else if (getItemName() != null) {
			data.putExtra(BaseDialogFragment.KEY_ITEM, getItemName());
		} else {
			return;
		}

		navigateIfActive(ActivityEvent.DETAIL_SELECTED, data);
	}

	@Override
	public void setText(String text) {
		// Equal texts, including two nulls, change nothing; otherwise the old page is deselected
		// and the selection and item list are cleared, with the adapter told so that pages drop.
		if (!TextUtils.equals(text, getText())) {
			selectPage(selectedIndex, false);
			setSelectedText(text);
			setSelectedItem(null);
			selectedIndex = -1;
			this.items = new ArrayList<>();
			if (getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}

			updateBottomMargin();
		}
	}

	@Override
	public void selectIndex(int index) {
		// An out-of-range index falls back to 0, so index 5 with three items selects item 0.
		if (index < 0 || getItems().size() <= index) {
			index = 0;
		}

		if (!getItems().isEmpty()) {
			setSelectedItem(getItems().get(index));
			getViewPager().setCurrentItem(index);

			// On a first selection, onPageSelected is called directly rather than through the
			// pager listener, which is attached only while resumed.
			if (selectedIndex < 0) {
				viewPager.unlockSwipe();
				onPageSelected(index);
			} else if (!isDetailVisible()) {
				onPageSelected(index);
			}
		}
	}

	@Override
	public void onPageSelected(int index) {
		// An index outside the list clears the selection.
		if (index >= 0 && getItems().size() > index) {
			int lastIndex = selectedIndex;
			selectedIndex = index;

			setSelectedItem(getItems().get(index));
			notifySelected();

			// Detail navigation needs a valid selection, a changed index, a visible detail and no
			// suppression; the primary fragment is told only when there is more than one item.
			if (!getItems().isEmpty() && ensureSelection() && index != lastIndex && isDetailVisible() && !suppressDetail) {
				if (getItems().size() > 1 && NavigationState.getPrimaryFragment() != null) {
					NavigationState.getPrimaryFragment().onEventWithIntent(ActivityEvent.SELECT_DETAIL, new Intent().putExtra(BaseDialogFragment.KEY_TEXT, getText()).putExtra(BaseDialogFragment.KEY_INDEX, index));
				}
				onSelectionChanged();
				if (lastIndex > -1) {
					// The page that was left is told to scroll back to the top.
					dispatchEvent(ActivityEvent.RESET_SCROLL, null, lastIndex);
				}
			}
		} else {
			selectedIndex = -1;
			setSelectedItem(null);
		}

		// One-shot: detailShown only affects the first selection after binding.
		detailShown = false;
	}

	private boolean isDetailVisible() {
		return detailShown || (getView() != null && getView().getParent() != null && ((View) getView().getParent()).getVisibility() == View.VISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Once the pager settles, the selected page is marked through selectPage.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			selectPage(selectedIndex, true);
		}
	}

	@Override
	protected synchronized void handleNavigation(ActivityEvent event, Intent data) {
		switch (event) {
			case CONTENT_LOADED:
				break;
			case CONTENT_REFRESHED:
				if (getSelectedItemId() > 0) {
					// A refresh reaches the selected page only when its id, or else its name,
					// matches the current selection.
					long contentId = data != null?data.getLongExtra(BaseDialogFragment.KEY_ITEM, 0):0;
					if (getSelectedItemId() == contentId && ensureSelection()) {
						dispatchEvent(event, data, selectedIndex);
					}
				} else if (getItemName() != null) {
					String name = data != null?data.getStringExtra(BaseDialogFragment.KEY_ITEM):null;
					if (TextUtils.equals(getItemName(), name) && ensureSelection()) {
						dispatchEvent(event, data, selectedIndex);
					}
				}
				break;
			case REFRESH_DETAILS:
				// A refresh carrying a different section text is ignored; one without a text extra
				// always applies.
				if (data != null && data.hasExtra(BaseDialogFragment.KEY_TEXT) && !TextUtils.equals(data.getStringExtra(BaseDialogFragment.KEY_TEXT), getText())) {
					return;
				}

				updateBottomMargin();
				break;
			case LOGIN:
			case LOGOUT:
				// Indices outside the adapter range are skipped by dispatchEvent, so with
				// selectedIndex 0 only pages 0 and 1 receive the event.
				dispatchEvent(event, data, selectedIndex);
				dispatchEvent(event, data, selectedIndex - 1);
				dispatchEvent(event, data, selectedIndex + 1);
				break;
			default:
				super.handleNavigation(event, data);
				break;
		}
	}

	protected final void dispatchEvent(ActivityEvent event, Intent data, int index) {
		if (getAdapter() != null && -1 < index && index < getAdapter().getCount()) {
			try {
				// A page that is not an ActivityEventListener throws here, and the exception is
				// logged.
				ActivityEventListener fragment = (ActivityEventListener) getAdapter().instantiateItem(getViewPager(), index);
				fragment.onEventWithIntent(event, data);
			} catch (Exception e) {
				AppLog.logException(e);
			}
		}
	}

	private boolean ensureSelection() {
		// An index outside the list is repaired by looking the item up again. The method returns
		// false when the list is non-empty and the index is still invalid; an empty list clears
		// the item and returns true.
		if ((selectedIndex < 0 || getItems().size() <= selectedIndex) && getSelectedItem() != null) {
			selectedIndex = getDefaultIndex();
		}
		if (!(getItems().isEmpty() || (-1 < selectedIndex && selectedIndex < getItems().size()))) {
			return false;
		}

		setSelectedItem(getItems().isEmpty() ? null : getItems().get(selectedIndex));

		updateSelectionState();

		return true;
	}

	private void dispatchOffset(AppBarLayout appBarLayout, int offset, int index) {
		if (getAdapter() != null && -1 < index && index < getAdapter().getCount()) {
			try {
				AppBarLayout.OnOffsetChangedListener fragment = (AppBarLayout.OnOffsetChangedListener) getAdapter().instantiateItem(getViewPager(), index);
				fragment.onOffsetChanged(appBarLayout, offset);
			} catch (Exception e) {
				AppLog.logException(e);
			}
		}
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		this.verticalOffset = verticalOffset;

		if (isOffsetEnabled()) {
			dispatchOffset(appBarLayout, verticalOffset, selectedIndex);
			dispatchOffset(appBarLayout, verticalOffset, selectedIndex - 1);
			dispatchOffset(appBarLayout, verticalOffset, selectedIndex + 1);
		}
	}

	protected final boolean isHostSupported() {
		return hostSupported;
	}

	protected int getBottomMargin() {
		// Inside a DetailActivity, the margin is the negative navigation-bar height; anywhere else
		// it is 0.
		return isHostSupported() ? -AppInfo.getNavigationBarHeight(getActivity()) : 0;
	}

	protected int getDefaultIndex() {
		// Returns -1 when the selected item is not in the list.
		return getItems().indexOf(getSelectedItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing
	}

	protected abstract void selectPage(int page, boolean select);

	protected abstract void prepareLayout();

	protected abstract void onSelectionChanged();

	protected abstract void updateSelectionState();

	protected boolean isOffsetEnabled() {
		return true;
	}

	protected abstract Fragment createFragment(int position);

	@Override
	public String getScreenName() {
		return null;
	}

	/**
	 * getCount reads the items field on every call, so a swapped list shows up after
	 * notifyDataSetChanged.
	 */
	private class ItemPagerAdapter extends SafePagerAdapter {
		@Override
		public int getCount() {
			return getItems().size();
		}

		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}
	}
}
