/*
 * Reports the user's push and feed-filter settings as analytics user properties through
 * TrackingEvent.setUserProperty. Each filter mode is one combined state from
 * NotificationSettings.getNotificationState. It is built from an enabled flag stored locally in
 * Prefs and a notify flag stored per device on Device, and each flag takes its default from
 * PostTypes. Category mode and category count are reported only in the DEAL_DOCTOR app variant.
 */
package de.calbezo.core.api.feed;

import de.calbezo.core.api.AppResourceIds;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.PostTypes;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.TermKey;
import de.calbezo.core.base.NotificationSettings;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;

import java.util.HashSet;
import java.util.List;

public class UserPropertyTracker {

    public static void trackUserProperties(Device device) {
        TrackingEvent.setUserProperty("notifications_enabled", device.isPushEnabled());
        TrackingEvent.setUserProperty("notifications_dnd", device.getNightSleepEnabled());

        boolean keywordsEnabled = Prefs.getBoolean(AppResourceIds.StringRes.key_feed_keywords_enabled, PostTypes.isFeedEditorsChoiceEnabled(AppResourceIds.StringRes.key_feed_keywords_enabled));
        boolean keywordsNotify = device.getSettingFlag("keyword_filter_enabled", PostTypes.isManualPushEnabled("keyword_filter_enabled"));
        // A device with no keyword list reports a keyword count of 0.
        int keywordCount = device.getKeywords() != null ? device.getKeywords().size() : 0;
        TrackingEvent.setUserProperty("myfeed_keyword_mode", NotificationSettings.getNotificationState(keywordsEnabled, keywordsNotify));
        TrackingEvent.setUserProperty("myfeed_keyword_count", keywordCount);

        boolean editorsEnabled = Prefs.getBoolean(AppResourceIds.StringRes.key_feed_editors_choice_enabled, PostTypes.isFeedEditorsChoiceEnabled(AppResourceIds.StringRes.key_feed_editors_choice_enabled));
        boolean editorsNotify = device.getSettingFlag("manual_push_enabled", PostTypes.isManualPushEnabled("manual_push_enabled"));
        TrackingEvent.setUserProperty("myfeed_editorchoice_mode", NotificationSettings.getNotificationState(editorsEnabled, editorsNotify));

        if (AppVariant.is(AppVariant.DEAL_DOCTOR)) {
            boolean termsEnabled = Prefs.getBoolean(AppResourceIds.StringRes.key_feed_categories_enabled, PostTypes.isFeedEditorsChoiceEnabled(AppResourceIds.StringRes.key_feed_categories_enabled));
            boolean termsNotify = device.getSettingFlag("term_filter_enabled", PostTypes.isManualPushEnabled("term_filter_enabled"));
            TrackingEvent.setUserProperty("myfeed_category_mode",
                    NotificationSettings.getNotificationState(termsEnabled, termsNotify));
            // Only terms whose id is among all category ids known to DealRepository are counted,
            // so terms that are not categories are left out.
            int termCount = countMatchingIds(device.getTerms(), DealRepository.getAllCategoryIds());
            TrackingEvent.setUserProperty("myfeed_category_count", termCount);
        }
    }

    /**
     * Counts each term on its own, so duplicate ids count more than once. Example: term ids 3, 5,
     * 5, 9 checked against ids {5, 9} give 3. A null or empty terms list returns 0 without reading
     * ids.
     */
    public static int countMatchingIds(List<TermKey> terms, HashSet<Long> ids) {
        if (terms == null || terms.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (TermKey term : terms) {
            if (ids.contains(term.getTermId())) {
                ++count;
            }
        }
        return count;
    }
}
