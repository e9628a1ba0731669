/*
 * Verifies that init sets an hourly repeating alarm. Firing that alarm must make one notification
 * request to the server and post the one notification it returns for this platform, with its
 * title, text and a picture.
 */
package com.app.pokktsdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {

    @Before
    public void setUp() throws Exception {
        // The reset clears isInitDone, so init runs again, and it gives this test a server whose
        // request lists start empty.
        TestSupport.reset();
    }

    @Test
    public void initSchedulesThePullThatPostsTheNotificationsForThisDevice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinConfig config = new TellalinConfig();
        config.setApplicationId("app-1");
        config.setSecurityKey("secret");
        TellalinManager.initTellalin(activity, config);
        // Init's scheduling happens in held background work, so no alarm exists until settle runs
        // that work.
        TestSupport.settle();

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // The test takes the next scheduled alarm to be the notification pull.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // fireAlarm delivers the alarm's PendingIntent as the system would; the pull it starts is
        // held until the next settle.
        alarms.fireAlarm(alarm);
        TestSupport.settle();

        assertEquals(1, TestSupport.server.notificationRequests.size());
        // The data file's iOS notification is left out; the Android one comes with its image.
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Daily bonus", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your free coins are waiting", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // A picture extra on the posted notification shows that the image was fetched and
        // attached.
        assertNotNull(posted.get(0).extras.getParcelable(Notification.EXTRA_PICTURE));
    }
}
