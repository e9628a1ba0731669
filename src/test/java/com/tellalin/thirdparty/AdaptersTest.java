package com.tellalin.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.pokktsdk.TestSupport;
import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.tellalin.unity.TellalinNativeExtension;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The outside networks as a Unity game uses them: the ad server lists one outside network, init sets up its adapter, the cache
 * goes through the adapter to the network's SDK, and the game hears the play's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private static final String DISPLAYED = "VideoDisplayed(true)", COMPLETED = "VideoCompleted(Video completed!)",
            GRATIFIED = "VideoGratified(10.0)", CLOSED = "VideoClosed(Video closed!)";

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("tellalin.adserver.data");
    }

    @Test
    public void adColonyGratifiesTheZonesReward() throws Exception {
        assertEquals(List.of(DISPLAYED, GRATIFIED, COMPLETED, CLOSED), play("adcolony", "10.0"));
    }

    @Test
    public void appLovinGratifiesTheVerifiedReward() throws Exception {
        assertEquals(List.of(DISPLAYED, COMPLETED, GRATIFIED, CLOSED), play("applovin", "5.0"));
    }

    /** The network's one-second timeout falls while the app still handles the ad's arrival: the request has its answer. */
    @Test
    public void appLovinsTimeoutStaysQuietOnceTheLoadedAdIsReported() throws Exception {
        init("applovin-1s");
        CountDownLatch failed = new CountDownLatch(1);
        List<String> heard = new CopyOnWriteArrayList<>();
        VideoCampaignDelegate game = DelegateFactory.getVideoDelegate();
        DelegateFactory.setVideoDelegate((VideoCampaignDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VideoCampaignDelegate.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    if (method.getName().equals("onDownloadFailed")) {
                        failed.countDown();
                    } else if (method.getName().equals("onDownloadCompleted")) {
                        failed.await(2000, TimeUnit.MILLISECONDS);
                    }
                    return null;
                }));
        try {
            send("cacheVideoCampaign", "");
            TestSupport.sleep(100);
        } finally {
            DelegateFactory.setVideoDelegate(game);
        }
        assertEquals(List.of("onDownloadCompleted"), heard);
    }

    @Test
    public void fyberPlaysThroughFyberActivity() throws Exception {
        cache("fyber", "0.0");
        send("getVideo", "level_1");
        FyberActivity host = (FyberActivity) TestSupport.launchStartedActivity();
        Intent ad = shadowOf(host).getNextStartedActivityForResult().intent;
        Class<? extends Activity> type = Class.forName(ad.getComponent().getClassName()).asSubclass(Activity.class);
        Activity video = Robolectric.buildActivity(type, ad).setup().get();
        shadowOf(host).receiveResult(ad, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        TestSupport.settle();
        assertEquals(List.of(GRATIFIED, COMPLETED, CLOSED), videoMessages());
        assertTrue(host.isFinishing());
    }

    @Test
    public void fyberReportsACancelledAdAsClosedWithBack() throws Exception {
        cache("fyber", "0.0");
        send("getVideo", "level_1");
        FyberActivity host = (FyberActivity) TestSupport.launchStartedActivity();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TestSupport.settle();
        assertEquals(List.of("VideoClosed(You closed the video with back press!)"), videoMessages());
        assertTrue(host.isFinishing());
    }

    @Test
    public void inMobiGratifiesTheRewardedAmount() throws Exception {
        assertEquals(List.of(DISPLAYED, COMPLETED, GRATIFIED, CLOSED), play("inmobi", "5.0"));
    }

    @Test
    public void supersonicReportsTheVideoEndAsCompleted() throws Exception {
        assertEquals(List.of(DISPLAYED, COMPLETED, GRATIFIED, CLOSED), play("supersonic", "0.0"));
    }

    @Test
    public void tapjoyGratifiesTheEarnedCurrency() throws Exception {
        assertEquals(List.of(DISPLAYED, COMPLETED, GRATIFIED, CLOSED), play("tapjoy", "0.0"));
    }

    @Test
    public void unityAdsGratifiesTheConfiguredReward() throws Exception {
        assertEquals(List.of(DISPLAYED, COMPLETED, "VideoGratified(5.0)", CLOSED), play("unityads", "5.0"));
    }

    @Test
    public void vungleIsNotGratified() throws Exception {
        assertEquals(List.of(DISPLAYED, COMPLETED, CLOSED), play("vungle", "0.0"));
    }

    private static void send(String command, String data) {
        TellalinNativeExtension.NotifyAndroid(command, data);
        TestSupport.settle();
    }

    /** Inits with the ad server listing only this network, which sets up its adapter. */
    private static void init(String network) throws Exception {
        System.setProperty("tellalin.adserver.data", "src/test/resources/adserver/" + network + ".json");
        TestSupport.reset();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        send("setApplicationId", "app-7");
        send("setSecurityKey", "secret");
        send("setThirdPartyUserId", "player-1");
        send("initTellalin", "");
    }

    /** Inits with the ad server listing only this network and caches a video through its adapter. */
    private static void cache(String network, String vc) throws Exception {
        init(network);
        send("cacheVideoCampaign", "");
        assertEquals(List.of("tellalinDispatcher.DownloadCompleted(" + vc + ")"), UnityPlayer.messages);
    }

    /** Caches through the network's adapter, then plays as the game asks; the video messages the game got. */
    private static List<String> play(String network, String vc) throws Exception {
        cache(network, vc);
        send("getVideo", "level_1");
        return videoMessages();
    }

    /**
     * The game's video messages in order. The SDK stand-ins keep their listeners for the whole JVM, so an adapter of an
     * earlier test may repeat a callback right after this test's one; such a repeat counts once.
     */
    private static List<String> videoMessages() {
        List<String> found = new ArrayList<>();
        for (String message : UnityPlayer.messages) {
            String name = message.substring("tellalinDispatcher.".length());
            if (name.startsWith("Video") && (found.isEmpty() || !found.get(found.size() - 1).equals(name))) {
                found.add(name);
            }
        }
        return found;
    }
}
