/*
 * Turns URL spans in a TextView into tracked links and delivers taps on them. linkify optionally
 * detects web URLs and replaces each URLSpan with one that records a tracking event and opens the
 * URL through CustomTabsHelper. It then installs the shared LinkMovement instance when links
 * exist. That movement method finds the clickable span under a lifted finger and clicks it before
 * the arrow-key handling continues.
 */
package de.calbezo.core.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.TrackingEvent;

public class LinkMovement extends ArrowKeyMovementMethod {
	private static MovementMethod sharedMovement;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			// Touch coordinates are converted to text coordinates: a tap at x=50 with 10 px left
			// padding and 20 px horizontal scroll maps to x=60.
			int x = (int) event.getX();
			int y = (int) event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] sites = buffer.getSpans(offset, offset, ClickableSpan.class);

			// Only the first span at that character offset is clicked; the event still goes to the
			// superclass afterwards.
			if(sites.length != 0)
				sites[0].onClick(widget);
		}

		return super.onTouchEvent(widget, buffer, event);
	}

	/**
	 * @param codeSource Prefix for the tracked URL
	 */
	public static void linkify(final TextView textView, final String codeSource, final Class<?> targetClass,
			final Activity activity, boolean addLinks) {

		if (textView.getText() != null) {
			if (addLinks) {
				Linkify.addLinks(textView, Linkify.WEB_URLS);
			}
			// The cast requires the text to be a SpannableString at this point.
			final SpannableString fullText = (SpannableString) textView.getText();
			final URLSpan[] spans = fullText.getSpans(0, fullText.length(), URLSpan.class);
			for (final URLSpan urlSpan : spans) {
				int start = fullText.getSpanStart(urlSpan);
				int end = fullText.getSpanEnd(urlSpan);
				if (start <= -1 || end <= -1) {
					// The URLSpans somehow lost their positions
					continue;
				}

				fullText.removeSpan(urlSpan);

				// The replacement keeps the URL and range but adds tracking; with a target class
				// the URL is also offered as an in-app intent.
				URLSpan replacementSpan = new URLSpan(urlSpan.getURL()) {
					@Override
					public void onClick(View view) {
						final String url = getURL();
						TrackingEvent.URL_GO.track(codeSource + url);

						// Open in-app if possible
						Intent targetIntent = targetClass == null ? null : new Intent(activity, targetClass)
								.setData(AppUtils.parseUri(url));

						CustomTabsHelper.openUrl(url, targetIntent, activity);
					}
				};

				fullText.setSpan(replacementSpan, start, end, 0);
			}
			boolean hasLinks = spans.length != 0;
			textView.setMovementMethod(hasLinks ? LinkMovement.getLinkMovement() : ArrowKeyMovementMethod.getInstance());
		}
	}

	public static MovementMethod getLinkMovement() {
		// Created lazily on first use and then reused by every linkified view.
		if (sharedMovement == null) {
			sharedMovement = new LinkMovement();
		}

		return sharedMovement;
	}
}
