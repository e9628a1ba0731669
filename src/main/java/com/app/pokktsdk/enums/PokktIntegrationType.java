package com.app.pokktsdk.enums;

public enum PokktIntegrationType {
    INTEGRATION_TYPE_ALL,
    INTEGRATION_TYPE_VIDEO_ONLY,
    INTEGRATION_TYPE_OFFERWALL_ONLY;

    /**
     * Maps the integer Unity sends (0 all, 1 video only, 2 offerwall only); any other value gives
     * INTEGRATION_TYPE_ALL.
     */
    public static PokktIntegrationType tryParse(int value) {
        if (value >= 0 && value < values().length) {
            return values()[value];
        }
        return INTEGRATION_TYPE_ALL;
    }
}
