/*
 * A mutable bean that gathers everything about one SDK event before SendEventTask sends it: its
 * type, the campaign and network involved, the screen, how playback stood and whether the view was
 * incentivized. Each field is filled through its setter, and unset fields stay null, 0 or false.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.VideoPlayerState;

/**
 * An event sent to the server with SendEventTask.
 */
public class EventInfo {

    private int currentVideoTime;
    /**
     * Its ordinal, through PokktEvents.getValue, indexes SessionData's event counters.
     */
    private PokktEvents eventType;
    /**
     * False until set; the setter is named setIsIncentivized while the getter is isIncentivized.
     */
    private boolean isIncentivized;
    private Network network;
    private String screenName;
    private VideoCampaign videoCampaign;
    /**
     * Whether playback was incomplete, completed or skipped; null until set.
     */
    private VideoPlayerState videoStatus;

    public void setIsIncentivized(boolean isIncentivized) {
        this.isIncentivized = isIncentivized;
    }

    public int getCurrentVideoTime() {
        return currentVideoTime;
    }

    public void setCurrentVideoTime(int currentVideoTime) {
        this.currentVideoTime = currentVideoTime;
    }

    public PokktEvents getEventType() {
        return eventType;
    }

    public void setEventType(PokktEvents eventType) {
        this.eventType = eventType;
    }

    public boolean isIncentivized() {
        return isIncentivized;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public VideoCampaign getVideoCampaign() {
        return videoCampaign;
    }

    public void setVideoCampaign(VideoCampaign videoCampaign) {
        this.videoCampaign = videoCampaign;
    }

    public VideoPlayerState getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(VideoPlayerState videoStatus) {
        this.videoStatus = videoStatus;
    }
}
