/*
 * Shows one deal's title, subtitle, price and image, looking the deal up by the item id the base
 * fragment carries. bindViews searches the "top_deals" posts first and then the whole repository.
 * It leaves the layout unfilled when the id is 0 or no deal is found. Screen tracking is off, and
 * the screen type is Screen.PAGE_DEAL through getPageType.
 */
package de.calbezo.app.details;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.model.ImageUrls;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.BaseFragment;

/**
 * Zeigt die Details einer einzelnen Aktion an
 */
public class DealPageFragment2 extends BaseFragment {

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public boolean isScreenTracked() {
		return false;
	}

	@Override
	public ScreenFactory getScreenType() {
		return getPageType();
	}

	public Screen getPageType() {
		return Screen.PAGE_DEAL;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_top_deal_page;
	}

	@Override
	protected void bindViews(View view) {

		// With an id of 0 nothing is looked up, and the views keep what the layout defines.
		if(getItemId() == 0) {
			return;
		}

		// If a deal is in both places, the top-deals copy wins, because the general lookup only
		// runs when this search returns null.
		Deal deal = DealRepository.findPostIn("top_deals", getItemId());
		if(deal == null) {
			deal = DealRepository.findPost(getItemId());
		}

		if(deal == null) {
			return;
		}

		TextView tvTitle = view.findViewById(R.id.tvTitle);
		tvTitle.setText(deal.getTitle());

		TextView tvSubtitle = view.findViewById(R.id.tvSubtitle);
		// A null or empty subtitle hides the view instead of leaving a blank line.
		if(!TextUtils.isEmpty(deal.getSubtitle())) {
			tvSubtitle.setText(deal.getSubtitle());
		}
		else {
			tvSubtitle.setVisibility(View.GONE);
		}

		String price = deal.formatPrice(false);
		if(price != null) {

			// In the HOLIDAY_GURU variant the formatted price is split at its first space: the
			// first word goes into tvDealFor and the rest into tvPrice, so "from 199" becomes
			// "from" and "199". A price without a space leaves tvDealFor empty and shows the whole
			// string.
			if(AppVariant.is(AppVariant.HOLIDAY_GURU)) {
				int index = price.indexOf(' ');
				((TextView) view.findViewById(R.id.tvDealFor)).setText(index < 0 ? null : price.substring(0, index));
				if(index >= 0) {
					price = price.substring(index + 1);
				}
			}
			else {
				view.findViewById(R.id.tvDealFor).setVisibility(View.GONE);
			}

			((TextView) view.findViewById(R.id.tvPrice)).setText(price);
		}
		else {
			// Without a formatted price, tvPrice shows PostHelper's open label instead.
			view.findViewById(R.id.tvDealFor).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvPrice)).setText(PostHelper.getOpenLabel(deal));
		}

		ImageView imageView = view.findViewById(R.id.ivImage);
		ImageRequest.load(deal.buildImageUrl(null, ImageUrls.ImageSize.ORIGINAL), imageView, view.findViewById(R.id.progress), R.drawable.default_thumb, null);

		// The instance is not kept. isReady reports whether the image view has been measured, and
		// onLayoutReady asks for another layout pass.
		new OneShotLayoutListener(imageView) {
			@Override
			protected boolean isReady() {
				return imageView.getWidth() > 0;
			}

			@Override
			protected void onLayoutReady() {
				imageView.requestLayout();
			}
		};

	}
}
