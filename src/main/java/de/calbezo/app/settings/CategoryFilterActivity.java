/*
 * Shows one of two filter screens in the layout's container and closes when the OK button is
 * tapped. The fragment is chosen in onCreate from getText() and the app variant.
 */
package de.calbezo.app.settings;

import android.os.Bundle;
import android.view.View;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.ui.activity.BaseActivity;

public class CategoryFilterActivity extends BaseActivity implements View.OnClickListener {

    @Override protected int getLayoutId() {
        return R.layout.activity_category_filter;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The blocker screen is used only when getText() returns null and
        // AppVariant.isNot(MY_TOP_DEALS) is false. In every other case the filter screen is shown
        // and receives getText(), even when it is null.
        showFragment(getText() == null && !AppVariant.isNot(AppVariant.MY_TOP_DEALS) ? Screen.CATEGORY_BLOCKER.create() : Screen.CATEGORY_FILTER.create().withText(getText()), R.id.container);
        findViewById(R.id.bOk).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        finish();
    }
}
