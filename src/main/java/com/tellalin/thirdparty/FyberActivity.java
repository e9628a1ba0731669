/*
 * Hosts a Fyber rewarded video for a FyberNetwork stored in TellalinStorage under the name given
 * in the "networkName" extra. onCreate looks up that network and starts its stored ad intent for a
 * result. onActivityResult looks the network up again by the same name and clears its intent. It
 * then turns the engagement status into completed or skipped callbacks, reports the close and
 * finishes. An exception in either method is logged; in the result path the activity also
 * finishes.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.util.TellalinStorage;

/**
 * Launches the Fyber ad intent held by the named FyberNetwork, then turns the returned engagement
 * status into Tellalin delegate callbacks.
 */
public class FyberActivity extends  Activity{

	private static final String TAG = FyberActivity.class.getName();
    /**
     * Kept in a field because onActivityResult must find the same network again after the ad
     * returns.
     */
    String networkName = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	try {
    		// The extra is put there by FyberNetwork.playVideo from the network's name.
    		networkName = getIntent().getStringExtra("networkName");
    		FyberNetwork fyberNetwork = (FyberNetwork) TellalinStorage.getNetworkFromMap(networkName);
    		// A recreated activity waits for the result of the ad it already started.
    		if (savedInstanceState == null) {
    			// The request code is the one onActivityResult matches before it reads the
    			// engagement status.
    			startActivityForResult(fyberNetwork.getIntent(), FyberNetwork.REWARDED_VIDEO_REQUEST_CODE);
    		}
    	} catch (Exception e) {
    		Log.e(TAG, e.getMessage(),e);
    	}
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        try {
        	if (resultCode == RESULT_OK) {
        		switch (requestCode) {
        		case FyberNetwork.REWARDED_VIDEO_REQUEST_CODE:
        			final String engagementStatus = data.getStringExtra("ENGAGEMENT_STATUS");
        			FyberNetwork fyberNetwork = (FyberNetwork) TellalinStorage.getNetworkFromMap(networkName); 
        			// Clearing the intent makes FyberNetwork.playVideo do nothing until
        			// onAdAvailable stores a new one, so a finished ad is not launched twice.
        			fyberNetwork.setIntent(null);
        			// The match ignores case, so "close_finished" is treated the same as
        			// "CLOSE_FINISHED".
        			if (engagementStatus.equalsIgnoreCase("CLOSE_FINISHED")) {
        				Log.i(FyberNetwork.TAG,"The video has finished after completing. The user will be rewarded.");
        				PokktCustomNetworkVideoDelegate.onVideoCompleted(this, fyberNetwork.getTellalinConfig(), networkName);
        			} else if (engagementStatus.equalsIgnoreCase("CLOSE_ABORTED")) {
        				Log.i(FyberNetwork.TAG,"Video has been skipped");
        				PokktCustomNetworkVideoDelegate.onVideoSkipped(this, fyberNetwork.getTellalinConfig(), networkName);
        			} else if (engagementStatus.equalsIgnoreCase("ERROR")) {
        				// An error gets no callback of its own and falls through to the close
        				// report below.
        				Log.i(FyberNetwork.TAG,"The video was interrupted or failed to play due to an error.");
        			}
        			// Passes false, where the cancel path and FyberNetwork's play failure pass
        			// true.
        			PokktCustomNetworkVideoDelegate.onVideoClosed(this, fyberNetwork.getTellalinConfig(), false, networkName);
        			// Finishing removes this screen, so the user returns to the activity that
        			// called playVideo.
        			this.finish();
        			break;
        		}
        	} else {
        		// The ad was cancelled, for example when the user backed out of it.
        		FyberNetwork fyberNetwork = (FyberNetwork) TellalinStorage.getNetworkFromMap(networkName);
        		PokktCustomNetworkVideoDelegate.onVideoClosed(this, fyberNetwork.getTellalinConfig(), true, networkName);
        		this.finish();
        	}
        } catch (Exception e) {
        	Log.e(TAG, e.getMessage(),e);
        	// Finishes even on failure so the empty host activity does not stay on screen.
        	this.finish();
        }
        
    }
}
