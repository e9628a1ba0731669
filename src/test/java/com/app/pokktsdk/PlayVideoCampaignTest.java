/*
 * Plays the ad server's cached campaigns through PlayVideoCampaignActivity, driven as a Unity game
 * drives it. The tests check the dispatcher messages and the completions and events the server
 * recorded. Each play caches the next campaign and asks for it, so within one test the campaigns
 * come in order: 101, 102, 103. Playback is driven by calling the VideoView's prepared and
 * completion listeners by hand. send, play, complete and close each settle queued work, so the
 * asserts after them see its results.
 */
package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tellalin.unity.TellalinNativeExtension;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adserver.AdServer;

/** The ad server's cached campaigns (101 banner, 102 calendar, 103 survey) played in turn, as a Unity game plays them. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoCampaignTest {

    private AdServer server;
    private PlayVideoCampaignActivity player;
    private VideoView video;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        send("setApplicationId", "app-6");
        send("setSecurityKey", "secret");
        send("setThirdPartyUserId", "player-1");
        // With auto caching off, nothing is cached until play sends cacheVideoCampaign.
        send("setAutoCaching", "false");
        // The baseline has skip off, back not disabled and "Skip ad" as the custom skip message;
        // single tests change one of these before playing.
        send("setSkipEnabled", "false");
        send("setCustomSkipMessage", "Skip ad");
        send("setBackButtonDisabled", "false");
        send("initTellalin", "");
    }

    @Test
    public void incentivisedPlayIsGratifiedAndNonIncentivisedIsNot() throws Exception {
        play("getVideo");
        // The video path must be an existing file, so playback comes from the cached download.
        assertTrue(shadowOf(video).getVideoPath(), new java.io.File(shadowOf(video).getVideoPath()).isFile());
        // Thirty seconds with skip disabled must not bring up the skip button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, view("skip_button").getVisibility());
        complete();
        // Completion alone doesn't finish the player; the close button does.
        assertFalse(player.isFinishing());
        close();
        assertEquals(List.of("VideoDisplayed(true)", "VideoCompleted(Video completed!)", "VideoGratified(10.0)",
                "VideoClosed(Video closed!)"), videoMessages());
        // The incentivised play records one completion for offer 101, alongside the gratification
        // of 10.0.
        assertEquals("101", server.completions.get(0).get("offer_id"));
        assertEquals(List.of("VIDEO_EVENT_PLAY_BUTTON_CLICK", "VIDEO_EVENT_START", "VIDEO_EVENT_COMPLETE",
                "VIDEO_EVENT_CLOSE"), eventTypes());

        UnityPlayer.messages.clear();
        play("getVideoNonIncent");
        complete();
        close();
        assertEquals(List.of("VideoDisplayed(true)", "VideoCompleted(Video completed!)", "VideoClosed(Video closed!)"),
                videoMessages());
        // The non-incentivised play adds no completion, so the count stays at one.
        assertEquals(1, server.completions.size());
    }

    @Test
    public void skipShowsAfterTheSkipTimeWithTheServersMessage() throws Exception {
        send("setSkipEnabled", "true");
        // A skip time of 5 means the button shows at exactly 5000 ms: it is still gone at 4900 and
        // visible 100 ms later.
        send("setDefaultSkipTime", "5");
        play("getVideo");
        TextView skip = (TextView) view("skip_button");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.GONE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The text is not the "Skip ad" set in setUp, so the campaign's message wins over the
        // configured one.
        assertEquals("Skip now and lose your reward?", skip.getText().toString());

        skip.performClick();
        TestSupport.settle();
        assertTrue(player.isFinishing());
        assertEquals(List.of("VideoDisplayed(true)", "VideoSkipped(You skipped the video!)", "VideoClosed(Video closed!)"),
                videoMessages());
        assertTrue(eventTypes().contains("VIDEO_EVENT_SKIP"));
        // A skipped video gets no completion request and no VideoCompleted message.
        assertTrue(server.completions.isEmpty());
    }

    @Test
    public void backClosesOnlyWhenNeitherConfigNorCampaignDisablesIt() throws Exception {
        // Back is refused when either the config or the campaign disables it. Here 101 is refused
        // because of the config, 102 because of its campaign, and 103, with neither, closes on
        // back alone.
        send("setBackButtonDisabled", "true");
        play("getVideo"); // 101: campaign allows back
        player.onBackPressed();
        assertFalse(player.isFinishing());
        complete();
        close();

        send("setBackButtonDisabled", "false");
        play("getVideo"); // 102: campaign disables back
        player.onBackPressed();
        assertFalse(player.isFinishing());
        complete();
        close();

        UnityPlayer.messages.clear();
        play("getVideo"); // 103
        player.onBackPressed();
        TestSupport.settle();
        assertTrue(player.isFinishing());
        // An early close by back reports no completion, only the back-press close.
        assertEquals(List.of("VideoDisplayed(true)", "VideoClosed(You closed the video with back press!)"),
                videoMessages());
    }

    @Test
    public void followUpsShowBannerCalendarAndSurvey() throws Exception {
        play("getVideo"); // 101: banner
        complete();
        assertNotNull(((ImageView) view("banner_image")).getDrawable());
        view("banner_image").performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Clicking the banner opens its link with ACTION_VIEW.
        assertEquals("https://space-run.example/play", opened.getDataString());
        close();

        play("getVideo"); // 102: calendar
        complete();
        assertNotNull(((ImageView) view("banner_image")).getDrawable());
        view("banner_image").performClick();
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("City Festival", event.getStringExtra(CalendarContract.Events.TITLE));
        // SimpleDateFormat parses in the default time zone, so the expected begin time is 18:00
        // local time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2030-06-01 18:00:00").getTime(),
                event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("FREQ=DAILY;COUNT=3", event.getStringExtra(CalendarContract.Events.RRULE));
        close();

        UnityPlayer.messages.clear();
        play("getVideo"); // 103: survey
        complete();
        WebView survey = (WebView) view("survey_webview");
        assertEquals("https://juice.example/survey", shadowOf(survey).getLastLoadedUrl());
        shadowOf(survey).getWebViewClient().onReceivedError(survey, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://juice.example/survey");
        // After a host lookup error the survey view falls back to the root of the same site.
        assertEquals("https://juice.example/", shadowOf(survey).getLastLoadedUrl());
        close();
        // Closing after the survey finishes the player, and the last message is the ordinary
        // close.
        assertTrue(player.isFinishing());
        assertEquals("VideoClosed(Video closed!)", videoMessages().get(videoMessages().size() - 1));
    }

    private static void send(String command, String data) {
        TellalinNativeExtension.NotifyAndroid(command, data);
        // Settling after each command keeps the commands in order with the work each one starts.
        TestSupport.settle();
    }

    /** Caches the next campaign, asks for it as the game does and lets its video start. */
    private void play(String command) throws Exception {
        send("cacheVideoCampaign", "");
        send(command, "level_1");
        // The cast checks that the command started the video player and not some other screen.
        player = (PlayVideoCampaignActivity) TestSupport.launchStartedActivity();
        video = (VideoView) view("video_view");
        // Robolectric's VideoView plays no media, so the test calls the prepared listener itself
        // to let the video start.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        TestSupport.settle();
    }

    private void complete() {
        // Completion is signalled the same way, through the completion listener.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        TestSupport.settle();
    }

    private void close() {
        view("close_button").performClick();
        TestSupport.settle();
    }

    private View view(String name) {
        // Views are found by their id names, so the test needs no generated R class.
        return player.findViewById(player.getResources().getIdentifier(name, "id", player.getPackageName()));
    }

    private static List<String> videoMessages() {
        List<String> found = new ArrayList<>();
        for (String message : UnityPlayer.messages) {
            // Only the Video messages count, and cutting the dispatcher prefix lets the lists
            // compare against short names.
            if (message.startsWith("tellalinDispatcher.Video")) {
                found.add(message.substring("tellalinDispatcher.".length()));
            }
        }
        return found;
    }

    private List<String> eventTypes() {
        List<String> types = new ArrayList<>();
        // Events are listed in the order the server recorded them.
        for (Map<String, String> event : server.events) {
            types.add(event.get("event_type"));
        }
        return types;
    }
}
