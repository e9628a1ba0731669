// Stand-in for the InMobi SDK's InMobiInterstitial and its InterstitialAdListener: a rewarded interstitial for one
// placement; load answers onAdLoadSucceeded on the main looper, and show plays displayed, reward action completed
// (the placement's fixed reward) and dismissed.
package com.inmobi.ads;

import static standin.MainLooperSteps.play;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener {

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    /** The reward the placement gives for a watched ad, by reward name. */
    private static final String REWARD_NAME = "coins";
    private static final String REWARD_AMOUNT = "10";

    private final long placementId;
    private final InterstitialAdListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        play(() -> {
            ready = true;
            listener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad, which is used up: a later show needs a new load. */
    public void show() {
        ready = false;
        final Map<Object, Object> rewards = new HashMap<Object, Object>();
        rewards.put(REWARD_NAME, REWARD_AMOUNT);
        play(() -> listener.onAdDisplayed(this),
                () -> listener.onAdRewardActionCompleted(this, rewards),
                () -> listener.onAdDismissed(this));
    }
}
