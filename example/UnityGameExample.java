import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.VideoView;

import com.app.pokktsdk.PlayVideoCampaignActivity;
import com.app.pokktsdk.TestSupport;
import com.tellalin.unity.TellalinNativeExtension;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.TreeSet;

/**
 * Plays a Unity game's part against the SDK, from a script (-Dscript=..., default example/game.txt):
 * each line is "NotifyAndroid command [data]", one of the ...OnAndroid queries, "user action" for
 * what a player does on the SDK's screen (watches-to-end, skips, presses-back, taps-banner, closes),
 * or "wait minutes" for time passing (due alarms fire; posted notifications are printed).
 * Between lines it does the Android system's part: queued work runs and the activity the SDK asked
 * for is launched; an intent for an app outside the SDK is printed instead ("opens: ..."). It
 * prints each line it sends; the UnityPlayer stand-in prints every UnitySendMessage the SDK makes,
 * and at the end how many requests of each kind the ad server got.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    private Activity screen;

    @Test
    public void play() throws Exception {
        TestSupport.reset();
        System.out.println("ad-server stand-in at " + TestSupport.server.origin());
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/game.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ", 3);
            if (words[0].equals("NotifyAndroid")) {
                TellalinNativeExtension.NotifyAndroid(words[1], words.length > 2 ? words[2] : "");
            } else if (words[0].equals("user")) {
                playerDoes(words[1]);
            } else if (words[0].equals("wait")) {
                timePasses(Long.parseLong(words[1]));
            } else {
                System.out.println("< " + TellalinNativeExtension.class.getMethod(words[0]).invoke(null));
            }
            system();
        }
        StringBuilder received = new StringBuilder("ad-server stand-in received:");
        for (Field kept : TestSupport.server.getClass().getFields()) {
            received.append(' ').append(kept.getName()).append('=').append(((List<?>) kept.get(TestSupport.server)).size());
        }
        System.out.println(received);
    }

    /** The system's part: run the SDK's queued work and launch the screen it asked for. */
    private void system() throws Exception {
        TestSupport.settle();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (request != null && request.getComponent() == null) {
            // An app outside the SDK (browser, calendar) is not launched: what it was asked to open is shown.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            StringBuilder opens = new StringBuilder("opens: " + request.getAction() + " " + request.getData());
            Bundle extras = request.getExtras();
            for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
                opens.append(' ').append(key).append('=').append(extras.get(key));
            }
            System.out.println(opens);
            system();
            return;
        }
        Activity started = TestSupport.launchStartedActivity();
        if (started != null) {
            if (started.isFinishing() && screen != null) {
                // A screen started for a result that it gave at once goes back to the one that asked.
                shadowOf(screen).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
            } else {
                screen = started;
            }
            if (started instanceof PlayVideoCampaignActivity) {
                shadowOf((VideoView) view("video_view")).getOnPreparedListener().onPrepared(null);
            }
            system();
        }
    }

    /** Minutes pass: the alarms that fall due fire, and the notifications the SDK posted are shown. */
    private void timePasses(long minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= SystemClock.elapsedRealtime()) {
                alarms.fireAlarm(alarm);
            }
        }
        TestSupport.settle();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private void playerDoes(String action) {
        switch (action) {
            case "watches-to-end":
                shadowOf((VideoView) view("video_view")).getOnCompletionListener().onCompletion(null);
                break;
            case "skips":
                view("skip_button").performClick();
                break;
            case "presses-back":
                screen.onBackPressed();
                break;
            case "taps-banner":
                view("banner_image").performClick();
                break;
            case "closes":
                view("close_button").performClick();
                break;
            default:
                System.out.println("(unknown player action " + action + ")");
        }
    }

    private View view(String name) {
        return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }
}
