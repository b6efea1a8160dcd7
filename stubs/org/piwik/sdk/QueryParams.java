// Stand-in for QueryParams of the Piwik Android SDK (org.piwik.sdk:piwik-sdk): no registry serves
// it (it was only published on third-party repositories). The keys of a tracking hit.
package org.piwik.sdk;

public enum QueryParams {
    URL_PATH("url"),
    ACTION_NAME("action_name"),
    EVENT_CATEGORY("e_c"),
    EVENT_ACTION("e_a"),
    EVENT_NAME("e_n"),
    CAMPAIGN_NAME("_rcn"),
    CAMPAIGN_KEYWORD("_rck"),
    VISIT_SCOPE_CUSTOM_VARIABLES("_cvar"),
    VISITOR_ID("_id"),
    USER_ID("uid");

    private final String value;

    QueryParams(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
