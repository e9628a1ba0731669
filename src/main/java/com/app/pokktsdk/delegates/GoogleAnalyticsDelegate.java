/*
 * Sends the SDK's events to Google Analytics as event hits: init creates a tracker for the
 * config's tracking id, and sendEvent builds and sends one hit per call. sendEvent uses that
 * tracker, so init has to run first.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * Sends events to Google Analytics under the tracking id set with setGoogleAnalyticsID.
 */
public class GoogleAnalyticsDelegate implements AnalyticsDelegate {

    private Tracker tracker;

    @Override
    public void init(Context context, TellalinConfig tellalinConfig) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(tellalinConfig.getGoogleAnalyticsID());
    }

    @Override
    public void sendEvent(String eventAction, Map<String, String> params) {
        // Every event goes under the fixed category Offerwall, whatever the caller sends; the
        // event name becomes the action.
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory("Offerwall").setAction(eventAction);
        // A null map sends the hit with only its category and action.
        if (params != null) {
            event.setAll(params);
        }
        tracker.send(event.build());
    }
}
