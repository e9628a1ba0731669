// Stand-in for the AppLovin SDK's AppLovinAd: one loaded ad, handed to the listeners.
package com.applovin.sdk;

public class AppLovinAd {
}
