package com.app.pokktsdk.model;

import com.app.pokktsdk.util.Parser;

import java.io.Serializable;
import java.util.Map;

/**
 * One mediation network from the server's network list. The custom data arrives as JSON text and
 * is read as a map of strings.
 */
public class Network implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String className;
    private String integrationType;
    private String networkId;
    private String customData;
    private long cachingTimeOut;

    public Network(String name, String className, String integrationType, String networkId, String customData) {
        this.name = name;
        this.className = className;
        this.integrationType = integrationType;
        this.networkId = networkId;
        this.customData = customData;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    public String getNetworkId() {
        return networkId;
    }

    /**
     * Never null; empty when the network has no custom data.
     */
    public Map<String, String> getCustomData() {
        return Parser.parseCustomNetworkData(customData);
    }

    /**
     * @return the caching timeout in milliseconds, 0 when the server gave none
     */
    public long getCachingTimeOut() {
        return cachingTimeOut;
    }

    public void setCachingTimeOut(long cachingTimeOut) {
        this.cachingTimeOut = cachingTimeOut;
    }
}
