package de.calbezo.app.details;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.web.WebPageFragment;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.SearchKeyword;
import de.calbezo.core.api.feed.UserPropertyTracker;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;

import java.util.Iterator;

/**
 * Basisklasse für Deal-Detailseiten
 */
public abstract class DealDetailBase extends WebPageFragment {

  /**
   * Stays null when neither lookup in bindViews finds the deal. The error placeholder is then only
   * bound to the views, never stored here.
   */
  private Deal deal;

  /**
   * needsReload marks that the full content still has to be fetched. loading is true only between
   * the refresh request and its success or error callback.
   */
  private boolean needsReload;
  private boolean loading;

  private ViewGroup contentLayout;
  private ChipGroup keywordsGroup;
  private boolean showSavings;
  /**
   * Set while a keyword change is being sent, so further chip taps are ignored until the device
   * update answers.
   */
  private boolean keywordUpdateInProgress;

  @Override
  protected int getWebViewStyle() {
    return AppVariant.is(AppVariant.HOLIDAY_GURU) ? AppInfo.getColor(R.color.slight_gray) : Color.WHITE;
  }

  @Override
  protected String getUrl() {
    return null;
  }

  @Override
  protected int getMenuId() {
    return 0;
  }

  @Override
  public String getScreenName() {
    return null;
  }

  @Override
  public boolean isScreenTracked() {
    return false;
  }

  @Override
  protected void bindViews(View rootView) {

    // Item id 0 means no deal is selected, and nothing is bound, not even the base views.
    if (getItemId() == 0L) {
      return;
    }
    super.bindViews(rootView);
    // The list key from getTextArgument narrows the search first; the plain lookup by item id is
    // the fallback when that finds nothing.
    String listKey = getTextArgument();
    if (listKey != null) {
      deal = DealRepository.findPostIn(listKey, getItemId());
    }
    if (deal == null) {
      deal = DealRepository.findPost(getItemId());
    }
    // findViews runs before bindHeader and bindDeal, so subclasses can bind into their own views.
    findViews(rootView);

    contentLayout = rootView.findViewById(R.id.llContent);
    keywordsGroup = contentLayout.findViewById(R.id.cgKeywords);

    if (deal != null) {
      bindHeader(deal);
      // A deal without content is bound with its header only; the full detail is fetched on the
      // next onResume(), which checks needsReload.
      if (deal.getContent() != null) {
        bindDeal(deal);
      } else {
        needsReload = true;
      }

      // Prozente im my_top_deals
      if (AppVariant.is(AppVariant.MY_TOP_DEALS) && !deal.isBonus()) {
        // The flag starts on the discount text; each tap switches between it and the savings text.
        TextView percentText = rootView.findViewById(R.id.tvFlagType);
        if (percentText != null) {
          showSavings = false;
          PostHelper.bindDiscountText(deal, percentText);
          percentText.setOnClickListener(v -> toggleSavingsText(percentText, v));
          percentText.setVisibility(deal.isBonus() ? View.GONE : View.VISIBLE);
        }
      }
    } else {
      Deal errorDeal = new Deal(AppInfo.getResources().getString(R.string.app_error_api));
      bindHeader(errorDeal);
      bindDeal(errorDeal);
    }
  }

  private void toggleSavingsText(TextView percentText, View v) {
    // Without a discount percent the tap does nothing, so the text is never switched to a missing
    // alternative.
    if (deal != null && deal.getDiscountPercent() != null) {
      showSavings = !showSavings;
      percentText.setText(showSavings ? deal.getSavingsText() : deal.getDiscountPercent());
    }
  }

  /**
   * Den Deal nachladen, falls das beim letzten Mal nicht abgeschlossen wurde.
   */
  @Override
  public void onResume() {
    super.onResume();
    // needsReload is cleared before the request starts, so a second call does not start another
    // one; onPause() sets it again if the request is still running.
    if (needsReload) {
      needsReload = false;
      refreshDeal();
    }
  }

  /**
   * Ggf. laufenden Server-Request verwerfen und beim nächsten Mal neu laden
   */
  @Override
  public void onPause() {
    super.onPause();
    // Only while a refresh is running: this deal's cache entry is dropped and needsReload makes
    // the next onResume() start the request again.
    if (loading) {
      Api.removeFromCache(Deal.class, DealRepository.getPostCacheKey(deal));
      loading = false;
      needsReload = true;
    }
  }

  @Override
  protected void openUrl(String url) {
    // Tracked label has the form "<kind> - <timestamp> - <url>".
    TrackingEvent.URL_GO.track(deal.getKind() + " - " + deal.getTimestamp() + " - " + url);
    PostHelper.openExternalUrl(url, requireActivity());
  }

  @Override
  protected synchronized void handleNavigation(ActivityEvent event, Intent data) {

    switch (event) {

      case LOGIN:
      case LOGOUT:
        // Login and logout both refetch the deal; refreshDeal returns early while no deal or
        // layout is bound.
        refreshDeal();
        break;

      case CONTENT_REFRESHED:
        // Only the header of the deal whose timestamp matches the event's item is rebound; a
        // missing extra reads as 0.
        long timestamp = data.getLongExtra("item", 0L);
        if (deal != null && deal.getTimestamp() == timestamp) {
          bindHeader(deal);
        }
        break;

      default:
        super.handleNavigation(event, data);
    }
  }

  protected final Deal getDeal() {
    return deal;
  }

  /**
   * Das Detail nachladen. Falls es nicht erfolgreich ist, wird ein Fehlerobjekt angezeigt.
   */
  private void refreshDeal() {
    // Before bindViews has found a deal and its layout there is nothing to refresh into.
    if (deal == null || contentLayout == null) {
      return;
    }

    loading = true;
    deal.refresh(new ApiRequestListener<Deal>(getActivity(), R.string.app_error_post_unable_to_load) {

      @Override
      public void onRequestSuccess(Deal result) {
        loading = false;
        // A successful answer without content is treated like an error.
        if (result.getContent() != null) {

          // Anfangs empfangene nicht vollständige Daten mit dem Detail verschmelzen
          DealRepository.mergePost(deal, result);
          // Checked again because the answer arrives asynchronously.
          if (contentLayout != null) {
            bindHeader(result);
            bindDeal(result);
          }
        } else {
          showErrorDeal();
        }
      }

      @Override
      protected void onBeforeError(SpiceException e) {
        // Errors clear loading as well, so onPause() does not drop the cache entry for a finished
        // request.
        loading = false;
        showErrorDeal();
      }

      // The header keeps the known deal; only the body is replaced by an error deal built from the
      // message.
      private void showErrorDeal() {
        if (contentLayout != null) {
          bindHeader(deal);
          bindDeal(new Deal(AppInfo.getResources().getString(R.string.app_error_api)));
        }
      }
    });
  }

  private void bindDeal(Deal deal) {

    // Deals without content are not bound at all.
    if (deal.getContent() == null) {
      return;
    }
    // Only deals with a positive timestamp are announced to active activities.
    if (deal.getTimestamp() > 0) {
      ActivityEvent.CONTENT_LOADED.postToActiveActivities(getScreenHost(), new Intent().putExtra("item", deal.getTimestamp()));
    }
    // Adventskalender: Kindelemente dürfen den Fokus erhalten
    contentLayout.setDescendantFocusability(deal.getContent() != null && deal.getContent().contains("tmx-advent-calendar/tac-ajax.php") ?
      ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    // The same HTML goes to bindContent and, after image stripping and adding the https scheme, to
    // the web view.
    String content = getContentHtml(deal);
    bindContent(deal, content);
    loadHtmlContent(PostHelper.addHttpsScheme(PostHelper.stripImages(deal, content)));

    if (getView() != null) {
      // Nach oben scrollen
      getView().scrollTo(0, 0);
    }

    // Bei den DealDoctor Posts kann ein keyword angezeigt werden
    if (AppVariant.is(AppVariant.DEAL_DOCTOR) && getActivity() != null) {
      // Keyword chips appear only when the deal has tags and a device exists.
      Device device = FilterDao.getDevice();
      if (!deal.getPostTags().isEmpty() && device != null) {
        TextView keywordsLabel = contentLayout.findViewById(R.id.tvKeywordsLabel);
        LinearLayout keywordsLayout = contentLayout.findViewById(R.id.llKeywords);
        keywordsLabel.setText(AppUtils.htmlToSpanned(getString(R.string.post_detail_keywords_heading)));
        keywordsGroup.removeAllViews();
        for (String keyword : deal.getPostTags()) {
          Chip chip = (Chip) getInflater().inflate(R.layout.item_keyword_detail, keywordsGroup, false);
          chip.setText(keyword);
          // Tags already in the device keywords, ignoring case, start active with a check icon;
          // the others keep the layout's default look.
          if (device.hasKeywordIgnoreCase(keyword)) {
            chip.setChipBackgroundColorResource(R.color.myfeed_keyword_active);
            chip.setCloseIcon(getResources().getDrawable(R.drawable.ic_check_24dp));
          }
          keywordsGroup.addView(chip);
          // Tapping the chip and its close icon both toggle the same keyword.
          chip.setOnClickListener(v -> onKeywordChipClick(keyword, v));
          chip.setOnCloseIconClickListener(v -> onKeywordCloseClick(keyword, v));
        }
        keywordsLayout.setVisibility(View.VISIBLE);
        keywordsLayout.animate().alpha(1f).setStartDelay(500).setDuration(300).start();
      }
    }
  }

  private void onKeywordChipClick(String keyword, View v) {
    toggleKeyword(keyword);
  }

  private void onKeywordCloseClick(String keyword, View v) {
    toggleKeyword(keyword);
  }

  /**
   * Keyword an- oder ausmachen.
   */
  private void toggleKeyword(String keyword) {

    // Taps during a running update are dropped; the flag is cleared only in the update callbacks.
    if (keywordUpdateInProgress) {
      return;
    }
    keywordUpdateInProgress = true;

    Device device = FilterDao.getDevice();
    // Taken before the change, so adding the first keyword can be detected.
    int oldCount = device.getKeywords().size();

    // Prüfen, ob Keyword an- oder ausgeschaltet werden soll
    if (device.hasKeywordIgnoreCase(keyword)) {
      boolean changed = false;
      // Every entry matching without regard to case is removed, e.g. toggling "TV" also removes
      // "tv".
      Iterator<SearchKeyword> it = device.getKeywords().iterator();
      while (it.hasNext()) {
        SearchKeyword searchKeyword = it.next();
        if (searchKeyword.getKeyword().equalsIgnoreCase(keyword)) {
          it.remove();
          changed = true;
        }
      }
      if (!changed) {
        return;
      }
      TrackingEvent.DETAIL_KEYWORD_REMOVED.track();
    } else {
      device.addKeyword(keyword);
      TrackingEvent.DETAIL_KEYWORD_ADDED.track();
    }

    // Filter ausschalten, wenn das letzte Keyword entfernt wurde, und einschalten, wenn das erste hinzukam
    boolean wasEnabled = Prefs.getBoolean(R.string.key_feed_keywords_enabled, false);
    int newCount = device.getKeywords().size();
    boolean featureActive;
    // Example: enabled with 1 keyword, removing it gives newCount 0 and switches the filter off.
    // Disabled with 0 keywords, adding one gives 1 and switches it on. Otherwise the stored
    // setting is kept.
    if (wasEnabled && newCount == 0) {
      featureActive = false;
    } else if (!wasEnabled && oldCount == 0 && newCount > 0) {
      featureActive = true;
    } else {
      featureActive = wasEnabled;
    }
    if (featureActive != wasEnabled) {
      Prefs.putBoolean(R.string.key_feed_keywords_enabled, featureActive);
      // The device setting flag is updated only when push is enabled; the preference is written
      // either way.
      if (device.isPushEnabled()) {
        device.putSettingFlag("keyword_filter_enabled", featureActive);
      }
    }

    // Infos senden
    FilterDao.updateDevice(getActivity(), device, new FilterDao.DeviceCallback() {

      @Override
      public void onSuccess(Device result, boolean isDataStale) {
        refreshKeywordChips(result);
        UserPropertyTracker.trackUserProperties(result);
        keywordUpdateInProgress = false;
      }

      @Override
      public void onFailure(SpiceException e) {
        showToast(R.string.app_error_default);
        // On failure the chips are redrawn from the device FilterDao currently returns.
        refreshKeywordChips(FilterDao.getDevice());
        keywordUpdateInProgress = false;
      }
    });
  }

  private void refreshKeywordChips(Device result) {
    // Every child of keywordsGroup is cast to Chip and matched by its text, so only keyword chips
    // may be added to it.
    for (int i = 0; i < keywordsGroup.getChildCount(); i++) {
      Chip chip = (Chip) keywordsGroup.getChildAt(i);
      boolean active = result.hasKeywordIgnoreCase(chip.getText().toString());
      if (active) {
        chip.setChipBackgroundColorResource(R.color.myfeed_keyword_active);
        chip.setCloseIcon(getResources().getDrawable(R.drawable.ic_check_24dp));
      } else {
        chip.setChipBackgroundColorResource(R.color.myfeed_keyword_inactive);
        chip.setCloseIcon(getResources().getDrawable(R.drawable.ic_add_24dp));
      }
    }
  }

  /**
   * Returns null here; subclasses supply the HTML that is loaded.
   */
  protected String getContentHtml(Deal deal) {
    return null;
  }

  protected abstract void bindHeader(Deal deal);
  protected abstract void bindContent(Deal deal, String html);
  protected abstract void findViews(View rootView);
}
