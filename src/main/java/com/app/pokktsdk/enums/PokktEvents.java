package com.app.pokktsdk.enums;

/**
 * Events counted per session; getValue() indexes SessionData's event counters.
 */
public enum PokktEvents {
    APP_INSTALLED_SUCCESS,
    VIDEO_EVENT_PLAY_BUTTON_CLICK,
    VIDEO_EVENT_START,
    VIDEO_EVENT_COMPLETE,
    VIDEO_EVENT_SKIP,
    VIDEO_EVENT_CLOSE;

    public int getValue() {
        return ordinal();
    }
}
