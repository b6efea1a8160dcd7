/*
 * Contract for screens that follow app bar offset changes and activity events, report their page
 * descriptor and handle back presses.
 */
package de.calbezo.core.ui.fragment;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.ui.activity.ActivityEventListener;
import de.calbezo.core.ui.activity.ScreenFactory;

public interface AppBarHost extends AppBarLayout.OnOffsetChangedListener, ActivityEventListener {

    ScreenFactory getPageInfo();

    boolean onBackPressed();

}
