/*
 * Lists comments from DealRepository's shared store and loads them page by page from the API.
 * loadPage requests 15 comments for a page number worked out from how many are already stored. Its
 * callback writes them into the store map keyed by timestamp, and the list reads them back through
 * getDefaultItems. Cache times per key are kept in the store's lastPostUpdates map.
 */
package de.calbezo.app.community;

import android.view.View;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.ListLoadCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.lists.ItemRowList;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.request2.GetCommentsRequest;
import de.calbezo.core.ui.activity.ScreenFactory;

import java.util.List;
import java.util.Map;

public class CommentsPageFragment extends CommentListFragment {

	@Override
	public ScreenFactory getScreenType() {
        return getCommentsPage();
    }

	@Override
	public ScreenFactory getPageInfo() {
		return getDetailScreen();
	}

    public Screen getCommentsPage() {
        return Screen.PAGE_COMMENTS;
    }


    public Screen getDetailScreen() {
        return Screen.POST_DETAILS;
    }

	@Override
	protected ItemViewHolder createItemHolder(View itemView, int viewType) {
		switch (viewType) {
			// Only view type VIEW_TYPE_ITEM gets a holder; any other type yields null.
			case VIEW_TYPE_ITEM: return new CommentViewHolder(itemView);
			default: return null;
		}
	}

	@Override
	protected boolean isCacheExpired() {
		// An empty comment store also counts as expired, forcing a load.
		return super.isCacheExpired() || DealRepository.getStore().comments.isEmpty();
	}

	@Override
	protected void fetchData() {
		loadPage(true);
	}

	@Override
	public List<Comment> getDefaultItems() {
		return DealRepository.getComments();
	}

	@Override
	protected final long getStoredTime(String cacheKey) {
		Long storedTime = DealRepository.getStore().lastPostUpdates.get(cacheKey);
		// Returns 0 rather than null when no time is recorded for the key.
		return storedTime != null ? storedTime : 0;
	}
	
	@Override
	protected final void clearCacheEntry(String cacheKey) {
		// Records the current time under the key instead of removing the entry.
		DealRepository.getStore().lastPostUpdates.put(cacheKey, System.currentTimeMillis());
	}

	@Override
	protected void loadPage(final boolean refresh) {
		if (refresh) {
			showRefresh();
		} else {
			showLoadingFooter();
		}
		
		final Map<Long, Comment> comments = DealRepository.getStore().comments;
		int limit = 15;
		int page = DealRepository.getPageCount(comments.size(), refresh);
		GetCommentsRequest request = new GetCommentsRequest(page, limit);
		ListLoadCallback callback = new ListLoadCallback<Comment, ItemRowList>(this, refresh, R.string.app_error_comments) {
			@Override protected void onListLoaded(ItemRowList list) {
				storeComments(list);
			}
			protected void storeComments(ItemRowList list) {
				// A refresh empties the map before storing the first page; a comment whose
				// timestamp is already present replaces the stored one.
				if (refresh) comments.clear();
				for (Comment item : list) comments.put(item.getTimestamp(), item);
			}
		};
		Api.execute(request, callback);
	}

	protected boolean isPagingEnabled() {
		return true;
	}

	protected boolean isHeaderItem(int position) {
		return false;
	}

	private class CommentViewHolder extends CommentListFragment.CommentViewHolder {
	    private final TextView titleView;
	    private CommentViewHolder(View itemView) {
	    	super(itemView);
	    	titleView = itemView.findViewById(R.id.tvTitle);
	    	// The title view is forced visible here and filled with the post status on each bind.
	    	titleView.setVisibility(View.VISIBLE);
	    }
	    @Override public void bindItem(int position, Comment item) {
	    	super.bindItem(position, item);
	    	titleView.setText(item.getPostStatus());
	    }
	}
	
}
