// Stand-in for the AdColony SDK's AdColonyAdListener: told when an ad starts and when its attempt ends.
package com.jirbo.adcolony;

public interface AdColonyAdListener {

    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
