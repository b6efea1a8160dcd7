/*
 * Shows the feed filter screen and keeps it in step with the device record held on the server. The
 * rows are a settings link, a keyword row with chips, push and term toggle rows, then the category
 * rows. Each change edits the in-memory device first, then sendDeviceUpdate posts the whole device
 * through pushRepository. On success the server copy replaces the device, is stored, and the top
 * screen is refreshed; on failure the stored copy is reloaded. Only one update runs at a time,
 * guarded by requestInFlight, and each toggle row pairs a local preference (the switch) with a
 * device setting (the icon).
 */
package de.calbezo.app.posts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import de.calbezo.app.base.Screen;
import de.calbezo.app.settings.CategoryFilter;
import de.calbezo.app.settings.PushSettingsActivity;
import de.calbezo.core.api.App;
import de.calbezo.core.api.FilterDefaults;
import de.calbezo.core.api.PushRepository;
import de.calbezo.core.api.dao.DeviceIds;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.DeviceSetting;
import de.calbezo.core.api.model.KeywordEntry;
import de.calbezo.core.api.utils.DeviceStore;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.ErrorDialog;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.UserProperties;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.EditTextHelper;
import de.calbezo.core.ui.util.ImageTintHelper;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Collection;

import resources.app.values.ColorRes;
import resources.app.values.DrawableRes;
import resources.app.values.IdRes;
import resources.app.values.LayoutRes;
import resources.app.values.StringRes;

public class FeedFilter extends CategoryFilter
{
  /**
   * Negative ids for header rows; createViewHolder and getLayoutRes route these here, and any
   * other type goes to the superclass.
   */
  public static final int VIEW_TYPE_FILTER_TOGGLE = -10;
  public static final int VIEW_TYPE_KEYWORD = -11;
  private static final int VIEW_TYPE_SETTINGS_LINK = -3;
  /**
   * Device setting keys for the three filter rows; settingKeyForPosition maps header positions 1
   * to 3 onto them, and onClick counts them when deciding about push.
   */
  private static final String KEYWORD_FILTER_ENABLED = "keyword_filter_enabled";
  private static final String MANUAL_PUSH_ENABLED = "manual_push_enabled";
  private static final String TERM_FILTER_ENABLED = "term_filter_enabled";
  /**
   * Cached device record: loaded in onCreate and onResume, replaced by each successful update or
   * UPDATE_DEVICE event, and null until a device is stored or registered.
   */
  private Device device;
  /**
   * True from subscription until the update request terminates; while set, sendDeviceUpdate
   * refuses new requests.
   */
  private boolean requestInFlight;
  PushRepository pushRepository;

  /**
   * Returns false at once while another request runs, and true when a request was started. A
   * position other than NO_POSITION is redrawn once the request ends either way. pushEnabled is
   * non-null only when the push flag changed, and onDone runs only on success.
   */
  private synchronized boolean sendDeviceUpdate(int position, final Action action, final String settingKey, final Boolean pushEnabled, final Runnable onDone) {
    if (requestInFlight) {
      return false;
    }

    // Marks the filter as changed before the request, whatever its outcome.
    Preferences.setBoolean(StringRes.FILTER_UPDATED_KEY, true);

    CompositeDisposable disposables = getDisposables();
    // Results and the doAfterTerminate hook arrive on the main thread, so the callbacks below may
    // touch views.
    final Single<Device> request = pushRepository.updateDevice(device)
        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
        .doOnSubscribe(d -> markRequestStarted(d))
        .doAfterTerminate(() -> markRequestFinished(position));

    final io.reactivex.rxjava3.observers.DisposableSingleObserver<Device> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<Device>() {

      @Override
      public void onSuccess(Device result) {
        // The server copy replaces the local one before onDone runs, so callbacks such as
        // restoreChip read the updated keyword list.
        device = result;
        action.track(settingKey);

        if (onDone != null) {
          onDone.run();
        }

        trackPushSetting(pushEnabled);

        DeviceStore.saveDevice(result);
        refreshFragment();
      }

      @Override
      public void onError(Throwable t) {
        AppLog.logException(t);
        // On failure the stored device is reloaded, dropping the local edits made before the
        // request.
        device = DeviceIds.loadDevice();
      }
    };
    request.subscribeWith(observer);

    // Registered with the fragment's disposables so the subscription is disposed along with the
    // others.
    disposables.add(observer);

    return true;
  }

  private boolean sendDeviceUpdateAt(int position, final Action action, final String settingKey, final Runnable onDone) {
    return sendDeviceUpdate(position, action, settingKey, null, onDone);
  }

  /**
   * Used for keyword changes: NO_POSITION means no row is redrawn when the request ends, and the
   * chips are updated by restoreChip, removeChip or updateKeywordFilterState instead.
   */
  private boolean sendDeviceUpdateWithoutPosition(final Action action, final String settingKey, final Runnable onDone) {
    return sendDeviceUpdateAt(RecyclerView.NO_POSITION, action, settingKey, onDone);
  }

  /**
   * Maps a preference key to its header row; must agree with settingKeyForPosition and
   * prefKeyForPosition, which use the same order: 1 keyword, 2 push, 3 term.
   */
  private int filterPositionForKey(int key) {
    if (key == StringRes.KEYWORD_FILTER_KEY) {
      return 1;
    }
    if (key == StringRes.PUSH_FILTER_KEY) {
      return 2;
    }
    if (key == StringRes.TERM_FILTER_KEY) {
      return 3;
    }
    throw new IllegalStateException("Invalid filter key " + key);
  }

  private String settingKeyForPosition(int position) {
    switch (position) {
      case 1:
        return KEYWORD_FILTER_ENABLED;
      case 2:
        return MANUAL_PUSH_ENABLED;
      case 3:
        return TERM_FILTER_ENABLED;
      default:
        throw new IllegalStateException("Invalid filter position " + position);
    }
  }

  private void markRequestStarted(Disposable d) throws Throwable {
    requestInFlight = true;
  }

  private void markRequestFinished(int position) throws Throwable {
    requestInFlight = false;

    // Positions 0 and up are real rows. RecyclerView rejects change notifications during a layout
    // pass, so the redraw is skipped then and when no adapter is set.
    if (position > RecyclerView.NO_POSITION && getAdapter() != null && !getRecyclerView().isComputingLayout()) {
      getAdapter().notifyItemChanged(position);
    }
  }

  /**
   * Runs after a category update succeeded, with the device already replaced by the server copy.
   * The term filter preference goes on when a category was checked and some are enabled, and off
   * when none are left. Unchecking while others remain enabled leaves it as it is.
   */
  private void onFilterToggled(boolean checked, Category category, int position) {
    if (checked && !device.getEnabledCategories().isEmpty()) {
      Preferences.setBoolean(StringRes.TERM_FILTER_KEY, true);
    } else if (device.getEnabledCategories().isEmpty()) {
      Preferences.setBoolean(StringRes.TERM_FILTER_KEY, false);
    }

    if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {

      getAdapter().notifyItemChanged(filterPositionForKey(StringRes.TERM_FILTER_KEY));

      // An expanded category shows its children below it, so the row and its children are redrawn
      // together, for example 1 + 3 rows for three children.
      if (getExpandedCategoryIds().contains(category.getTimestamp())) {
        getAdapter().notifyItemRangeChanged(toAdapterPosition(position), category.getChildren().size() + 1);
      } else {
        getAdapter().notifyItemChanged(toAdapterPosition(position));
      }
    }

    refreshFragment();
  }

  /**
   * Receives the device returned by registerDevice in onResume.
   */
  private void onDeviceLoaded(Device device) throws Throwable {
    this.device = device;
    notifyChanged();
    refreshFragment();
  }

  /**
   * null means this update did not change the push flag, so nothing is tracked or shown.
   */
  private void trackPushSetting(Boolean enabled) {
    if (enabled != null) {
      Action.SETTINGS_PUSH.track(String.valueOf(enabled));
      showMessage(enabled ? StringRes.PUSH_ON_MESSAGE : StringRes.PUSH_OFF_MESSAGE);
    }
  }

  private void refreshFragment() {
    ScreenFragment screen = getTopScreen();
    if (screen != null) {
      screen.onRefresh();
    }
  }

  @Override
  protected synchronized void handleEvent(AppEvent event, Intent intent) {
    // The stored device is reloaded when the app announces a device change, then the list is
    // notified and the top screen refreshed.
    if (event == AppEvent.UPDATE_DEVICE) {
      device = DeviceIds.loadDevice();
      notifyChanged();
      refreshFragment();
    }
  }

  @Override
  protected void onItemClick(View view, int position) {
    Category category = getItems().get(position);

    // Toggles the category on the device before the request; checked is its new state, not the
    // server result.
    boolean checked = device != null && device.isFollowing(category);
    final Action action = checked ? Action.FILTER_ENABLE : Action.FILTER_DISABLE;
    // Tracking label built from the parent name, timestamp and title, joined by " - ".
    String filterType = category.getParentName() + " - " + category.getTimestamp() + " - " + category.getTitle();

    // The row goes in as an adapter position so markRequestFinished redraws it; onFilterToggled
    // receives the item index and converts it itself.
    sendDeviceUpdateAt(toAdapterPosition(position), action, filterType, () -> onFilterToggled(checked, category, position));
  }

  @Override
  public void onResume() {
    super.onResume();

    refresh();

    // Reloaded on every resume; when no device is stored, the current device id is registered and
    // the result adopted through onDeviceLoaded, with errors only logged.
    device = DeviceIds.loadDevice();

    if (device == null) {
      getDisposables().add(pushRepository.registerDevice(DeviceIds.currentDeviceId())
          .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
          .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(
              this::onDeviceLoaded,
              AppLog::logException));
    }
  }


  @Override
  public synchronized void setItems(Collection<Category> items) {
    // Without feed categories the call is ignored and the list stays as it was; with them, a null
    // or empty collection is replaced by the default categories.
    if (App.hasFeedCategories()) {
      if (items == null || items.isEmpty()) {
        super.setItems(PostDao.getDefaultCategories());
      } else {
        super.setItems(items);
      }
    }
  }

  @Override
  protected RecyclerScreenFragment<Category>.ItemHolder createViewHolder(View view, int viewType) {
    switch (viewType) {
      case VIEW_TYPE_FILTER_TOGGLE:
        return new FilterToggleHolder(view);
      case VIEW_TYPE_SETTINGS_LINK:
        return new SettingsLinkHolder(view);
      case VIEW_TYPE_KEYWORD:
        return new KeywordFilterHolder(view);
      default:
        return super.createViewHolder(view, viewType);
    }
  }

  @Override
  protected boolean usesBottomInset() {
    return true;
  }

  @Override
  public Screen getScreen() {
    return Screen.PAGE_FEED_FILTER;
  }

  @Override
  public String getTitle() {
    return null;
  }

  @Override
  protected String getCategoryType() {
    return "category";
  }

  @Override
  protected boolean isCategoryChecked(Category category) {
    // A category counts as checked when the device's category map has an entry under its
    // timestamp; a missing device or map means unchecked.
    return device != null && device.getCategoryMap() != null && device.getCategoryMap().get(category.getTimestamp()) != null;
  }

  @Override
  protected int getHeaderCount() {
    // Rows 0 to 3 are settings link, keyword, push and term; without feed categories the term row
    // is left out, giving 3 header rows.
    return App.hasFeedCategories() ? 4 : 3;
  }

  @Override
  protected int getHeaderType(int position) {
    // Row 0 is the settings link, or type -4 for DEAL_DOCTOR, which falls through to the
    // superclass in createViewHolder and getLayoutRes. Rows 1 to 3 go through
    // settingKeyForPosition: 1 gives the keyword type, 2 and 3 the plain toggle type.
    if (position == 0) {
      return App.is(App.DEAL_DOCTOR) ? -4 : VIEW_TYPE_SETTINGS_LINK;
    }
    if (KEYWORD_FILTER_ENABLED.equals(settingKeyForPosition(position))) {
      return VIEW_TYPE_KEYWORD;
    }
    return VIEW_TYPE_FILTER_TOGGLE;
  }

  @Override
  protected int getLayoutRes(int viewType) {
    switch (viewType) {
      case VIEW_TYPE_FILTER_TOGGLE:
        return LayoutRes.FILTER_TOGGLE_ITEM;
      case VIEW_TYPE_SETTINGS_LINK:
        return LayoutRes.SETTINGS_LINK_ITEM;
      case VIEW_TYPE_KEYWORD:
        return LayoutRes.KEYWORD_FILTER_ITEM;
      default:
        // Without feed categories, any other type gets layout 0.
        return App.hasFeedCategories() ? super.getLayoutRes(viewType) : 0;
    }
  }

  @Override
  public void onAttach(Context context) {
    // Dependencies are injected before super.onAttach, ahead of the lifecycle callbacks that use
    // them.
    dagger.android.support.AndroidSupportInjection.inject(this);

    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // Loads the stored device early so rows bound before onResume can show device settings.
    this.device = DeviceIds.loadDevice();
  }

  /**
   * Header row with a switch for the local filter preference and an icon for the matching device
   * setting; checked caches the device setting as last bound.
   */
  private class FilterToggleHolder extends RecyclerScreenFragment<Category>.SpacerHolder {
    final CompoundButton toggle;
    final ImageView icon;
    private final TextView label;
    boolean checked;

    private FilterToggleHolder(View view) {
      super(view);

      toggle = view.findViewById(IdRes.TOGGLE);
      icon = view.findViewById(IdRes.TOGGLE_ICON);
      label = view.findViewById(IdRes.TOGGLE_LABEL);

      toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onToggleChanged(buttonView, isChecked));

      // Icon clicks go to onClick, which flips the device setting.
      icon.setOnClickListener(this);

      ErrorDialog.applyStyle(icon);
    }

    private int getToggleTitle(String key) {
      switch (key) {
        case MANUAL_PUSH_ENABLED:
          return StringRes.PUSH_TITLE;
        case TERM_FILTER_ENABLED:
          return StringRes.TERM_TITLE;
        case KEYWORD_FILTER_ENABLED:
          return StringRes.KEYWORD_TITLE;
        default:
          throw new IllegalStateException("Invalid setting value " + key);
      }
    }

    private int getToggleLabel(String key) {
      switch (key) {
        case MANUAL_PUSH_ENABLED:
          return StringRes.PUSH_LABEL;
        case TERM_FILTER_ENABLED:
          return StringRes.TERM_LABEL;
        case KEYWORD_FILTER_ENABLED:
          return StringRes.KEYWORD_LABEL;
        default:
          throw new IllegalStateException("Invalid setting value " + key);
      }
    }

    private int prefKeyForPosition(int position) {
      switch (position) {
        case 1:
          return StringRes.KEYWORD_FILTER_KEY;
        case 2:
          return StringRes.PUSH_FILTER_KEY;
        case 3:
          return StringRes.TERM_FILTER_KEY;
        default:
          throw new IllegalStateException("Invalid filter position " + position);
      }
    }

    @Override
    public void bindPosition(int position) {
      int prefKey = prefKeyForPosition(position);
      String settingKey = settingKeyForPosition(position);

      label.setText(getToggleLabel(settingKey));

      // The switch shows the local preference and the icon the device setting; each is read
      // separately, with its own default.
      toggle.setChecked(Preferences.getBoolean(prefKey, FilterDefaults.getDefaultForKey(prefKey)));
      checked = (device != null && device.isSettingOn(settingKey, FilterDefaults.getDefaultSetting(settingKey)));

      icon.setImageResource(checked ? DrawableRes.ICON_CHECKED : DrawableRes.ICON_UNCHECKED);
      ImageTintHelper.setTint(icon, checked ? ColorRes.TINT_ACTIVE : ColorRes.TINT_INACTIVE);

      toggle.setText(getToggleTitle(settingKey));
    }

    private void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
      // Only a laid-out row (height above zero) saves the preference, refreshes and tracks the
      // change.
      if (toggle.getHeight() > 0) {
        Preferences.setBoolean(prefKeyForPosition(getAdapterPosition()), isChecked);
        refreshFragment();

        // Tracking is skipped when the switch goes off while the device setting is on; the icon
        // click below handles that case.
        if (isChecked || !checked) {
          int position = getAdapterPosition();
          String myfeedModeValue = String.valueOf(UserProperties.getMyFeedModeValue(isChecked, checked));

          // Row 1 is keyword, 2 push and 3 term; the term property is set only when feed
          // categories exist.
          switch (position){
            case 1:
              Action.setUserProperty("myfeed_keyword_mode",myfeedModeValue);
              break;
            case 2:
              Action.setUserProperty("myfeed_editorchoice_mode",myfeedModeValue);
              break;
            case 3:
              if (App.hasFeedCategories()) {
                Action.setUserProperty("myfeed_category_mode",myfeedModeValue);
              }
              break;
            default:
              // do nothing
          }
        }
      }

      // Unchecking an active setting goes through the icon's click handler.
      if (!isChecked && checked) {
        icon.performClick();
      }
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      final String settingKey = settingKeyForPosition(position);
      // isSettingEnabled is false when device is null or its setting no longer matches the bound
      // state, so a stale row does nothing.
      boolean canToggle = isSettingEnabled(settingKey);
      if (!canToggle) {
        return;
      }

      final boolean checked = !this.checked;
      device.setSetting(settingKey, checked);

      // Counts enabled settings among the three filter keys, including the one just changed.
      int otherActiveFilters = 0;
      for (DeviceSetting existingSetting : device.getSettings()) {
        if (!existingSetting.isEnabled()) {
          continue;
        }
        String currentSetting = existingSetting.getKey();
        if (currentSetting.equals(MANUAL_PUSH_ENABLED)
            || currentSetting.equals(TERM_FILTER_ENABLED)
            || currentSetting.equals(KEYWORD_FILTER_ENABLED)) {
          ++otherActiveFilters;
        }
      }

      final Boolean pushEnabled;
      // The push flag follows the new value only when it differs, and only if a setting is being
      // switched on or none of the three remains on. Example: turning off the last active setting
      // with push on gives a count of 0, so push goes off and pushEnabled is false. Turning one
      // off while another stays on leaves push as it is and pushEnabled null.
      if (checked != device.isPushEnabled() && (checked || otherActiveFilters == 0)) {
        device.setPushEnabled(checked);
        pushEnabled = checked;
      } else {
        pushEnabled = null;
      }

      Action action = checked ? Action.PUSH_ENABLE : Action.PUSH_DISABLE;
      sendDeviceUpdate(position, action, settingKey, pushEnabled, () -> onPushToggleDone(checked, settingKey, position));
    }

    /**
     * Runs after a successful update. Switching a setting on also switches on the row's local
     * filter preference and redraws the row; switching off leaves the preference unchanged.
     */
    private void onPushToggleDone(boolean checked, String settingKey, int position) {
      int message = checked ? StringRes.PUSH_ON_CONFIRM : StringRes.PUSH_OFF_CONFIRM;
      showToast(formatText(message, getText(getToggleTitle(settingKey))));

      if (checked) {
        Preferences.setBoolean(prefKeyForPosition(position), true);
        if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
          getAdapter().notifyItemChanged(position);
        }
        refreshFragment();
      }
    }

    /**
     * True only with a device whose current setting still equals the state cached by bindPosition.
     */
    private boolean isSettingEnabled(final String settingKey) {
      boolean checked = false;

      if (device != null) {
        boolean defaultValue = FilterDefaults.getDefaultSetting(settingKey);
        checked = device.isSettingOn(settingKey, defaultValue) == this.checked;
      }

      return checked;
    }
  }

  /**
   * Keyword row: the inherited switch and icon, plus a chip per keyword, an input and an add
   * button. Chip index and keyword index in device.getKeywords() must match, because closing a
   * chip removes the keyword at the chip's index.
   */
  private class KeywordFilterHolder extends FilterToggleHolder implements TextView.OnEditorActionListener {
    private final ChipGroup chipGroup;
    private final EditText input;
    private final View addButton;

    private void onSearchClicked(View button) {
      EditTextHelper.clearError(input);

      String keyword = FeedFilter.this.getTrimmedText(input);
      int duplicateMessage;
      // Keywords need at least two characters after trimming; for example "a" shows the too-short
      // error and sends nothing.
      if (keyword.length() >= 2) {
        if (device != null) {
          addKeyword(device, keyword);
        } else {
          showMessage(StringRes.KEYWORD_NEEDS_DEVICE_MESSAGE);
        }
      } else {
        duplicateMessage = StringRes.KEYWORD_TOO_SHORT_MESSAGE;
        EditTextHelper.showError(input, duplicateMessage);
      }
    }

    private void removeChip(Chip chip) {
      chipGroup.removeView(chip);
    }

    private void onChipCloseClicked(Chip chip, View closeButton) {
      // The count before removal lets updateKeywordFilterState see the list shrink.
      int keywordCount = device != null && device.getKeywords() != null ? device.getKeywords().size() : 0;

      int index = chipGroup.indexOfChild(chip);
      // The keyword leaves the device at once, while its chip goes only after the update succeeds;
      // a chip with no matching keyword is simply removed from the group.
      if (device != null && device.getKeywords() != null && index < device.getKeywords().size()) {
        String keywordEntry = device.getKeywords().remove(index).getKeyword();
        sendDeviceUpdateWithoutPosition(
            Action.FILTER_DISABLE, KEYWORD_FILTER_ENABLED + " - " + keywordEntry, () -> removeChip(chip));
      } else {
        chipGroup.removeViewAt(index);
      }

      if (device != null && device.getKeywords() != null) {
        updateKeywordFilterState(keywordCount, device.getKeywords().size());
      }
    }

    /**
     * Called after a successful add with the server copy of the device. The chip is inserted at
     * the keyword's index there, so chip order follows the keyword list. If the server copy lacks
     * the keyword, a message is shown and no chip is added.
     */
    private void restoreChip(Device device, String keyword) {
      for (int i = 0; i < device.getKeywords().size(); ++i) {
        if (device.getKeywords().get(i).getKeyword().equals(keyword)) {
          chipGroup.addView(createChip(keyword), i);
          return;
        }
      }

      showMessage(StringRes.KEYWORD_MISSING_MESSAGE);
    }

    private void clearInput() {
      input.getText().clear();
    }

    /**
     * Switches the keyword filter preference off when the list becomes empty, and on when it goes
     * from empty to non-empty. Example: previous 0 and now 1 with the preference off turns it on;
     * previous 2 and now 3 leaves it as it is. A change is also written to the device setting and
     * redraws the keyword row; the fragment is refreshed in every case.
     */
    private void updateKeywordFilterState(int previousKeywordCount, int keywordCount) {
      boolean enabled = Preferences.getBoolean(StringRes.KEYWORD_FILTER_KEY, false);

      if ((enabled && keywordCount == 0) || (!enabled && previousKeywordCount == 0 && keywordCount > 0)) {
        enabled = !enabled;
      }

      if (enabled != Preferences.getBoolean(StringRes.KEYWORD_FILTER_KEY, false)) {
        Preferences.setBoolean(StringRes.KEYWORD_FILTER_KEY, enabled);

        if (device != null) {
          device.setSetting(KEYWORD_FILTER_ENABLED, enabled);
        }

        if(getAdapter() != null && !getRecyclerView().isComputingLayout()) {
          getAdapter().notifyItemChanged(filterPositionForKey(StringRes.KEYWORD_FILTER_KEY));
        }
      }

      refreshFragment();
    }

    private View createChip(String keyword) {
      View container = getInflater().inflate(LayoutRes.KEYWORD_CHIP, chipGroup, false);
      final Chip chip = container.findViewById(IdRes.CHIP);

      chip.setText(keyword);
      // Each chip's close icon leads to onChipCloseClicked.
      chip.setOnCloseIconClickListener(view -> onChipCloseClicked(chip, view));
      ErrorDialog.applyStyle(chip);

      return chip;
    }

    /**
     * A duplicate, as judged by device.hasKeyword, shows an error and sends nothing. Otherwise the
     * keyword is added locally and the filter state updated before the request, so the request
     * carries both. The input is cleared only when the request actually started, and the clear is
     * posted to run after the current event.
     */
    private void addKeyword(Device device, String keyword) {
      int duplicateMessage;
      int keywordCount = device.getKeywords() != null ? device.getKeywords().size() : 0;

      if (device.hasKeyword(keyword)) {
        duplicateMessage = StringRes.KEYWORD_DUPLICATE_MESSAGE;
        EditTextHelper.showError(input, duplicateMessage);
      } else {
        device.addKeyword(keyword);

        updateKeywordFilterState(keywordCount, device.getKeywords().size());

        if (sendDeviceUpdateWithoutPosition(
            Action.FILTER_ENABLE, KEYWORD_FILTER_ENABLED + " - " + keyword, () -> restoreChip(FeedFilter.this.device, keyword))) {
          input.post(() -> clearInput());
        }
      }
    }

    private KeywordFilterHolder(View view) {
      super(view);

      chipGroup = view.findViewById(IdRes.CHIP_GROUP);
      input = view.findViewById(IdRes.KEYWORD_INPUT);
      input.setOnEditorActionListener(this);
      addButton = view.findViewById(IdRes.ADD_BUTTON);

      addButton.setOnClickListener(view1 -> KeywordFilterHolder.this.onSearchClicked(view1));

      ErrorDialog.applyStyle(addButton);
    }

    @Override
    public void bindPosition(int position) {
      super.bindPosition(position);

      // Chips are rebuilt in keyword order on every bind, keeping chip and keyword indexes
      // aligned.
      chipGroup.removeAllViews();

      if (device != null && device.getKeywords() != null) {
        for (KeywordEntry keywordEntry : device.getKeywords()) {
          chipGroup.addView(createChip(keywordEntry.getKeyword()));
        }
      }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Every editor action, not only a specific IME action, adds the keyword, and it is always
      // consumed. For key events only key down adds it.
      if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
        addButton.performClick();
      }
      return true;
    }
  }

  private class SettingsLinkHolder extends RecyclerScreenFragment<Category>.SpacerHolder {

    private SettingsLinkHolder(View view) {
      super(view);

      // When the layout has a separate button, it takes the clicks and gets the link text as its
      // content description; otherwise the label itself is clickable.
      TextView label = view.findViewById(IdRes.SETTINGS_LINK_TEXT);
      int text = StringRes.SETTINGS_LINK_TEXT;
      label.setText(text);

      View button = view.findViewById(IdRes.SETTINGS_LINK_BUTTON);
      if (button != null) {
        button.setOnClickListener(this);
        button.setContentDescription(getText(text));
      } else {
        label.setOnClickListener(this);
      }
    }

    @Override
    public void onClick(View v) {
      // Opens the push settings screen.
      FeedFilter.this.startActivity(newIntent(PushSettingsActivity.class));
    }
  }
}
