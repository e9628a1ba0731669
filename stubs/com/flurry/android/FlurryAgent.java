// Stand-in for Flurry's Android client FlurryAgent: started with an API key by its Builder; keeps each logged event in logged.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    /** Each event logged: {API key, event id, parameters or null}. */
    public static final List<Object[]> logged = new ArrayList<>();

    private static String apiKey;

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logged.add(new Object[]{apiKey, eventId, parameters});
    }

    public static class Builder {

        public void build(Context context, String apiKey) {
            FlurryAgent.apiKey = apiKey;
        }
    }
}
