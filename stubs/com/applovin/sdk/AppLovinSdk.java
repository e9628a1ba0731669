// Stand-in for the AppLovin SDK's AppLovinSdk: initialising the SDK for an app. The stand-in keeps its ads in memory
// and talks to no server, so there is nothing to set up.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
