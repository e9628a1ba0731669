package com.app.pokktsdk.enums;

/**
 * How a video's playback ended, carried as EventInfo's video status.
 */
public enum VideoPlayerState {
    INCOMPLETE,
    COMPLETED,
    SKIPPED
}
