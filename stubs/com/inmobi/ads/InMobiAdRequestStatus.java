// Stand-in for the InMobi SDK's InMobiAdRequestStatus: why an ad load failed.
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    private final int statusCode;
    private final String message;

    InMobiAdRequestStatus(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
