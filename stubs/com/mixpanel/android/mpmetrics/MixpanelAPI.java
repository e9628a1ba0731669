// Stand-in for Mixpanel's Android client MixpanelAPI: an instance for a project token; keeps each tracked event in tracked.
// Automatic events are not made here.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MixpanelAPI {

    /** Each event tracked: {project token, event name, properties or null}. */
    public static final List<Object[]> tracked = new ArrayList<>();

    private final String token;

    private MixpanelAPI(String token) {
        this.token = token;
    }

    public static MixpanelAPI getInstance(Context context, String token, boolean trackAutomaticEvents) {
        return new MixpanelAPI(token);
    }

    public void track(String eventName, JSONObject properties) {
        tracked.add(new Object[]{token, eventName, properties});
    }
}
