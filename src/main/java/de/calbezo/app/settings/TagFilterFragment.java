/*
 * Lists the "post_tag" categories as checkboxes for push tags. Staleness checks and refreshes use
 * that fixed key. Whatever list reaches setItems, the tag list is re-read from DealRepository. A
 * box is checked when FilterDao reports the tag as not allowed. Tapping a row toggles the tag and
 * redraws that row, except while RecyclerView is computing layout.
 */
package de.calbezo.app.settings;

import android.view.View;
import android.widget.CheckBox;

import de.calbezo.app.R;
import de.calbezo.app.base.FragmentLoadCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.PagedListFragment;

import java.util.List;

public class TagFilterFragment extends PagedListFragment<Category> {

	@Override
	public ScreenFactory getScreenType() {
		return getScreen();
	}

	public Screen getScreen() {
		return Screen.TAG_FILTER;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_static_list;
	}

	@Override
	protected int getItemLayoutResId(int viewType) {
		return R.layout.item_tag_filter;
	}

	@Override
	protected ItemViewHolder createItemHolder(View view, int viewType) {
		return new TagViewHolder(view);
	}

	@Override
	protected boolean shouldShowEmptyItem() {
		return false;
	}

	@Override
	protected boolean isCacheExpired() {
		return DealRepository.isCategoryStale("post_tag");
	}

	@Override
	protected void fetchData() {
		DealRepository.refreshCategory("post_tag", new FragmentLoadCallback(this));
	}

	@Override
	public synchronized void setItems(List<Category> list) {
		// The passed list is ignored; the rows always come from the repository under the same key
		// that fetchData refreshes.
		super.setItems(DealRepository.getCategoryList("post_tag"));
	}

	@Override
	protected void onItemClick(View v, int position) {
		FilterDao.togglePushTag(getItems().get(position));
		// Change notifications are skipped during a layout pass, where RecyclerView rejects them.
		if (!getRecyclerView().isComputingLayout()) {
			getAdapter().notifyItemChanged(toAdapterPosition(position));
		}
	}

	@Override
	public String getScreenName() {
		return "Tag Filter";
	}

	private class TagViewHolder extends ItemViewHolder {

		private final CheckBox tagCheckBox;

		private TagViewHolder(View itemView) {
			super(itemView);
			tagCheckBox = itemView.findViewById(R.id.cbTag);
		}

		@Override
		public void bindItem(int dataPosition, Category item) {
			tagCheckBox.setText(item.getTitle());
			// The tag's timestamp, as a string, is the id FilterDao uses for its push-tag check.
			tagCheckBox.setChecked(!FilterDao.isPushTagAllowed(String.valueOf(item.getTimestamp())));
		}
	}
}
