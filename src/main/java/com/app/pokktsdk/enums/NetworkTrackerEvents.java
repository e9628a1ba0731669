package com.app.pokktsdk.enums;

/**
 * Per-network events counted in the session and sent with SendNetworkTrackerTask.
 */
public enum NetworkTrackerEvents {
    DOWNLOAD_COMPLETED,
    DOWNLOAD_FAILED,
    VIDEO_DISPLAYED,
    VIDEO_COMPLETED,
    VIDEO_SKIPPED,
    VIDEO_GRATIFIED,
    VIDEO_CLOSED;

    public int getValue() {
        return ordinal();
    }
}
