/*
 * A mutable bean filled through setters, which keeps most server values as raw strings. Only vc is
 * converted, on every getVc call, falling back to 0. getVideoPath passes campaignFormUrl and the
 * network's name to FileUtils to locate the saved video, so both must be set before it is called.
 * Every field type is Serializable (Network, CalendarEventInfo, the enum, HashMap), which lets the
 * whole campaign be written out; a field of a non-serializable type would break that.
 */
package com.app.pokktsdk.model;

import android.content.Context;

import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.util.FileUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A campaign from the server's video list (Parser.parseVideoListResponse), handed to the player as an
 * Intent extra.
 */
public class VideoCampaign implements Serializable {

    /**
     * Pinned so a serialized campaign keeps the same version id while its fields stay compatible;
     * a mismatch would make reading it back fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Passed to FileUtils by getVideoPath, so it determines where the saved video is looked up.
     */
    private String campaignFormUrl;
    /**
     * Must be set before getVideoPath, which reads its name; a null network makes that call throw
     * NullPointerException.
     */
    private Network network;
    private String offerId;
    private String campaignId;
    private String campaignDescription;
    private String maxLead;
    private String adId;
    private String trackId;
    private String bannerSrc;
    private String bannerClickUrl;
    /**
     * Null until set; decides among banner, calendar and survey follow-ups.
     */
    private FollowUpType followUpType;
    private CalendarEventInfo calendarEventInfo;
    private String surveyUrl;
    private String surveyFallbackUrl;
    /**
     * Kept as the int given; its range is not checked.
     */
    private int surveyPrefetchProgress;
    private String contentTargetingId;
    /**
     * Stored as the int the server sent; this class does not check its values.
     */
    private int backButtonDisableFlag;
    private String expiryDays;
    private String offerTitle;
    private String videoTime;
    private String campSuccessLimit;
    private String videoType;
    private String skip;
    private String videoClickUrl;
    private String moatPartnerId;
    /**
     * Starts false; only setGratified changes it.
     */
    private boolean gratified;
    /**
     * Raw server text, parsed on each getVc call rather than stored as a number.
     */
    private String vc;
    /**
     * Declared as HashMap rather than Map so the field's own type is Serializable; the setter
     * copies into one.
     */
    private HashMap<String, String> moatAdIds;

    public String getCampaignFormUrl() {
        return campaignFormUrl;
    }

    public void setCampaignFormUrl(String campaignFormUrl) {
        this.campaignFormUrl = campaignFormUrl;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setCampaignDescription(String campaignDescription) {
        this.campaignDescription = campaignDescription;
    }

    public void setMaxLead(String maxLead) {
        this.maxLead = maxLead;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getBannerSrc() {
        return bannerSrc;
    }

    public void setBannerSrc(String bannerSrc) {
        this.bannerSrc = bannerSrc;
    }

    public String getBannerClickUrl() {
        return bannerClickUrl;
    }

    public void setBannerClickUrl(String bannerClickUrl) {
        this.bannerClickUrl = bannerClickUrl;
    }

    public FollowUpType getFollowUpType() {
        return followUpType;
    }

    public void setFollowUpType(FollowUpType followUpType) {
        this.followUpType = followUpType;
    }

    public CalendarEventInfo getCalendarEventInfo() {
        return calendarEventInfo;
    }

    public void setCalendarEventInfo(CalendarEventInfo calendarEventInfo) {
        this.calendarEventInfo = calendarEventInfo;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getSurveyFallbackUrl() {
        return surveyFallbackUrl;
    }

    public void setSurveyFallbackUrl(String surveyFallbackUrl) {
        this.surveyFallbackUrl = surveyFallbackUrl;
    }

    public void setSurveyPrefetchProgress(int surveyPrefetchProgress) {
        this.surveyPrefetchProgress = surveyPrefetchProgress;
    }

    public void setContentTargetingId(String contentTargetingId) {
        this.contentTargetingId = contentTargetingId;
    }

    public int getBackButtonDisableFlag() {
        return backButtonDisableFlag;
    }

    public void setBackButtonDisableFlag(int backButtonDisableFlag) {
        this.backButtonDisableFlag = backButtonDisableFlag;
    }

    public String getExpiryDays() {
        return expiryDays;
    }

    public void setExpiryDays(String expiryDays) {
        this.expiryDays = expiryDays;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public void setCampSuccessLimit(String campSuccessLimit) {
        this.campSuccessLimit = campSuccessLimit;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public void setVideoClickUrl(String videoClickUrl) {
        this.videoClickUrl = videoClickUrl;
    }

    public void setMoatPartnerId(String moatPartnerId) {
        this.moatPartnerId = moatPartnerId;
    }

    public void setGratified(boolean gratified) {
        this.gratified = gratified;
    }

    /**
     * @return the campaign's virtual currency, 0 when the server's value is missing or not a number
     */
    public float getVc() {
        // Examples: "2.5" gives 2.5, "abc" throws NumberFormatException and gives 0, and a null vc
        // makes Float.parseFloat throw NullPointerException, which also gives 0.
        try {
            return Float.parseFloat(vc);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public void setMoatAdIds(Map<String, String> moatAdIds) {
        // Copies the map, so later changes to the caller's map do not reach the campaign; a null
        // map makes the HashMap constructor throw NullPointerException.
        this.moatAdIds = new HashMap<>(moatAdIds);
    }

    /**
     * The path DownloadTask saves this campaign's video under in the given folder.
     */
    public String getVideoPath(Context context, String folderName) throws Exception {
        // Throws if network is null, and passes on any exception FileUtils throws.
        return FileUtils.getFileName(context, campaignFormUrl, folderName, false, network.getName());
    }
}
