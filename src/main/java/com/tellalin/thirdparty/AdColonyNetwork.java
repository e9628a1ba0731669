/*
 * Connects the AdColony rewarded-video SDK to the AdNetwork interface and reports its events to
 * PokktCustomNetworkVideoDelegate. initNetwork must run first: it reads the AdColony settings from
 * the network's custom data, configures AdColony once, and registers this object for lifecycle,
 * reward and availability callbacks. cacheVideo then builds an ad for one zone and reports whether
 * it can be downloaded. playVideo shows that ad, and the AdColony callbacks turn its start, result
 * and reward into delegate calls. The context, config and network saved by initNetwork feed every
 * report, while v4vc_ad and v4vc_zone_id pass the current ad from caching to playing.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.model.Network;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.Map;

public class AdColonyNetwork implements AdNetwork, AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener,
    Application.ActivityLifecycleCallbacks  {
  /**
   * Keys read from the network's custom data. extrasAreValid needs all four to be present, and the
   * value under ALL_ZONE_IDS_KEY is a comma-separated list of zones.
   */
  public static final String CLIENT_OPTIONS_KEY = "clientOptions";
  public static final String APP_ID_KEY = "appId";
  public static final String ALL_ZONE_IDS_KEY = "allZoneIds";
  public static final String ZONE_ID_KEY = "zoneId";

  private static final String TAG = AdColonyNetwork.class.getName();

  /**
   * Zone that cacheVideo uses when the network's extras fail extrasAreValid.
   */
  private static final String DEFAULT_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

  /**
   * Ad built by the latest cacheVideo and shown by playVideo. The attempt-finished and
   * availability callbacks set it to null when AdColony reports that it cannot be shown.
   */
  private AdColonyV4VCAd v4vc_ad = null;
  /**
   * Zone of v4vc_ad. onAdColonyAdAvailabilityChange compares against it so that only changes to
   * this zone drop the ad.
   */
  private String v4vc_zone_id = null;
  /**
   * Class name of the activity given to initNetwork. The lifecycle callbacks match on the class
   * name, not the instance, so a recreated activity of the same class still matches.
   */
  private String activityClassName = null;
  private Context context = null;
  private TellalinConfig tellalinConfig = null;
  private Network network = null;
  private static final String DEFAULT_CLIENT_OPTIONS = "version=1.0,store:google";
  private static final String DEFAULT_APP_ID = "YOUR_ADCOLONY_APP_ID";
  private static final String[] DEFAULT_ALL_ZONE_IDS = { DEFAULT_ZONE_ID };
  /**
   * Set only after every step of initNetwork succeeds, so a call that throws can be retried later.
   */
  private boolean isInitialized = false;

  @Override
  public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
    Log.d(TAG, "AdColony init network called!!");
    this.tellalinConfig = tellalinConfig;
    synchronized (AdColonyNetwork.class) {
      if(isInitialized) {
        Log.d(TAG, "AdColony Init Network Already Initialized!!");
        return;
      }
      this.context = context;
      activityClassName = ((Activity) context).getClass().getName();
      this.network = network;
      String clientOptions = DEFAULT_CLIENT_OPTIONS;
      String appId = DEFAULT_APP_ID;
      String[] allZoneIds = DEFAULT_ALL_ZONE_IDS;
      // If any of the four keys is missing, the method throws before registering any listener and
      // leaves isInitialized false.
      if (extrasAreValid(network)) {
        Log.d(TAG, "AdColony Init Network Extras Are Valid!!");
        clientOptions = network.getCustomData().get(CLIENT_OPTIONS_KEY);
        appId = network.getCustomData().get(APP_ID_KEY);
        // For example, "z1,z2" becomes ["z1", "z2"]. String.split does not trim, so "z1, z2" gives
        // " z2" with a leading space.
        allZoneIds = extractAllZoneIds(network.getCustomData());
      }
      else {
        throw new Exception("AdColony Init Configurations Error!");
      }
      ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
      Log.d(TAG, "AdColony Init Network Calling Configure !!");
      AdColony.configure((Activity) context, clientOptions, appId, allZoneIds);
      // On a device AdColony does not class as a tablet, the activity is locked to portrait.
      if (!AdColony.isTablet()) {
        Log.d(TAG, "AdColony Init Network Table Config!!");
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      Log.d(TAG, "AdColony Init Network Adding v4vc Listener!!");
      // These listeners are removed in onActivityDestroyed and added again in onActivityCreated
      // for a matching activity.
      AdColony.addV4VCListener(this);
      Log.d(TAG, "AdColony Init Network Adding Ad Availability Listener !!");
      AdColony.addAdAvailabilityListener(this);

      Log.d(TAG, "AdColony Init Network Initialized !!");
      isInitialized = true;
    }
  }
  
  /**
   * Requires a non-null network and map plus all four keys. It checks presence only, so a key's
   * value can still be empty or null.
   */
  private boolean extrasAreValid(Network network) {
    return network != null && network.getCustomData() != null
        && network.getCustomData().containsKey(CLIENT_OPTIONS_KEY) && network.getCustomData().containsKey(APP_ID_KEY)
        && network.getCustomData().containsKey(ALL_ZONE_IDS_KEY) && network.getCustomData().containsKey(
            ZONE_ID_KEY);
  }

  private String[] extractAllZoneIds(Map<String, String> serverExtras) {
    return serverExtras.get(ALL_ZONE_IDS_KEY).split(",");
  }

  @Override
  public void cacheVideo(Network network) {
    Log.d(TAG, "AdColony cache video called!!");
    String zoneId = DEFAULT_ZONE_ID;
    if (extrasAreValid(network)) {
       zoneId = network.getCustomData().get(ZONE_ID_KEY);
    }
    String status = AdColony.statusForZone(zoneId);
    // Replaces any ad from an earlier call and registers this object as its listener.
    v4vc_ad = new AdColonyV4VCAd(zoneId).withListener(AdColonyNetwork.this);
    v4vc_zone_id = zoneId;
    Log.d(TAG, "AdColony ad zone " + zoneId + " has status " + status + " !!");
    if ("active".equalsIgnoreCase(status)) {
      Log.d(TAG, "AdColony ad is available !!");
      // The reward amount comes from the ad object and is passed to onDownloadCompleted together
      // with "0".
      final int reward = v4vc_ad.getRewardAmount();
      Log.d(TAG, "AdColony ad is available and reward is " + reward);
      Log.d(TAG, "AdColony ad is available and calling download completed !!");
      PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, reward, "0");
    } else {
      PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "AdColony Ad is Not Active", network);
    }
    Log.d(TAG, "AdColony cache video finished!!");
  }

  @Override
  public void playVideo() {
    Log.d(TAG, "AdColony play video called!!");
    try {
      Log.d(TAG, "AdColony play video called ad is not null " + (v4vc_ad != null));
      if (v4vc_ad != null) {
        Log.d(TAG, "AdColony play video called ad is ready " + v4vc_ad.isReady());
        Log.d(TAG, "AdColony play video called ad has available views " + v4vc_ad.getAvailableViews());
      }
      if (v4vc_ad != null && v4vc_ad.isReady() && v4vc_ad.getAvailableViews() != 0) {
        Log.d(TAG, "AdColony play video called as v4vc ad is available and ready !!");
        v4vc_ad.show();
      }else{
        Log.d(TAG, "AdColony play video error .. ad is not ready");
        PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
      }
    } catch (Exception ex) {
      Log.e(TAG, "Play Video Failed", ex);
      PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
    }
  }

  /**
   * 
   * onAdColonyAdAttemptFinished: called when the ad attempt ends.
   * Reports whether the ad was watched completely or skipped/cancelled, then that it was closed.
 */
  @Override
  public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
    // If the ad was neither shown nor marked not shown, nothing is reported. The not-shown path
    // drops the ad, so later playVideo calls report a close until cacheVideo runs again.
    Log.d(TAG, "onAdColonyAdAttemptFinished");
    try {
      // Every attempt ends with a close report; a shown ad reports a skip or a completion first.
      if (ad.shown()) {
        Log.d(TAG, "onAdColonyAdAttemptFinished ad was shown !!");
        if (ad.skipped() || ad.canceled()) {
          Log.d(TAG, "onAdColonyAdAttemptFinished ad is skipped or cancelled !!");
          PokktCustomNetworkVideoDelegate.onVideoSkipped(context, tellalinConfig, network.getName());
        } else {
          Log.d(TAG, "onAdColonyAdAttemptFinished ad is completely watched !!");
          PokktCustomNetworkVideoDelegate.onVideoCompleted(context, tellalinConfig, network.getName());
        }
        Log.d(TAG, "onAdColonyAdAttemptFinished ad is closed now !!");
        PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
      } else if (ad.notShown()) {
        String reason = "Video Download Error";
        if (ad.noFill()) {
          // The reason is only logged. The delegate gets a plain close report in either case.
          reason = "No Campaigns from AdColony";
        }
        Log.d(TAG, "Could not show ad from AdColony for reason: " + reason);
        v4vc_ad = null;
        PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
      }
    } catch (Exception ex) {
      Log.e(TAG, "Ad Attempt failed");
      // An exception here drops the ad without sending a close report.
      v4vc_ad = null;
    }
  }

  /**
   * 
   * Called whenever the ad is started. Notifies the SDK that a video is displayed.
 */
  @Override
  public void onAdColonyAdStarted(AdColonyAd ad) {
    Log.d(TAG, "onAdColonyAdStarted called!!");
    // Reports the display to the delegate under the name of the network saved by initNetwork.
    PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, tellalinConfig, network.getName());
  }

  /**
   * 
   * Called when the reward is achieved
 */
  @Override
  public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
    Log.d(TAG, "onAdColonyV4VCReward called!!");
    try {
      // Only a reward that AdColony marks as successful reaches the delegate, carrying AdColony's
      // own amount rather than the one from cacheVideo.
      if (adColonyV4VCReward.success()) {
        Log.d(TAG, "onAdColonyV4VCReward is success !!");
        Log.d(TAG, "onAdColonyV4VCReward video gratified is gettig called !!");
        PokktCustomNetworkVideoDelegate.onVideoGratified(context, tellalinConfig, adColonyV4VCReward.amount(),
                                                         network.getName());
      }
    } catch (Exception ex) {
      Log.e(TAG, "Gratify failed");
    }
  }

  /**
   * 
   * Called when the ad availability of a zone changes
 */
  @Override
  public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
    Log.d(TAG, "onAdColonyAdAvailabilityChange: " + available + " , " + zone_id);
    // Acts only while an ad object is held. Only its own zone becoming unavailable drops it.
    if (v4vc_ad != null) {
      // An available change on any zone only logs the reward. For example, if v4vc_zone_id is "z1"
      // and "z2" becomes unavailable, the ad is kept.
      if (available) {
        final int reward = v4vc_ad.getRewardAmount();
        Log.d(TAG, "AdColony ad is available and reward is " + reward);
      } else if (zone_id.equals(v4vc_zone_id)) {
        String reason = "No Campaigns from AdColony";
        Log.d(TAG, "Could not show ad from AdColony for reason: " + reason);
        v4vc_ad = null;
      }
    } else {
      Log.d(TAG, "AdColony is not the current network ");
    }
  }

  /**
   * 
   * Application Life Cycle functions
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Adds the listeners back when a new activity of the launcher's class is created, because
    // onActivityDestroyed removed them for the earlier instance.
    Log.d(TAG, "activity created callback for activity " + activity + " and launcher was " + activityClassName);
    try {
      if (activity.getClass().getName().equals(activityClassName)) {
        Log.d(TAG, "Created AdColony");
        AdColony.addAdAvailabilityListener(this);
        AdColony.addV4VCListener(this);
      }
    } catch (Exception ex) {
      Log.e(TAG, "Create failed");
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    Log.d(TAG, "activity started callback for activity " + activity + " and launcher was " + activityClassName);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    Log.d(TAG, "activity resume callback for activity " + activity + " and launcher was " + activityClassName);
    try {
      if (activity.getClass().getName().equals(activityClassName)) {
        Log.d(TAG, "Resumed AdColony");
        // Passes the matching activity's resume on to AdColony, paired with the pause forwarded in
        // onActivityPaused.
        AdColony.resume(activity);
      }
    } catch (Exception ex) {
      Log.e(TAG, "Resume failed");
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    Log.d(TAG, "activity pause callback for activity " + activity + " and launcher was " + activityClassName);
    try {
      if (activity.getClass().getName().equals(activityClassName)) {
        Log.d(TAG, "Paused AdColony");
        // Pauses AdColony only for the launcher's class. Other activities do not affect it.
        AdColony.pause();
      }
    } catch (Exception ex) {
      Log.e(TAG, "Pause failed");
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    Log.d(TAG, "activity stopped callback for activity " + activity + " and launcher was " + activityClassName);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    Log.d(TAG, "activity save instance callback for activity " + activity + " and launcher was " + activityClassName);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    Log.d(TAG, "activity destroyed callback for activity " + activity + " and launcher was " + activityClassName);
    try {
      if (activity.getClass().getName().equals(activityClassName)) {
        Log.d(TAG, "Destroyed AdColony");
        // Stops any playing video and detaches both SDK listeners. The lifecycle registration
        // itself stays, so onActivityCreated can add the listeners back.
        AdColony.cancelVideo();
        AdColony.removeAdAvailabilityListener(this);
        AdColony.removeV4VCListener(this);
      }
    } catch (Exception ex) {
      Log.e(TAG, "Cleanup failed");
    }
  }
}
