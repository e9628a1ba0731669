/*
 * A mutable holder filled through setters before a download: the source address, the kind of file,
 * and the offer data recorded alongside it. Every field is null until its setter runs.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.DownloadType;

/**
 * What DownloadTask fetches and how the offer it belongs to is recorded.
 */
public class DownloaderInfo {

    private String url;
    private String campaignFormUrl;
    /**
     * Picks video, image or notification image; null until set.
     */
    private DownloadType downloadType;
    private String offerId;
    /**
     * Expiry kept as the string the server sent; not parsed here.
     */
    private String expiryDays;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCampaignFormUrl() {
        return campaignFormUrl;
    }

    public void setCampaignFormUrl(String campaignFormUrl) {
        this.campaignFormUrl = campaignFormUrl;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getExpiryDays() {
        return expiryDays;
    }

    public void setExpiryDays(String expiryDays) {
        this.expiryDays = expiryDays;
    }
}
