// Stand-in for the Supersonic SDK's SupersonicFactory: hands out the one Supersonic instance.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

    private static final Supersonic instance = new Supersonic();

    public static Supersonic getInstance() {
        return instance;
    }
}
