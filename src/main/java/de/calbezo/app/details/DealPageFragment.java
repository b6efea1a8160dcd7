/*
 * Shows a deal's detail page header, with fields that change by app variant: title, subtitle,
 * guide excerpt, category label, byline, price, original price, discount, and a rating bar.
 * findViews picks the views; in HOLIDAY_GURU it skips the comparison, discount and voting views,
 * which then stay null. bindHeader fills them from the Deal and branches on the variant and on
 * whether the deal is a guide. The page image is the deal's extracted image URL, passed to
 * ImageDetailBase through getContentHtml. In MY_TOP_DEALS, taps on the price open the post link
 * and scroll events are not forwarded.
 */
package de.calbezo.app.details;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.util.FontManager;

public class DealPageFragment extends ImageDetailBase {
    private TextView titleView;
    private TextView subtitleView;
    private TextView messageView;
    private TextView categoryView;
    private TextView authoredView;
    private TextView dealForView;
    private TextView priceTextView;
    /**
     * priceComparisonView, discountView and votingView stay null in the HOLIDAY_GURU variant,
     * because findViews does not look them up there.
     */
    private TextView priceComparisonView;
    private TextView discountView;
    private View votingView;

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    public Screen getScreen() {
        return Screen.PAGE_DEAL;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_deal_detail_page;
    }

    @Override
    protected String getContentHtml(Deal deal) {
        // The base class receives the image URL extracted from the deal.
        return deal.extractImageUrl();
    }

    @Override
    protected void findViews(View view) {
        this.titleView = view.findViewById(R.id.tvTitle);
        this.subtitleView = view.findViewById(R.id.tvSubtitle);
        this.messageView = view.findViewById(R.id.tvMessage);
        this.categoryView = view.findViewById(R.id.tvCategoryTitle);
        this.authoredView = view.findViewById(R.id.tvAuthored);
        this.dealForView = view.findViewById(R.id.tvDealFor);
        this.priceTextView = view.findViewById(R.id.tvPrice);
        if (AppVariant.isNot(AppVariant.HOLIDAY_GURU)) {
            this.priceComparisonView = view.findViewById(R.id.tvPriceComparison);
            // MY_TOP_DEALS shows the discount in the flag-type view; the other variants use the
            // price-discount view.
            this.discountView = view.findViewById(AppVariant.is(AppVariant.MY_TOP_DEALS) ? R.id.tvFlagType : R.id.tvPriceDiscount);
            // The original price is struck through.
            this.priceComparisonView.setPaintFlags(this.priceComparisonView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            this.votingView = view.findViewById(R.id.llVoting);
        }
    }

    @Override
    protected void bindHeader(Deal deal) {
        if (this.titleView != null) {
            if (AppVariant.isNot(AppVariant.HOLIDAY_GURU, AppVariant.MY_TOP_DEALS)) {
                // Outside HOLIDAY_GURU and MY_TOP_DEALS, the title is shown only while the
                // fragment is interactive and its host is not a DetailActivity.
                this.titleView.setVisibility(isInteractive() && !(getActivity() instanceof DetailActivity) ? View.VISIBLE : View.GONE);
            }
            if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
                // MY_TOP_DEALS uses the HTML display title converted to spans, allowing up to four
                // lines. The other variants set the plain title.
                this.titleView.setText(AppUtils.htmlToSpanned(deal.getDisplayTitle()));
                this.titleView.setMaxLines(4);
            } else {
                this.titleView.setText(deal.getTitle());
            }
        }
        if (this.subtitleView != null) {
            if (deal.isGuide()) {
                // Guides render the subtitle in the title's font and size. The unit is pixels, so
                // the title's pixel size is copied unchanged. This requires titleView to be
                // present.
                this.subtitleView.setTypeface(this.titleView.getTypeface());
                FontManager.applyFontStyle(this.subtitleView, true);
                this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleView.getTextSize());
            }
            // A null or empty subtitle hides the view, but its text is still overwritten.
            this.subtitleView.setVisibility(TextUtils.isEmpty(deal.getSubtitle()) ? View.GONE : View.VISIBLE);
            this.subtitleView.setText(deal.getSubtitle());
        }
        if (this.messageView != null) {
            // The excerpt is shown only for guides that have a non-empty excerpt. Non-guide deals
            // always hide it.
            this.messageView.setVisibility((!deal.isGuide() || TextUtils.isEmpty(deal.getExcerpt())) ? View.GONE : View.VISIBLE);
            this.messageView.setText(deal.getExcerpt());
        }
        if (this.categoryView != null) {
            // The label is built by PostHelper from the deal and its primary term.
            this.categoryView.setText(PostHelper.getSourceLabel(deal, deal.getPrimaryTerm()));
        }
        PostHelper.bindPostByline(deal, this.authoredView, getScreenHost());
        // The formatted price can be null, and each branch below handles that case.
        String price = deal.formatPrice(false);
        if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
            // In MY_TOP_DEALS the price view acts as a button: its text is the open label built
            // around the price, tapping it opens the post link, and it is hidden for guides.
            this.priceTextView.setOnClickListener(view -> onPriceClicked(deal, view));
            this.priceTextView.setText(PostHelper.getOpenLabelFor(deal, price));
            this.priceTextView.setVisibility(deal.isGuide() ? View.GONE : View.VISIBLE);
            if (this.priceComparisonView != null) {
                String originalPrice = deal.formatOriginalPrice(false);
                this.priceComparisonView.setVisibility(originalPrice != null ? View.VISIBLE : View.GONE);
                // The comparison text is built even when the original price is null. In that case
                // the view is hidden, so the text is not seen.
                this.priceComparisonView.setText(AppInfo.getResources().getString(R.string.deal_compared_to, new Object[]{originalPrice}));
            }
        } else {
            // The first word of the price text is shown separately as the "deal for" label
            if (price != null && AppVariant.is(AppVariant.HOLIDAY_GURU)) {
                // Code 32 is the space character. For example, "from 199 €" splits into the label
                // "from" and the price "199 €". With no space, the label is cleared and the price
                // is left as it is.
                int spaceIndex = price.indexOf(32);
                this.dealForView.setText(spaceIndex < 0 ? null : price.substring(0, spaceIndex));
                if (spaceIndex >= 0) {
                    price = price.substring(spaceIndex + 1);
                }
            }
            this.priceTextView.setVisibility(price != null ? View.VISIBLE : View.GONE);
            // priceView is inherited from the base class. It is hidden together with the price
            // text when there is no price.
            if (this.priceView != null) {
                this.priceView.setVisibility(price != null ? View.VISIBLE : View.GONE);
            }
            this.priceTextView.setText(price);
            if (this.priceComparisonView != null) {
                this.priceComparisonView.setText(deal.formatOriginalPrice(false));
            }
        }
        if (this.discountView != null) {
            PostHelper.bindDiscountText(deal, this.discountView);
        }
        // Voting is handled only in DEAL_DOCTOR, MEIN_BABY_123 and MONSTER_DEALZ, or for user
        // deals in MY_TOP_DEALS. Other cases leave votingView as it is, and HOLIDAY_GURU, where
        // that view is null, never gets here.
        if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MEIN_BABY_123, AppVariant.MONSTER_DEALZ) || (deal.isUserDeal() && AppVariant.is(AppVariant.MY_TOP_DEALS))) {
            // Guides are treated as unrated, so their voting view is hidden.
            Integer rating = deal.isGuide() ? null : deal.getRating();
            if (rating != null) {
                this.votingView.setVisibility(View.VISIBLE);
                // The base progress view is handed to the rating binding. The early return skips
                // the hide call below.
                VoteHelper.bindRating(getScreenHost(), deal, deal.getRating().intValue(), this.votingView, getProgressView());
                return;
            }
            this.votingView.setVisibility(View.GONE);
        }
    }

    private void onPriceClicked(Deal deal, View view) {
        PostHelper.openPostLink(deal, getScreenHost());
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (AppVariant.isNot(AppVariant.MY_TOP_DEALS)) {
            super.onScrollChange(scrollView, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
