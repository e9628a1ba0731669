/*
 * Error conditions the SDK can report, each paired with the message getErrorDescription returns.
 * They cover missing manifest permissions, connectivity, Google Play services, missing
 * credentials, calls made before initialisation, and the offer database.
 */
package com.app.pokktsdk.enums;

public enum ErrorCode {
    PERMISSSION_ERROR_INTERNET("Permission android.permission.INTERNET is missing in the manifest !"),
    PERMISSSION_ERROR_ACCESS_NETWORK_STATE("Permission android.permission.ACCESS_NETWORK_STATE is missing in the manifest !"),
    ERROR_NO_CONNECTION("No internet connection !"),
    ERROR_GOOGLEPLAY_API_EXCEPTION("Google Play services are not available !"),
    ERROR_APPLICATION_ID("Application id is missing !"),
    ERROR_SECURITY_KEY("Security key is missing !"),
    ERROR_TELLALIN_UNINITIALIZED("Tellalin is not initialised, call initTellalin first !"),
    ERROR_DATABASE_OPEN("Could not open the offer database !");

    private final String errorDescription;

    ErrorCode(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
