/*
 * Connects InMobi interstitial ads to Tellalin's AdNetwork interface. initNetwork reads the
 * account id, placement id and coin amount from custom data and initializes the InMobi SDK once.
 * cacheVideo creates a new interstitial for each request and races its load against a timeout
 * timer. It uses the same late-ad replay as FyberNetwork. playVideo shows the loaded interstitial,
 * and the listener callbacks turn display, reward, dismissal and leaving the app into
 * PokktCustomNetworkVideoDelegate calls.
 */
package com.tellalin.thirdparty;

import android.content.Context;
import android.util.Log;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.model.Network;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapts InMobi interstitials to Tellalin's AdNetwork, using the same timeout and late-ad scheme as
 * FyberNetwork.
 */
public class InMobiNetwork implements AdNetwork, InMobiInterstitial.InterstitialAdListener {

	
	private static final String TAG = InMobiNetwork.class.getName();
	
	private Context context  = null;
	private TellalinConfig tellalinConfig = null;
	private boolean isInitialized = false;
	private Network network = null;
	/**
	 * Replaced on each cacheVideo that makes a request; playVideo shows the most recent one.
	 */
	private InMobiInterstitial interstitial = null;
	private boolean isTimedOut = false;
	private boolean isAdAvailableSinceLastCall = false;
	private Timer timer;
	private String accountId;
	/**
	 * Starts as the configured coin count and is replaced when a reward's coin value parses. It is
	 * reported with downloads and gratification.
	 */
	private float amount;
	private long placementId;
	
	private static final String CURRENCY_KEY = "coins";
	private static final String ACCOUNT_ID_KEY = "AccountId";
	private static final String PLACEMENT_ID_KEY = "PlacementId";
	
	/**
	 * On a repeated call this logs and returns without throwing, but still replaces
	 * tellalinConfig.
	 */
	public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
		Log.i(TAG, "InMobi init network called!!");
		this.tellalinConfig = tellalinConfig;
		synchronized (InMobiNetwork.class) {
			if (isInitialized){
				Log.i(TAG, "InMobi init network already initialized!!");
			} else {
				this.context = context;
				// The timer and the display callbacks report with this stored network, while
				// cacheVideo's own reports use its parameter.
				this.network = network;
				if(network == null || network.getCustomData() == null || !this.extrasAreValid(network.getCustomData())){
					throw new Exception("InMobi Init Configurations Error!");
				}
				accountId = network.getCustomData().get(InMobiNetwork.ACCOUNT_ID_KEY);
				// A value that is not a number throws NumberFormatException to the caller and
				// leaves isInitialized false. For example, "1234" becomes 1234L and a coins value
				// of "5" becomes 5.0f.
				placementId = Long.parseLong(network.getCustomData().get(InMobiNetwork.PLACEMENT_ID_KEY));
				amount = Float.parseFloat(network.getCustomData().get(InMobiNetwork.CURRENCY_KEY));
				// InMobi SDK initialization
				InMobiSdk.init(context, accountId);
				// Configure logging
				InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
				Log.i(TAG, "InMobi init network initialized !!");
				isInitialized = true;
			}
		}
	}
	
	/**
	 * Checks only that the three keys are present, not that their values parse.
	 */
	private boolean extrasAreValid(Map<String,String> extras) {
		return extras.containsKey(ACCOUNT_ID_KEY) && extras.containsKey(PLACEMENT_ID_KEY) 
				&& extras.containsKey(CURRENCY_KEY);
	}	

	public void cacheVideo(Network network) throws Exception {
		Log.i(TAG, "InMobi cache video called!!");
		if (isAdAvailableSinceLastCall){
			isAdAvailableSinceLastCall = false;
			Log.i(TAG, "Video is cached since last call !!");
			// Replays the late ad with the configured amount, skipping a new load.
			PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, amount, "0");
		} else {
			try {
				// The new interstitial reports to this object as its listener.
				interstitial = new InMobiInterstitial(context, placementId, this);
				// The timer starts first, so a load reported at once finds this request's state.
				startTimer();
				interstitial.load();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(),e);
				if(timer != null){
					timer.cancel();
				}
				isAdAvailableSinceLastCall = false;
				PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "Cache Video Failed", network);
			}
		}
	}
	
	private void startTimer(){
		isTimedOut = false;
		long duration = TellalinManager.getTimeOutDuration(context, network);
		timer = new Timer( true );
		TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				synchronized (InMobiNetwork.this) {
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
				PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, reason, network);		
			}
		};
		
		timer.schedule(timertask, duration );
	}

	public void playVideo() {
		Log.i(TAG, "InMobi play video called!!");
		try {
			// If no interstitial has been created, the resulting exception is caught below and
			// reported as a close with true.
			if (!interstitial.isReady()) {
				Log.i(TAG, "No rewarded ad is currently available!!");
				throw new Exception("No Ad Available");
			}
			interstitial.show();
		} catch (Exception e) {
			Log.e(TAG,"Play Video Failed", e);
			PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());	
		}
	}

	@Override
	public void onAdRewardActionCompleted(InMobiInterstitial ad,
			Map<Object, Object> rewards) {
		Log.i(TAG, "InMobi onAdRewardActionCompleted !!");
		PokktCustomNetworkVideoDelegate.onVideoCompleted(context, tellalinConfig, network.getName());
		try{
			amount = Float.parseFloat((String)rewards.get(InMobiNetwork.CURRENCY_KEY));
		} catch(Exception e){
			Log.e(TAG,"Could not parse currency");
		}
		PokktCustomNetworkVideoDelegate.onVideoGratified(context, tellalinConfig, amount, network.getName());
	}

	@Override
	public void onAdDisplayed(InMobiInterstitial ad) {
		Log.i(TAG,"InMobi onAdDisplayed !");
		PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, tellalinConfig, network.getName());

	}

	@Override
	public void onAdDismissed(InMobiInterstitial ad) {
		Log.i(TAG, "InMobi onAdDismissed !!");
		// Passes false, where a failed playVideo passes true.
		PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
	}

	@Override
	public void onAdInteraction(InMobiInterstitial ad,
			Map<Object, Object> interactionMap) {
		Log.i(TAG, "InMobi onAdInteraction !!");

	}

	@Override
	public synchronized void onAdLoadSucceeded(InMobiInterstitial ad) {
		Log.i(TAG, "InMobi onAdLoadSucceeded !!");
		if(!isTimedOut) {
			isAdAvailableSinceLastCall = false;
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, network, amount, "0");
		} else {
			// A load that succeeds after the timeout is kept for the next cacheVideo to replay.
			isAdAvailableSinceLastCall = true;
		}
	}

	@Override
	public synchronized void onAdLoadFailed(InMobiInterstitial ad,
			InMobiAdRequestStatus status) {
		Log.i(TAG,"InMobi request status: " + status.getMessage() + "code: "+String.valueOf(status.getStatusCode()));
		// After a timeout a failed load is silent and changes no state.
		if(!isTimedOut){
			isAdAvailableSinceLastCall = false;
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, status.getMessage(), network);
		}
	}

	@Override
	public void onUserLeftApplication(InMobiInterstitial ad) {
		// Leaving the application during the ad is reported to Tellalin as a skip.
		PokktCustomNetworkVideoDelegate.onVideoSkipped(context, tellalinConfig, network.getName());
	}

}
