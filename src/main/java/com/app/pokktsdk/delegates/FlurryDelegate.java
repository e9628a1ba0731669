/*
 * Connects the SDK's analytics calls to Flurry: init builds the Flurry agent with the config's
 * application key, and sendEvent then logs each event name with its parameter map as given.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Sends events to Flurry under the application key set with setFlurryApplicationKey.
 */
public class FlurryDelegate implements AnalyticsDelegate {

    @Override
    public void init(Context context, TellalinConfig tellalinConfig) {
        new FlurryAgent.Builder().build(context, tellalinConfig.getFlurryApplicationKey());
    }

    @Override
    public void sendEvent(String eventAction, Map<String, String> params) {
        FlurryAgent.logEvent(eventAction, params);
    }
}
