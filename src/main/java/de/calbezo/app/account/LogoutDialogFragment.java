/*
 * Dialog that shows the logged-in username in its title and ends the session from its logout
 * button.
 */
package de.calbezo.app.account;

import android.view.View;

import de.calbezo.app.R;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.fragment.BaseDialogFragment;

public class LogoutDialogFragment extends BaseDialogFragment {
    @Override
    protected int getTitleRes() {
        return R.string.logged_in_as;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_fragment_account;
    }

    @Override
    protected void onConfigureBuilder(androidx.appcompat.app.AlertDialog.Builder builder) {
        // getTitleRes supplies the format string, and the username fills it, so the title is set
        // here rather than from the resource alone.
        builder.setTitle(AppInfo.getResources().getString(getTitleRes(), UserSession.getUsername()));
    }

    @Override
    protected void onViewCreated(View root) {
        root.findViewById(R.id.bLogout).setOnClickListener(this::logout);
    }

    private void logout(View unused) {
        // The session is ended first, then the dialog closes.
        UserSession.logout(getHostContext());
        dismiss();
    }

    @Override
    public String getAnalyticsName() {
        return "Account";
    }
}
