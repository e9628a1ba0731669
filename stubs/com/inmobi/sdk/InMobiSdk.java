// Stand-in for the InMobi SDK's InMobiSdk: initialising the SDK for an account, and its log level.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

    public enum LogLevel {
        NONE
    }

    private static String accountId;
    private static LogLevel logLevel;

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static void setLogLevel(LogLevel logLevel) {
        InMobiSdk.logLevel = logLevel;
    }
}
