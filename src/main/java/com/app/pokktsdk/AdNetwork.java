package com.app.pokktsdk;

import android.content.Context;

import com.app.pokktsdk.model.Network;

/**
 * An ad network reached through its own SDK. Implementations are created by class name
 * (TellalinUtils.getAdNetworkInstance), so each needs a public no-argument constructor.
 */
public interface AdNetwork {

    void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception;

    void cacheVideo(Network network) throws Exception;

    void playVideo();
}
