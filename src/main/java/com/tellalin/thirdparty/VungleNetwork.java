/*
 * Adapts the Vungle ad SDK to the AdNetwork interface and relays Vungle's ad events to
 * PokktCustomNetworkVideoDelegate. initNetwork has to run first. It stores the context, config and
 * network that every later delegate call reads, initialises Vungle with the custom-data appId, and
 * registers this object both as a Vungle EventListener and as an application-wide activity
 * lifecycle listener. Vungle's onAdPlayableChanged keeps isAdAvailable current, and cacheVideo
 * answers from that flag instead of starting a download. Lifecycle callbacks from the activity
 * class recorded at init forward resume and pause to Vungle and re-add or remove the event
 * listener.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.model.Network;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Implements AdNetwork so the Tellalin SDK can initialise the Vungle network
 * and call its caching and display APIs.
 */
public class VungleNetwork implements AdNetwork, EventListener, Application.ActivityLifecycleCallbacks {

    /* Context, Application configurations */
    private Context context = null;
    /**
     * Class name of the activity passed to initNetwork. Each lifecycle callback compares against
     * it, so events from other activities in the application are ignored.
     */
    private String targetClassname = null;
    private TellalinConfig tellalinConfig = null;
    /**
     * Set only after Vungle init and every registration step have succeeded, so an initNetwork
     * call that throws for a missing appId can be made again.
     */
    private boolean isInitialized = false;
    private Network network = null;

    /* Constants */
    private static final String TAG = VungleNetwork.class.getName();


    /* Variables specific to SDK and Third Party Networks */
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Holds Vungle's last onAdPlayableChanged value and is cleared by onAdUnavailable. It stays
     * false until Vungle first reports a playable ad.
     */
    private boolean isAdAvailable = false;


    /**
     * Initialises Vungle once with the "appId" from the network's custom data and
     * registers for lifecycle events of the calling activity.
     */
    @Override
    public void initNetwork(Context context, TellalinConfig config, Network network) throws Exception {
        Log.i(TAG, "Vungle init network called!!");
        // The config is replaced on every call, even when the network is already initialised, so
        // later callbacks use the most recent configuration.
        this.tellalinConfig = config;
        // The isInitialized check and set happen under a class-wide lock, so two concurrent calls
        // cannot both run Vungle init.
        synchronized (VungleNetwork.class) {
            if (isInitialized) {
                Log.i(TAG, "Vungle init network already initialized!!");
            } else {
                this.context = context;
                this.network = network;
                // context must be an Activity, or the cast throws out of initNetwork. Only
                // lifecycle events from an activity of this recorded class are forwarded to Vungle
                // below.
                targetClassname = ((Activity) context).getClass().getName();

                // Each check guards the next one: a null network, null custom data or an absent
                // "appId" key all lead to the exception below.
                if (network != null && network.getCustomData() != null && network.getCustomData().containsKey("appId")) {
                    String appId = network.getCustomData().get("appId");
                    final EventListener[] vungleListeners = new EventListener[]{this};
                    vunglePub.init(context, appId);
                    vunglePub.addEventListeners(vungleListeners);
                    ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
                    Log.i(TAG, "Vungle init network initialized !!");
                    // Reached only after init and both listener registrations; an exception from
                    // any of them leaves the flag false.
                    isInitialized = true;
                } else {
                    throw new Exception("Vungle Init Configurations Error!");
                }
            }
        }
    }


    /* Reports the current Vungle ad availability to the Tellalin SDK.
     */
    @Override
    public void cacheVideo(Network rNetwork) {
        Log.i(TAG, "Cache video called!!");
        // Nothing is downloaded here; the result depends only on whether Vungle has already
        // reported a playable ad. Before the first onAdPlayableChanged(true) arrives, for example,
        // the flag is false and the request fails at once.
        if (isAdAvailable) {
            PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, rNetwork, 0, "0");
        } else {
            PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "Cache Video Failed", rNetwork);
        }
    }


    /* Plays an incentivised Vungle ad for the third party user id.
     */
    @Override
    public void playVideo() {
        Log.i(TAG, "Vungle play video called!!");
        try {

            // Each play builds a fresh AdConfig. It marks the ad incentivized for the configured
            // third party user id and sets the texts of the dialog shown when the user tries to
            // close early.
            AdConfig overrideConfig = new AdConfig();
            overrideConfig.setIncentivized(true);
            overrideConfig.setIncentivizedUserId(tellalinConfig.getThirdPartyUserId());
            overrideConfig.setIncentivizedCancelDialogTitle("Careful!");
            overrideConfig.setIncentivizedCancelDialogBodyText("If the video isn't completed you won't get your reward! Are you sure you want to close early?");
            overrideConfig.setIncentivizedCancelDialogCloseButtonText("Close");
            overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("Keep Watching");

            vunglePub.playAd(overrideConfig);
        } catch (Exception e) {
            Log.e(TAG, "Play Video Failed", e);
            // A failure to start playback is reported to Tellalin as a closed video, so the play
            // request still gets an ending event.
            PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        try {
            // The match is by class name, so any instance of the recorded activity class passes,
            // including one recreated after a configuration change.
            if (activity.getClass().getName().equals(targetClassname)) {
                Log.d(TAG, "Created Vungle");
                // Later events reach the delegate with the live activity.
                context = activity;
                // Adds this object as a Vungle listener again for the new activity instance;
                // onActivityDestroyed removes it using the same class comparison.
                EventListener[] vungleListeners = new EventListener[]{this};
                vunglePub.addEventListeners(vungleListeners);
            }
        } catch (Exception e) {
            Log.e(TAG, "Create failed");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            if (activity.getClass().getName().equals(targetClassname)) {
                Log.d(TAG, "Resumed Vungle");
                // Vungle receives resume and pause only from the host activity class, so its state
                // follows that activity alone.
                vunglePub.onResume();
            }
        } catch (Exception e) {
            Log.e(TAG, "Resume failed");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            if (activity.getClass().getName().equals(targetClassname)) {
                Log.d(TAG, "Paused Vungle");
                vunglePub.onPause();
            }
        } catch (Exception e) {
            Log.e(TAG, "Pause failed");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            if (activity.getClass().getName().equals(targetClassname)) {
                Log.d(TAG, "Destroyed Vungle");
                // Removing the listener on destroy stops Vungle events from reaching this object
                // until onActivityCreated adds it again.
                vunglePub.removeEventListeners(new EventListener[]{this});
            }
        } catch (Exception e) {
            Log.e(TAG, "Destroyed failed");
        }
    }

    /*
     * Vungle EventListener implementations
     */


    /**
     * if Vungle Ads have completed
     */
    @Override
    public void onAdEnd(boolean wasCallToActionClicked) {
        Log.i(TAG, "Vungle adHidden !!");
        // Every ad end is reported as a close with the flag false, whatever wasCallToActionClicked
        // is; the failure path in playVideo passes true instead.
        PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
    }

    @Override
    public void onAdStart() {
        Log.i(TAG, "Vungle videoPlaybackBegan !");
        PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, tellalinConfig, network.getName());
    }

    @Override
    public void onAdUnavailable(String reason) {
        Log.i(TAG, "Failed to receive ad from Vungle for reason: " + reason);
        // Clearing the flag makes the next cacheVideo report failure; the failure is also reported
        // right away with Vungle's reason.
        isAdAvailable = false;
        PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, reason, network);
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        Log.i(TAG, "Vungle Ad Available " + isAdPlayable);
        isAdAvailable = isAdPlayable;
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        Log.i(TAG, "Vungle videoPlaybackEnded!! Duration Viewed :" + watchedMillis +" fullywatched: "+isCompletedView);
        // Vungle's completed-view flag alone decides the event. A view that stops short, say 12000
        // of 30000 ms, is reported as skipped; the two millisecond counts only reach the log.
        if (isCompletedView) {
            PokktCustomNetworkVideoDelegate.onVideoCompleted(context, tellalinConfig, network.getName());
        } else {
            PokktCustomNetworkVideoDelegate.onVideoSkipped(context, tellalinConfig, network.getName());
        }
    }


}
