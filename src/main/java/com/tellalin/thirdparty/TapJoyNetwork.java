/*
 * Adapts the Tapjoy SDK to the AdNetwork interface. initNetwork reads the SDK key and placement
 * name from the network's custom data, registers for lifecycle callbacks and calls Tapjoy.connect.
 * On success, onConnectSuccess creates a TJPlacement, requests its content and installs the
 * earned-currency, view and video listeners that report to PokktCustomNetworkVideoDelegate. The
 * placement callbacks keep directPlayPlacement pointing at the latest placement, and
 * onContentDismiss requests a fresh one after each showing. cacheVideo and playVideo only check
 * whether that placement's content is available and ready. Start and stop of the activity class
 * passed to initNetwork are forwarded to Tapjoy.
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
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapJoyNetwork implements AdNetwork, Application.ActivityLifecycleCallbacks, TJGetCurrencyBalanceListener, 
		TJPlacementListener{

	
	private static final String TAG = "TELLALIN_TAPJOY";
	private static final String SDK_KEY = "sdkKey";
	private static final String PLACEMENT_NAME = "placement_name";
	
	private String activityClassName = null;
	private Context context = null;
	private TellalinConfig tellalinConfig = null;
	private Network network = null;
	/**
	 * Static, so every TapJoyNetwork instance shares whichever placement name the most recent
	 * successful config read stored.
	 */
	private static String placementName = "";
	
	private boolean isInitialized = false;

	/**
	 * Null until onConnectSuccess runs. After that it is replaced by onContentReady,
	 * onRequestSuccess and onContentDismiss.
	 */
	private TJPlacement directPlayPlacement;
		

	@Override
	public void initNetwork(Context context, TellalinConfig pConfig, Network network) throws Exception {
		// Replaced on every call, including calls that find the network already initialized.
		this.tellalinConfig = pConfig;
		
		synchronized(TapJoyNetwork.class){
			// An already-initialized call only logs and falls through. No connect is attempted.
			if (isInitialized){
				Log.d(TAG, "TapJoyNetwork init network already initialized!!");
			}else{
				this.context = context;
				// The cast requires an Activity. Any other Context throws ClassCastException
				// before the flag is set.
				this.activityClassName = ((Activity) context).getClass().getName();
				this.network = network;
				
				String tapjoySDKKey = "";
				if (network == null || 
					network.getCustomData() == null ||
					!network.getCustomData().containsKey(SDK_KEY)){
					throw new Exception("TapJoyNetwork Init Configurations Error!");
				}else{
					tapjoySDKKey = network.getCustomData().get(SDK_KEY);
				}
				
				// A missing placement name fails with the same message as a missing SDK key, so
				// the two cases read alike in the exception.
				if (!network.getCustomData().containsKey(PLACEMENT_NAME)){
					throw new Exception("TapJoyNetwork Init Configurations Error!");
				}else{
					placementName = network.getCustomData().get(PLACEMENT_NAME);
				}
				((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
				
				// This is set before connect. A connect failure clears it, so a later init call
				// connects again.
				isInitialized = true;			
				
				/* Connect to the TapJoy service */
				Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
				connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
				/* Set the user id */
				connectFlags.put("TJC_OPTION_USER_ID", pConfig.getThirdPartyUserId());
				// Connect uses the application context. Its result comes back through this
				// listener, which hands off to this adapter's onConnectSuccess or onConnectFail.
				Tapjoy.connect(context.getApplicationContext(), tapjoySDKKey, connectFlags, new TJConnectListener(){
					
					@Override
					public void onConnectSuccess() {
						TapJoyNetwork.this.onConnectSuccess();					
					}
					
					@Override
					public void onConnectFailure() {
						TapJoyNetwork.this.onConnectFail();					
					}
				});
				
			}
		}
	}
	
	@Override
	public void cacheVideo(Network pNetwork) {
		Log.i(TAG, "Cache Video Called");
		try{
			if (directPlayPlacement != null){
				// Both checks must pass. Content that is available but not yet ready still counts
				// as a failure.
				if (directPlayPlacement.isContentAvailable() &&
					directPlayPlacement.isContentReady()){
					PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, tellalinConfig, pNetwork, 0f, "0");
				}else{
					Log.i(TAG, "Content Not Ready");
					PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "TapJoy Download Failed", pNetwork);
				}
			}else{
				Log.i(TAG, "Placement is null");
				PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "TapJoy Download Failed", pNetwork);
			}		
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "TapJoy download Failed", pNetwork);
		}
	}

	@Override
	public void playVideo() {
		Log.i(TAG, "Play Video Called");
		try{
			boolean isContentReady = false;
			// Same readiness test as cacheVideo. A null placement, meaning the connect has not
			// succeeded yet, takes the not-ready path.
			if ((directPlayPlacement != null) && 
					(directPlayPlacement.isContentAvailable() &&
							directPlayPlacement.isContentReady())){
				isContentReady = true;
			}
			if (isContentReady){
				// Display, completion, reward and close are reported later by the video, currency
				// and view listeners set in onConnectSuccess.
				directPlayPlacement.showContent();
			}
			else {
				// When nothing can be shown, Tellalin gets the same close-with-true event as the
				// exception path.
				PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
			}

		}catch(Exception e){	
			Log.e(TAG, "Play Video Failed", e);
			PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, true, network.getName());
		}
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {} 

	@Override
	public void onActivityDestroyed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityStarted(Activity activity) {
		try{
			// Only the activity class captured in initNetwork is forwarded to Tapjoy. Errors are
			// logged so lifecycle dispatch is not interrupted.
			if (activity.getClass().getName().equals(activityClassName)){
				Log.d(TAG, "Started tapJoy");
				Tapjoy.onActivityStart(activity);
				
			}
		}catch (Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		try{
			if (activity.getClass().getName().equals(activityClassName)){
				Log.d(TAG, "Stopped TapJoy");
				Tapjoy.onActivityStop(activity);
			}
		}catch (Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	//Tapjoy delegates
	
	public void onConnectSuccess(){
		// Each successful connect builds a new placement with this adapter as its listener. The
		// request result returns through onRequestSuccess, onContentReady or onRequestFailure.
		directPlayPlacement = new TJPlacement(context, placementName, this);
		directPlayPlacement.requestContent();
		
		// The reward reaches Tellalin through this listener, using the amount and currency that
		// Tapjoy reports.
		Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
			
			@Override
			public void onEarnedCurrency(String currencyName, int amount) {
				Log.i(TAG, "Tapjoy Earned "+ amount +" "+ currencyName);
				PokktCustomNetworkVideoDelegate.onVideoGratified(context, tellalinConfig, amount, network.getName());
			}
		});
		
		/* Listen for Tapjoy view callbacks */
		Tapjoy.setTapjoyViewListener(new TJViewListener() {
			
	        public void onViewWillOpen(int viewType){
	        	
	        }
			@Override
			public void onViewWillClose(int viewType) {		
			}
			
			@Override
			public void onViewDidOpen(int viewType) {				
			}
			
			@Override
			public void onViewDidClose(int viewType) {
				// The balance response is only logged in onGetCurrencyBalanceResponse. The close
				// is reported to Tellalin with false.
				Tapjoy.getCurrencyBalance(TapJoyNetwork.this);
				// Every view close is reported with false. playVideo uses true only when it could
				// not show anything.
				PokktCustomNetworkVideoDelegate.onVideoClosed(context, tellalinConfig, false, network.getName());
			}			
	    });
		
		/* Set the video listener for video callbacks */
		Tapjoy.setVideoListener(new TJVideoListener() {
			
	        /* Video started */
	        public void onVideoStart() {
	            Log.i(TAG, "video has started");	
	            // Display is reported when the video starts, not when the view opens.
	            PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, tellalinConfig,  network.getName());
	        }

	        /* There was an error with the video */
	        public void onVideoError(int statusCode) {
	            Log.i(TAG, "there was an error with the video: " + statusCode);
	            // A playback error goes through the download-failed path with a fixed message. The
	            // status code is only logged.
	            PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "TapJoy download failed", network);
	        }

	        /* Video completed successfully */
	        public void onVideoComplete() {
	            Log.i(TAG, "video has completed");
	            // The balance request here is also only logged. Completion is reported
	            // independently of any reward.
	            Tapjoy.getCurrencyBalance(TapJoyNetwork.this);     
	            PokktCustomNetworkVideoDelegate.onVideoCompleted(context, tellalinConfig, network.getName());
	        }	        

	    });
	}
	
	public void onConnectFail(){
		//Connect call failed
		Log.e(TAG, "Tapjoy connect call failed");
		isInitialized = false;
		// A connect failure is reported to Tellalin as a failed download.
		PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, "TapJoy connection failed", network);
	}
	
	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int rewardAmount) {
		// Balance responses are only logged. Rewards reach the delegate through the
		// earned-currency listener.
		Log.i(TAG, currencyName+" "+rewardAmount);
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		
	}
	
	@Override
	public void onContentDismiss(TJPlacement placement) {
		// After each dismissal a new placement is requested, so a later cacheVideo or playVideo
		// has content to check. Until it is ready, those checks fail.
		directPlayPlacement = new TJPlacement(context, placementName, this);
		directPlayPlacement.requestContent();	
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		Log.d(TAG, "onContentReady");
		// Adopts the placement the SDK reports as ready, so the readiness checks look at this
		// object.
		directPlayPlacement = placement;
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		Log.d(TAG, "onContentShow");
		
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
		Log.d(TAG, "onPurchaseRequest");
		
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		try {
			Log.e(TAG, error.toString());
			// A failed content request is reported as a failed download. The try block keeps an
			// exception from the delegate inside this callback.
			PokktCustomNetworkVideoDelegate.onDownloadFailed(context, tellalinConfig, error.toString(), network);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		// Stored even when no content is available. cacheVideo and playVideo check
		// isContentAvailable before using it.
		directPlayPlacement = placement;
		Log.i(TAG, "Tapjoy on request success, contentAvailable: " + placement.isContentAvailable());
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		// Only logged. Rewards are delivered through the earned-currency listener, not through
		// this request.
		Log.d(TAG, "onRewardRequest");

		
	}
}
