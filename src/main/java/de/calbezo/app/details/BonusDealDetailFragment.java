/*
 * Shows a single bonus deal. onCreate looks the deal up among the user's bonus deals, falls back
 * to all bonus deals, and stores its conditions, instructions and questions HTML after
 * PostHelper.removeLineBreaks. bindViews wires the views, loads the page with empty content and
 * starts the image request; once the image has a height, an IMAGE_LOADED event carries the deal
 * timestamp and the image container height. When the progress indicator turns GONE, each non-empty
 * section is loaded into its WebView and shown, then the disclaimer. Scroll position and app bar
 * offset are kept in fields so that either change moves the image at half speed.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.web.WebPageFragment;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.BonusOffer;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.FileStore;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.activity.ScreenFactory;

/**
 * Einzelansicht für Bonus-Deals
 */
public class BonusDealDetailFragment extends WebPageFragment implements NestedScrollView.OnScrollChangeListener {

  /**
   * Null when neither lookup finds the item id. In that case bindViews skips content and image,
   * and the HTML fields stay null, so only the disclaimer appears.
   */
  private BonusOffer bonusDeal;

  private View conditionsLayout;
  private TextView conditionsText;
  private WebView conditionsWebView;

  private View instructionsLayout;
  private WebView instructionsWebView;

  private View questionsLayout;
  private TextView questionsText;
  private WebView questionsWebView;

  private TextView disclaimerText;

  /**
   * True only inside a DetailActivity; only then is the app bar offset subtracted in the parallax
   * calculation.
   */
  private boolean isHostActivity;
  private String instructionsHtml;
  private String conditionsHtml;
  private String questionsHtml;

  private View imageContainer;
  private ImageView imageView;

  /**
   * Last scroll position, kept so that onOffsetChanged can replay it with a new app bar offset.
   */
  private int scrollY;
  private int scrollOffset;

  @Override
  public ScreenFactory getScreenType() {
    return getPageType();
  }

  public Screen getPageType() {
    return Screen.PAGE_MY_BONUS_DEAL;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_my_bonus_deal_detail_page;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    long itemId = getItemId();
    // The user's own bonus deals are searched first; the general bonus deal lookup is only the
    // fallback.
    bonusDeal = DealRepository.findMyBonusDeal(itemId);
    if (bonusDeal == null) {
      bonusDeal = DealRepository.findBonusDeal(itemId);
    }
    if (bonusDeal != null) {
      // Only prepares strings, so it needs no views; the views load these strings later in
      // setProgressVisibility.
      bindBonusDeal(bonusDeal);
    }
  }

  @Override
  protected void bindViews(View rootView) {
        super.bindViews(rootView);
    conditionsLayout = rootView.findViewById(R.id.llConditions);
    conditionsText = rootView.findViewById(R.id.tvConditions);
    conditionsWebView = rootView.findViewById(R.id.wvConditions);

    instructionsLayout = rootView.findViewById(R.id.llInstructions);
    instructionsWebView = rootView.findViewById(R.id.wvInstructions);

    questionsLayout = rootView.findViewById(R.id.llQuestions);
    questionsText = rootView.findViewById(R.id.tvQuestions);
    questionsWebView = rootView.findViewById(R.id.wvQuestions);

    disclaimerText = rootView.findViewById(R.id.tvDisclaimer);

    isHostActivity = getActivity() instanceof DetailActivity;
    imageContainer = rootView.findViewById(R.id.flImageContainer);
    imageView = rootView.findViewById(R.id.ivImage);
    NestedScrollView scrollView = rootView.findViewById(R.id.sv);
    scrollView.setOnScrollChangeListener(this);

    if (bonusDeal != null) {
      // The page WebView gets empty content. The deal's sections are loaded into their own
      // WebViews in setProgressVisibility, not through this call.
      loadHtmlContent("");
      new ImageRequest(bonusDeal.getBestImageUrl(), imageView)
        .showWithCallback(new ImageRequest.BaseCallback() {
          @Override
          protected void onFinished() {
            showImage();
          }
        });
    }
  }

  private void showImage() {
    // If the image already has a height, the event is sent now with the container height as
    // "index". Otherwise a layout listener calls this method again once the height is positive.
    if (imageView.getHeight() > 0) {
      navigateIfActive(ActivityEvent.IMAGE_LOADED, new Intent()
        .putExtra("item", bonusDeal.getTimestamp())
        .putExtra("index", imageContainer.getHeight()));
    } else {
      new OneShotLayoutListener(imageView) {

        @Override
        protected boolean isReady() {
          return imageView.getHeight() > 0;
        }

        @Override
        protected void onLayoutReady() {
          showImage();
        }
      };
    }
  }

  private void bindBonusDeal(BonusOffer bonusDeal) {
    this.conditionsHtml = removeLineBreaks(bonusDeal.getConditions());
    this.instructionsHtml = removeLineBreaks(bonusDeal.getInstructions());
    this.questionsHtml = removeLineBreaks(bonusDeal.getQuestions());
  }

  private static String removeLineBreaks(String html) {
    return PostHelper.removeLineBreaks(html);
  }

  /**
   * Nach dem Laden die zusätzlichen Bereiche anzeigen.
   */
  @Override
  protected void setProgressVisibility(int visibility) {
        super.setProgressVisibility(visibility);
    // Sections are filled only when the progress indicator is hidden; other visibility values only
    // reach the superclass.
    if (visibility == View.GONE) {

      if (!TextUtils.isEmpty(instructionsHtml)) {
        // The base URL is the local file store directory, so relative references in the HTML
        // resolve to local files; the text zoom follows the user's font scale preference.
        instructionsWebView.loadDataWithBaseURL("file:///" + FileStore.getBaseDirPath() + "/", PostHelper.wrapHtmlContent(instructionsHtml), "text/html", "utf-8", null);
        instructionsWebView.getSettings().setTextZoom(Prefs.getFontScalePercent());
        instructionsLayout.setVisibility(View.VISIBLE);
      }
      if (!TextUtils.isEmpty(conditionsHtml)) {
        // The title line goes into the TextView and cleanHtml strips it from the WebView content,
        // so the title is not shown twice.
        conditionsText.setText(toSpannedText(conditionsHtml));
        conditionsWebView.loadDataWithBaseURL("file:///" + FileStore.getBaseDirPath() + "/", cleanHtml(conditionsHtml), "text/html", "utf-8", null);
        conditionsWebView.getSettings().setTextZoom(Prefs.getFontScalePercent());
        conditionsLayout.setVisibility(View.VISIBLE);
      }
      if (!TextUtils.isEmpty(questionsHtml)) {
        // Questions get a fixed headline string rather than a title taken from their HTML.
        questionsText.setText(R.string.bonus_deals_questions_headline);
        questionsWebView.loadDataWithBaseURL("file:///" + FileStore.getBaseDirPath() + "/", PostHelper.wrapHtmlContent(questionsHtml), "text/html", "utf-8", null);
        questionsWebView.getSettings().setTextZoom(Prefs.getFontScalePercent());
        questionsLayout.setVisibility(View.VISIBLE);
      }
      // The disclaimer is shown whenever loading ends, even without a deal; LinkMovementMethod
      // makes the links in the spanned text clickable.
      disclaimerText.setVisibility(View.VISIBLE);
      disclaimerText.setClickable(true);
      disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
      String disclaimerHtml = AppInfo.getResources().getString(R.string.bonus_deals_disclaimer);
      disclaimerText.setText(AppUtils.htmlToSpanned(disclaimerHtml));
    }
  }

  private Spanned toSpannedText(String html) {
    // Nur die Titelzeile übernehmen
    String title = html.replaceFirst("<[^>]+>(<[^>]+>)?", "");
    // Example: "<p><strong>Title</strong></p><p>Body</p>" first loses "<p><strong>", then
    // everything from the next "<" onward, leaving "Title". ".+" stops at a line terminator, so
    // text on later lines would survive.
    return AppUtils.htmlToSpanned(title.replaceFirst("<.+", ""));
  }

  /**
   * Removes the same title that toSpannedText shows, then the first CRLF run and the first empty
   * paragraph, and wraps the rest with PostHelper.
   */
  private String cleanHtml(String html) {
    // zuerst die Titelzeile entfernen
    String body = html.replaceFirst("<[^>]+>(<[^>]+>)?[^<]+<[^>]+>(</[^>]+>)?", "");
    // Example: "<p><strong>Title</strong></p>\r\n<p>&nbsp;</p>Body" becomes "Body". Each step
    // removes only its first match, and the CRLF run can be anywhere in the text.
    body = body.replaceFirst("(\r\n)+", "");
    body = body.replaceFirst("<p>&nbsp;</p>", "");
    return PostHelper.wrapHtmlContent(body);
  }

  @Override
  public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    this.scrollY = scrollY;
    // Past the container height the image keeps its last translation. Example in a DetailActivity:
    // scrollY 200 and app bar offset -50 give offset 250, so the image moves down 125.
    if (imageContainer != null && scrollY < imageContainer.getHeight()) {
      int offset = isHostActivity ? scrollY - scrollOffset : scrollY;
      imageView.setTranslationY(offset / 2.f);
    }
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // The stored scroll position is replayed with the new offset. The null view is harmless
    // because onScrollChange ignores that parameter.
    scrollOffset = verticalOffset;
    onScrollChange(null, 0, scrollY, 0, 0);
  }

  @Override
  protected int getWebViewStyle() {
    return Color.WHITE;
  }

  @Override
  protected int getMenuId() {
    // Zero means no menu; a null URL and screen name plus isScreenTracked false keep this page out
    // of URL loading and screen tracking.
    return 0;
  }

  @Override
  protected String getUrl() {
    return null;
  }

  @Override
  public String getScreenName() {
    return null;
  }

  @Override
  public boolean isScreenTracked() {
    return false;
  }
}
