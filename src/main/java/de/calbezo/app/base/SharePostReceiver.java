/*
 * Shares a post found by its "item" id through PostHelper. When the id is missing, not positive or
 * unknown to DealRepository, it shares the intent's data URI as text, with a subject built from
 * the app name.
 */
package de.calbezo.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.calbezo.app.R;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.base.AppUtils;

public class SharePostReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final long id = intent.getLongExtra("item", 0);
        if (id > 0 && DealRepository.findPost(id) != null) {
            PostHelper.sharePostContent(DealRepository.findPost(id), context);
        } else {
            final String subject = context.getString(R.string.share_subject,
                    context.getString(R.string.app_name));
            // This path reads intent.getData(), so the broadcast must carry a data URI whenever no
            // post matches.
            AppUtils.shareText(context, R.string.share_title,
                    subject, null, intent.getData().toString(),
                    R.string.success_copy_link);
        }
    }
}
