/*
 * Shows a user profile in a web view. setItemId stores the user id and reloads the page, bindViews
 * calls it with the fragment's item id, and login or logout events reload it again. loadProfile
 * asks the API for the profile and loads the response's URL. A failed request shows an HTML error
 * message, and ids of zero or below show a not-registered message. The DetailHost selection
 * methods do nothing.
 */
package de.calbezo.app.community;

import android.content.Intent;
import android.view.View;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.app.web.WebPageFragment;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.request2.GetProfileRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.DetailHost;

import retrofit.client.Response;

/**
 * Handles showing user profile pages by loading them into webview
 */
public class ProfileFragment extends WebPageFragment implements DetailHost {
	private long userId;

	@Override
	public ScreenFactory getScreenType() {
		return getProfileScreen();
	}

	@Override
	public String getScreenName() {
		// A screen name is reported only at index 1; at any other index it is null.
		return getIndex() == 1 ? super.getScreenName() : null;
	}

	public Screen getProfileScreen() {
		return Screen.PROFILE;
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);

		setItemId(getItemId());
	}

	@Override
	public void setItemId(long id) {
		userId = id;

		loadProfile();
	}

	@Override
	public long getSelectedItemId() {
		// The profile has no selectable items, so the selection is always 0.
		return 0;
	}

	@Override
	protected void showErrorMessage() {
		loadHtml((String) null, "<br/><br/><br/><br/><p><center>" + AppInfo.getResources().getString(R.string.app_error_profile_unable_to_load) + "</center></p>");
	}

	private void loadProfile() {
		// Ids of 0 or below have no profile; the message names the current country followed by a
		// line break.
		if (userId > 0) {
			TrackingEvent.PROFILE_VIEW.track(String.valueOf(userId));
			// A fresh web view is created before each load, so a previous profile or error page is
			// not shown underneath.
			recreateWebView();

			Api.execute(new GetProfileRequest(userId), new ApiRequestListener<Response>(getActivity()) {
				@Override
				public void onRequestSuccess(Response value) {
					// The page URL comes from the response itself rather than from a fixed
					// address, which is why getUrl returns null.
					loadUrl(value.getUrl());
				}

				@Override
				protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException e) {
					// The error hook replaces the web content with the unable-to-load message.
					ProfileFragment.this.showErrorMessage();
				}
			});
		} else {
			recreateWebView();
			loadHtml((String) null, "<br/><br/><br/><br/><p><center>" + AppInfo.getResources().getString(R.string.app_error_user_not_registered, CountryDao.getCurrentCountry().getName() + "<br/>") + "</center></p>");
		}
	}

	@Override
	protected String getUrl() {
		return null;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void setText(String text) {
	}

	@Override
	public void selectItemByText(String text) {
	}

	@Override
	public void selectIndex(int index) {
	}

	@Override
	protected synchronized void handleNavigation(ActivityEvent event, Intent intent) {
		switch (event) {
			case LOGIN:
			case LOGOUT:
				loadProfile();
				break;
			default:
				super.handleNavigation(event, intent);
		}
	}

	@Override
	public String getItemName() {
		return null;
	}

}
