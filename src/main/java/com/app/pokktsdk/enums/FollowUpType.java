package com.app.pokktsdk.enums;

/**
 * What the player shows after a campaign's video.
 */
public enum FollowUpType {
    BANNER,
    CALENDAR,
    SURVEY
}
