package de.calbezo.core.ui.fragment;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.ui.base.EventReceiver;
import de.calbezo.core.ui.base.IScreen;

/**
 * Defines the contract for fragments displaying master lists.
 *
 */
public interface Master extends EventReceiver, AppBarLayout.OnOffsetChangedListener {

    /**
     * Master also gets app bar offsets through the inherited listener, as Detail does.
     */
    IScreen getCurrentScreen();

    boolean isActive();

}
