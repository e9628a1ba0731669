// Stand-in for the AdColony SDK's AdColony: configures the app's zones, loads each one on the main looper (then it is
// "active"), keeps the V4VC and availability listeners, and plays a V4VC ad's sequence (started, reward, finished).
package com.jirbo.adcolony;

import static standin.MainLooperSteps.play;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdColony {

    /** Each zone's V4VC reward, and how many ads a zone may show a day. */
    static final int ZONE_REWARD = 10;
    static final int ZONE_DAILY_VIEWS = 10;

    static class Zone {
        String status = "loading";
        int availableViews = ZONE_DAILY_VIEWS;
    }

    static final Map<String, Zone> zones = new ConcurrentHashMap<String, Zone>();
    private static final CopyOnWriteArrayList<AdColonyV4VCListener> v4vcListeners =
            new CopyOnWriteArrayList<AdColonyV4VCListener>();
    private static final CopyOnWriteArrayList<AdColonyAdAvailabilityListener> availabilityListeners =
            new CopyOnWriteArrayList<AdColonyAdAvailabilityListener>();
    private static Activity activity;
    private static AdColonyV4VCAd playing;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        AdColony.activity = activity;
        for (final String zoneId : zoneIds) {
            final Zone zone = new Zone();
            zones.put(zoneId, zone);
            play(() -> {
                zone.status = "active";
                for (AdColonyAdAvailabilityListener listener : availabilityListeners) {
                    listener.onAdColonyAdAvailabilityChange(true, zoneId);
                }
            });
        }
    }

    public static boolean isTablet() {
        return activity != null && activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String statusForZone(String zoneId) {
        Zone zone = zones.get(zoneId);
        return zone == null ? "invalid" : zone.status;
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.addIfAbsent(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.remove(listener);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.addIfAbsent(listener);
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.remove(listener);
    }

    /** Nothing plays in the background here, so there is nothing to hold. */
    public static void pause() {
    }

    public static void resume(Activity activity) {
        AdColony.activity = activity;
    }

    /** Cancels the ad being played: it ends with no reward and is reported as canceled. */
    public static void cancelVideo() {
        if (playing != null) {
            playing.canceled = true;
        }
    }

    /** Plays a ready ad: started, then (unless canceled) the zone's reward, then the attempt's end. */
    static void show(final AdColonyV4VCAd ad, final AdColonyAdListener listener) {
        final Zone zone = zones.get(ad.zoneId);
        zone.availableViews--;
        ad.shown = false;
        ad.skipped = false;
        ad.canceled = false;
        ad.noFill = false;
        playing = ad;
        play(() -> {
            ad.shown = true;
            listener.onAdColonyAdStarted(ad);
        }, () -> {
            if (!ad.canceled) {
                for (AdColonyV4VCListener v4vcListener : v4vcListeners) {
                    v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward(true, ZONE_REWARD));
                }
            }
        }, () -> {
            playing = null;
            listener.onAdColonyAdAttemptFinished(ad);
        });
    }
}
