/*
 * Shows the site-wide comment feed. Each page is fetched from the repository 20 at a time and
 * merged into the shared PostDao comments map, keyed by timestamp. The visible rows come from
 * PostDao.getCommentList. A reset load clears that map once its first page arrives, and an empty
 * map forces a reload. Per-page load times live in PostDao.lastPostUpdates: they are written when
 * the page name changes and read back by getLastLoadTimeFor. Rows use a holder that adds a post
 * status line.
 */
package de.calbezo.app.community;

import android.view.View;
import android.widget.TextView;

import app.shared.ui.R;

import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.lists.ItemRowList;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class AllCommentsList extends CommentsList {

	@Inject
	Repository repository;

	@Override
	protected void loadFirstPage() {
		loadPage(true);
	}

	@Override
	public Screen getCurrentScreen() {
		return Screen.POST_DETAILS;
	}

	@Override
	protected boolean isTwoPane() {
		return true;
	}

	@Override
	public Screen getScreen() {
		return Screen.PAGE_COMMENTS;
	}

	@Override
	protected final void onPageNameChanged(String pageName) {
		// remember when the posts of this page were last updated
		PostDao.getInstance().lastPostUpdates.put(pageName, System.currentTimeMillis());
	}

	@Override
	protected final long getLastLoadTimeFor(String pageName) {
		Long lastUpdate = PostDao.getInstance().lastPostUpdates.get(pageName);
		// A page name with no recorded time yields 0 instead of unboxing a null Long.
		return lastUpdate != null ? lastUpdate : 0L;
	}

	@Override
	protected RecyclerScreenFragment<Comment>.ItemHolder createViewHolder(final View itemView, int itemType) {
		// Only type 0 gets a holder here; any other type yields null.
		switch (itemType) {
			case 0:
				return new CommentViewHolder(itemView);
			default:
				return null;
		}
	}

	private class CommentViewHolder extends ViewHolder {

		private final TextView commentText2;

		private CommentViewHolder(final View itemView) {
			super(itemView);

			commentText2 = (TextView) itemView.findViewById(R.id.textStatusBottom);
			commentText2.setVisibility(View.VISIBLE); // always show comments status in public comments
		}

		@Override
		public void bind(int position, Comment item) {
			super.bind(position, item);
			// The bottom line shows the status of the post the comment belongs to.
			commentText2.setText(item.getPostStatus());
		}
	}

	@Override
	protected boolean needsReload() {
		// reload when the cached comments have been cleared
		return super.needsReload() || PostDao.getInstance().comments.isEmpty();
	}

	@Override
	public List<Comment> createDefaultItems() {
		return PostDao.getCommentList();
	}

	@Override
	protected boolean shouldNotifySelection(int position) {
		return false;
	}

	@Override
	protected void loadPage(final boolean reset) {
		if (reset) {
			refreshNow();
		} else {
			showFooter();
		}

		// The map is shared through PostDao, so the callback below changes the same data that
		// createDefaultItems reads.
		final Map comments = PostDao.getInstance().comments;
		final PaginationCallback<Comment, ItemRowList> callback = new PaginationCallback<Comment, ItemRowList>(this, reset) {
			@Override
			protected void processList(ItemRowList source) {
				// Clearing waits until the first page result arrives, so the old comments stay in
				// the map while the request runs.
				if (reset) {
					comments.clear();
				}
				for (Comment comment : source) {
					// Comments are keyed by timestamp, so a comment with the same timestamp as an
					// earlier one replaces it.
					comments.put(comment.getTimestamp(), comment);
				}
			}
		};
		// The page number is derived from how many comments are already cached, counted before the
		// request starts.
		int page = PostDao.getPageToLoad(comments.size(), reset);
		io.reactivex.rxjava3.observers.DisposableSingleObserver<ItemRowList> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<ItemRowList>() {
			@Override
			public void onSuccess(ItemRowList comments) {
				callback.handleResult(comments);
			}

			@Override
			public void onError(Throwable e) {
				// On failure the callback is still completed, and then the error is logged and a
				// message shown.
				callback.onComplete();
				AppLog.logException(e);
				showMessage(R.string.errorLoadAllComments);
			}
		};
		repository.getComments(page, 20)
				.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
				.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
				.subscribeWith(observer);
		// Registering the observer lets it be disposed together with the fragment's other
		// subscriptions.
		getDisposables().add((io.reactivex.rxjava3.disposables.Disposable) observer);
	}
}
