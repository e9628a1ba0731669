// Stand-in for the Unity Ads SDK's UnityAds: init for a game id fetches ads and answers fetch completed (fetch failed
// without a game id) on the main looper; once fetched an ad can be shown, and show plays show, video started, video
// completed (not skipped, with the zone as reward item key) and hide through the current listener. Ads are fetched
// again by the SDK itself, so one can still be shown after a show.
package com.unity3d.ads.android;

import static standin.MainLooperSteps.play;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class UnityAds {

    private static final String TAG = "UnityAds";

    private static boolean debugMode;
    private static IUnityAdsListener listener;
    private static boolean fetched;
    private static String zone;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Activity activity, final String gameId, IUnityAdsListener listener) {
        UnityAds.listener = listener;
        log("init for game " + gameId);
        play(() -> {
            if (gameId == null || gameId.isEmpty()) {
                log("fetch failed: no game id");
                UnityAds.listener.onFetchFailed();
            } else {
                fetched = true;
                log("fetch completed");
                UnityAds.listener.onFetchCompleted();
            }
        });
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    /** The stand-in's ad view is not tied to an activity, so a new one changes nothing. */
    public static void changeActivity(Activity activity) {
    }

    public static boolean canShow() {
        return fetched;
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    public static void show(Map<String, Object> options) {
        final String rewardItemKey = zone;
        log("show in zone " + rewardItemKey + " with " + options);
        play(() -> listener.onShow(),
                () -> listener.onVideoStarted(),
                () -> listener.onVideoCompleted(rewardItemKey, false),
                () -> listener.onHide());
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
