package com.app.pokktsdk.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.tasks.DownloadTask;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Init schedules the notification pull: a repeating alarm, every notification frequency minutes
 * (the store's, which the server sets), that fires this receiver. The receiver pulls the
 * notifications from the server, keeps those Parser accepts for this device, downloads their images
 * and posts each as an Android notification that opens the host app when tapped.
 */
public class NotificationScheduler extends BroadcastReceiver {

    private static final String CHANNEL_ID = "tellalin_notifications";

    private Context context;

    /**
     * For the system, which creates the receiver when the alarm fires.
     */
    public NotificationScheduler() {
    }

    public NotificationScheduler(Context context) {
        this.context = context;
    }

    /**
     * Sets the repeating alarm; the first pull comes one period from now. A later call replaces
     * the alarm, since its PendingIntent is the same.
     */
    public void scheduleNotificationPull() {
        long interval = TellalinStorage.getStore(context).getNotificationFrequency() * 60 * 1000L;
        PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationScheduler.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, operation);
        Logger.i("Notification pull scheduled every " + interval + " ms");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The system hands the receiver no config, so the one init stored is rebuilt from the store.
        Map<String, ?> store = TellalinStorage.getStore(context).getAll();
        TellalinConfig config = new TellalinConfig();
        config.setApplicationId((String) store.get("app_id"));
        config.setThirdPartyUserId((String) store.get("third_party_user_id"));
        new PullNotificationsTask(context.getApplicationContext(), config).execute();
    }

    /**
     * Pulls and parses the notifications in the background, then shows each on the main thread,
     * after its image download when it has an image.
     */
    private static class PullNotificationsTask extends AsyncTask<Void, Void, List<PokktNotification>> {

        private final Context context;
        private final TellalinConfig tellalinConfig;

        PullNotificationsTask(Context context, TellalinConfig tellalinConfig) {
            this.context = context;
            this.tellalinConfig = tellalinConfig;
        }

        @Override
        protected List<PokktNotification> doInBackground(Void... params) {
            try {
                StringBuilder builder = new StringBuilder("https://video-api.example/index.php/api/getNotifications?");
                HttpUtils.appendRequestParam(builder, "key=", TellalinStorage.getStore(context).getAccessKey());
                TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
                builder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
                Logger.i("Notification pull with Url :: " + builder);
                return Parser.parseNotification(HttpUtils.reqGet(builder.toString()), context);
            } catch (Exception exception) {
                // A failed pull shows nothing; the next alarm tries again.
                Logger.printStackTrace(exception);
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<PokktNotification> notifications) {
            for (final PokktNotification notification : notifications) {
                if (TellalinUtils.hasValue(notification.getImageUrl())) {
                    DownloaderInfo downloaderInfo = new DownloaderInfo();
                    downloaderInfo.setUrl(notification.getImageUrl());
                    downloaderInfo.setDownloadType(DownloadType.NOTIFICATION_IMAGE_DOWNLOAD);
                    // DownloadTask marks the video unavailable as it starts; an image leaves a cached
                    // video as it was.
                    boolean videoAvailable = TellalinState.isVideoAvailable;
                    new DownloadTask(context, tellalinConfig, new TaskCallback() {
                        @Override
                        public void success(Context context, TellalinConfig tellalinConfig, String[] results) {
                            show(context, notification, BitmapFactory.decodeFile(results[0]));
                        }

                        @Override
                        public void failure(Context context, TellalinConfig tellalinConfig, String[] results) {
                            // Shown without the image.
                            show(context, notification, null);
                        }
                    }).execute(downloaderInfo);
                    TellalinState.isVideoAvailable = videoAvailable;
                } else {
                    show(context, notification, null);
                }
            }
        }
    }

    /**
     * Posts the notification: its header as title, its body as text, the image when there is one.
     * The same notification id replaces the one shown before.
     */
    private static void show(Context context, PokktNotification notification, Bitmap image) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(notification.getHeader())
                .setContentText(notification.getBody())
                .setAutoCancel(true);
        if (image != null) {
            builder.setLargeIcon(image).setStyle(new Notification.BigPictureStyle().bigPicture(image));
        }
        // A host without a launcher activity gets a notification that opens nothing.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));
        }
        notificationManager.notify(CHANNEL_ID, notification.getId().hashCode(), builder.build());
    }
}
