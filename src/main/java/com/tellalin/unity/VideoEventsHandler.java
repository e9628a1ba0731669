/*
 * Receives video campaign events from the SDK and passes each to Unity as a named message through
 * TellalinNativeExtension.NotifyUnity. A long toast is shown on the Unity activity only when
 * Logger.getShouldLog() is true. TellalinNativeExtension's static initialiser registers an
 * instance as the video delegate. Every callback notifies Unity except onVideoGratified, which
 * does so only for coin status "1".
 */
package com.tellalin.unity;

import android.widget.Toast;

import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.app.pokktsdk.model.VideoResponse;
import com.app.pokktsdk.util.Logger;

/**
 * Sub class of {@link VideoCampaignDelegate} to get callbacks of video events
 */

public class VideoEventsHandler implements VideoCampaignDelegate {


    @Override
    public void onDownloadCompleted(float videoVC) {
        // The video currency value is sent as its decimal string, so 10.5f becomes "10.5".
        TellalinNativeExtension.NotifyUnity("DownloadCompleted", String.valueOf(videoVC));
        if (Logger.getShouldLog()) {
            Toast.makeText(TellalinNativeExtension.getActivity(), "downloaded complete", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onDownloadFailed(String message) {
        // Unity gets an empty payload; the failure message appears only in the debug toast.
        TellalinNativeExtension.NotifyUnity("DownloadFailed", "");
        if (Logger.getShouldLog()) {
            Toast.makeText(TellalinNativeExtension.getActivity(), "video download error: " + message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param isBackButton - whether the video was closed with the back button
     */
    @Override
    public void onVideoClosed(boolean isBackButton) {
        // The back-button flag chooses between two fixed text payloads.
        TellalinNativeExtension.NotifyUnity("VideoClosed", isBackButton ? "You closed the video with back press!" : "Video closed!");
        if (Logger.getShouldLog()) {
            Toast.makeText(TellalinNativeExtension.getActivity(), "Video Closed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoCompleted() {
        TellalinNativeExtension.NotifyUnity("VideoCompleted", "Video completed!");
        if (Logger.getShouldLog()) {
            Toast.makeText(TellalinNativeExtension.getActivity(), "Video Completed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoDisplayed() {
        TellalinNativeExtension.NotifyUnity("VideoDisplayed", "true");
        if (Logger.getShouldLog()) {
            Toast.makeText(TellalinNativeExtension.getActivity(), "Video Displayed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoGratified(VideoResponse videoResponse) {
        Logger.e("video gratified, response: " + videoResponse.toString());
        // Only coin status "1" counts as gratified. Any other status, null included, is only
        // logged, and nothing is sent to Unity.
        if ("1".equalsIgnoreCase(videoResponse.getCoinStatus())) {
            TellalinNativeExtension.NotifyUnity("VideoGratified", String.valueOf(videoResponse.getCoins()));
            if (Logger.getShouldLog()) {
                String toastMessage = "";
                // An empty transaction id selects the shorter toast text.
                if ("".equalsIgnoreCase(videoResponse.getTransactionId())) {
                    toastMessage = "Points earned " + videoResponse.getCoins();
                } else {
                    toastMessage = "Points earned " + videoResponse.getCoins() + " with transaction id " + videoResponse.getTransactionId();
                }
                Toast.makeText(TellalinNativeExtension.getActivity(), toastMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onVideoSkipped() {
        // Unity receives a fixed text payload; the event carries no data about how much was
        // watched.
        TellalinNativeExtension.NotifyUnity("VideoSkipped", "You skipped the video!");
        if (Logger.getShouldLog()) {
            Toast.makeText(TellalinNativeExtension.getActivity(), "Video Skipped", Toast.LENGTH_LONG).show();
        }
    }
}
