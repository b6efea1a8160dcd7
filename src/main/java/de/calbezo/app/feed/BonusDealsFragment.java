/*
 * Bonus deals list page with an action-button header row that opens the bonus deals help screen. A
 * logged-in user's long press on a post whose deal URL is null or contains "/bonus-deals/?login"
 * first refreshes the post and merges it into the repository. The normal long-click handling runs
 * only after that; all other long presses go straight to the superclass.
 */
package de.calbezo.app.feed;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.PagedListFragment;

public class BonusDealsFragment extends PostListFragment {
	@Override
	public ScreenFactory getScreenType() {
		return getScreen();
	}

	@Override
	public Screen getScreen() {
		return Screen.PAGE_BONUS_DEALS;
	}

	@Override
	protected int getItemLayoutResId(int viewType) {
		if (viewType == VIEW_TYPE_HEADER)
			return R.layout.item_action_button;

		return super.getItemLayoutResId(viewType);
	}

	@Override
	protected int getSpanCount() {
		// A grid in landscape uses two columns.
		return isGridLayout() && isLandscape() ? 2 : super.getSpanCount();
	}

	@Override
	protected PagedListFragment<Deal>.ItemViewHolder createItemHolder(View view, int viewType) {
		if (viewType == VIEW_TYPE_HEADER)
			return new BonusHelpViewHolder(view);

		else
			return super.createItemHolder(view, viewType);
	}

	@Override
	protected void onItemLongClick(final View view, final int position) {
		// Ignores positions out of range and the case getActivity() == null.
		if (getActivity() == null || position < 0 || getItems().size() <= position)
			return;

		final Deal post = getItems().get(position);
		String url = post.getDealUrl();

		// Goes direct when logged out, or when the URL exists and lacks the login marker.
		if (!UserSession.isLoggedIn() || (url != null && !url.contains("/bonus-deals/?login")))
			super.onItemLongClick(view, position);
		else {
			TrackingEvent.LONG_CLICK.track("posts");
			post.refresh(new ApiRequestListener<Deal>(getActivity(), R.string.app_error_post_unable_to_load) {

				@Override
				public void onRequestSuccess(Deal refreshedPost) {
					// Merged into the stored post before the long-click handling uses it.
					DealRepository.mergePost(post, refreshedPost);
					// Continues only if isAdded() still holds when the response arrives.
					if (isAdded()) BonusDealsFragment.super.onItemLongClick(view, position);
				}

			});
		}
	}

	@Override
	protected int getHeaderCount() {
		return 1;
	}

	private class BonusHelpViewHolder extends BlankViewHolder {
		private BonusHelpViewHolder(View rootView) {
			super(rootView);
			TextView textView = rootView.findViewById(R.id.bAction);
			textView.setText(R.string.menu_action_bonus_deals_help);
			View root = rootView.findViewById(R.id.lActionParent);

			// The parent view, when present, takes the click and the accessibility label;
			// otherwise the text view takes the click.
			if (root != null) {
				root.setOnClickListener(this);
				root.setContentDescription(BonusDealsFragment.this.getString(R.string.menu_action_bonus_deals_help));
			} else
				textView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// The point's x is the view's horizontal center, and y is two action bar heights minus
			// the scroll offset plus half the view height. For example, a 56 bar, a 20 offset and
			// a 48 height give y = 112 - 20 + 24 = 116.
			navigateIfActive(ActivityEvent.SHOW_SCREEN, Screen.BONUS_DEALS_HELP.toIntent(new Point(
			        view.getLeft() + view.getWidth() / 2, 2 * BaseActivity.getActionBarHeight()
			        - getRecyclerView().computeVerticalScrollOffset() + view.getHeight() / 2
			)));
		}
	}
}
