/*
 * Holds the static state that links Unity to the SDK. Each NotifyAndroid command either stores its
 * string argument in the single shared TellalinConfig or triggers a TellalinManagerHandler call
 * that uses that config. Event handlers send their results back through NotifyUnity. Static blocks
 * run in textual order: first a reflective probe of UnityPlayer sets unityClassesLoaded, then the
 * config is created and the video and offerwall handlers are registered with DelegateFactory.
 * Settings have to arrive before the command that reads them, such as setApplicationId and
 * setSecurityKey before initTellalin.
 */
package com.tellalin.unity;

import android.app.Activity;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.util.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Bridge between Unity and the Tellalin SDK. Unity sends command strings to NotifyAndroid. Results go
 * back through UnitySendMessage to the "tellalinDispatcher" object.
 */
public class TellalinNativeExtension {

    /**
     * Gate for every direct UnityPlayer use. It stays false until the probe finds the class, the
     * currentActivity field and the UnitySendMessage method.
     */
    private static boolean unityClassesLoaded = false;

    static {
        // Runs before the config block further down, because static initialisers execute in
        // textual order.
        loadUnityClasses();
    }

    /**
     * If unity library is embedded, load unity's classes here
     */
    public static void loadUnityClasses() {
        try {
            Logger.e("Trying to load unity classes .....................................");
            Class<?> unityPlayerClass;

            // Looking up the class and its members by reflection turns their absence into a caught
            // exception here, which leaves the flag false.
            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            unityPlayerClass.getField("currentActivity");
            unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);

            unityClassesLoaded = true;
        } catch (ClassNotFoundException e) {
            unityClassesLoaded = false;
            Logger.printStackTrace("could not find UnityPlayer class: ", e);
        } catch (NoSuchFieldException e) {
            unityClassesLoaded = false;
            Logger.printStackTrace("could not find currentActivity field: ", e);
        } catch (Throwable e) {
            unityClassesLoaded = false;
            Logger.printStackTrace("unknown exception occurred locating getActivity(): ", e);
        }
    }

    public static void NotifyUnity(String command, String data) {
        // If the probe failed, the message is dropped rather than queued. The probe is run again
        // so that later messages can get through once the classes are found.
        if (unityClassesLoaded) {
            try {
                UnityPlayer.UnitySendMessage(UnityListenerGOName, command, data);
            } catch (Exception e) {
                Logger.printStackTrace("Notifying Unity failed: ", e);
            } catch (Throwable e) {
                Logger.printStackTrace("Notifying Unity failed with Error: ", e);
            }
        } else {
            Logger.e("Unity Classes not loaded .... could not call notify native .. trying load again ..");
            loadUnityClasses();
        }
    }

    protected static Activity getActivity() {

        // Returns null both when the Unity classes were not found and when reading the field
        // fails; runOnUiHelper checks for that null.
        if (unityClassesLoaded) {
            try {
                return UnityPlayer.currentActivity;
            } catch (Exception e) {
                Logger.printStackTrace("Unity Activity fetch failed: ", e);
            } catch (Throwable e) {
                Logger.printStackTrace("Unity Activity fetch failed with Error: ", e);
            }
        }
        return null;
    }


    /**
     * Shared Tellalin configuration
     **/
    protected static final TellalinConfig config;

    /**
     * Unity properties
     **/
    protected static final String UnityListenerGOName = "tellalinDispatcher";

    static {
        // Created once per class load. Every setter command below changes this one object, so a
        // value lasts across calls until it is overwritten.
        config = new TellalinConfig();
        // Handlers are registered when the class is initialised, which happens on the first call
        // into any of its static methods.
        DelegateFactory.setVideoDelegate(new VideoEventsHandler());
        DelegateFactory.setOfferwallDelegate(new OfferwallEventsHandler());
    }

    /**
     * Main dispatcher of unity side calls
     */
    public static void NotifyAndroid(String command, String data) {
        Logger.d("[TELLALIN-JAVA] operation: " + command + ", param: " + data);
        // String cases match command names exactly, including case; an unknown name reaches the
        // default branch and is only logged.
        switch (command) {
            case "setDebug":
                // Only the exact lowercase "true" enables debug; "True" or "1" disable it.
                TellalinManagerHandler.setDebug(data.equals("true"));
                break;
            case "showLog":
                TellalinManagerHandler.showLog(data);
                break;
            case "showToast":
                TellalinManagerHandler.showToast(data);
                break;
            case "exportLog":
                TellalinManagerHandler.exportLog();
                break;
            case "setThirdPartyUserId":
                config.setThirdPartyUserId(data);
                break;
            case "setSecurityKey":
                config.setSecurityKey(data);
                break;
            case "setApplicationId":
                config.setApplicationId(data);
                break;
            case "setIntegrationType":
                // data must be a decimal integer; anything else makes Integer.parseInt throw
                // NumberFormatException out of NotifyAndroid.
                config.setIntegrationType(PokktIntegrationType.tryParse(Integer.parseInt(data)));
                break;
            case "setAutoCaching":
                // Boolean.valueOf ignores case, so "TRUE" and "true" give true, while any other
                // value, null included, gives false.
                config.setAutoCacheVideo(Boolean.valueOf(data));
                break;
            case "initTellalin":
                TellalinManagerHandler.initTellalin(config);
                break;
            case "sendAppInfo":
                TellalinManagerHandler.sendAppInfo(config);
                break;
            case "startSession":
                TellalinManagerHandler.startSession(config);
                break;
            case "endSession":
                TellalinManagerHandler.endSession();
                break;
            case "setCloseOnSuccessFlag":
                config.setCloseOnSuccessFlag(Boolean.valueOf(data));
                break;
            case "getCoins":
                // The argument is stored as the offerwall asset value before the offerwall is
                // requested.
                showOfferwall(data);
                break;
            case "getPendingCoins":
                TellalinManagerHandler.getPendingCoins(config);
                break;
            case "checkOfferWallCampaign":
                TellalinManagerHandler.checkOfferWallCampaign(config);
                break;
            case "getVideo":
                // Both video commands take the screen name as data and differ only in the
                // incentivised flag written to the config.
                playVideo(data, true);
                break;
            case "getVideoNonIncent":
                playVideo(data, false);
                break;
            case "cacheVideoCampaign":
                TellalinManagerHandler.cacheVideoCampaign(config);
                break;
            case "setSkipEnabled":
                config.setSkipEnabled(Boolean.valueOf(data));
                break;
            case "setDefaultSkipTime":
                // Integer.valueOf throws NumberFormatException for non-numeric data;
                // setRetryDuration below behaves the same way.
                config.setDefaultSkipTime(Integer.valueOf(data));
                break;
            case "setCustomSkipMessage":
                config.setCustomSkipMessage(data);
                break;
            case "setBackButtonDisabled":
                config.setBackButtonDisabled(Boolean.valueOf(data));
                break;
            case "setRetryDuration":
                config.setRetryDuration(Integer.valueOf(data));
                break;
            case "setName":
                config.setName(data);
                break;
            case "setAge":
                config.setAge(data);
                break;
            case "setSex":
                config.setSex(data);
                break;
            case "setMobileNo":
                config.setMobileNo(data);
                break;
            case "setEmailAddress":
                config.setEmailAddress(data);
                break;
            case "setLocation":
                config.setLocation(data);
                break;
            case "setBirthday":
                config.setBirthday(data);
                break;
            case "setMaritalStatus":
                config.setMaritalStatus(data);
                break;
            case "setFacebookId":
                config.setFacebookId(data);
                break;
            case "setTwitterHandle":
                config.setTwitterHandle(data);
                break;
            case "setEducation":
                config.setEducation(data);
                break;
            case "setNationality":
                config.setNationality(data);
                break;
            case "setEmployment":
                config.setEmployment(data);
                break;
            case "setMaturityRating":
                config.setMaturityRating(data);
                break;
            case "setGoogleAnalyticsID":
                config.setGoogleAnalyticsID(data);
                break;
            case "setMixPanelProjectToken":
                config.setMixPanelProjectToken(data);
                break;
            case "setFlurryApplicationKey":
                config.setFlurryApplicationKey(data);
                break;
            case "setSelectedAnalyticsType":
                // Enum valueOf needs the exact constant name; any other string throws
                // IllegalArgumentException.
                config.setSelectedAnalyticsType(AnalyticsType.valueOf(data));
                break;
            default:
                Logger.d("Unknown operation requested : " + command + ", with param: " + data);
                break;
        }
    }

    /**
     * Query methods called directly from the Unity side
     */

    public static boolean isVideoAvailableOnAndroid() {
        // These three methods return a value straight to the Unity caller, unlike NotifyAndroid,
        // whose results arrive later as messages.
        return TellalinManagerHandler.isVideoAvailable();
    }

    public static float getVideoVcOnAndroid() {
        return TellalinManagerHandler.getVideoVc();
    }

    public static String getTellalinSDKVersionOnAndroid() {
        return TellalinManagerHandler.getSDKVersion();
    }

    private static void playVideo(String screenName, Boolean incentivised) {
        // TellalinManager receives only the config, so the screen name and flag reach it by being
        // written into the shared object.
        config.setScreenName(screenName);
        config.setIncentivised(incentivised);
        TellalinManagerHandler.getVideo(config);
    }

    private static void showOfferwall(String assetValue) {
        // The asset value reaches the offerwall request only through the shared config.
        config.setOfferWallAssetValue(assetValue);
        TellalinManagerHandler.getCoins(config);
    }
}
