/*
 * Adapts the Supersonic rewarded-video SDK to the AdNetwork interface. initNetwork reads the app
 * key from the network's custom data, registers this object for activity lifecycle callbacks and
 * starts Supersonic with the third-party user id. The listener field turns Supersonic events into
 * PokktCustomNetworkVideoDelegate calls, each using the stored context, config and network.
 * cacheVideo and playVideo both query supersonic.isRewardedVideoAvailable, so they rely on
 * initNetwork having set the supersonic field first. Pause and resume of the activity class passed
 * to initNetwork are forwarded to Supersonic.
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
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class SupersonicNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks {

	private static final String TAG = "TELLALIN_SUPERSONIC";
	private static final String APP_KEY = "appKey";
	
	/**
	 * Class name of the activity given to initNetwork. Lifecycle callbacks match on it rather than
	 * on the instance, so a recreated activity of the same class still matches.
	 */
	private String activityClassName = null;
	private Context context = null;
	private TellalinConfig tellalinConfig = null;
	private Network network;
	
	private String appKey = "";
	private String userId = "";
	/**
	 * Set only after the config check passes and callbacks are registered. Once true, a repeat
	 * initNetwork call returns early and skips the user id and SDK setup lines as well.
	 */
	private boolean isInitialized = false;
		
	private Supersonic supersonic;
	
	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
		// Assigned before the initialized check, so even a call that returns early replaces the
		// config used by every later delegate call.
		this.tellalinConfig = tellalinConfig;
		synchronized(SupersonicNetwork.class){
			if (isInitialized){
				Log.d(TAG, "SupersonicNetwork init network already initialized!!");
				return;
			}
			this.context = context;
			// The cast requires an Activity. Any other Context throws ClassCastException here,
			// before isInitialized is set.
			this.activityClassName = ((Activity) context).getClass().getName();
			this.network = network;

			// If this check throws, isInitialized stays false and no callbacks are registered, so a
			// later call runs this block again.
			if (network == null || 
				network.getCustomData() == null || 
				!network.getCustomData().containsKey(APP_KEY)){
				throw new Exception("SupersonicNetwork Init Configurations Error!");
			} 
			this.appKey = network.getCustomData().get(APP_KEY);
			((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
			this.isInitialized = true;
		}
		this.userId = tellalinConfig.getThirdPartyUserId();
		
		// Reached only by the call that completed initialization. The listener is attached before
		// initRewardedVideo so it is in place for the init result.
		supersonic = SupersonicFactory.getInstance();
        supersonic.setRewardedVideoListener(this.mRewardedVideoListener);  
        supersonic.initRewardedVideo((Activity)context, appKey, userId);
	}

    /**
     * network is non-null whenever these callbacks run: a null network makes initNetwork throw
     * before the SDK is set up.
     */
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

        @Override
        public void onRewardedVideoInitSuccess() {
            Log.d(TAG, "onRewardedVideoInitSuccess");
        }

        @Override
        public void onRewardedVideoInitFail(SupersonicError error) {
            Log.d(TAG, "onRewardedVideoInitFail : " + error.toString());
            // Tellalin has no separate init-failure event, so an init failure is reported as a failed
            // download.
            PokktCustomNetworkVideoDelegate.onDownloadFailed(SupersonicNetwork.this.context, SupersonicNetwork.this.tellalinConfig,
                    		error.toString(), SupersonicNetwork.this.network);
        }

        @Override
        public void onRewardedVideoAdOpened() {
        	Log.d(TAG, "onRewardedVideoAdOpened");
        	PokktCustomNetworkVideoDelegate.onVideoDisplayed(SupersonicNetwork.this.context, SupersonicNetwork.this.tellalinConfig,  SupersonicNetwork.this.network.getName());
        }

        @Override
        public void onRewardedVideoAdClosed() {
        	Log.d(TAG, "onRewardedVideoAdClosed");
            // A close after a real showing is reported with false. playVideo reports true when
            // nothing could be shown.
            PokktCustomNetworkVideoDelegate.onVideoClosed(SupersonicNetwork.this.context, 
            		SupersonicNetwork.this.tellalinConfig, false, SupersonicNetwork.this.network.getName());
        }

        @Override 
        public void onVideoAvailabilityChanged(boolean available) {
        }

        @Override
        public void onVideoStart() {
        	Log.d(TAG, "onVideoStart");
        }

        @Override
        public void onVideoEnd() {
        	Log.d(TAG, "onVideoEnd");
        	// Completion only. The reward is reported separately from onRewardedVideoAdRewarded.
        	PokktCustomNetworkVideoDelegate.onVideoCompleted(SupersonicNetwork.this.context, 
            		SupersonicNetwork.this.tellalinConfig, SupersonicNetwork.this.network.getName());
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            String rewardName = placement.getRewardName();
            int rewardAmount = placement.getRewardAmount();
        	Log.d(TAG, "onRewardedVideoAdRewarded: rewardName=" + rewardName + ", rewardAmount=" + rewardAmount);
            // The reward amount comes from the Supersonic placement, not from Tellalin config.
            PokktCustomNetworkVideoDelegate.onVideoGratified(SupersonicNetwork.this.context, SupersonicNetwork.this.tellalinConfig, rewardAmount, SupersonicNetwork.this.network.getName());
        }

        @Override
        public void onRewardedVideoShowFail(SupersonicError error) {
            Log.e(TAG, error.getErrorMessage());
            // A show failure is reported through the download-failed path, with the SDK's error
            // message.
            PokktCustomNetworkVideoDelegate.onDownloadFailed(SupersonicNetwork.this.context, 
            		SupersonicNetwork.this.tellalinConfig, error.getErrorMessage(), SupersonicNetwork.this.network);
        }
    };

	@Override
	public void cacheVideo(Network network) throws Exception {
		Log.i(TAG, "Cache Video Called");
		// Nothing is fetched here; current availability decides the result at once. It reports
		// with the network passed in, not the stored one. On success the last two delegate
		// arguments are the constants 0f and "0".
		if (supersonic.isRewardedVideoAvailable()){
			PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, 0f, "0");
		} else {
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "Supersonic download failed", network);
		}
	}

	@Override
	public void playVideo() {
		Log.i(TAG, "Play Video Called");
		try{
			// If no video is available, nothing is shown and the video is reported closed.
			if (supersonic.isRewardedVideoAvailable()) {
				// The outcome arrives later through mRewardedVideoListener: opened, end, rewarded
				// and closed, or show-fail.
				supersonic.showRewardedVideo();
			} else {
				PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
			}
		}catch(Exception e){	
			Log.e(TAG, "Play Video Failed", e);
			// An exception while checking or showing is reported the same way as "not available".
			PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
		}
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {} 

	@Override
	public void onActivityDestroyed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {
		try{
			// Only the class captured in initNetwork is forwarded. Errors are logged so the app's
			// lifecycle dispatch does not fail.
			if (activity.getClass().getName().equals(activityClassName)){
				Log.d(TAG, "Paused Supersonic");
				supersonic.onPause(activity);
			}    
		}catch (Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		try{
			// context's class name is the same value as activityClassName. The resume goes to the
			// incoming activity, which may be a recreated instance of the stored context.
			if (activity.getClass().getName().equals(context.getClass().getName())){
				Log.d(TAG, "Resumed Supersonic");
				supersonic.onResume(activity);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
		
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

}
