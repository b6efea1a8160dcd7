/*
 * Contract for a fragment shown as detail content: it takes the section text and an item id,
 * selects items by name or index, reports its screen type and current item, answers back presses,
 * and receives app-bar offsets and activity events.
 */
package de.calbezo.core.ui.fragment;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.ui.activity.ActivityEventListener;
import de.calbezo.core.ui.activity.ScreenFactory;

public interface DetailHost extends AppBarLayout.OnOffsetChangedListener, ActivityEventListener {

	void setText(String name);

	void setItemId(long id);

	ScreenFactory getScreenType();

	String getItemName();

	void selectItemByText(String itemName);

	void selectIndex(int index);

	boolean onBackPressed();

	long getSelectedItemId();
}
