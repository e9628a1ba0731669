package com.app.pokktsdk.delegates;

import com.app.pokktsdk.model.VideoResponse;

/**
 * Receives the video events of every network; registered with DelegateFactory.setVideoDelegate.
 */
public interface VideoCampaignDelegate {

    void onDownloadCompleted(float videoVC);

    void onDownloadFailed(String message);

    void onVideoDisplayed();

    void onVideoCompleted();

    void onVideoSkipped();

    void onVideoGratified(VideoResponse videoResponse);

    void onVideoClosed(boolean isBackButton);
}
