/*
 * Shows a user profile as HTML in a detail fragment. The id comes from the item-id argument in
 * bindViews, setItemId stores it and starts loadProfile, and the fetched string is handed to
 * showContent. Login and logout events reload the profile. Links containing either of two internal
 * link strings are resolved through HtmlFormatter.openLink, falling back to the default handling
 * if that fails, and most Detail methods are empty or return fixed values.
 */
package de.calbezo.app.community;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.shared.ui.R;
import app.shared.ui.fragment.BaseDetailFragment;

import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.HtmlFormatter;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.ApiEndpoints;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.Detail;

import io.reactivex.rxjava3.schedulers.Schedulers;

import javax.inject.Inject;

public class Profile extends BaseDetailFragment implements Detail {

	@Inject
	Repository repository;

	/**
	 * Ids above 0 are fetched; 0 or below shows the no-results text.
	 */
	private long profileId;

	@Override
	public Screen getScreen() {
		return Screen.PROFILE;
	}

	@Override
	protected void bindViews(View rootView) {
		super.bindViews(rootView);

		setItemId(getItemIdArg());
	}

	@Override
	protected synchronized void handleEvent(AppEvent event, Intent data) {
		switch (event) {
			case LOGIN:
			case LOGOUT:
				loadProfile();
				break;
			default:
				super.handleEvent(event, data);
		}
	}

	@Override
	public void onAttach(Context context) {
		AndroidSupportInjection.inject(this);
		super.onAttach(context);
	}

	@Override
	public void selectPage(int position) {
	}

	@Override
	public void selectItemByKey(String itemKey) {
	}

	@Override
	public String getItemKey() {
		return null;
	}

	@Override
	public String getTitle() {
		// A title is given only when the index argument is 1.
		return getIndexArg() == 1 ? super.getTitle() : null;
	}

	@Override
	public void setText(String charSequence) {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public long getItemId() {
		return 0;
	}

	@Override
	public void setItemId(long value) {
		// Setting the id loads at once, so each call reloads the profile.
		profileId = value;

		loadProfile();
	}

	@Override
	protected String getEmptyMessage() {
		return null;
	}

	@Override
	protected void showError() {
		// Errors render as a centered message pushed down by four line breaks.
		showHtml(null, "<br/><br/><br/><br/><p><center>" + AppInfo.getResources().getString(R.string.errorLoadRes) + "</center></p>");
	}

	private void loadProfile() {
		if (profileId > 0) {
			// Each load is tracked with the profile id, and a loading state is shown until the
			// request succeeds or fails, with the result delivered on the main thread.
			Action.PROFILE_VIEW.track(String.valueOf(profileId));

			showLoading();

			io.reactivex.rxjava3.observers.DisposableSingleObserver<String> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<String>() {
				@Override
				public void onError(Throwable e) {
					showError();
				}

				@Override
				public void onSuccess(String link) {
					showContent(link);
				}
			};
			repository.getPostLink(profileId)
					.subscribeOn(Schedulers.io())
					.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
					.subscribeWith(observer);
			getDisposables().add((io.reactivex.rxjava3.disposables.Disposable) observer);
		} else {
			// Without a valid id, the loading state is replaced right away by a no-results message
			// naming the endpoint.
			showLoading();
			showHtml(null, String.format("<br><br><br><br><p><center>%s</center></p>", AppInfo.getResources().getString(R.string.errorNoResults, ApiEndpoints.getInstance().getName() + "<br>")));
		}
	}

	@Override
	protected void handleLink(String link) {
		final String link4 = getString(R.string.intlink4);
		final String link5 = getString(R.string.intlink5);
		// Only links containing one of these two strings go through openLink. On error the
		// superclass handles the link, and on completion nothing more is done.
		if (link.contains(link4) || link.contains(link5)) {
			io.reactivex.rxjava3.observers.DisposableCompletableObserver observer = new io.reactivex.rxjava3.observers.DisposableCompletableObserver() {
				@Override
				public void onError(Throwable e) {
					Profile.super.handleLink(link);
				}

				@Override
				public void onComplete() {
				}
			};
			HtmlFormatter.openLink(repository, getToolbarActivity(), link)
					.subscribeOn(Schedulers.io())
					.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
					.subscribeWith(observer);
			// Registering the observer lets the pending request be disposed with the fragment's
			// other subscriptions.
			getDisposables().add((io.reactivex.rxjava3.disposables.Disposable) observer);
		} else {
			super.handleLink(link);
		}
	}
}
