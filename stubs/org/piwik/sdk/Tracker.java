// Stand-in for Tracker of the Piwik Android SDK (org.piwik.sdk:piwik-sdk): no registry serves it
// (it was only published on third-party repositories). Hits are kept in memory (and copied to
// the dry-run target when one is set); nothing is sent. An opted-out tracker drops them.
package org.piwik.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tracker {
    private final TrackerConfig config;
    private final String visitorId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private final List<TrackMe> hits = new ArrayList<>();
    private List<Object> dryRunTarget;
    private long dispatchInterval;
    private boolean optOut;
    private String userId;

    Tracker(TrackerConfig config) {
        this.config = config;
    }

    public synchronized void setDryRunTarget(List<Object> target) {
        dryRunTarget = target;
    }

    public synchronized void setDispatchInterval(long millis) {
        dispatchInterval = millis;
    }

    public synchronized void setOptOut(boolean optOut) {
        this.optOut = optOut;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void track(TrackMe trackMe) {
        if (optOut) {
            return;
        }
        TrackMe hit = new TrackMe(trackMe).set(QueryParams.VISITOR_ID, visitorId).set(QueryParams.USER_ID, userId);
        hits.add(hit);
        if (dryRunTarget != null) {
            dryRunTarget.add(hit);
        }
    }

    public synchronized List<TrackMe> getRecordedHits() {
        return new ArrayList<>(hits);
    }
}
