/*
 * Sends the SDK's events to Mixpanel: init fetches the MixpanelAPI instance for the config's
 * project token, and sendEvent tracks each event through that instance, so init has to run first.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends events to Mixpanel under the project token set with setMixPanelProjectToken.
 */
public class MixpanelDelegate implements AnalyticsDelegate {

    private MixpanelAPI mixpanel;

    @Override
    public void init(Context context, TellalinConfig tellalinConfig) {
        mixpanel = MixpanelAPI.getInstance(context, tellalinConfig.getMixPanelProjectToken(), false);
    }

    @Override
    public void sendEvent(String eventAction, Map<String, String> params) {
        // A null map tracks the event with no properties; otherwise each string pair becomes a
        // JSON property.
        mixpanel.track(eventAction, (params != null) ? new JSONObject(params) : null);
    }
}
