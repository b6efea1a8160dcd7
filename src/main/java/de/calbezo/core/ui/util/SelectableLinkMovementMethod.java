/*
 * Replaces each URLSpan in a TextView's text with a span whose click records a tracking action
 * (prefix plus URL) and opens the URL through ActivityTracker, optionally with an Intent to the
 * target class carrying the parsed URI. setupLinks installs the shared movement method only when
 * links exist. Its touch handling maps a finger-up position to a text offset, clicks the first
 * clickable span there, then lets ArrowKeyMovementMethod keep selection and cursor behaviour.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppUtils;

/**
 * A {@link MovementMethod} for selectable {@link android.text.method.LinkMovementMethod}.
 */
public class SelectableLinkMovementMethod extends ArrowKeyMovementMethod {
    /**
     * Created on the first getInstance call and then shared by every TextView that gets it.
     */
    private static MovementMethod instance;

    /**
     * Initializes URL links from the {@link TextView}'s text.
     *
     * @param textView        The {@link TextView}
     * @param trackingPrefix  The tracking prefix
     * @param targetClass     The target class
     * @param currentActivity The current {@link Activity} containing the {@link TextView}
     */
    public static void setupLinks(TextView textView, final String trackingPrefix, final Class<?> targetClass,
                                  final Activity currentActivity) {
        if (textView.getText() != null) {
            // The text must already be a SpannableString; any other CharSequence type fails this
            // cast with a ClassCastException.
            SpannableString text = (SpannableString) textView.getText();
            URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
            for (final URLSpan span : urls) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                if (start > -1 && end > -1) {
                    text.removeSpan(span);
                    // The new span covers exactly the old span's start and end, so the link text
                    // keeps its range.
                    text.setSpan(new URLSpan(span.getURL()) {
                        @Override
                        public void onClick(View widget) {
                            String url = getURL();
                            Action.URL_GO.track(trackingPrefix + url);
                            ActivityTracker.openUrl(url,
                                targetClass != null ? new Intent(currentActivity,
                                    targetClass).setData(AppUtils.parseUri(url)) : null,
                                currentActivity);
                        }
                    }, start, end, 0);
                }
            }
            // With no links found, the plain arrow-key method is set, so touches never look for
            // spans.
            textView.setMovementMethod(urls.length == 0 ? ArrowKeyMovementMethod.getInstance() :
                getInstance());
        }
    }

    /**
     * Used to retrieve the one instance of this class.
     */
    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new SelectableLinkMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Turns view coordinates into layout coordinates: with a touch at x=150, total left
            // padding 20 and scrollX 0, x becomes 130.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A zero-width range returns the spans that cover that offset; only the first one is
            // clicked.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0)
                link[0].onClick(widget);
        }
        // Runs on every touch, including after a link click, so selection handling still happens.
        return super.onTouchEvent(widget, buffer, event);
    }
}
