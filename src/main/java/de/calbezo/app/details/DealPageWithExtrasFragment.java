package de.calbezo.app.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.model.Banner;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.CopyToClipboardActivity;
import de.calbezo.core.base.TrackingEvent;

/**
 * Extends the deal page with a list of extras, built from the deal's Banner entries. findViews
 * adds the section and container views. bindHeader inflates one row per extra, but only into an
 * empty container. setProgressVisibility shows the section once progress turns GONE and the deal
 * has extras. A tap on a row is tracked, and then either the voucher code is copied and the post
 * link opened shortly after, or the extra's own URL is opened.
 */
public class DealPageWithExtrasFragment extends DealPageFragment {
    private ViewGroup extrasSection;
    private ViewGroup extrasContainer;

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        // Both views may be absent from the layout; every use checks them for null.
        this.extrasSection = view.findViewById(R.id.llExtrasSection);
        this.extrasContainer = view.findViewById(R.id.llExtras);
    }

    @Override
    protected void setProgressVisibility(int visibility) {
        super.setProgressVisibility(visibility);
        if (this.extrasSection != null) {
            // The section is visible only when the reported visibility is GONE and the deal
            // has a non-empty extras list.
            this.extrasSection.setVisibility((visibility != View.GONE || getDeal() == null || getDeal().getXtras() == null || getDeal().getXtras().isEmpty()) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void bindHeader(Deal deal) {
        super.bindHeader(deal);
        // Rows are inflated only into an empty container. Once it has children, later bindHeader
        // calls add nothing, so extras are not duplicated.
        if (this.extrasContainer != null && this.extrasContainer.getChildCount() <= 0 && deal != null && deal.getXtras() != null) {
            for (Banner extra : deal.getXtras()) {
                boolean isVoucher = extra.getType() == Banner.BannerType.VOUCHER;
                // Vouchers and other extras use different row layouts. The row is inflated without
                // being attached, then added explicitly below.
                View extraView = getInflater().inflate(isVoucher ? R.layout.item_voucher : R.layout.item_extra, this.extrasContainer, false);
                TextView titleView = extraView.findViewById(R.id.tvTitle);
                if (isVoucher) {
                    // A voucher row shows only its title, wrapped in the coupon string. The
                    // subtitle and icon are set only for other extras.
                    titleView.setText(AppInfo.getResources().getString(R.string.coupon, new Object[]{extra.getTitle()}));
                } else {
                    titleView.setText(extra.getTitle());
                    ((TextView) extraView.findViewById(R.id.tvSubtitle)).setText(extra.getSubtitle());
                    extra.loadInto((ImageView) extraView.findViewById(R.id.ivIcon));
                }
                extraView.setOnClickListener(view -> onExtraClicked(deal, extra, isVoucher, view));
                this.extrasContainer.addView(extraView);
            }
        }
    }

    private void onExtraClicked(Deal deal, Banner extra, boolean isVoucher, View view) {
        // The tracking label joins kind, timestamp and lowercased type. For example, kind "deal",
        // timestamp 123 and VOUCHER give "deal - 123 - voucher".
        TrackingEvent.EXTRA_CLICK.track(deal.getKind() + " - " + deal.getTimestamp() + " - " + extra.getType().name().toLowerCase());
        if (isVoucher) {
            // Starts the clipboard activity with the voucher title as the text to copy, along with
            // the success and error messages to show.
            startActivity(CopyToClipboardActivity.createIntent(getActivity(), extra.getTitle(), R.string.success_copy_coupon, R.string.app_error_copy_coupon));
            // The post link opens after the platform's short animation time. openPostLink checks
            // isInteractive again, because the fragment may have left the screen by then.
            getView().postDelayed(() -> openPostLink(deal), AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime));
            return;
        }
        // Extras that are not vouchers open their own URL.
        PostHelper.openUrlWithDefaultReset(extra.getUrl(), getScreenHost());
    }

    private void openPostLink(Deal deal) {
        if (isInteractive()) {
            PostHelper.openPostLink(deal, getScreenHost());
        }
    }
}
