/*
 * A settings page that lists feed filter rows above a category tree. Position 0 is a header row
 * (type -3, or -4 in the DEAL_DOCTOR variant), and filterKey maps positions 1 to 3 to the keyword,
 * editor's choice ("manual_push_enabled") and category ("term_filter_enabled") setting types.
 * Every row handler edits the shared Device in feedSettings and uploads it through
 * setPushAndTrack, whose saving flag lets one upload run at a time. The server's reply replaces
 * feedSettings, and the follow-up callback runs after it. The previous fragment is then told to
 * refresh so the feed reloads with the new filters.
 */
package de.calbezo.app.feed;

import static de.calbezo.core.api.AppVariant.DEAL_DOCTOR;
import static de.calbezo.core.api.AppVariant.is;
import static de.calbezo.core.api.PostTypes.isFeedEditorsChoiceEnabled;
import static de.calbezo.core.api.PostTypes.isManualPushEnabled;
import static de.calbezo.core.base.NotificationSettings.getNotificationState;
import static de.calbezo.core.base.Prefs.getBoolean;
import static de.calbezo.core.base.Prefs.putBoolean;
import static de.calbezo.core.ui.util.InputUtil.hideKeyboard;
import static de.calbezo.core.ui.util.InputUtil.showError;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.app.settings.CategoryFilterFragment;
import de.calbezo.app.settings.PushSettingsActivity;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.SearchKeyword;
import de.calbezo.core.api.model.Setting;
import de.calbezo.core.api.feed.UserPropertyTracker;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.ViewUtil;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.util.MenuIcons;

import java.util.List;

public class FeedFilterFragment extends CategoryFilterFragment {
  
  /**
   * Negative view types for filter header rows, returned by getHeaderType and matched in
   * getItemLayoutResId and createItemHolder.
   */
  public static final int VIEW_TYPE_FILTER = -10;
  public static final int VIEW_TYPE_KEYWORDS = -11;
  
  /**
   * Replaced in onCreate, in onResume, on UPDATE_DEVICE and with every server response. It is null
   * while FilterDao holds no device; isChecked then reports nothing as followed and
   * setPushAndTrack starts no save.
   */
  private Device feedSettings;
  /**
   * True while an updateDevice call is in flight; releaseSaving clears it on both success and
   * failure.
   */
  private boolean saving;
  
  @Override
  protected String getCategoryKey() {
    return "category";
  }
  
  protected boolean isExpandable() {
    return true;
  }
  
  @Override
  public ScreenFactory getScreenType() {
    return getScreen();
  }

  @Override
  public Screen getScreen() {
    return Screen.PAGE_FEED_FILTER;
  }

  @Override
  public String getScreenName() {
    return null;
  }
  
  /**
   * Only the DEAL_DOCTOR variant passes items to the parent, and there a null or empty list falls
   * back to the repository's category tree. Other variants ignore the call.
   */
  @Override
  public synchronized void setItems(List<Category> items) {
    if (is(DEAL_DOCTOR)) {
      if (items == null || items.isEmpty()) {
        super.setItems(DealRepository.getCategoryTree());
      } else {
        super.setItems(items);
      }
    }
  }
  
  /**
   * DEAL_DOCTOR has four header rows (push button plus three filters). Other variants have three,
   * so the category filter at position 3 is not a header row there.
   */
  @Override
  protected int getHeaderCount() {
    return is(DEAL_DOCTOR) ? 4 : 3;
  }
  
  @Override
  protected int getHeaderType(int position) {
    // Positions from 1 map through filterKey, which throws above 3. Position 1 (keywords) gets the
    // chip layout, and 2 and 3 get the plain filter row.
    if (position == 0) {
      // -3 is the push settings button
      return is(DEAL_DOCTOR) ? -4 : -3;
    } else {
      return "keyword_filter_enabled".equals(filterKey(position)) ? VIEW_TYPE_KEYWORDS : VIEW_TYPE_FILTER;
    }
  }
  
  @Override
  protected int getItemLayoutResId(int viewType) {
    switch (viewType) {
      case VIEW_TYPE_FILTER:
        return R.layout.item_filter;
      case VIEW_TYPE_KEYWORDS:
        return R.layout.item_filter_keywords;
      case VIEW_TYPE_HEADER:
        return R.layout.item_action_button;
    }
    // Other variants have no layout for unmatched view types and get 0.
    return is(DEAL_DOCTOR) ? super.getItemLayoutResId(viewType) : 0;
  }
  
  @Override
  protected ItemViewHolder createItemHolder(View view, int viewType) {
    switch (viewType) {
      case VIEW_TYPE_FILTER:
        return new FilterViewHolder(view);
      case VIEW_TYPE_KEYWORDS:
        return new KeywordViewHolder(view);
      case VIEW_TYPE_HEADER:
        return new PushSettingsViewHolder(view);
    }
    return super.createItemHolder(view, viewType);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    feedSettings = FilterDao.getDevice();
  }
  
  @Override
  public void onResume() {
    super.onResume();
  
    // Shows the cached device at once, then asks FilterDao for the device again. On success the
    // result is stored, and the list is redrawn and the feed refreshed only when isFresh is false.
    feedSettings = FilterDao.getDevice();
    FilterDao.fetchDevice(getContext(), true, new FilterDao.DeviceCallback() {
      @Override
      public void onSuccess(Device device, boolean isFresh) {
        feedSettings = device;
        if (!isFresh) {
          refreshAdapter();
          refreshList();
        }
      }
    });
  }
  
  @Override
  protected void onItemClick(View view, int position) {
    // isChecked is the follow state at click time, read before the upload. It picks the tracking
    // event and, after the save, whether the category switch is turned on. Properties read "type -
    // timestamp - title", e.g. "cat - 42 - Toys".
    Category category = getItems().get(position);
    final boolean isChecked = feedSettings != null && feedSettings.isFollowing(category);
    int adapterPosition = toAdapterPosition(position);
    trackWithPosition(adapterPosition, isChecked ? TrackingEvent.FILTER_ENABLE : TrackingEvent.FILTER_DISABLE, category.getType() + " - " + category.getTimestamp() +  " - " + category.getTitle(), () -> {
      
      // The callback runs only after a successful save, and a save starts only with non-null
      // feedSettings.
      if (isChecked && !feedSettings.getTerms().isEmpty()) {
        // User enabled a category filter and there is at least one enabled
        putBoolean(R.string.key_feed_categories_enabled, true);
      } else if (feedSettings.getTerms().isEmpty()) {
        // User disabled the last category - disable automatically
        putBoolean(R.string.key_feed_categories_enabled, false);
      }

      // RecyclerView throws when notified while computing layout, so updates are skipped then. An
      // expanded category with 3 children redraws 4 rows.
      if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
        // positionOfKey returns 3 here, the category filter row, so its switch shows the
        // preference just written.
        getAdapter().notifyItemChanged(positionOfKey(R.string.key_feed_categories_enabled));
        if (getExpandedIds().contains(category.getTimestamp())) {
          getAdapter().notifyItemRangeChanged(toAdapterPosition(position), category.getChildren().size() + 1);
        } else {
          getAdapter().notifyItemChanged(toAdapterPosition(position));
        }
      }

      refreshList();
    });
  }
  
  @Override
  protected boolean isChecked(Category item) {
    // A category counts as followed when the term cache has an entry under its timestamp. A
    // missing device or cache means unchecked.
    return feedSettings != null && feedSettings.getTermCache() != null && feedSettings.getTermCache().get(item.getTimestamp()) != null;
  }
  
  @Override
  protected synchronized void handleNavigation(ActivityEvent event, Intent args) {
    // Other events are ignored here; UPDATE_DEVICE reloads the cached device and redraws.
    if (event == ActivityEvent.UPDATE_DEVICE) {
      feedSettings = FilterDao.getDevice();
      refreshAdapter();
      refreshList();
    }
  }
  
  private void refreshList() {
    // Nothing happens when there is no previous fragment.
    BaseFragment sourceFragment = getPreviousFragment();
    if (sourceFragment != null) {
      sourceFragment.onRefresh();
    }
  }
  
  /**
   * Maps a header position to the setting type used as a key in Device flags and to pick titles
   * and descriptions. It must stay in step with positionOfKey and getSettingKeyRes.
   */
  private String filterKey(int position) {
    switch (position) {
      case 1:
        return "keyword_filter_enabled";
      case 2:
        return "manual_push_enabled";
      case 3:
        return "term_filter_enabled";
      default:
        throw new IllegalStateException("Invalid filter position " + position);
    }
  }
  
  /**
   * Inverse of the position mapping, keyed by preference resource: keywords 1, editor's choice 2,
   * categories 3. Any other key throws.
   */
  private int positionOfKey(@StringRes int key) {
    if (key == R.string.key_feed_keywords_enabled) {
      return 1;
    } else if (key == R.string.key_feed_editors_choice_enabled) {
      return 2;
    } else if (key == R.string.key_feed_categories_enabled) {
      return 3;
    }
    throw new IllegalStateException("Invalid filter key " + key);
  }
  
  private boolean trackAndRun(TrackingEvent event, String properties, Runnable runAfterSave) {
    // Position -1 tells releaseSaving that there is no row to redraw.
    return trackWithPosition(-1, event, properties, runAfterSave);
  }
  
  private boolean trackWithPosition(int position, TrackingEvent event, String properties, Runnable runAfterSave) {
    return setPushAndTrack(position, event, properties, null, runAfterSave);
  }
  
  /**
   * Returns false and changes nothing when a save is running or settings are null. addKeyword uses
   * the result to decide whether to clear its input. On success the order is: store the server
   * device, track, run the callback, show the global push toast, update user properties, refresh
   * the feed, release. On failure the cached device is reloaded, and the callback and toast are
   * skipped.
   */
  private synchronized boolean setPushAndTrack(final int position, final TrackingEvent event, final String properties, final Boolean toggledPush, final Runnable runAfterSave) {
    if (!saving && feedSettings != null) {
      // FeedFragment.loadPage checks this flag before loading deals, so any save from this page
      // lets the feed show results.
      putBoolean(R.string.key_app_learned_feed, true);
      saving = true;
      FilterDao.updateDevice(getContext(), feedSettings, new FilterDao.DeviceCallback() {
        @Override
        public void onSuccess(Device device, boolean isFresh) {
          feedSettings = device;
          event.track(properties);
          if (runAfterSave != null) {
            runAfterSave.run();
          }
          showPushToggleResult(toggledPush);
          UserPropertyTracker.trackUserProperties(device);
          refreshList();
          releaseSaving();
        }

        @Override
        public void onFailure(SpiceException error) {
          feedSettings = FilterDao.getDevice();
          releaseSaving();
        }
  
        private void releaseSaving() {
          saving = false;
          // Redraws the row that started the save so it reflects the stored device. This is
          // skipped for -1 and while RecyclerView is computing layout, when notifying would throw.
          if (position > -1 && getAdapter() != null && !getRecyclerView().isComputingLayout()) {
            getAdapter().notifyItemChanged(position);
          }
        }
      });
      return true;
    }
    return false;
  }
  
  private void showPushToggleResult(Boolean toggledPush) {
    // Null means global push was not changed, so nothing is tracked or shown. Otherwise the new
    // value is tracked and the matching enabled or disabled toast appears.
    if (toggledPush != null) {
      TrackingEvent.SETTINGS_PUSH.track(String.valueOf(toggledPush));
      showToast(toggledPush ? R.string.success_push_globally_enabled : R.string.success_push_globally_disabled);
    }
  }
  
  /**
   * One filter row: a switch stored in preferences that includes the filter in the feed, and a
   * bell button for push on that filter. pushEnabled caches the device flag from the last bind.
   */
  private class FilterViewHolder extends BlankViewHolder {
    
    private final CompoundButton filterSwitch;
    private final ImageView pushButton;
    private final TextView descriptionView;
    
    private boolean pushEnabled;
  
    private FilterViewHolder(View itemView) {
      super(itemView);
      filterSwitch = itemView.findViewById(R.id.sFilter);
      pushButton = itemView.findViewById(R.id.bPush);
      descriptionView = itemView.findViewById(R.id.tvDescription);
      filterSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
        if (filterSwitch.getHeight() > 0) {
          // Ignore changes during first layout
          putBoolean(getSettingKeyRes(getPosition()), isChecked);
          refreshList();
          if (isChecked || !pushEnabled) {
          
            // Not tracked when the user disables a feed subscription but still has push enabled
            int position = getPosition();
            // The user property records the combined switch and push state. Position 3 is tracked
            // only in the DEAL_DOCTOR variant.
            String notificationMode = String.valueOf(getNotificationState(isChecked, pushEnabled));
            switch (position) {
              case 1:
                TrackingEvent.setUserProperty("myfeed_keyword_mode", notificationMode);
                break;
              case 2:
                TrackingEvent.setUserProperty("myfeed_editorchoice_mode", notificationMode);
                break;
              case 3:
                if (is(DEAL_DOCTOR)) {
                  TrackingEvent.setUserProperty("myfeed_category_mode", notificationMode);
                }
                break;
            }
          }
        }
        if (!isChecked && pushEnabled) {
          // Disabling a filter also disables push if it's enabled
          pushButton.performClick();
        }
      });
      pushButton.setOnClickListener(this);
      ViewUtil.setupClickable(pushButton);
    }
    
    @Override
    public void onClick(View v) {
      // Toggles push for this row's filter.
      final int filterPosition = this.getPosition();
      final String filter = filterKey(filterPosition);
      if (feedSettings != null) {
        boolean defaultSetting = feedSettings.getSettingFlag(filter, isManualPushEnabled(filter));
        // Proceeds only when the device flag, defaulting from isManualPushEnabled, still matches
        // what the row shows. A row bound from an older device state ignores the click.
        if (defaultSetting == pushEnabled) {
          final boolean isPushEnabled = !pushEnabled;
          feedSettings.putSettingFlag(filter, isPushEnabled);
          int manualPushCount = 0;
          // Counts enabled settings of the three filter types after this row's flag was flipped.
          // The count tells whether any filter push remains.
          for (Setting setting : feedSettings.getSettings()) {
            if (setting.isEnabled() && (setting.getType().equals("manual_push_enabled") || setting.getType().equals("term_filter_enabled") || setting.getType().equals("keyword_filter_enabled"))) {
              manualPushCount++;
            }
          }
          Boolean toggledPush = null;
          // Global push is switched on whenever a filter push is enabled, and switched off only
          // when no filter push is left. Example: disabling keyword push while editor's choice
          // push stays on gives a count of 1, so global push and toggledPush stay unchanged.
          if (isPushEnabled != feedSettings.isPushEnabled() && (isPushEnabled || manualPushCount == 0)) {
            // Enable/disable push if applicable
            feedSettings.setPushEnabled(isPushEnabled);
            toggledPush = isPushEnabled;
          }
          // After the save a per-filter toast appears. Enabling push also turns the filter switch
          // on, since push for a hidden filter would not match the feed.
          setPushAndTrack(filterPosition, isPushEnabled ? TrackingEvent.PUSH_ENABLE : TrackingEvent.PUSH_DISABLE, filter, toggledPush, () -> {
            String displayName = getString(getFilterTitleRes(filter));
            showToast(getString(isPushEnabled ? R.string.success_push_enabled_for : R.string.success_push_disabled_for, displayName));
            if (isPushEnabled) {
              putBoolean(getSettingKeyRes(filterPosition), true);
              if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(filterPosition);
              }
              refreshList();
            }
          });
        }
      }
    }
  
    @Override
    public void onBindPlaceholder(int position) {
      @StringRes int settingKey = getSettingKeyRes(position);
      String filter = filterKey(position);
      descriptionView.setText(getFilterDescriptionRes(filter));
      // The switch default comes from isFeedEditorsChoiceEnabled for the same preference key, the
      // same default FeedFragment uses when building its request.
      filterSwitch.setChecked(getBoolean(settingKey, isFeedEditorsChoiceEnabled(settingKey)));
      // Read from the device, not preferences, so the bell reflects the server state returned by
      // the last save or fetch.
      pushEnabled = feedSettings != null && feedSettings.getSettingFlag(filter, isManualPushEnabled(filter));
      pushButton.setImageResource(pushEnabled ? R.drawable.ic_notifications_active_24dp : R.drawable.ic_notifications_off_24dp);
      MenuIcons.tintImage(pushButton, pushEnabled ? R.color.accent : R.color.gray);
      filterSwitch.setText(getFilterTitleRes(filter));
    }
    
    /**
     * Preference key per position, in the same 1 to 3 order as filterKey.
     */
    private @StringRes int getSettingKeyRes(int position) {
      switch (position) {
        case 1:
          return R.string.key_feed_keywords_enabled;
        case 2:
          return R.string.key_feed_editors_choice_enabled;
        case 3:
          return R.string.key_feed_categories_enabled;
        default:
          throw new IllegalStateException("Invalid filter position " + position);
      }
    }
  
    private @StringRes int getFilterTitleRes(String filter) {
      switch (filter) {
        case "keyword_filter_enabled":
          return R.string.filter_keywords;
        case "manual_push_enabled":
          return R.string.filter_editors_choice;
        case "term_filter_enabled":
          return R.string.filter_categories;
        default:
          throw new IllegalStateException("Invalid setting value " + filter);
      }
    }
  
    private @StringRes int getFilterDescriptionRes(String filter) {
      switch (filter) {
        case "keyword_filter_enabled":
          return R.string.filter_description_keywords;
        case "manual_push_enabled":
          return R.string.filter_description_editors_choice;
        case "term_filter_enabled":
          return R.string.filter_description_categories;
        default:
          throw new IllegalStateException("Invalid setting value " + filter);
      }
    }
  }
  
  /**
   * The row 0 button that opens PushSettingsActivity.
   */
  private class PushSettingsViewHolder extends BlankViewHolder {
  
    private PushSettingsViewHolder(View itemView) {
      super(itemView);
      TextView actionView = itemView.findViewById(R.id.bAction);
      actionView.setText(R.string.menu_push_settings);
      View parentView = itemView.findViewById(R.id.lActionParent);
      // When the layout has a parent container, that container takes the click and the
      // description; otherwise the text view takes the click.
      if (parentView != null) {
        parentView.setOnClickListener(this);
        parentView.setContentDescription(getString(R.string.menu_push_settings));
      } else {
        actionView.setOnClickListener(this);
      }
    }
  
    @Override
    public void onClick(View v) {
      startActivity(createIntent(PushSettingsActivity.class));
    }
  }
  
  /**
   * The keyword filter row: the filter switch and bell, plus a chip per saved keyword and an input
   * for adding more.
   */
  private class KeywordViewHolder extends FilterViewHolder implements TextView.OnEditorActionListener {
    
    private final ChipGroup chipGroup;
    private final EditText keywordInput;
    private final View addButton;
  
    private KeywordViewHolder(View itemView) {
      super(itemView);
      chipGroup = itemView.findViewById(R.id.cgKeywords);
      keywordInput = itemView.findViewById(R.id.etKeyword);
      keywordInput.setOnEditorActionListener(this);
      addButton = itemView.findViewById(R.id.bAdd);
      addButton.setOnClickListener(this::onAddClicked);
      ViewUtil.setupClickable(addButton);
    }
  
    private void onAddClicked(View v) {
      hideKeyboard(keywordInput);
      String keyword = getTextTrimmed(keywordInput);
      // Checked after trimming, so " a " becomes "a", length 1, and shows the too-short error.
      // With no device loaded a valid keyword is dropped without a message.
      if (keyword.length() >= 2) {
        if (feedSettings != null) {
          addKeyword(feedSettings, keyword);
        }
      } else {
        showError(keywordInput, R.string.app_error_keyword_too_short);
      }
    }
  
    private void addKeyword(Device settings, String keyword) {
      // The size is taken before adding so updateKeywordsEnabled can tell whether the list was
      // empty before.
      int size = settings.getKeywords() != null ? settings.getKeywords().size() : 0;
      if (settings.hasKeyword(keyword)) {
        showError(keywordInput, R.string.app_error_keyword_already_exists);
      } else {
        settings.addKeyword(keyword);
        // The chip appears only after the save succeeds. The input is cleared only when a save
        // actually started.
        if (trackAndRun(TrackingEvent.FILTER_ENABLE, "keyword_filter_enabled - " + keyword, () -> {
          showKeywordChip(settings, keyword, size);
        })) {
          keywordInput.setText(null);
        }
      }
    }
  
    private void showKeywordChip(Device settings, String newKeyword, int oldSize) {
      // Looks up the keyword in the device returned by the server and inserts the chip at the same
      // index. This keeps chip order equal to list order, which onChipClose relies on. If the
      // keyword is absent, an error toast appears instead.
      for (int i = 0; i < settings.getKeywords().size(); i++) {
        if (settings.getKeywords().get(i).getKeyword().equals(newKeyword)) {
          // Make sure the keywords are added in the same order as they are in the device
          chipGroup.addView(createChip(newKeyword), i);
          updateKeywordsEnabled(oldSize, settings.getKeywords().size());
          return;
        }
      }
      showToast(R.string.app_error_unexpected);
    }
  
    private void updateKeywordsEnabled(int oldSize, int newSize) {
      boolean oldValue = getBoolean(R.string.key_feed_keywords_enabled, false);
      boolean hadNoKeywords = oldSize == 0;
      boolean hasKeywords = newSize > 0;
      // The switch stays on while keywords remain, and turns on by itself only when the list goes
      // from empty to non-empty. Examples: off, 0 to 1 gives on; on, 1 to 0 gives off; off, 2 to 3
      // stays off because the user turned it off.
      boolean newValue = oldValue && hasKeywords || !oldValue && hadNoKeywords && hasKeywords;
      if (newValue != oldValue) {
        putBoolean(R.string.key_feed_keywords_enabled, newValue);

        if (feedSettings != null && feedSettings.isPushEnabled()) {
          // This changes only the local device object; this method does not upload it.
          feedSettings.putSettingFlag("keyword_filter_enabled", newValue);
        }

        if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
          getAdapter().notifyItemChanged(positionOfKey(R.string.key_feed_keywords_enabled));
        }
      }
      refreshList();
    }
  
    @Override
    public void onBindPlaceholder(int position) {
      super.onBindPlaceholder(position);
      // Rebuilt from the device on every bind so a recycled row does not keep chips from an
      // earlier bind.
      chipGroup.removeAllViews();
      if (feedSettings != null && feedSettings.getKeywords() != null) {
        for (SearchKeyword keyword : feedSettings.getKeywords()) {
          chipGroup.addView(createChip(keyword.getKeyword()));
        }
      }
    }
  
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Any editor action, Enter included, acts like the add button; for key events only on key down.
      if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
        // A null event comes from IME actions. With a key event, only key down triggers the add,
        // so one Enter press adds once. Returning true consumes the action.
        addButton.performClick();
      }
      return true;
    }
  
    private View createChip(String keyword) {
      // Inflated with chipGroup for layout params but not attached. Callers add the chip
      // themselves.
      View container = getInflater().inflate(R.layout.item_keyword_filter, chipGroup, false);
      Chip chip = container.findViewById(R.id.chKeyword);
      chip.setText(keyword);
      chip.setOnCloseIconClickListener(view -> onChipClose(chip, view));
      ViewUtil.setupClickable(chip);
      return chip; // Return the Chip and not its container
    }
  
    private void onChipClose(Chip chip, View view) {
      int oldSize = feedSettings.getKeywords().size();
      // The chip's index in chipGroup is taken as the keyword's index in the device list. The
      // keyword is removed locally before the save, and the chip is removed only after the save
      // succeeds.
      int index = chipGroup.indexOfChild(chip);
      if (feedSettings != null && feedSettings.getKeywords() != null && index < feedSettings.getKeywords().size()) {
        String keyword = feedSettings.getKeywords().remove(index).getKeyword();
        trackAndRun(TrackingEvent.FILTER_DISABLE, "keyword_filter_enabled - " + keyword, () -> removeChip(chip));
      } else {
        // A chip with no matching keyword is removed from the view directly, without saving.
        chipGroup.removeViewAt(index);
      }
      // Runs right away, not after the save. Example: removing the only keyword goes from 1 to 0
      // and turns the keyword switch off.
      updateKeywordsEnabled(oldSize, feedSettings.getKeywords().size());
    }
  
    private void removeChip(Chip chip) {
      chipGroup.removeView(chip);
    }
  }
}
