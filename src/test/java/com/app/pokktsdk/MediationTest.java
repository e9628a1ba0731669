/*
 * Drives the SDK as a Unity game does, sending TellalinNativeExtension.NotifyAndroid commands. The
 * tests then check the messages on UnityPlayer.messages, the cached files, the offer table and the
 * requests the AdServer recorded. Every test calls initWith first: it picks the server data,
 * resets, builds the game Activity and initialises the SDK with the app id "app-med".
 */
package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.TellalinUtils;
import com.tellalin.unity.TellalinNativeExtension;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import adserver.AdServer;

/** Caching from the ad server, and mediation over the server's networks. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    private AdServer server;
    private Activity game;

    private void initWith(String dataFile) throws Exception {
        if (dataFile != null) {
            // Set before TestSupport.reset, which hands back the server; with null the property
            // stays unset.
            System.setProperty("tellalin.adserver.data", "src/test/resources/adserver/" + dataFile);
        }
        server = TestSupport.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the first command is sent.
        UnityPlayer.currentActivity = game;
        TellalinNativeExtension.NotifyAndroid("setApplicationId", "app-med");
        TellalinNativeExtension.NotifyAndroid("setSecurityKey", "secret");
        // The application id and security key go in before initTellalin, in the order a game sends
        // them.
        TellalinNativeExtension.NotifyAndroid("initTellalin", "");
        TestSupport.settle();
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so without this the next test's initWith(null) would
        // inherit this test's data file.
        System.clearProperty("tellalin.adserver.data");
    }

    @Test
    public void cachesTheAdServersVideoKeepsTheOfferAndPlaysIt() throws Exception {
        initWith(null);
        TellalinNativeExtension.NotifyAndroid("cacheVideoCampaign", "");
        TestSupport.settle();
        // Exactly one message is expected: the completed download with its value of 10.0, and no
        // failure.
        assertEquals(Collections.singletonList("tellalinDispatcher.DownloadCompleted(10.0)"), UnityPlayer.messages);
        assertEquals(1, FileUtils.getAllFiles(game, FileUtils.getVideoFolderName("app-med")).size());
        assertEquals(1, FileUtils.getAllFiles(game, FileUtils.getImageFolderName("app-med")).size());
        DataBase db = new DataBase(game);
        db.open();
        // The single offer row must be 101, with its banner kept as a .png file.
        Cursor offer = db.query("tbl_offer", 1, null, "use_date");
        assertTrue(offer.moveToFirst());
        assertEquals("101", offer.getString(offer.getColumnIndex("offer_id")));
        assertTrue(offer.getString(offer.getColumnIndex("image_file_name")).endsWith(".png"));
        offer.close();
        db.close();

        TellalinNativeExtension.NotifyAndroid("getVideo", "Shop");
        TestSupport.settle();
        assertEquals(PlayVideoCampaignActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDownloadIsReportedWhenItsCampaignWasClearedMeanwhile() throws Exception {
        initWith(null);
        TellalinNativeExtension.NotifyAndroid("cacheVideoCampaign", "");
        // Steps the background queue and the main looper one task at a time instead of settling.
        // This lets the test stop in the gap between the download finishing and its result being
        // handled.
        while (TellalinUtils.currentVideoCampaign == null) { // until the video list came and its download is queued
            TestSupport.background.runNext();
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (FileUtils.getAllFiles(game, FileUtils.getVideoFolderName("app-med")).isEmpty()) {
            TestSupport.background.runNext(); // the download, whose result is not handled yet
        }
        // Clearing the campaign in that gap must not swallow the report: the game still gets
        // exactly one DownloadCompleted.
        TellalinUtils.currentVideoCampaign = null; // as another caching flow's failure does
        TestSupport.settle();
        assertEquals(1, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(0).startsWith("tellalinDispatcher.DownloadCompleted("));
    }

    @Test
    public void aFailingNetworkHandsOnToTheNextInTheServersOrder() throws Exception {
        initWith("mediation.json");
        TellalinNativeExtension.NotifyAndroid("cacheVideoCampaign", "");
        TestSupport.settle();
        // The server lists network 7 before network 1, so the first request goes to 7, and 1 is
        // asked only after 7 fails.
        assertEquals("7", server.campaignRequests.get(0).get("network_id"));
        assertEquals("1", server.campaignRequests.get(1).get("network_id"));
        assertEquals(Collections.singletonList("tellalinDispatcher.DownloadCompleted(12.0)"), UnityPlayer.messages);
    }

    @Test
    public void whenAllFailTheGameHearsItAndARetryFollowsWhileASecondCallIsRefused() throws Exception {
        initWith("failing.json");
        TellalinNativeExtension.NotifyAndroid("cacheVideoCampaign", "");
        // The second call comes while the first run is still going and is refused, so only one
        // campaign request is made.
        TellalinNativeExtension.NotifyAndroid("cacheVideoCampaign", "");
        TestSupport.settle();
        assertEquals(1, server.campaignRequests.size());
        assertEquals(Collections.singletonList("tellalinDispatcher.DownloadFailed()"), UnityPlayer.messages);

        // After TestSupport.sleep(1500) the retry must have fired and made a second request.
        TestSupport.sleep(1500);
        TestSupport.settle();
        assertEquals(2, server.campaignRequests.size());
    }
}
