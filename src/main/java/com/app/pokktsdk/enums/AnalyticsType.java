package com.app.pokktsdk.enums;

/**
 * The analytics service chosen with setSelectedAnalyticsType; Unity sends the constant's name.
 */
public enum AnalyticsType {
    GOOGLE_ANALYTICS,
    MIXPANEL,
    FLURRY
}
