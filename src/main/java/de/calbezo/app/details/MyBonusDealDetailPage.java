/*
 * Shows one bonus deal as a scrolling page with a parallax hero image and up to three HTML
 * sections: description, details and terms. onCreate finds the deal, first with findBonusDeal and
 * then with getBonusDeal, and normalises its three texts. bindViews then looks up the views and
 * starts the image load, and onStateChanged fills the sections and the offer link when the state
 * is 8. Scroll position and app-bar offset are kept in fields and combined in onScrollChange.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.app.R;
import de.calbezo.app.base.HtmlFormatter;
import de.calbezo.app.base.Screen;
import de.calbezo.app.page.HtmlDetailPage;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.EventReceiver;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;

import java.nio.charset.StandardCharsets;

public class MyBonusDealDetailPage extends HtmlDetailPage implements NestedScrollView.OnScrollChangeListener {

    private ImageView heroImage;
    private View imageFrame;
    private int scrollY;
    private String titleText, detailsText, termsText;
    private View descriptionContainer, detailsContainer, termsContainer;
    private WebView descriptionView, detailsView, termsView;
    private TextView linkView, titleView, termsLabel;
    private MyBonusDeal deal;
    private boolean inDetailActivity;
    private int verticalOffset;

    /**
     * Keeps only the text of the first line as the title. Example: "<p><strong>Big deal</strong>
     * today<br>more" loses "<p><strong>" first, then everything from the next tag to the end of
     * that line, leaving "Big deal" before conversion to a Spanned.
     */
    @NonNull
    private Spanned formatTitle(@NonNull String htmlString) {
        htmlString = htmlString.replaceFirst("<[^>]+>(<[^>]+>)?", ""); // prefix
        htmlString = htmlString.replaceFirst("<.+", ""); // remove rest of first line
        return AppUtils.htmlToSpanned(htmlString);
    }

    /**
     * Normalises the three texts once. onStateChanged reads these fields, and any section whose
     * text is null or empty stays hidden.
     */
    private void loadDealTexts(@NonNull MyBonusDeal deal) {
        titleText = HtmlFormatter.normalize(deal.getDescription());
        detailsText = HtmlFormatter.normalize(deal.getDetails());
        termsText = HtmlFormatter.normalize(deal.getConditions());
    }

    /**
     * The IMAGE_LOADED event carries the deal id and the frame height. It is deferred by a
     * one-shot layout listener that calls this method again once the image height is positive.
     */
    private void notifyImageLoaded() {
        if (heroImage.getHeight() > 0)
            sendEventWithIntent(AppEvent.IMAGE_LOADED,
                    new Intent()
                            .putExtra("item", deal.getEntityId())
                            .putExtra("index", imageFrame.getHeight()));
        else
            new OneShotLayoutListener(heroImage) {

                @Override
                protected boolean isReady() {
                    return heroImage.getHeight() > 0;
                }

                @Override
                protected void onLayoutReady() {
                    notifyImageLoaded();
                }
            };
    }

    /**
     * Drops the title line that formatTitle shows, so the description does not repeat it. Example:
     * "<p><strong>Big deal</strong></p>\r\n\r\n<p>&nbsp;</p><p>Body</p>" loses the tagged title,
     * then the first run of line breaks, then the empty paragraph, leaving "<p>Body</p>" for
     * toWebHtml. Each replacement acts only on the first match found anywhere in the string.
     */
    @NonNull
    private String formatDescription(@NonNull String htmlString) {
        htmlString = htmlString.replaceFirst("<[^>]+>(<[^>]+>)?[^<]+<[^>]+>(</[^>]+>)?", ""); // prefix
        htmlString = htmlString.replaceFirst("(\r\n)+", ""); // first run of line breaks
        // Remove the first empty paragraph.
        htmlString = htmlString.replaceFirst("<p>&nbsp;</p>", "");
        return HtmlFormatter.toWebHtml(htmlString);
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_MY_BONUS_DEAL;
    }

    @Override
    protected void bindViews(@NonNull View view) {
        super.bindViews(view);
        descriptionContainer = view.findViewById(R.id.description_container);
        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);
        detailsContainer = view.findViewById(R.id.details_container);
        detailsView = view.findViewById(R.id.details);
        termsContainer = view.findViewById(R.id.terms_container);
        termsLabel = view.findViewById(R.id.terms_label);
        termsView = view.findViewById(R.id.terms);
        linkView = view.findViewById(R.id.offer_link);
        // Taken here because onScrollChange subtracts the app-bar offset only inside a
        // DetailActivity.
        inDetailActivity = getContext() instanceof DetailActivity;
        imageFrame = view.findViewById(R.id.image_frame);
        heroImage = view.findViewById(R.id.hero_image);
        NestedScrollView scrollView = view.findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(this);

        // deal is set in onCreate, which runs before the view is bound. When no deal was found,
        // neither the content nor the image is loaded. The base page content is set to an empty
        // string, and the deal's texts go into the separate WebViews in onStateChanged.
        if (deal != null) {
            setHtmlContent("");
            new ImageRequest(deal.getDisplayImageUrl(), heroImage).load(new ImageRequest.Callback() {
                @Override
                protected void onLoaded() {
                    notifyImageLoaded();
                }
            });
        }
    }

    @Override
    public boolean isSwipeRefreshEnabled() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_my_bonus_deal;
    }

    @Override
    public String getScreenTitle() {
        return null;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected int getBackgroundColor() {
        return -1;
    }

    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.scrollY = scrollY;
        // The translation is half the scroll, minus the app-bar offset inside a DetailActivity. It
        // stops updating once the scroll reaches the frame height, and no header is moved.
        if (imageFrame != null && scrollY < imageFrame.getHeight()) {
            if (inDetailActivity)
                scrollY -= verticalOffset;
            heroImage.setTranslationY(scrollY / 2f);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks the deal up locally first and falls back to getBonusDeal. If both return null,
        // deal stays null, bindViews skips loading, and the texts stay null, so every section
        // remains hidden.
        long itemId = getItemIdArg();
        deal = PostDao.findBonusDeal(itemId);
        if (deal == null)
            deal = PostDao.getBonusDeal(itemId);
        if (deal != null)
            loadDealTexts(deal);
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);

        // Fills the page only in state 8. Each of the three sections is loaded and made visible
        // only when its text is non-empty; the offer link is shown in every case.
        if (state == 8) {
            if (!TextUtils.isEmpty(detailsText)) {
                String html = HtmlFormatter.toWebHtml(detailsText);
                // The base URL is a file URL under EventReceiver.getBasePath(), so relative
                // references in the HTML resolve against that folder. The text zoom follows the
                // stored preference.
                detailsView.loadDataWithBaseURL("file:///" + EventReceiver.getBasePath() + "/", html, "text/html", StandardCharsets.UTF_8.name(), null);
                detailsView.getSettings().setTextZoom(Preferences.getTextZoom());
                detailsContainer.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(titleText)) {
                titleView.setText(formatTitle(titleText));
                // The title view gets the first line only, and the description WebView gets the
                // same text with that line removed.
                descriptionView.loadDataWithBaseURL("file:///" + EventReceiver.getBasePath() + "/", formatDescription(titleText), "text/html", StandardCharsets.UTF_8.name(), null);
                descriptionView.getSettings().setTextZoom(Preferences.getTextZoom());
                descriptionContainer.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(termsText)) {
                termsLabel.setText(R.string.bonus_terms_label);
                String html = HtmlFormatter.toWebHtml(termsText);
                termsView.loadDataWithBaseURL("file:///" + EventReceiver.getBasePath() + "/", html, "text/html", StandardCharsets.UTF_8.name(), null);
                termsView.getSettings().setTextZoom(Preferences.getTextZoom());
                termsContainer.setVisibility(View.VISIBLE);
            }

            linkView.setVisibility(View.VISIBLE);
            linkView.setClickable(true);
            // LinkMovementMethod makes the links in the HTML-derived text respond to taps.
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
            String offerText = AppInfo.getResources().getString(R.string.bonus_offer_link);
            linkView.setText(AppUtils.htmlToSpanned(offerText));
        }
    }

    /**
     * Use the app-bar offset to keep the parallax behavior.
     * @param appBarLayout The app bar.
     * @param verticalOffset The vertical offset.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Stored before the call, so onScrollChange reads the new value when it recomputes with
        // the last scroll position.
        this.verticalOffset = verticalOffset;
        onScrollChange(null, 0, scrollY, 0, 0);
    }

}
