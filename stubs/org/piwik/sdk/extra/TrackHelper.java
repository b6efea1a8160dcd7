// Stand-in for TrackHelper of the Piwik Android SDK (org.piwik.sdk:piwik-sdk): no registry serves
// it (it was only published on third-party repositories). Builds screen and event hits on a base
// TrackMe and hands them to a Tracker.
package org.piwik.sdk.extra;

import org.piwik.sdk.QueryParams;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;

public class TrackHelper {
    private final TrackMe base;

    private TrackHelper(TrackMe base) {
        this.base = base;
    }

    public static TrackHelper track(TrackMe base) {
        return new TrackHelper(base);
    }

    public Screen screen(String path) {
        return new Screen(this, path);
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(this, category, action);
    }

    public abstract static class BaseEvent {
        private final TrackHelper helper;

        BaseEvent(TrackHelper helper) {
            this.helper = helper;
        }

        abstract TrackMe build(TrackMe hit);

        public void with(Tracker tracker) {
            tracker.track(build(new TrackMe(helper.base)));
        }
    }

    public static class Screen extends BaseEvent {
        private final String path;
        private String title;

        Screen(TrackHelper helper, String path) {
            super(helper);
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        @Override
        TrackMe build(TrackMe hit) {
            return hit.set(QueryParams.URL_PATH, path).set(QueryParams.ACTION_NAME, title);
        }
    }

    public static class EventBuilder extends BaseEvent {
        private final String category;
        private final String action;
        private String name;
        private String path;

        EventBuilder(TrackHelper helper, String category, String action) {
            super(helper);
            this.category = category;
            this.action = action;
        }

        public EventBuilder name(String name) {
            this.name = name;
            return this;
        }

        public EventBuilder path(String path) {
            this.path = path;
            return this;
        }

        @Override
        TrackMe build(TrackMe hit) {
            return hit.set(QueryParams.EVENT_CATEGORY, category).set(QueryParams.EVENT_ACTION, action)
                    .set(QueryParams.EVENT_NAME, name).set(QueryParams.URL_PATH, path);
        }
    }
}
