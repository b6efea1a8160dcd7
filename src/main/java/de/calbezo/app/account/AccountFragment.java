/*
 * Shows the user's profile as a web page whose address comes from a profile API request, not from
 * a fixed URL. When views are bound it records a view event and runs GetProfileRequest. Success
 * loads the URL carried by the response, and failure replaces the page with a centred error
 * message. Each resume retitles the toolbar with the session username, and the action_logout item
 * ends the session.
 */
package de.calbezo.app.account;

import android.view.MenuItem;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.app.web.WebPageFragment;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.request2.GetProfileRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

import retrofit.client.Response;

public class AccountFragment extends WebPageFragment {
    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    public Screen getScreen(){
        return Screen.ACCOUNT;
    }

    /**
     * When shown at index 1, as AccountActivity does, the inherited menu is used instead of
     * R.menu.account.
     */
    @Override
    protected int getMenuId() {
        // Use the account menu unless shown at index 1
        return getIndex() == 1 ? super.getMenuId() : R.menu.account;
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);

        // Track this view
        TrackingEvent.ACCOUNT_VIEW.track();

        // Try to fetch up to date profile info
        Api.execute(new GetProfileRequest(), new ApiRequestListener<Response>(getHostContext()) {
            @Override
            public void onRequestSuccess(Response response) {
                // The page address is taken from the response rather than from getUrl.
                loadUrl(response.getUrl());
            }

            @Override
            protected void onBeforeError(SpiceException spiceException) {
                AccountFragment.this.showErrorMessage();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title follows the current session username.
        getToolbar().setTitle(AppInfo.getResources().getString(R.string.logged_in_as, UserSession.getUsername()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // Returning true marks the item as handled, so the superclass never sees it.
            UserSession.logout(getHostContext());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void showErrorMessage() {
        // The leading line breaks push the message down the page, and the base URL is null.
        loadHtml(null, "<br/><br/><br/><br/><p><center>" + AppInfo.getResources().getString(R.string.app_error_profile_unable_to_load) + "</center></p>");
    }

    /**
     * Null because the page is loaded only by the profile request or by the error HTML.
     */
    @Override
    protected String getUrl() {
        return null;
    }
}
