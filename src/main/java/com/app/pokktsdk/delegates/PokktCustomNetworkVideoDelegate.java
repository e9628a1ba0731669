/*
 * Besides forwarding events, these methods keep the caching run and the shared video state
 * consistent. onDownloadCompleted ends a run by releasing TellalinState's lock. onDownloadFailed
 * uses that lock to tell whether a run is active and, if so, asks the next network from
 * TellalinStorage's iterator before the publisher hears anything. onVideoClosed clears
 * availability and can start the next run. Both private track overloads catch storage errors, so
 * the publisher callbacks still run when session tracking fails.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.VideoResponse;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.Iterator;

/**
 * Where every network, the SDK's own player included, reports its video events: each is tracked
 * per network in the session and forwarded to the publisher's video delegate.
 */
public class PokktCustomNetworkVideoDelegate {

    /**
     * Called by a network once its video is cached. The flag and the stored vc are set first, so
     * both already describe the new video when the publisher's onDownloadCompleted runs last.
     */
    public static void onDownloadCompleted(Context context, TellalinConfig config, Network network, float vc, String downloadTime) {
        Logger.i(network.getName() + " video cached in " + downloadTime);
        TellalinState.isVideoAvailable = true;
        TellalinUtils.setVideoVc(context, vc);
        // An SDK network plays its own video, so a campaign left from the ad server must not be
        // played in its place.
        if ("SDK".equalsIgnoreCase(network.getIntegrationType())) {
            TellalinUtils.currentVideoCampaign = null;
        }
        // Releasing here ends the caching run; while the lock stays held, isCacheTaskLocked
        // reports true and a later onDownloadFailed would keep walking networks.
        TellalinState.releaseCacheTaskLock();
        track(context, config, network, NetworkTrackerEvents.DOWNLOAD_COMPLETED);
        VideoCampaignDelegate delegate = DelegateFactory.getVideoDelegate();
        if (delegate != null) {
            delegate.onDownloadCompleted(vc);
        }
    }

    /**
     * During a caching run the next network of the walk is tried; after the last one the run ends,
     * the publisher hears of the failure and a new run is scheduled after the retry duration.
     */
    public static void onDownloadFailed(Context context, TellalinConfig config, String message, Network network) {
        Logger.e(network.getName() + " video download failed: " + message);
        track(context, config, network, NetworkTrackerEvents.DOWNLOAD_FAILED);
        // Outside a caching run the failure is only tracked and passed on: no other network is
        // tried and no retry is scheduled.
        if (TellalinState.isCacheTaskLocked()) {
            // The iterator supplies the networks left in this run's walk; when it still has one,
            // that network is asked for a video.
            Iterator<Network> walk = TellalinStorage.getNetworkIterator(false);
            if (walk.hasNext()) {
                // The return keeps the lock held and skips the publisher's onDownloadFailed, so
                // the publisher hears of a failure during a run only once the last network has
                // failed.
                TellalinUtils.getVideoFromNetwork(context, config, walk.next());
                return;
            }
            // Example: with networks A and B, A failing hands over to B; B failing finds the walk
            // empty, so the lock is freed here and startRetryTimer schedules a new run.
            TellalinState.releaseCacheTaskLock();
            TellalinManager.startRetryTimer(context, config);
        }
        VideoCampaignDelegate delegate = DelegateFactory.getVideoDelegate();
        if (delegate != null) {
            delegate.onDownloadFailed(message);
        }
    }

    public static void onVideoDisplayed(Context context, TellalinConfig config, String networkName) {
        track(context, config, networkName, NetworkTrackerEvents.VIDEO_DISPLAYED);
        VideoCampaignDelegate delegate = DelegateFactory.getVideoDelegate();
        if (delegate != null) {
            delegate.onVideoDisplayed();
        }
    }

    public static void onVideoCompleted(Context context, TellalinConfig config, String networkName) {
        // The watched count rises before tracking and the callback, so the session already counts
        // this view when the publisher reacts.
        SessionManager.increaseVideoWatchedCount(context, config);
        track(context, config, networkName, NetworkTrackerEvents.VIDEO_COMPLETED);
        VideoCampaignDelegate delegate = DelegateFactory.getVideoDelegate();
        if (delegate != null) {
            delegate.onVideoCompleted();
        }
    }

    public static void onVideoSkipped(Context context, TellalinConfig config, String networkName) {
        track(context, config, networkName, NetworkTrackerEvents.VIDEO_SKIPPED);
        VideoCampaignDelegate delegate = DelegateFactory.getVideoDelegate();
        if (delegate != null) {
            delegate.onVideoSkipped();
        }
    }

    public static void onVideoGratified(Context context, TellalinConfig config, float coins, String networkName) {
        // With no transaction id from the server, the empty string is passed on as the id.
        onVideoGratified(context, config, coins, "", networkName);
    }

    /**
     * @param transactionId the server's transaction id for the coins, "" when there is none
     */
    public static void onVideoGratified(Context context, TellalinConfig config, float coins, String transactionId, String networkName) {
        // The coins join the session's total revenue before the event is tracked and the publisher
        // is paid through onVideoGratified.
        SessionManager.updateTotalRevenue(context, config, coins);
        track(context, config, networkName, NetworkTrackerEvents.VIDEO_GRATIFIED);
        VideoCampaignDelegate delegate = DelegateFactory.getVideoDelegate();
        if (delegate != null) {
            delegate.onVideoGratified(new VideoResponse("1", coins, transactionId));
        }
    }

    public static void onVideoClosed(Context context, TellalinConfig config, boolean isBackButton, String networkName) {
        // The shown video is spent, so availability is cleared first; with auto caching on,
        // cacheVideoCampaign runs only after the publisher has been told of the close.
        TellalinState.isVideoAvailable = false;
        track(context, config, networkName, NetworkTrackerEvents.VIDEO_CLOSED);
        VideoCampaignDelegate delegate = DelegateFactory.getVideoDelegate();
        if (delegate != null) {
            delegate.onVideoClosed(isBackButton);
        }
        if (config.isAutoCacheVideo()) {
            TellalinManager.cacheVideoCampaign(context, config);
        }
    }

    /**
     * Finds the network by a case-insensitive name match over TellalinStorage's list, e.g. "abc"
     * matches a network named "ABC"; only the first match is tracked, and an unknown name tracks
     * nothing.
     */
    private static void track(Context context, TellalinConfig config, String networkName, NetworkTrackerEvents event) {
        for (Network network : TellalinStorage.getNetworkList()) {
            if (network.getName().equalsIgnoreCase(networkName)) {
                track(context, config, network, event);
                return;
            }
        }
    }

    /**
     * Any exception from session storage is logged and dropped, so it cannot stop the publisher
     * callback that follows.
     */
    private static void track(Context context, TellalinConfig config, Network network, NetworkTrackerEvents event) {
        try {
            SessionManager.saveNetworkTracking(context, config, network.getNetworkId(), event);
        } catch (Exception e) {
            Logger.printStackTrace("Network tracking failed", e);
        }
    }
}
