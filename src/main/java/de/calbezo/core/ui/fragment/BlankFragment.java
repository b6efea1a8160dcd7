/*
 * A DetailHost that shows a fixed blank layout and ignores every text, id and selection call; its
 * getters return null or 0, so callers see no screen type, no item name and no selected id.
 */
package de.calbezo.core.ui.fragment;

import android.view.View;

import de.calbezo.core.ui.R;
import de.calbezo.core.ui.activity.ScreenFactory;

public class BlankFragment extends BaseFragment implements DetailHost {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_blank;
	}

	@Override
	public void setText(String text) {

	}

	@Override
	public void setItemId(long id) {

	}

	@Override
	public ScreenFactory getScreenType() {
		return null;
	}

	@Override
	public String getItemName() {
		return null;
	}

	@Override
	public long getSelectedItemId() {
		return 0;
	}

	@Override
	protected void bindViews(View view) {

	}

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public void selectItemByText(String itemName) {

	}

	@Override
	public void selectIndex(int index) {

	}
}
