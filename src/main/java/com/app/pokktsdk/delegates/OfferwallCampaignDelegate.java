/*
 * Callbacks the publisher implements for the offerwall: coins earned, with or without a
 * transaction id, a failed request, the outcome of a campaign check, and the offerwall closing.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

/**
 * Receives the offerwall's events; registered with DelegateFactory.setOfferwallDelegate.
 */
public interface OfferwallCampaignDelegate {

    void earnedCoins(int coins);

    void earnedCoins(int coins, String transactionId);

    void requestFailed(String message);

    void onOfferwallCampaignCheck(Context context, boolean campaignsAvailable);

    void onOfferwallClosed(Context context);
}
