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
        // TODO(analytics helper): one delegate per service
        return null;
    }
}
