/*
 * Keeps post details to portrait: the activity finishes whenever it finds itself in landscape,
 * either on resume or after a configuration change. Hiding the fragment does not close it, and
 * before finishing it tells active activities whether the comment sheet was expanded.
 */
package de.calbezo.app.details;

import android.content.res.Configuration;

import de.calbezo.core.ui.activity.ActivityEvent;

public class PortraitPostDetailActivity extends PostDetailActivity {
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isLandscape()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLandscape()) {
            finish();
        }
    }

    @Override
    public void onFragmentHidden() {
    }

    @Override
    public void finish() {
        (isCommentsExpanded() ? ActivityEvent.OPEN_COMMENTS : ActivityEvent.CLOSE_COMMENTS).postToActiveActivities(this, null);
        super.finish();
    }
}
