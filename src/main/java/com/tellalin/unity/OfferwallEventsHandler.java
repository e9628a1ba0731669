/*
 * Receives offerwall results from the SDK and passes each one to Unity as a named message through
 * TellalinNativeExtension.NotifyUnity. A long toast is added only when Logger.getShouldLog() is
 * true. TellalinNativeExtension's static initialiser registers an instance as the offerwall
 * delegate.
 */
package com.tellalin.unity;

import android.content.Context;
import android.widget.Toast;

import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;
import com.app.pokktsdk.util.Logger;

/**
 * Sub class of {@link OfferwallCampaignDelegate} to get callbacks of coin events
 */

public class OfferwallEventsHandler implements OfferwallCampaignDelegate {

    @Override
    public void earnedCoins(int coins) {
        // The coin count is sent as its decimal string, so 25 becomes "25".
        TellalinNativeExtension.NotifyUnity("CoinResponse", String.valueOf(coins));
        if (Logger.getShouldLog()) {
            Toast.makeText(TellalinNativeExtension.getActivity(), "Points earned " + coins, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void earnedCoins(int coins, String transactionId) {
        // Coins and transaction id are joined with a comma, so 25 and "tx9" give the payload
        // "25,tx9".
        TellalinNativeExtension.NotifyUnity("CoinResponseWithTransId", coins + "," + transactionId);
        if (Logger.getShouldLog()) {
            Toast.makeText(TellalinNativeExtension.getActivity(), "Points earned " + coins + " with transaction id " + transactionId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param message - contains reason why request is not successful
     */
    @Override
    public void requestFailed(String message) {
        // Unity receives only the fixed payload "0"; the failure message appears only in the debug
        // toast.
        TellalinNativeExtension.NotifyUnity("CoinResponseFailed", "0");
        if (Logger.getShouldLog()) {
            Toast.makeText(TellalinNativeExtension.getActivity(), "Request not successful :" + message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onOfferwallCampaignCheck(Context context, boolean campaignsAvailable) {
        // Availability is sent as the literal string "true" or "false".
        TellalinNativeExtension.NotifyUnity("CampaignAvailability", campaignsAvailable ? "true" : "false");
        if (Logger.getShouldLog()) {
            if (campaignsAvailable) {
                Toast.makeText(context, "Campaigns Available!!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "No Campaigns Available!!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onOfferwallClosed(Context context) {
        // The toasts here use the Context supplied by the SDK, not the Unity activity.
        TellalinNativeExtension.NotifyUnity("OfferwallClosed", "");
        if (Logger.getShouldLog()) {
            Toast.makeText(context, "Offer wall is closed!!", Toast.LENGTH_LONG).show();
        }
    }

}
