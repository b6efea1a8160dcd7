/*
 * Pages through the user's bonus deals. prepareLayout loads the list from DealRepository, and
 * createFragment builds a PAGE_MY_BONUS_DEAL page for each position, passing on this pager's text
 * and the deal timestamp as item id. The selection is kept as an item looked up by id, and
 * getDefaultIndex finds its position by timestamp. Each selection change is tracked with the
 * deal's id and title.
 */
package de.calbezo.app.details;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.BonusOffer;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.PagerFragment;

public class BonusDealPagerFragment extends PagerFragment<BonusOffer> {

  @Override
  public ScreenFactory getScreenType() {
    return getPageType();
  }

  public Screen getPageType() {
    return Screen.MY_BONUS_DEAL_DETAILS;
  }

  @Override
  public String getItemName() {
    return null;
  }

  /**
   * Die ID des ausgewählten Bonus-Deals
   */
  @Override
  public long getSelectedItemId() {
    // With the text "my_bonus_deals" the id comes from the selected item, or 0 if none; otherwise
    // it comes from the item at the selected index. getText must not be null here.
    if (getText().equals("my_bonus_deals")) {
      return getSelectedItem() != null ? getSelectedItem().getTimestamp() : 0L;
    } else {
      return getItems().get(getSelectedIndex()).getTimestamp();
    }
  }

  @Override
  public void selectItemByText(String value) {
    if (!TextUtils.isEmpty(value)) {
      // Null or empty text is ignored; non-numeric text makes Long.valueOf throw
      // NumberFormatException.
      setSelectedItem(DealRepository.findMyBonusDeal(Long.valueOf(value)));
    }
  }

  @Override
  public void setItemId(long itemId) {
    setSelectedItem(DealRepository.findMyBonusDeal(itemId));
    // The index is selected only when a deal was found; getDefaultIndex can still return -1 if
    // that deal is not in the loaded list.
    if (getSelectedItem() != null) {
      selectIndex(getDefaultIndex());
    }
  }

  @Override
  protected int getDefaultIndex() {
    // Linear search by timestamp. Example: timestamps [5, 9, 12] with selected id 9 return 1.
    for (int i = 0; i < getItems().size(); i++) {
      if (getItems().get(i).getTimestamp() == getSelectedItemId()) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Bonus-Deals laden
   */
  @Override
  protected void prepareLayout() {
    setItems(DealRepository.getMyBonusDeals());
  }

  @Override
  protected void updateSelectionState() {}

  /**
   * Aktuell ausgewählten Posts tracken
   */
  @Override
  protected void onSelectionChanged() {
    BonusOffer selection = getSelectedItem();
    // Assumes a selection exists; a null selection would throw here.
    TrackingEvent.BONUS_DEAL_VIEW.track(BonusOffer.formatIdTitle(selection.getTimestamp(), selection.getTitle()));
  }

  @Override
  protected void selectPage(int position, boolean selected) {
  }

  @Override
  protected Fragment createFragment(int position) {

    // The timestamp serves as the item id, which the page fragment uses for its lookup.
    return Screen.PAGE_MY_BONUS_DEAL.create()
      .withText(getText())
      .withItemId(getItems().get(position).getTimestamp());
  }
}
