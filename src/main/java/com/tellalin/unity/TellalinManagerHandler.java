/*
 * Static facade that Unity-facing code uses to reach TellalinManager, passing the current Unity
 * activity wherever the manager takes one. Calls that show UI or do work tied to the activity are
 * posted to that activity's UI thread through runOnUiHelper: toast, offerwall, pending coins,
 * campaign check, video play, video cache and log export. Init, debug, session, app info and the
 * query methods run on the caller's thread. Each entry point logs its own name before acting.
 */
package com.tellalin.unity;

import android.app.Activity;
import android.widget.Toast;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * Contains public APIs for third party interactions, for detailed documentation on these interactions,
 * refer to TellalinManager in native SDK
 */

public class TellalinManagerHandler {

    /**
     * The activity is read when the work is scheduled. If Unity has no current activity, or its
     * classes were not found, getActivity returns null and the work is dropped after an error log,
     * with no retry.
     */
    private static void runOnUiHelper(final IUIHelperFunction func) {
        Activity activity = TellalinNativeExtension.getActivity();
        if (activity != null) {
            // runOnUiThread runs the block immediately when called on the UI thread and otherwise
            // queues it there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    func.execute();
                }
            });
        } else {
            Logger.e("activity not found!");
        }
    }

    /**
     * Single-method callback that lets each entry point hand runOnUiHelper a block of work.
     */
    interface IUIHelperFunction {
        void execute();
    }

    /**
     * Init Tellalin and all checks config prerequisites
     */
    public static void initTellalin(final TellalinConfig config) {
        Logger.d("initTellalin method Called");
        try {
            // A null config, or an empty security key or application id, stops init before the SDK
            // is touched. A null key or id makes length() throw, and the catch below logs it, so
            // init is skipped in that case too.
            if (config == null || config.getSecurityKey().length() == 0 || config.getApplicationId().length() == 0) {
                Logger.d("cannot initialize tellalin, invalid configuration!");
                return;
            }
            // Exceptions from SDK init are logged here and do not propagate back to Unity.
            TellalinManager.initTellalin(TellalinNativeExtension.getActivity(), config);
        } catch (Exception ex) {
            Logger.printStackTrace("Exception occured in initTellalin ", ex);
        }
    }

    public static void setDebug(final boolean debug) {
        Logger.d("setDebug method Called");
        TellalinManager.setDebug(TellalinNativeExtension.getActivity(), debug);
    }

    public static void showLog(String message) {
        Logger.d("showLog method Called");
        Logger.e(message);
    }

    public static void showToast(final String message) {
        Logger.d("showToast method Called");
        runOnUiHelper(new IUIHelperFunction() {
            @Override
            public void execute() {
                // getActivity is read again on the UI thread, when the toast is actually shown.
                Toast.makeText(TellalinNativeExtension.getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Method to start a session
     */
    public static void startSession(final TellalinConfig tellalinConfig) {
        Logger.d("startSession method Called");
        TellalinManager.startSession(TellalinNativeExtension.getActivity(), tellalinConfig);
    }

    /**
     * Method to end a session
     */
    public static void endSession() {
        Logger.d("endSession method Called");
        TellalinManager.endSession();
    }

    /**
     * Method to show offerwall
     */
    public static void getCoins(final TellalinConfig tellalinConfig) {
        Logger.d("getCoins method Called");
        runOnUiHelper(new IUIHelperFunction() {
            @Override
            public void execute() {
                // The block reads the config object only when it runs on the UI thread, so changes
                // made to that same object in the meantime are seen.
                TellalinManager.getCoins(TellalinNativeExtension.getActivity(), tellalinConfig);
            }
        });
    }

    /**
     * Get Pending coins value
     */
    public static void getPendingCoins(final TellalinConfig tellalinConfig) {
        Logger.d("getPendingCoins method Called");
        runOnUiHelper(new IUIHelperFunction() {
            @Override
            public void execute() {
                TellalinManager.getPendingCoins(TellalinNativeExtension.getActivity(), tellalinConfig);
            }
        });
    }

    /**
     * Check campaign availability
     */
    public static void checkOfferWallCampaign(final TellalinConfig tellalinConfig) {
        Logger.d("checkOfferWallCampaign method Called");
        runOnUiHelper(new IUIHelperFunction() {
            @Override
            public void execute() {
                TellalinManager.checkCampaignAvailable(TellalinNativeExtension.getActivity(), tellalinConfig);
            }
        });
    }

    /**
     * Plays a video campaign if one is available
     */
    public static void getVideo(final TellalinConfig tellalinConfig) {
        Logger.d("getVideo method Called");
        runOnUiHelper(new IUIHelperFunction() {
            @Override
            public void execute() {
                // Availability is checked on the UI thread right before playing. When no video is
                // available nothing plays, and the only feedback is a toast when logging is on; no
                // message goes to Unity.
                if (TellalinManager.isVideoAvailable()) {
                    TellalinManager.playVideoCampaign(TellalinNativeExtension.getActivity(), tellalinConfig);
                } else {
                    if (Logger.getShouldLog()) {
                        Toast.makeText(TellalinNativeExtension.getActivity(), "No Videos Available Right Now!!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Call to cache video campaign
     */
    public static void cacheVideoCampaign(final TellalinConfig tellalinConfig) {
        Logger.d("cacheVideoCampaign method Called");
        runOnUiHelper(new IUIHelperFunction() {
            @Override
            public void execute() {
                TellalinManager.cacheVideoCampaign(TellalinNativeExtension.getActivity(), tellalinConfig);
            }
        });
    }

    /**
     * Send app info
     */
    public static void sendAppInfo(final TellalinConfig tellalinConfig) {
        Logger.d("sendAppInfo method Called");
        TellalinManager.sendAppInfo(TellalinNativeExtension.getActivity(), tellalinConfig);
    }

    /**
     * Export log
     */
    public static void exportLog() {
        Logger.d("exportLog method Called");
        runOnUiHelper(new IUIHelperFunction() {
            @Override
            public void execute() {
                TellalinManager.exportLog(TellalinNativeExtension.getActivity());
            }
        });
    }

    /**
     * Check if video is available
     */
    public static boolean isVideoAvailable() {
        Logger.d("isVideoAvailable method Called");
        // Runs on the calling thread, unlike the UI-posted calls, and returns the SDK's answer
        // directly.
        return TellalinManager.isVideoAvailable();
    }

    /**
     * Get video VC value
     */
    public static float getVideoVc() {
        Logger.d("getVideoVC method Called");
        // Passes on whatever getActivity returns, which is null when the Unity classes were not
        // found.
        return TellalinManager.getVideoVc(TellalinNativeExtension.getActivity());
    }

    /**
     * Get Tellalin SDK Version
     */
    public static String getSDKVersion() {
        Logger.d("getSDKVersion method Called");
        return TellalinUtils.getSdkVersion();
    }
}
