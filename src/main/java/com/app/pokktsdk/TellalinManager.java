/*
 * Static entry point that sets up the SDK once and then routes video-ad and offerwall requests to
 * storage, session and background-task helpers. initTellalin runs its setup steps in a fixed
 * order. It checks permissions and resources, starts a session if none is running and clears the
 * stored networks. It then fetches networks right away or, when no access key is stored, registers
 * the user first and fetches after the key arrives. The static isInitDone flag is shared state,
 * and the video and offerwall methods check it through isTellalinMgrInitialized before doing any
 * work. Video caching walks the stored networks under a cache-task lock, and startRetryTimer calls
 * cacheVideoCampaign again after a stored delay.
 */
package com.app.pokktsdk;

import android.content.Context;
import android.content.Intent;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.notification.NotificationScheduler;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.CheckTransactionOperationTask;
import com.app.pokktsdk.tasks.RemoveExpiredOffersTask;
import com.app.pokktsdk.tasks.SendEventTask;
import com.app.pokktsdk.tasks.SendIAPDetailsTask;
import com.app.pokktsdk.tasks.CheckCampaignAvailableTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TellalinManager {

    /**
     * Set to true only as the last step of a completed initTellalin pass and never reset here, so
     * a second init call only logs. If an exception escapes partway through init, the flag stays
     * false and init can be called again.
     */
    private static boolean isInitDone = false;

    /**
     * Holds the one-shot retry timer created by startRetryTimer. Init cancels it so that a retry
     * pending from before does not fire against the newly cleaned network list.
     */
    private static Timer timer = null;

    /**
     * The whole setup runs inside one try block. An exception at any step skips all later steps,
     * including scheduling notifications and setting isInitDone.
     */
    public static void initTellalin(Context context, TellalinConfig config) {
        Logger.e("tellalin is initialising...");
        try {
            if (isInitDone) {
                Logger.e("Please call init only once!!");
            } else {
                //check permissions
                TellalinUtils.checkPermissions(context);
                //check resources
                TellalinUtils.checkResources(context);
                //update geo info
                AndroidDeviceInfo.updateLocationInfo(context);
                //Initializing Google Play Services
                TellalinUtils.initGooglePlayServices(context);
                //update tracking params data
                TellalinUtils.populateConfigOptionalParams(context, config);
                // Starts a session only when none is running, so a session already begun through
                // startSession is kept rather than restarted.
                if (!SessionManager.hasSessionStarted()) {
                    startSession(context, config);
                }
                //clean all networks
                TellalinStorage.cleanNetworks();

                if (timer != null) {
                    timer.cancel();
                }
                // Cleared together with the stored networks, so no video from before this init is
                // reported as available until a new one is cached.
                TellalinState.isVideoAvailable = false;

                //fetch networks, registering the user first if no access key is stored
                if(TellalinUtils.hasValue(TellalinStorage.getStore(context).getAccessKey())) {
                    TellalinUtils.fetchNetworks(context, config);
                } else {
                    // Expects params[0] to be a JSON object with string fields "status" and
                    // "others", where "others" is itself a JSON string holding "accesskey".
                    TaskCallback sendUserInfoTaskCallback = new TaskCallback() {
                        @Override
                        public void success(Context context, TellalinConfig config, String[] params) {
                            try {
                                JSONObject mainJson = new JSONObject(params[0]);
                                String status = mainJson.getString("status").trim();
                                String others = mainJson.getString("others").trim();
                                // Only a status of "1" counts as success. The key is stored before
                                // fetchNetworks, so later init calls take the stored-key branch
                                // above. A missing field throws, which is caught below, and in
                                // that case no networks are fetched on this pass.
                                if (TellalinUtils.hasValue(status) && status.equalsIgnoreCase("1")) {
                                    JSONObject othersJson = new JSONObject(others);
                                    String accessKey = othersJson.getString("accesskey").trim();
                                    TellalinStorage.getStore(context).setAccessKey(accessKey);
                                    TellalinUtils.fetchNetworks(context, config);
                                } else {
                                    Logger.i("Register User Information Error ! Status: " + status);
                                }
                            } catch (Exception e) {
                                Logger.printStackTrace(e.getMessage(), e);
                            }
                        }

                        @Override
                        public void failure(Context context, TellalinConfig config, String[] params) {
                            // On registration failure the message is only logged, and no network
                            // fetch happens for this init.
                            Logger.e(params[0]);
                        }
                    };

                    TellalinUtils.registerUser(context, config, sendUserInfoTaskCallback);
                }

                //remove expired offers
                new RemoveExpiredOffersTask(context, config, null).execute();

                // Records the init time in milliseconds since the epoch.
                TellalinStorage.getStore(context).setLastSeen(System.currentTimeMillis());
                // Empties the notification image folders on each init before a new notification
                // pull is scheduled.
                cleanNotificationFolder(context, config);
                new NotificationScheduler(context).scheduleNotificationPull();
                TellalinUtils.fetchGoogleAdSetting(context);

                isInitDone = true;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    /**
     * Lists the files in both notification image folders for this application id and deletes them
     * one by one. Because a single try wraps both loops, a failed deletion stops all remaining
     * deletions and is only logged.
     */
    private static void cleanNotificationFolder(Context context, TellalinConfig config) {
        try {
            String notiImageFolderName = FileUtils.getNotiImageFolderName(config.getApplicationId());
            String notiImagePartFolderName = FileUtils.getNotiImagePartFolderName(config.getApplicationId());

            List<String> notiImageFileNames = FileUtils.getAllFiles(context, notiImageFolderName);
            List<String> notiImagePartFileNames = FileUtils.getAllFiles(context, notiImagePartFolderName);

            if (!notiImageFileNames.isEmpty()) {
                for (String notiImage : notiImageFileNames) {
                    FileUtils.deleteFiles(new File(FileUtils.getFilePath(context, notiImageFolderName) + "/" + notiImage));
                }
            }
            if (!notiImagePartFileNames.isEmpty()) {
                for (String notiImage : notiImagePartFileNames) {
                    FileUtils.deleteFiles(new File(FileUtils.getFilePath(context, notiImagePartFolderName) + "/" + notiImage));
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    /**
     * Returns true or throws, and never returns false. Callers therefore use it as a guard inside
     * a try block and ignore the return value.
     */
    public static boolean isTellalinMgrInitialized() throws PokktException {
        if (isInitDone) {
            return isInitDone;
        } else {
            throw new PokktException(ErrorCode.ERROR_TELLALIN_UNINITIALIZED.getErrorDescription());
        }
    }

    public static void setDebug(Context context, boolean value) {
        Logger.setShouldLog(context, value);
    }

    public static void startSession(Context context, TellalinConfig config) {
        SessionManager.startSession(context, config);
    }

    public static void endSession() {
        SessionManager.endSession();
    }

    /**
     * Returns 0 when the manager is not initialized, because the exception is caught and logged
     * here.
     */
    public static float getVideoVc(Context context) {
        float vc = 0;
        try {
            isTellalinMgrInitialized();
            vc = TellalinUtils.getVideoVc(context);
        } catch (PokktException e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
        return vc;
    }

    public static boolean isVideoAvailable() {
        return TellalinState.isVideoAvailable;
    }

    /**
     * Does nothing for offerwall-only integrations. Otherwise it requests a video only when none
     * is cached and the cache-task lock is free. The lock is released here only when no network is
     * left. When a network request starts, the lock is still held when this method returns.
     */
    public static void cacheVideoCampaign(Context context, TellalinConfig config) {
        if (config.getIntegrationType() != PokktIntegrationType.INTEGRATION_TYPE_OFFERWALL_ONLY) {
            try {
                isTellalinMgrInitialized();
                SessionManager.sendAdLifeCycleInfo(context, config);
                if (!TellalinState.isVideoAvailable) {
                    if (TellalinState.acquireCacheTaskLock()) {
                        // Checks whether any network remains, then takes the network to request
                        // from a second iterator call that uses the other flag.
                        if (TellalinStorage.getNetworkIterator(true).hasNext()) {
                            TellalinUtils.getVideoFromNetwork(context, config, TellalinStorage.getNetworkIterator(false).next());
                        } else {
                            TellalinState.releaseCacheTaskLock();
                        }
                    } else {
                        Logger.e("SDK is in process of fetching video list !!");
                    }
                } else {
                    Logger.i("Video is already cached !!");
                }
            } catch (Exception e) {
                Logger.printStackTrace(e.getMessage(), e);
            }
        }
    }

    /**
     * Plays only when a video is marked available and a current network exists. Both failing cases
     * are logged, not thrown.
     */
    public static void playVideoCampaign(Context context, TellalinConfig config) {
        try {
            isTellalinMgrInitialized();

            Network currentNetwork = TellalinStorage.getCurrentNetwork();

            if (TellalinState.isVideoAvailable) {
                if (currentNetwork == null) {
                    Logger.d("No ad network Available!!");
                } else {
                    // Plays the campaign held in TellalinUtils when one is set; otherwise plays by
                    // the current network's name.
                    if (TellalinUtils.currentVideoCampaign != null) {
                        TellalinUtils.playVideo(context, config);
                    } else {
                        TellalinUtils.playVideo(currentNetwork.getName());
                    }
                }
            } else {
                Logger.d("No Videos Available !");
            }
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    /**
     * Reports coins earned through the offerwall delegate once the transaction task finishes. An
     * uninitialized manager logs and returns before any stored values change.
     */
    public static void getPendingCoins(final Context context, TellalinConfig config) {
        Logger.d("getting pending coins...");
        try {
            isTellalinMgrInitialized();
        } catch (PokktException e) {
            Logger.printStackTrace(e.getMessage(), e);
            return;
        }

        // Overwrites the asset value and close-on-success flag that getCoins stored, resetting
        // them to empty and false for this check.
        TellalinStorage.getStore(context).setPreAssetValue("");
        TellalinStorage.getStore(context).setPreCloseOnSuccessFlag(false);

        TaskCallback transactionTaskCallback = new TaskCallback() {

            @Override
            public void success(Context ctx, TellalinConfig config, String[] params) {
                if (DelegateFactory.getOfferwallDelegate(context) != null) {
                    DelegateFactory.getOfferwallDelegate(context).earnedCoins(Integer.valueOf(params[0]), params[1]);
                } else {
                    Logger.e("getPendingCoins: CheckTransactionOperationTaskCoinResponseListener is null");
                }
                TellalinUtils.sendAnalyticsEvent(context, config, "Parsing transaction response", null);
            }

            @Override
            public void failure(Context ctx, TellalinConfig config, String[] params) {
                if (DelegateFactory.getOfferwallDelegate(context) != null) {
                    DelegateFactory.getOfferwallDelegate(context).requestFailed(params[0]);
                }
                TellalinUtils.sendAnalyticsEvent(context, config, "getPendingCoins call failed", null);
            }

        };

        new CheckTransactionOperationTask(context, config, transactionTaskCallback).execute();
    }

    /**
     * Stores the asset value and close flag before launching the offerwall screen, so they stay
     * available to that screen after this call returns.
     */
    public static void getCoins(Context context, TellalinConfig config) {
        Logger.d((config.getOfferWallAssetValue().equals(""))
                ? " Get Coins Called!!"
                : " Get Coins with asset value Called!!");

        try {
            isTellalinMgrInitialized();
        } catch (PokktException e) {
            Logger.printStackTrace(e.getMessage(), e);
            return;
        }

        TellalinStorage.getStore(context).setPreAssetValue(config.getOfferWallAssetValue());
        TellalinStorage.getStore(context).setPreCloseOnSuccessFlag(config.isCloseOnSuccessFlag());

        try {
            Intent intent = new Intent(context, ShowOfferwallActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context such as
            // the application context. CLEAR_TOP reuses an existing offerwall instance in the
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("firstTimeLaunch", true);
            // Passing the config as an extra means TellalinConfig goes through Intent
            // serialization.
            intent.putExtra("tellalinConfig", config);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    /**
     * Tells the offerwall delegate whether any campaign is available. Success reports params[0] >
     * 0, so "3" gives true and "0" gives false. Failure always reports false.
     */
    public static void checkCampaignAvailable(final Context context, final TellalinConfig config) {
        Logger.e("Offerwall checkCampaignAvailable called");
        try {
            isTellalinMgrInitialized();
        } catch (PokktException e) {
            Logger.printStackTrace(e.getMessage(), e);
            return;
        }

        TaskCallback campaignAvailableTaskCallback = new TaskCallback() {

            @Override
            public void success(Context ctx, TellalinConfig callbackConfig, String[] params) {
                if (DelegateFactory.getOfferwallDelegate(context) != null) {
                    int count = Integer.parseInt(params[0]);
                    DelegateFactory.getOfferwallDelegate(context).onOfferwallCampaignCheck(context, count > 0);
                }
                // Success logs analytics with the config handed to the callback, while failure
                // below uses the config passed to this method.
                TellalinUtils.sendAnalyticsEvent(context, callbackConfig, "checkCampaignAvailable success", null);
            }

            @Override
            public void failure(Context ctx, TellalinConfig callbackConfig, String[] params) {
                if (DelegateFactory.getOfferwallDelegate(context) != null) {
                    DelegateFactory.getOfferwallDelegate(context).onOfferwallCampaignCheck(context, false);
                }
                TellalinUtils.sendAnalyticsEvent(context, config, "checkCampaignAvailable failed", null);
            }

        };

        new CheckCampaignAvailableTask(context, config, campaignAvailableTaskCallback).execute();

    }

    public static void sendAppInfo(Context context, TellalinConfig config) {
        try {
            isTellalinMgrInitialized();
        } catch (PokktException e) {
            Logger.printStackTrace(e.getMessage(), e);
            return;
        }

        // Counts the install event in the session before sending it. The send task gets no
        // callback, so its result is not observed here.
        SessionManager.logEventCount(context, config, PokktEvents.APP_INSTALLED_SUCCESS.getValue());

        EventInfo eventInfo = new EventInfo();
        eventInfo.setEventType(PokktEvents.APP_INSTALLED_SUCCESS);

        new SendEventTask(context, config, null).execute(eventInfo);
    }

    public static void exportLog(Context context) {
        Logger.exportLog(context);
    }

    public static void trackIAP(Context context, TellalinConfig config, InAppPurchaseDetail inAppPurchase) {
        try {
            isTellalinMgrInitialized();
        } catch (PokktException e) {
            Logger.printStackTrace(e.getMessage(), e);
            return;
        }

        // A null purchase is only logged. Otherwise the price is saved to the session first and
        // the full details are then sent without a callback.
        if (inAppPurchase != null) {
            SessionManager.saveIAPDetails(context, config, inAppPurchase.getPrice());
            new SendIAPDetailsTask(context, config, null).execute(inAppPurchase);
        } else {
            Logger.d("InAppPurchaseDetails not provided !");
        }
    }

    public static long getTimeOutDuration(Context context, Network network) {
        return TellalinUtils.getCachingTimeOut(context, network);
    }

    /**
     * Creates a daemon timer, so the pending retry does not keep the process alive. It fires once
     * after the stored retry duration in milliseconds and runs cacheVideoCampaign on the timer's
     * thread.
     */
    public static void startRetryTimer(final Context context, final TellalinConfig config) {
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.i("All Networks Download Failed. Retry After Some time");
                TellalinManager.cacheVideoCampaign(context, config);
            }
        }, TellalinStorage.getStore(context).getRetryDuration());
    }

}
