/*
 * Adapts the Unity Ads SDK to the AdNetwork interface. initNetwork requires gameId and
 * rewardAmount in the network's custom data, registers for lifecycle callbacks and calls
 * UnityAds.init with this adapter as listener. cacheVideo and playVideo consult UnityAds.canShow,
 * and playVideo shows a fixed zone with a fixed options map. The onHide, onVideoStarted and
 * onVideoCompleted callbacks report to PokktCustomNetworkVideoDelegate. launcherActivity is kept
 * on the newest instance of the launcher activity class so resume can pass it to
 * UnityAds.changeActivity.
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
import com.app.pokktsdk.util.Logger;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class Unity3DAdNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks, IUnityAdsListener {
	
	private Activity launcherActivity = null;
	private TellalinConfig tellalinConfig = null;
	private Network network;
	private boolean isInitialized = false;
	private String gameId = "";
	private String userId = "";
	/**
	 * Kept as the configured string and parsed with Float.parseFloat at each use, for example "10"
	 * becomes 10.0f. A non-numeric value throws NumberFormatException at that point.
	 */
	private String rewardAmount = "";
	private static final String TAG = Unity3DAdNetwork.class.getName();
	private static final String GAME_ID = "gameId";
	private static final String REWARD_AMOUNT  = "rewardAmount";
	
	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception{
		// Set before the initialized check, so a repeat call still updates the activity used for
		// delegate calls.
		this.launcherActivity = (Activity) context;
		this.tellalinConfig = tellalinConfig;
		synchronized(Unity3DAdNetwork.class){
			if (isInitialized){
				Log.d(TAG, "Unity3DAdNetwork init network already initialized!!");
				return;
			}
			this.network = network;
		
			if (network == null ||
				network.getCustomData() == null ||
				!extrasAreValid(network.getCustomData())){
				throw new Exception("Unity3DAdNetwork Init Configurations Error!");
			} else {
				gameId = network.getCustomData().get(GAME_ID);
				rewardAmount = network.getCustomData().get(REWARD_AMOUNT);
				Logger.d("Received data from server are GameId: "+gameId+", RewardAmount:" + rewardAmount);
			}
			((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
		
			userId = tellalinConfig.getThirdPartyUserId();
			
			isInitialized = true;
		}
		
		// Runs only after the block above finished without returning or throwing, so the SDK is
		// initialized at most once per successful first call.
		UnityAds.setDebugMode(true);
		UnityAds.init(((Activity) context), gameId, this);
		UnityAds.setListener(this);		
	}
	
	private boolean extrasAreValid(Map<String, String> extras) {
		// Only the presence of the keys is checked. An empty or non-numeric rewardAmount passes
		// here and fails later at parseFloat.
		return extras.containsKey(GAME_ID) && extras.containsKey(REWARD_AMOUNT);
	}

	@Override
	public void cacheVideo(Network pNetwork) throws Exception {
		if (UnityAds.canShow()) {
			// A parse failure of rewardAmount propagates to the caller, since this method declares
			// Exception.
			PokktCustomNetworkVideoDelegate.onDownloadCompleted(launcherActivity, tellalinConfig, pNetwork, Float.parseFloat(rewardAmount), "0");
		} else {
			PokktCustomNetworkVideoDelegate.onDownloadFailed(launcherActivity, tellalinConfig, "Unity3DAd download failed",pNetwork);
		}
	}

	@Override
	public void playVideo() {
		try{
			if (UnityAds.canShow()) {
				Map<String, Object> optionsMap = new HashMap<String, Object>();
				optionsMap.put("noOfferScreen", true);
				optionsMap.put("openAnimated", false);
				// The third-party user id from initNetwork is sent as the "sid" option.
				optionsMap.put("sid", userId);
				optionsMap.put("muteVideoSounds", false);
				optionsMap.put("useDeviceOrientationForVideo", false);
				UnityAds.setZone("rewardedVideoZone");
				UnityAds.show(optionsMap);
			} else {
				PokktCustomNetworkVideoDelegate.onVideoClosed(launcherActivity, tellalinConfig, true, network.getName());
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
			// Any exception while checking or showing is reported as a close with true, the same
			// as "cannot show".
			PokktCustomNetworkVideoDelegate.onVideoClosed(launcherActivity, tellalinConfig, true, network.getName());
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Log.d(TAG, "activity create callback for activity "+ activity+" and launcher was "+launcherActivity);
		try{
			// Matched by class name, then replaced with the new instance, so a recreated launcher
			// activity becomes the one used afterwards.
			if (activity.getClass().getName().equals(launcherActivity.getClass().getName())){
				Log.d(TAG, "Created Unity3DAdNetwork");
				launcherActivity = activity;
			}    
		} catch (Exception e){
			Log.e(TAG, "Create failed");
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityResumed(Activity activity) {
		try {
			// An identity-level equals: only the stored instance triggers changeActivity. The
			// listener is set again on every resume of any activity.
			if (activity.equals(launcherActivity)) {
				UnityAds.changeActivity(launcherActivity);
			}
			UnityAds.setListener(this);
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(),e);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onHide() {
		// A hide after a showing is reported with false.
		PokktCustomNetworkVideoDelegate.onVideoClosed(launcherActivity, tellalinConfig, false, network.getName());		
	}

	@Override
	public void onShow() {}

	@Override
	public void onVideoStarted() {
		PokktCustomNetworkVideoDelegate.onVideoDisplayed(launcherActivity, tellalinConfig, network.getName());		
	}

	@Override
	public void onVideoCompleted(String itemKey, boolean skipped) {
		// A skipped video gets only the skipped event and no reward. A full view reports
		// completion, then the reward parsed from rewardAmount.
		if (skipped) {
			PokktCustomNetworkVideoDelegate.onVideoSkipped(launcherActivity, tellalinConfig, network.getName());
		} else {
			PokktCustomNetworkVideoDelegate.onVideoCompleted(launcherActivity, tellalinConfig, network.getName());
			PokktCustomNetworkVideoDelegate.onVideoGratified(
					launcherActivity, tellalinConfig, Float.parseFloat(rewardAmount), network.getName());
		}
		
	}

	@Override
	public void onFetchCompleted() {
		// Fetch results are only logged. Availability is always read from UnityAds.canShow
		// instead.
		Log.d(TAG, "onFetchCompleted");
	}

	@Override
	public void onFetchFailed() {
		Log.d(TAG, "onFetchFailed");
	}
}
