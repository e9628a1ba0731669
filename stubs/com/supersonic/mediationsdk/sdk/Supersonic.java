// Stand-in for the Supersonic SDK's Supersonic: rewarded video for an app key and user. Init answers init success and
// then a video available, on the main looper; show plays opened, video start, video end, rewarded (the placement's
// fixed reward) and closed. The video library refills itself, so a video stays available after a show.
package com.supersonic.mediationsdk.sdk;

import static standin.MainLooperSteps.play;

import android.app.Activity;

import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

    /** The default placement's reward. */
    private static final String REWARD_NAME = "coins";
    private static final int REWARD_AMOUNT = 10;

    private RewardedVideoListener listener;
    private boolean videoAvailable;

    Supersonic() {
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        play(() -> listener.onRewardedVideoInitSuccess(),
                () -> {
                    videoAvailable = true;
                    listener.onVideoAvailabilityChanged(true);
                });
    }

    public boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    public void showRewardedVideo() {
        final Placement placement = new Placement(REWARD_NAME, REWARD_AMOUNT);
        play(() -> listener.onRewardedVideoAdOpened(),
                () -> listener.onVideoStart(),
                () -> listener.onVideoEnd(),
                () -> listener.onRewardedVideoAdRewarded(placement),
                () -> listener.onRewardedVideoAdClosed());
    }

    /** The stand-in shows no screen and keeps no playback of its own, so pausing and resuming change nothing. */
    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }
}
