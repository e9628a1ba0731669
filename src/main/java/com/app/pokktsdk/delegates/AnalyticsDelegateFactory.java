package com.app.pokktsdk.delegates;

import com.app.pokktsdk.enums.AnalyticsType;

/**
 * Gives the delegate of the chosen analytics service.
 */
public class AnalyticsDelegateFactory {

    /**
     * @return the chosen service's delegate, or null when none is chosen
     */
    public static AnalyticsDelegate getAnalyticsDelegate(AnalyticsType analyticsType) {
        if (analyticsType == null) {
            return null;
        }
        switch (analyticsType) {
            case GOOGLE_ANALYTICS:
                return new GoogleAnalyticsDelegate();
            case MIXPANEL:
                return new MixpanelDelegate();
            case FLURRY:
                return new FlurryDelegate();
            default:
                return null;
        }
    }
}
