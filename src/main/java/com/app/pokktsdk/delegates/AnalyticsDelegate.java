package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;

import java.util.Map;

/**
 * Sends the SDK's events to one analytics service.
 */
public interface AnalyticsDelegate {

    void init(Context context, TellalinConfig tellalinConfig) throws Exception;

    void sendEvent(String eventAction, Map<String, String> params) throws Exception;
}
