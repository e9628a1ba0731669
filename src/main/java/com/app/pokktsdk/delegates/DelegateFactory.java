package com.app.pokktsdk.delegates;

import android.content.Context;

/**
 * Holds the publisher's delegates. The Unity bridge registers its handlers; an Android app
 * registers its own the same way.
 */
public class DelegateFactory {

    private static volatile VideoCampaignDelegate videoDelegate;
    private static volatile OfferwallCampaignDelegate offerwallDelegate;

    public static void setVideoDelegate(VideoCampaignDelegate delegate) {
        videoDelegate = delegate;
    }

    public static void setOfferwallDelegate(OfferwallCampaignDelegate delegate) {
        offerwallDelegate = delegate;
    }

    /**
     * @return the registered video delegate, or null
     */
    public static VideoCampaignDelegate getVideoDelegate() {
        return videoDelegate;
    }

    /**
     * @return the registered offerwall delegate, or null
     */
    public static OfferwallCampaignDelegate getOfferwallDelegate(Context context) {
        return offerwallDelegate;
    }
}
