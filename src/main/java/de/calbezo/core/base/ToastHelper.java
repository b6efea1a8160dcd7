/*
 * Shows toasts from string resources or text, and long-press tooltips that show a view's content
 * description as a toast placed next to that view. enableTooltip installs showTooltip as the
 * long-click listener.
 */
package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public final class ToastHelper {

	/**
	 * A null context is skipped before the resource lookup.
	 */
	public static void showToast(final Context context, int errorStringId) {
		if (context != null) {
			showToast(context, context.getString(errorStringId));
		}
	}

	public static void showToast(final Context context, String message) {
		if (context != null) {
			try {
				// Fewer than ten space-separated words gives a short toast, ten or more a long
				// one; "Could not open the link" has 5. A null message throws inside the try and
				// is only logged.
				int duration = (message.split(" ").length < 10) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
				Toast.makeText(context, message, duration).show();
			} catch (Exception e) {
				AppLog.logException(e);
			}
		}
	}

	@SuppressLint({"RtlHardcoded", "ShowToast"})
	public static boolean showTooltip(View v) {
		Toast cheatSheet;
		try {
			cheatSheet = Toast.makeText(v.getContext(), v.getContentDescription(), Toast.LENGTH_SHORT);
		} catch (Exception e) {
			AppLog.logException(e);
			return false;
		}
		int[] screenPos = new int[2];
		Rect displayFrame = new Rect();
		// If the view is contained in an activity then we may need to unwrap base contexts to reach the activity
		Context context = v.getContext();
		// Walks base contexts until an Activity turns up; without one the frame stays empty and
		// raw window coordinates are used.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity) {
			((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
		}
		v.getLocationInWindow(screenPos);
		final int left = screenPos[0] - displayFrame.left;
		final int height = screenPos[1] - displayFrame.top;
		final Resources resources = v.getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		final int widthPixels = metrics.widthPixels;
		final int screenheight = metrics.heightPixels;

		final int spec = View.MeasureSpec.UNSPECIFIED;
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(widthPixels, spec);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(screenheight, spec);

		cheatSheet.getView().measure(widthSpec, heightSpec);

		final int width = cheatSheet.getView().getMeasuredWidth();
		final int height_ = cheatSheet.getView().getMeasuredHeight();

		// Center the tooltip horizontally on the view
		final int xOffset = left + (v.getWidth() - width) / 2;
		final int yOffset;
		// With a 2000 px screen, the view's top at 300 and a 100 px tooltip, 200 is below 1000, so
		// the tooltip goes under the view; lower views get it above.
		if (height - height_ < (screenheight / 2)) {
			yOffset = height + v.getHeight(); // Below
		} else {
			yOffset = height - (height_ * 2); // Above
		}

		// Half the tooltip height is added to the vertical offset, with gravity anchored at the
		// top left.
		cheatSheet.setGravity(Gravity.TOP | Gravity.LEFT, xOffset, yOffset + height_ / 2);
		cheatSheet.show();

		return true;
	}

	public static void enableTooltip(View view) {
		view.setOnLongClickListener(ToastHelper::showTooltip);
	}


}
