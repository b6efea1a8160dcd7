/*
 * Replaces PopupMenu's own showing with a MenuPopupHelper built on the same menu and anchor, so
 * item icons appear beside titles; the constructor keeps context and anchor because the helper
 * needs them again.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

/**
 * A popup menu that shows the icons of its items next to their titles.
 */
public class ActionPopupMenu extends PopupMenu {
    private final Context context;
    private final View anchor;

    public ActionPopupMenu(Context context, View anchor) {
        super(context, anchor);
        this.context = context;
        this.anchor = anchor;
    }

    @Override
    public void show() {
        // A new helper is built on each call; getMenu must return a MenuBuilder or this cast
        // throws.
        MenuPopupHelper helper = new MenuPopupHelper(context, (MenuBuilder) getMenu(), anchor);
        helper.setForceShowIcon(true);
        helper.show();
    }
}
