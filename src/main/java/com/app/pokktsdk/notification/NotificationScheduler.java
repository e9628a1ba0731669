package com.app.pokktsdk.notification;

// PLACEHOLDER (to be replaced)
public class NotificationScheduler extends android.content.BroadcastReceiver {
    public NotificationScheduler() {
    }

    public NotificationScheduler(android.content.Context context) {
    }

    public void scheduleNotificationPull() {
    }

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
    }
}
