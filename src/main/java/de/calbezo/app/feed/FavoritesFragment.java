/*
 * Single-page version of the pager screen that shows only the favorites list, registered as the
 * FAVORITES screen and named "Favorites".
 */
package de.calbezo.app.feed;

import de.calbezo.app.base.Screen;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

public class FavoritesFragment extends PostListFragment2 {

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    public Screen getScreen() {
        return Screen.FAVORITES;
    }

    @Override
    protected void addPages() {
        addPage(Screen.PAGE_FAVORITES, "favorites", TrackingEvent.LIST_FAVORITES);
    }

    @Override
    public String getScreenName() {
        return "Favorites";
    }
}
