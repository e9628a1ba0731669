// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial: a rewarded interstitial; preload answers
// adReceived on the main looper, and show plays displayed, playback began, playback ended (fully watched), reward
// verified (the stand-in's fixed reward) and hidden through the given listeners.
package com.applovin.adview;

import static standin.MainLooperSteps.play;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {

    /** The reward every rewarded video gives, as the reward validation answers it. */
    private static final String REWARD_CURRENCY = "coins";
    private static final int REWARD_AMOUNT = 10;

    private AppLovinAd loadedAd;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        play(() -> {
            loadedAd = new AppLovinAd();
            listener.adReceived(loadedAd);
        });
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    /** Shows the loaded ad, which is used up: a later show needs a new preload. */
    public void show(Activity activity, final AppLovinAdRewardListener rewardListener,
            final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = loadedAd;
        loadedAd = null;
        final Map<String, String> response = new HashMap<String, String>();
        response.put("currency", REWARD_CURRENCY);
        response.put("amount", String.valueOf(REWARD_AMOUNT));
        play(() -> displayListener.adDisplayed(ad),
                () -> playbackListener.videoPlaybackBegan(ad),
                () -> playbackListener.videoPlaybackEnded(ad, 100d, true),
                () -> rewardListener.userRewardVerified(ad, response),
                () -> displayListener.adHidden(ad));
    }
}
