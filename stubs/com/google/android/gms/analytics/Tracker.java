// Stand-in for Google Analytics' Tracker: keeps each hit it is sent, with its tracking id, in sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Each hit sent: {tracking id, hit fields}. */
    public static final List<Object[]> sent = new ArrayList<>();

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        sent.add(new Object[]{trackingId, new HashMap<>(hit)});
    }
}
