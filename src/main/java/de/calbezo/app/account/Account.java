/*
 * Shows the account screen as web content. When its views are bound, it records a view action and
 * asks the repository for a string keyed by AccountManager.getLastSync(). On success that string
 * goes to showContent; on any error an inline HTML message is shown instead. The request is added
 * to getDisposables(), so its lifetime follows that container. A logout menu item is handled here,
 * and the toolbar title is built from a localized string resource.
 */
package de.calbezo.app.account;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;

import app.common.base.IdRes;
import app.common.base.LayoutRes;
import app.common.base.StringRes;
import app.common.base.ui.WebContentFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class Account extends WebContentFragment {

    @Inject
    Repository repository;

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);

        // Tracking runs before the request starts, so the view is counted even when loading later
        // fails.
        Action.ACCOUNT_VIEW.track();

        // The success value is passed to showContent unchanged, and every error, whatever its
        // type, ends in showError.
        getDisposables().b(repository.getPostLink(AccountManager.getLastSync())
                .F(Schedulers.b())
                .y(AndroidSchedulers.mainThread())
                .G(new DisposableSingleObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        Account.this.showError();
                    }

                    @Override
                    public void onSuccess(String value) {
                        Account.this.showContent(value);
                    }
                }));
    }

    @Override
    public boolean N0(MenuItem item) {
        // Only the logout id is consumed here, returning true; every other item returns the
        // superclass result.
        if (item.getItemId() == IdRes.action_logout) {
            AccountManager.logout(I());
            return true;
        } else {
            return super.N0(item);
        }
    }

    @Override
    public void V0() {
        super.V0();

        // The title string is formatted with AccountManager.getLocale() as its argument.
        getToolbar().setTitle(AppInfo.getResources().getString(StringRes.account_title, AccountManager.getLocale()));
    }

    @Override
    protected String getInitialUrl() {
        // There is no initial URL; the page content comes only from the repository request in
        // bindViews.
        return null;
    }

    @Override
    protected int getLayoutId() {
        // Display mode 1 keeps the inherited layout; any other mode uses fragment_account.
        return getDisplayMode() == 1 ? super.getLayoutId() : LayoutRes.fragment_account;
    }

    @Override
    protected void showError() {
        // The leading line breaks and the centered paragraph place the error text lower down on
        // the otherwise empty page.
        showHtml(null, "<br/><br/><br/><br/><p><center>" + AppInfo.getResources().getString(StringRes.account_load_error)
                + "</center></p>");
    }

    @Override
    public void w0(Context context) {
        // Injection runs before the superclass call, so the repository field is already set when
        // later lifecycle code uses it.
        AndroidSupportInjection.inject(this);
        super.w0(context);
    }

    @Override
    public Screen getScreen() {
        return Screen.ACCOUNT;
    }
}
