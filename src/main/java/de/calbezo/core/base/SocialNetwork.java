package de.calbezo.core.base;

/**
 * Enumerated list of social networks supported by the app.
 */
public enum SocialNetwork {
    FACEBOOK(Action.OPEN_FACEBOOK),
    INSTAGRAM(Action.OPEN_INSTAGRAM),
    PINTEREST(Action.OPEN_PINTEREST);

    /**
     * Fixed per constant at construction; a new network needs its own Action passed in.
     */
    private final Action trackingAction;

    /**
     * Creates an enum for a social network.
     *
     * @param ta Tracking action.
     */
    SocialNetwork(Action ta) {
        trackingAction = ta;
    }

    /**
     * Returns the tracking action for this social network.
     *
     * @return Tracking action.
     */
    public Action getTrackingAction() {
        return trackingAction;
    }
}
