/*
 * Hosts the account screen in one container: onCreate creates and keeps the account fragment, and
 * back presses go to that fragment before the default handling.
 */
package de.calbezo.app.account;

import android.os.Bundle;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.fragment.BaseFragment;

public class AccountActivity extends BaseActivity {
    private BaseFragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the account fragment
        this.currentFragment = Screen.ACCOUNT.create();
        // Index 1 makes AccountFragment.getMenuId fall back to the inherited menu instead of
        // R.menu.account.
        this.showFragment(this.currentFragment.withIndex(1), R.id.container);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when no fragment exists or the fragment does not consume
        // the press.
        if(this.currentFragment == null || !this.currentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
