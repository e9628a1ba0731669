package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.model.Network;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Implementation for Applovin
 */
public class AppLovinNetwork implements AdNetwork, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener,
    AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdClickListener, Application.ActivityLifecycleCallbacks {

  private static final String TAG = AppLovinNetwork.class.getName();
  /**
   * Starts as the configured amount. A verified reward response overwrites it, and later download
   * reports use the latest value.
   */
  private float amount;

  private AppLovinIncentivizedInterstitial incentivizedInterstitial;
  private Context context = null;
  private Activity launcherActivity = null;
  private TellalinConfig tellalinConfig = null;
  private boolean isInitialized = false;
  private Network network = null;
  private Timer timer;
  private boolean isTimedOut = false;
  /**
   * Set when an ad arrives after its request timed out, so the next cacheVideo can report it
   * without a new preload.
   */
  private boolean isAdAvailableSinceLastCall = false;

  /*
   * Service configuration use case to initialize the service
   */
  @Override
  public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
    Log.i(TAG, "AppLovin init network called!!");
    // Assigned outside the lock and before the isInitialized check, so a repeated call still
    // replaces the config.
    this.tellalinConfig = tellalinConfig;
    synchronized (AppLovinNetwork.class) {
      if (isInitialized) {
        Log.i(TAG, "AppLovin init network already initialized!!");
        return;
      }
      this.context = context;
      this.network = network;
      launcherActivity = (Activity) context;
      if (network == null || network.getCustomData() == null || !network.getCustomData().containsKey("amount")) {
        throw new Exception("AppLovin Init Configurations Error!");
      }
      // A non-numeric or null value throws here, leaving isInitialized false.
      amount = Float.parseFloat(network.getCustomData().get("amount"));
      // Registered once the config is valid, so a failed init leaves no listener behind.
      launcherActivity.getApplication().registerActivityLifecycleCallbacks(this);
      AppLovinSdk.initializeSdk(context);
      Log.i(TAG, "AppLovin init network initialized !!");
      isInitialized = true;
    }
  }

  /*
   * cache video use case called by the SDK
   */
  @Override
  public void cacheVideo(Network network) {
    Log.i(TAG, "Cache video called!!");
    // Consumes an ad that arrived after an earlier timeout. The flag is cleared so it is reported
    // only once.
    if (isAdAvailableSinceLastCall) {
      isAdAvailableSinceLastCall = false;
      /*
       * Download completed call back to the SDK will notify about the download completion
       */
      Log.i(TAG, "Video is cached since last call !!");
      PokktCustomNetworkVideoDelegate
          .onDownloadCompleted(context, tellalinConfig, network, amount, "0");
    } else {
      try {
        // The interstitial is reused across calls. failedToReceiveAd nulls it so that a fresh one
        // is created next time.
        if (incentivizedInterstitial == null) {
          Log.i(TAG, "Creating incentivized interstitial !!");
          incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(context);
        }
        // The timer starts first, so an ad reported during preload finds this request's state.
        startTimer();
        incentivizedInterstitial.preload(this);
      } catch (Exception ex) {
        // The timer may belong to an earlier request, since it is assigned only in startTimer.
        if (timer != null) {
          timer.cancel();
        }
        isAdAvailableSinceLastCall = false;
        Log.e(TAG, ex.getMessage(), ex);
        PokktCustomNetworkVideoDelegate
            .onDownloadFailed(context, tellalinConfig, "Cache Video Failed", network);
      }
    }
  }

  private void startTimer() {
    // Reset for each request so that an earlier timeout does not suppress this request's
    // callbacks.
    isTimedOut = false;
    long timeOutMs = TellalinManager.getTimeOutDuration(context, network);
    // A daemon timer; the task runs on the timer thread, not the main thread.
    timer = new Timer(true);
    TimerTask timertask = new TimerTask() {
      @Override
      public void run() {
        synchronized (AppLovinNetwork.this) {
          // A load callback that answered first has cleared the timer, so this request is settled.
          if (timer == null) {
            return;
          }
          // Cancelled so that the timer's thread ends.
          timer.cancel();
          isAdAvailableSinceLastCall = false;
          isTimedOut = true;
        }
        String reason = "Time Out In Fetching Video";
        Log.e(TAG, reason);
        // After this point a late adReceived only sets the flag, and failedToReceiveAd reports
        // nothing.
        PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, reason, network);
      }
    };
    timer.schedule(timertask, timeOutMs);

  }

  /*
   * play video use case called by the SDK
   */
  @Override
  public void playVideo() {
    Log.i(TAG, "AppLovin play video called!!");
    try {
      // If cacheVideo never ran or the last load failed, the field is null and the resulting
      // exception reaches the same catch.
      if (!incentivizedInterstitial.isAdReadyToDisplay()) {
        Log.i(TAG, "No rewarded ad is currently available!!");
        throw new Exception("No Ad Available");
      }
      // launcherActivity holds the newest instance of the launcher class, which onActivityCreated
      // keeps updated.
      incentivizedInterstitial.show(launcherActivity, this, this, this, this);
    } catch (Exception ex) {
      Log.e(TAG, "Play Video Failed", ex);
      // Reports true here, while a normal close in adHidden reports false.
      PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
    }
  }

  /*
   * Applovin ad clicked call back
   */
  @Override
  public void adClicked(AppLovinAd ad) {
    Log.i(TAG, "AppLovin adClicked!");
  }

  /*
   * Applovin inform add displayed
   */
  @Override
  public void adDisplayed(AppLovinAd ad) {
    Log.i(TAG, "AppLovin adDisplayed !!");
  }

  /*
   * Applovin inform ad hidden
   */
  @Override
  public void adHidden(AppLovinAd ad) {
    Log.i(TAG, "AppLovin adHidden !!");
    PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
  }

  /*
   * Called when ad is received by Applovin as respond to cache video call Respond to SDK if there is no timeout.
   */
  @Override
  public synchronized void adReceived(AppLovinAd ad) {
    Log.i(TAG, "AppLovin adReceived !!");
    // Answers the SDK only if the timeout has not fired. Otherwise the ad is kept for the next
    // cacheVideo.
    if (!isTimedOut) {
      isAdAvailableSinceLastCall = false;
      /*
       * Download completed call back to the SDK will notify about the download completion
       */
      PokktCustomNetworkVideoDelegate
          .onDownloadCompleted(context, tellalinConfig, network, amount, "0");
      if (timer != null) {
        timer.cancel();
        timer = null;
      }
    } else {
      isAdAvailableSinceLastCall = true;
    }
  }

  /*
   * Called when ad request failed to Applovin as respond to cache video call Respond to SDK if there is no timeout.
   */
  @Override
  public synchronized void failedToReceiveAd(int errorCode) {
    Log.i(TAG, "AppLovin failedToReceiveAd !" + errorCode);
    String reason = "Unspecified Error !";
    // Codes not listed keep the "Unspecified Error !" reason.
    switch (errorCode) {
      // No fill from Applovin
      case 204:
        reason = "No Campaigns from Applovin.";
        break;

      // Connection Error when requesting an ad from Applovin
      case -102:
        reason = "Network conditions prevented the SDK from receiving an ad.";
        break;

      // Rewarded video is not loaded. No video is available.
      case -300:
        reason = "Requested for a rewarded video before one was available.";
        break;
      // Reward validation timed out
      case -500:
        reason = "Reward validation requested timed out.";
        break;
      case -400:
        reason = "Unknown server-side error.";
        break;
      // When a user exit video without completing it
      case -600:
        reason = "User exited out of the video.";
        break;
      case -6:
        reason = "Failure to render an ad on screen.";
        break;
      case -202:
      case -201:
      case -200:
        reason = "Attempt to cache a resource to the filesystem failed.";
        break;
    }
    Log.i(TAG, "Could not show ad from AppLovin for reason: " + reason);
    // After a timeout the failure is not reported again, because the timer already reported one.
    if (!isTimedOut) {
      isAdAvailableSinceLastCall = false;
      PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, reason, network);
      if (timer != null) {
        timer.cancel();
        timer = null;
      }
    }
    // Always discarded, even after a timeout, so the next cacheVideo builds a new interstitial.
    incentivizedInterstitial = null;
  }

  /*
   * Rewarding the user for the rewarded video
   */
  @Override
  public void userRewardVerified(AppLovinAd ad, Map response) {
    Log.i(TAG, "AppLovin userRewardVerified !!");
    try {
      // A parse failure keeps the previous amount, and gratification is still reported with it.
      if (response.containsKey("amount")) {
        amount = Float.parseFloat((String) response.get("amount"));
      }
    } catch (Exception ex) {
      Log.e(TAG, "Failed to parse amount");
    }
    PokktCustomNetworkVideoDelegate.onVideoGratified(context, tellalinConfig, amount, network.getName());
  }

  /*
   * Current use of this service not required in the SDK
   */
  @Override
  public void userOverQuota(AppLovinAd ad, Map response) {
    Log.i(TAG, "AppLovin userOverQuota!!");
  }

  /*
   * Current use of this service not required in the SDK
   */
  @Override
  public void userRewardRejected(AppLovinAd ad, Map response) {
    Log.i(TAG, "userRewardRejected!!");
  }

  /*
   * Current use of this service not required in the SDK
   */
  @Override
  public void validationRequestFailed(AppLovinAd ad, int errorCode) {
    Log.i(TAG, "validationRequestFailed!!");
  }

  /*
   * Current use of this service not required in the SDK
   */
  @Override
  public void userDeclinedToViewAd(AppLovinAd ad) {
    Log.i(TAG, "userDeclinedToViewAd!!");
  }

  /*
   * Called when video is started at Applovin end.
   */
  @Override
  public void videoPlaybackBegan(AppLovinAd ad) {
    Log.i(TAG, "AppLovin videoPlaybackBegan !");
    PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, tellalinConfig, network.getName());
  }

  /*
   * Called when video is ended at Applovin end with viewing percentage and whether or not it is fully viewed
   */
  @Override
  public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
    Log.i(TAG, "AppLovin videoPlaybackEnded!! PercentageViewed :" + percentViewed + " fullywatched: " + fullyWatched);
    // Any playback not fully watched counts as skipped, whatever percentage was viewed.
    if (!fullyWatched) {
      PokktCustomNetworkVideoDelegate.onVideoSkipped(context, tellalinConfig, network.getName());
    } else {
      PokktCustomNetworkVideoDelegate.onVideoCompleted(context, tellalinConfig, network.getName());
    }
  }

  /*
   * Application Life Cycle functions
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    Log.d(TAG, "activity create callback for activity " + activity + " and launcher was " + launcherActivity);
    try {
      // Matches by class name and keeps the newest instance, so playVideo shows on a live
      // activity.
      if (activity.getClass().getName().equals(launcherActivity.getClass().getName())) {
        Log.d(TAG, "Created AppLovin");
        launcherActivity = activity;
      }
    } catch (Exception ex) {
      Log.e(TAG, "Create failed");
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

}
