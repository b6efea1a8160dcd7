/*
 * Recolours icons of menu items and image views. tintIcons forces white through a color filter,
 * while the other methods wrap each drawable and tint it with a color resource.
 */
package de.calbezo.core.ui.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.core.graphics.drawable.DrawableCompat;

import de.calbezo.core.base.AppInfo;

public final class MenuIcons {

	public static void tintIcons(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			Drawable drawable = item.getIcon();
			if (drawable == null) {
				continue;
			}
			// mutate() gives this item its own drawable state, so the shared resource drawable
			// used elsewhere keeps its colour.
			drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
			item.setIcon(drawable);
		}
	}

	public static void tintMenu(Menu menu, @ColorRes int tint) {
		for (int i = 0; i < menu.size(); i++) {
			tintItem(menu.getItem(i), tint);
		}
	}

	public static void tintItem(MenuItem item, @ColorRes int tint) {
		item.setIcon(tintDrawable(item.getIcon(), tint));
	}

	public static void tintImage(ImageView image, @ColorRes int tint) {
		Drawable tinted = tintDrawable(image.getDrawable(), tint);
		// Clearing first makes the ImageView accept the drawable even if tintDrawable returned the
		// same instance it already shows.
		image.setImageDrawable(null);
		image.setImageDrawable(tinted);
	}

	public static Drawable tintDrawable(Drawable drawable, @ColorRes int tint) {
		if (drawable != null) {
			drawable = DrawableCompat.wrap(drawable).mutate();
			DrawableCompat.setTint(drawable, AppInfo.getColor(tint));
		}
		return drawable;
	}
}
