/*
 * Connects Fyber rewarded video to Tellalin's AdNetwork interface. initNetwork reads the app key
 * and security token from the network's custom data, starts Fyber and registers for lifecycle
 * callbacks. It stores the context that cacheVideo, playVideo and the callbacks later use.
 * cacheVideo either replays an ad that arrived after an earlier timeout, or starts a timer and a
 * Fyber request. The first of the request callbacks and the timer to act reports to
 * PokktCustomNetworkVideoDelegate, and later ones are silenced through timer and isTimedOut. The
 * intent from onAdAvailable is kept for playVideo, which hands it to FyberActivity.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.model.Network;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapts Fyber rewarded video to Tellalin's AdNetwork. Each cacheVideo races a Fyber request against
 * a timeout timer.
 */
public class FyberNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks, RequestCallback, VirtualCurrencyCallback {

	public static final String TAG = "TELLALIN_FYBER";
	private static final String APP_ID_KEY = "AppKey";
	private static final String SECURITY_TOKEN_KEY = "security_token";
	/**
	 * FyberActivity starts the ad with this code and matches it in onActivityResult.
	 */
	public static final int REWARDED_VIDEO_REQUEST_CODE = 8796;
	
	private Context context  = null;
	private TellalinConfig tellalinConfig = null;
	private String appId = "";
	private String securityToken = "";
	private boolean isInitialized = false;
	/**
	 * Set by the timer task and reset by startTimer; while true, the load callbacks stay silent.
	 */
	private boolean isTimedOut = false;
	/**
	 * Set when an ad arrives after a timeout, so the next cacheVideo reports success without a new
	 * request.
	 */
	private boolean isAdAvailableSinceLastCall = false;
	/**
	 * Nulled by the load callbacks that settle a request, which tells a pending timer task to
	 * return without reporting.
	 */
	private Timer timer;
	/**
	 * Taken from the last cacheVideo and used by the timer, the callbacks and playVideo's extra.
	 */
	private Network network;
	/**
	 * Fyber's ad intent from onAdAvailable. FyberActivity clears it after the ad returns.
	 */
	private Intent intent;
	
	public Intent getIntent() {
		return intent;
	}
	
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	
	public TellalinConfig getTellalinConfig() {
		return tellalinConfig;
	}
	
	public void setTellalinConfig(TellalinConfig tellalinConfig) {
		this.tellalinConfig = tellalinConfig;
	}
	
	public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
		// Set before the initialized check, so a repeated call replaces the config but keeps the
		// first context, key and token.
		this.tellalinConfig = tellalinConfig;
		// The lock is the class object, which all FyberNetwork instances share.
		synchronized (FyberNetwork.class) {
			if (isInitialized){
				Log.e(TAG, "Fyber Network init network already initialized!!");
				return;
			}
			this.context = context;
			
			// Both keys are required; a missing one throws before Fyber is started.
			if (network == null || network.getCustomData() == null || !network.getCustomData().containsKey(APP_ID_KEY)) {
				throw new Exception("Fyber Network Init Configurations Error!");
			}
			this.appId = network.getCustomData().get(APP_ID_KEY);
			
			if (network == null || network.getCustomData() == null || !network.getCustomData().containsKey(SECURITY_TOKEN_KEY)) {
				throw new Exception("Fyber Network Init Configurations Error!");
			}
			this.securityToken = network.getCustomData().get(SECURITY_TOKEN_KEY);
			
			try {
				// Fyber is given the context cast to an Activity, and the user id comes from the
				// Tellalin config.
				Fyber.with(appId, (Activity) context)
						.withSecurityToken(securityToken)
						.withUserId(tellalinConfig.getThirdPartyUserId())
						.start();
			} catch (IllegalArgumentException e) {
				Log.e(TAG, e.getLocalizedMessage());
				// Fyber did not start, so the network is not initialized.
				throw e;
			}
			// Registered once Fyber has started. The context must be an Activity, or the
			// ClassCastException reaches the caller.
			Application app = ((Activity)context).getApplication();
			app.registerActivityLifecycleCallbacks(this);
		}
		isInitialized  = true;
	}

	private void customiseFyberSettings(final Fyber.Settings fyberSettings) {
	    fyberSettings
	            .notifyUserOnReward(false)
	            .notifyUserOnCompletion(true);
	}

	public void cacheVideo(Network network) throws Exception {
		Log.i(TAG,"Cache Video Called");
		// Stored before either branch so the timer and callbacks report against this network.
		this.network = network;
		if (isAdAvailableSinceLastCall){
			isAdAvailableSinceLastCall = false;
			Log.i(TAG,"Video is cached since last call !!");
			// For example, if a request times out and its ad arrives afterwards, this call reports
			// completion at once and clears the flag, with no new request.
			PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, 0.0f, "0");
		} else {
			try {
				// The timer starts first, so an ad reported during the request finds this request's state.
				startTimer();
				performRequest();
			} catch(Exception e) {
				if(timer != null){
					timer.cancel();
				}
				isAdAvailableSinceLastCall = false;
				Log.e(TAG, e.getMessage(),e);
				PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "Cache Video Failed", network);
			}		
		}
	}
	
	private void startTimer(){
		// Reset before scheduling, so the callbacks of the new request are no longer silenced by
		// the previous timeout.
		isTimedOut = false;
		long duration = TellalinManager.getTimeOutDuration(context, network);
		// A daemon timer, whose thread does not keep the process alive.
		timer = new Timer( true );
		TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				synchronized (FyberNetwork.this) {
					// A load callback that answered first has cleared the timer, so this request is settled.
					if (timer == null) {
						return;
					}
					// Cancelled so that the timer's thread ends.
					timer.cancel();
					isAdAvailableSinceLastCall = false;
					isTimedOut = true;
				}
				// The failure is reported outside the lock, after the state change is complete.
				String reason = "Time Out In Fetching Video";
				Log.e(TAG, reason);
				PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, reason, network);		
			}
		};
		
		// The delay is in milliseconds: with a duration of 30000 the task runs after 30 seconds
		// unless a callback has nulled timer first.
		timer.schedule(timertask, duration );
	}

	public void playVideo() {
		Log.i(TAG,"Play Video Called");
		try {
			// With no stored ad intent, the call does nothing and reports nothing.
			if(intent != null){
				Intent fyberIntent = new Intent(context, FyberActivity.class);
				// FyberActivity finds this instance in TellalinStorage by this name.
				fyberIntent.putExtra("networkName", network.getName());
				context.startActivity(fyberIntent);
			}
		} catch (Exception e) {
			Log.e(TAG,"Play Video Failed", e);
			// A failed launch is reported as a close with true, the flag FyberActivity uses for a
			// cancelled ad.
			PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());	
		}
	}
	
	private VirtualCurrencyRequester getVirtualCurrencyRequester() {
        // The reward is not shown to the user here. It reaches Tellalin through onSuccess and
        // onVideoGratified.
        return VirtualCurrencyRequester.create(this)
                .notifyUserOnReward(false);
    }
	
	protected void performRequest() {
		// Load results come back to this object as a RequestCallback, and the reward request
		// reports through onSuccess and onError.
		RewardedVideoRequester.create(this)
                .withVirtualCurrencyRequester(getVirtualCurrencyRequester())
                .request(context);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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

	@Override
	public synchronized void onAdAvailable(Intent intent) {
		// The intent is kept even after a timeout, so the replay in cacheVideo has an ad for
		// playVideo to show.
		this.intent = intent;
		if (!isTimedOut) {
			isAdAvailableSinceLastCall = false;
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, 0.0f, "0");
		} else {
			isAdAvailableSinceLastCall = true;
		}
	}

	@Override
	public synchronized void onAdNotAvailable(AdFormat adFormat) {
		Log.i(TAG,adFormat.name());
		// Cleared even after a timeout, so the next cacheVideo makes a fresh request.
		isAdAvailableSinceLastCall = false;
		if (!isTimedOut) {
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "No ad available", network);
		}
	}

	@Override
	public synchronized void onRequestError(RequestError requestError) {
		Log.e(TAG,"Something went wrong with the request: " + requestError.getDescription());
		isAdAvailableSinceLastCall = false;
		if (!isTimedOut) {
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, requestError.getDescription(), network);
		}
	}

	@Override
	public synchronized void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
		Log.e(TAG,virtualCurrencyErrorResponse.getErrorMessage());
		isAdAvailableSinceLastCall = false;
		if (!isTimedOut) {
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, virtualCurrencyErrorResponse.getErrorMessage(), network);
		}
	}

	@Override
	public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
		Log.i(TAG, "onRewardedVideoCompleted. Rewarded amount: " + virtualCurrencyResponse.getDeltaOfCoins());
		PokktCustomNetworkVideoDelegate.onVideoGratified(context, tellalinConfig, (float)virtualCurrencyResponse.getDeltaOfCoins(), network.getName());
	}

	
}
