/*
 * Shows a bonus deal's detail page: a euro price in the header, the deal's terms in a WebView, and
 * a disclaimer with tappable links. The page image comes from the deal's app content picture,
 * which is handed to ImageDetailBase through getContentHtml. bindHeader formats the price and
 * stores the terms, with line breaks removed, in conditionsHtml. The later setProgressVisibility
 * call with GONE reads that field, so the terms appear only if bindHeader ran before it. In the
 * MY_TOP_DEALS variant, scroll events are not passed on to the base class.
 */
package de.calbezo.app.details;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.FileStore;
import de.calbezo.core.base.NumberFormatStyle;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.activity.ScreenFactory;

public class BonusDealPageFragment extends ImageDetailBase {
    private TextView disclaimerView;
    private WebView conditionsView;
    private TextView priceTextView;
    /**
     * Terms HTML with line breaks removed. It is set by bindHeader and read when progress turns
     * GONE, and it is null when the deal has no terms.
     */
    private String conditionsHtml;

    @Override
    public ScreenFactory getScreenType() {
        // Delegates to getPageType, so both methods report the same screen.
        return getPageType();
    }

    public Screen getPageType() {
        return Screen.PAGE_BONUS_DEAL;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bonus_deal_detail_page;
    }

    @Override
    protected String getContentHtml(Deal deal) {
        return deal.getAppContentPic();
    }

    @Override
    protected void findViews(View view) {
        // The price view may be missing from the layout, so bindHeader checks it for null.
        // conditionsView and disclaimerView are used without a check in setProgressVisibility and
        // so must exist.
        this.priceTextView = view.findViewById(R.id.tvPrice);
        this.conditionsView = view.findViewById(R.id.wvConditions);
        this.disclaimerView = view.findViewById(R.id.tvDisclaimer);
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // In the MY_TOP_DEALS variant, scroll changes are swallowed and the base class never
        // reacts to them.
        if (AppVariant.isNot(AppVariant.MY_TOP_DEALS)) {
            super.onScrollChange(scrollView, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    @Override
    protected void bindHeader(Deal deal) {
        if (this.priceTextView != null) {
            this.priceTextView.setText(NumberFormatStyle.MEDIUM.format(deal.getPrice(), "€"));
        }
        // The terms are only stored here. Loading them into the WebView waits until
        // setProgressVisibility receives GONE.
        this.conditionsHtml = deal.getTerms();
        if (this.conditionsHtml != null) {
            this.conditionsHtml = PostHelper.removeLineBreaks(this.conditionsHtml);
        }
    }

    @Override
    protected void setProgressVisibility(int visibility) {
        super.setProgressVisibility(visibility);
        // Conditions and the disclaimer are only filled in when the reported visibility is GONE.
        if (visibility == View.GONE) {
            if (!TextUtils.isEmpty(this.conditionsHtml)) {
                // The base URL points at the FileStore base directory, so relative references
                // inside the terms HTML resolve to files under that directory.
                String baseUrl = "file:///" + FileStore.getBaseDirPath() + "/";
                this.conditionsView.loadDataWithBaseURL(baseUrl, PostHelper.wrapHtmlContent(this.conditionsHtml), "text/html", "utf-8", null);
                WebSettings settings = this.conditionsView.getSettings();
                // The WebView text zoom follows the stored font scale percentage; for example, 120
                // renders the terms at 120 percent.
                settings.setTextZoom(Prefs.getFontScalePercent());
                // The WebView is shown only for non-empty terms. Otherwise it keeps whatever
                // visibility the layout gave it.
                this.conditionsView.setVisibility(View.VISIBLE);
            }
            this.disclaimerView.setVisibility(View.VISIBLE);
            this.disclaimerView.setClickable(true);
            this.disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
            // The disclaimer string resource is parsed from HTML into spans. The
            // LinkMovementMethod set above makes the links in it respond to taps.
            this.disclaimerView.setText(AppUtils.htmlToSpanned(AppInfo.getResources().getString(R.string.bonus_deals_disclaimer)));
        }
    }
}
