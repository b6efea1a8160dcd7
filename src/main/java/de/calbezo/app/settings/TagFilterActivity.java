/*
 * Shows the tag filter screen in the layout's container and closes when the OK button is tapped.
 */
package de.calbezo.app.settings;

import android.os.Bundle;
import android.view.View;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.ui.activity.BaseActivity;

public class TagFilterActivity extends BaseActivity implements View.OnClickListener {

    @Override protected int getLayoutId() {
        return R.layout.activity_tag_filter;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the category filter, the same screen is always shown, and no text is passed to
        // it.
        showFragment(Screen.TAG_FILTER.create(), R.id.container);
        findViewById(R.id.bOk).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        finish();
    }
}
