// Stand-in for CustomVariables of the Piwik Android SDK (org.piwik.sdk:piwik-sdk): no registry
// serves it (it was only published on third-party repositories). Visit-scope custom variables,
// written as the JSON object the tracking API expects ({"1":["name","value"]}).
package org.piwik.sdk.extra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.piwik.sdk.QueryParams;
import org.piwik.sdk.TrackMe;

public class CustomVariables {
    private final JSONObject variables = new JSONObject();

    public synchronized CustomVariables put(int index, String name, String value) {
        try {
            variables.put(String.valueOf(index), new JSONArray().put(name).put(value == null ? "" : value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public synchronized TrackMe toVisitVariables() {
        return new TrackMe().set(QueryParams.VISIT_SCOPE_CUSTOM_VARIABLES, variables.toString());
    }
}
