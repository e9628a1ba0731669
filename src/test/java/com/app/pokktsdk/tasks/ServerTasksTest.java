/*
 * Each test drives the SDK through its public calls, settles the held work and then checks what
 * the server recorded. start() stands for a new launch: it resets static state and the server but
 * keeps the activity's files and stored values, so anything one run leaves behind is sent at the
 * next start. A session recorded during a run therefore shows up at the server only after the
 * following start.
 */
package com.app.pokktsdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.TestSupport;
import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.TellalinStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

/** The server tasks as an app reaches them through TellalinManager, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

    /**
     * Replaced at every start(), because each reset builds a new server with empty record lists.
     */
    private AdServer server;
    private Activity activity;
    private TellalinConfig config;
    private OfferwallCampaignDelegate savedOfferwallDelegate;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        // The delegate is process-wide, so it is kept here and put back in tearDown; a delegate a
        // test installs then cannot reach later tests.
        savedOfferwallDelegate = DelegateFactory.getOfferwallDelegate(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new TellalinConfig();
        config.setApplicationId("app-1");
        config.setSecurityKey("secret");
        config.setThirdPartyUserId("player-1");
    }

    @After
    public void tearDown() {
        DelegateFactory.setOfferwallDelegate(savedOfferwallDelegate);
    }

    /** A new start of the app (fresh process, fresh server) with this access key stored; null registers. */
    private void start(String accessKey) throws Exception {
        // Besides clearing state, the reset points HttpUtils at the new server.
        server = TestSupport.reset();
        // The stored key picks the path init takes: a key the server does not know is refused, and
        // null makes init register.
        TellalinStorage.getStore(activity).setAccessKey(accessKey);
        TellalinManager.initTellalin(activity, config);
        TestSupport.settle();
    }

    @Test
    public void leftSessionsAreSentAtTheNextStartAndRemovedOnlyOnceTaken() throws Exception {
        // The session is started without init, and one VIDEO_COMPLETED count is recorded in it.
        TellalinManager.startSession(activity, config);
        SessionManager.saveNetworkTracking(activity, config, "1", NetworkTrackerEvents.VIDEO_COMPLETED);

        start("unknown-key"); // the server refuses: nothing is removed
        assertEquals(1, server.sessions.size());
        assertEquals("unknown-key", server.sessions.get(0).get("key"));

        start(null); // registered: the refused session and its counts come again, with the last run's
        assertEquals(2, server.sessions.size());
        int counted = 0;
        // Each tracker upload holds a JSON array of entries, each with a count. Summing them over
        // every upload must give 1, which shows the count is not duplicated even though its
        // session was offered twice.
        for (Map<String, String> tracker : server.trackers) {
            JSONArray counts = new JSONArray(tracker.get("tracker"));
            for (int i = 0; i < counts.length(); i++) {
                counted += counts.getJSONObject(i).getInt("count");
            }
        }
        assertEquals(1, counted);

        start(null); // both were taken: only the last run's session is left
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void anEndedSessionIsSentWithItsEndTime() throws Exception {
        start(null);
        // The end time is written into the stored session, which the next start sends.
        TellalinManager.endSession();

        start(null);
        assertTrue(lastRunSession().getLong("s_et") > 0);
    }

    @Test
    public void aRecorderOnAnotherThreadWaitsWhileTheSessionStarts() throws Exception {
        final CountDownLatch reading = new CountDownLatch(1), release = new CountDownLatch(1);
        // The wrapper holds openFileInput until release opens, freezing the session start in the
        // middle of reading its stored file; reading tells the test when that point is reached.
        final Context slowDisk = new ContextWrapper(activity) {
            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                reading.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.openFileInput(name);
            }
        };
        Thread starting = new Thread(() -> TellalinManager.startSession(slowDisk, config));
        starting.start();
        // Blocks until the starting thread is inside the read, so the recorder below really runs
        // while the start is unfinished.
        reading.await();
        final AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread recorder = new Thread(() -> {
            try {
                SessionManager.increaseVideoWatchedCount(activity, config);
            } catch (Throwable t) {
                failed.set(t);
            }
        });
        recorder.start();
        // Gives the recorder 200 ms while the start is blocked; the timed join returns either way
        // without failing.
        recorder.join(200);
        release.countDown();
        starting.join();
        recorder.join();
        assertNull(failed.get());

        start(null);
        // A count of 1 shows that the increment landed in the started session rather than being
        // lost or thrown away.
        assertEquals(1, lastRunSession().getInt("s_tvc"));
    }

    @Test
    public void pendingCoinsAreReportedOnceThenFailure() throws Exception {
        final List<String> heard = new ArrayList<>();
        start(null); // registration grants 25
        // The delegate only records what it hears; the two campaign callbacks are left empty.
        DelegateFactory.setOfferwallDelegate(new OfferwallCampaignDelegate() {
            public void earnedCoins(int coins) {
                heard.add("coins " + coins);
            }

            public void earnedCoins(int coins, String transactionId) {
                heard.add(coins + " " + transactionId);
            }

            public void requestFailed(String message) {
                heard.add("failed " + message);
            }

            public void onOfferwallCampaignCheck(Context context, boolean campaignsAvailable) {
            }

            public void onOfferwallClosed(Context context) {
            }
        });
        // A direct request to the server's completion endpoint, made with this device's key,
        // credits 50 more coins on the server side.
        HttpUtils.reqGet(server.origin() + "/mobile/complete?campaign_id=9001&key="
                + TellalinStorage.getStore(activity).getAccessKey()); // an offerwall campaign grants 50

        // The first call should collect 25 + 50 = 75 coins, and the second should find nothing
        // left.
        TellalinManager.getPendingCoins(activity, config);
        TestSupport.settle();
        TellalinManager.getPendingCoins(activity, config);
        TestSupport.settle();

        assertEquals(2, heard.size());
        // The transaction id is two digit runs joined by a comma, so a match looks like "75
        // 12,13".
        assertTrue(heard.get(0), heard.get(0).matches("75 \\d+,\\d+"));
        assertEquals("failed No pending coins", heard.get(1));
    }

    @Test
    public void appInstallIsCountedAndSent() throws Exception {
        start(null);
        // The install event is sent with the stored access key and is also counted in the current
        // session.
        TellalinManager.sendAppInfo(activity, config);
        TestSupport.settle();
        assertEquals(1, server.events.size());
        assertEquals("APP_INSTALLED_SUCCESS", server.events.get(0).get("event_type"));
        assertEquals(TellalinStorage.getStore(activity).getAccessKey(), server.events.get(0).get("key"));

        start(null);
        // The install count is read from the s_ec object of the session that the next start sends.
        assertEquals(1, lastRunSession().getJSONObject("s_ec").getInt("0"));
    }

    @Test
    public void purchaseIsCountedAndSent() throws Exception {
        start(null);
        // The price goes to the server as the text "199"; the session keeps a purchase count in
        // s_pc and summed prices in s_pp.
        TellalinManager.trackIAP(activity, config, new InAppPurchaseDetail("gems_100", 199, "USD"));
        TestSupport.settle();
        assertEquals(1, server.purchases.size());
        assertEquals("gems_100", server.purchases.get(0).get("product_id"));
        assertEquals("199", server.purchases.get(0).get("price"));
        assertEquals("USD", server.purchases.get(0).get("currency"));

        start(null);
        assertEquals(1, lastRunSession().getInt("s_pc"));
        assertEquals(199, lastRunSession().getInt("s_pp"));
    }

    @Test
    public void completionWithoutAnswerIsKeptAndSentAgainByTheNextCachingRun() throws Exception {
        start(null);
        VideoCampaign campaign = new VideoCampaign();
        campaign.setOfferId("101");
        campaign.setCampaignId("5001");
        campaign.setTrackId("77");
        // The param is built while the server is still reachable, so the pending value stored
        // later can be compared with it exactly.
        String param = SuccessfulCompletionTask.createSuccessParam(activity, config, campaign);

        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:1"); // nothing answers
        // The request fails to connect, and the task keeps the param in storage as pending.
        new SuccessfulCompletionTask(activity, config, null)
                .execute("https://video-api.example/index.php/api/getVideoStatus", param);
        TestSupport.settle();
        // The real server is restored before the caching run, so the resend can reach it.
        System.setProperty(HttpUtils.SERVER_PROPERTY, server.origin());
        assertEquals(param, TellalinStorage.getStore(activity).getPendingSuccessParam());

        // The caching run first resends the pending param and clears it, and then makes its ad
        // request.
        TellalinManager.cacheVideoCampaign(activity, config);
        TestSupport.settle();
        assertNull(TellalinStorage.getStore(activity).getPendingSuccessParam());
        assertEquals(1, server.completions.size());
        assertEquals("101", server.completions.get(0).get("offer_id"));
        assertEquals("77", server.completions.get(0).get("track_id"));
        assertEquals("ad_request", server.adRequests.get(0).get("event"));
    }

    @Test
    public void expiredOffersAreRemovedWithTheirFiles() throws Exception {
        File video = file("900.mp4"), banner = file("900.png"), fresh = file("901.mp4");
        // Offer 900 has a video row and an image row that the test expects start to treat as
        // expired; offer 901's row must survive with its file.
        DbManager.addOrUpdateOffer(activity, "900", "-1", "v", video.getPath(), DownloadType.VIDEO_DOWNLOAD);
        DbManager.addOrUpdateOffer(activity, "900", "-1", "b", banner.getPath(), DownloadType.IMAGE_DOWNLOAD);
        DbManager.addOrUpdateOffer(activity, "901", "3", "v", fresh.getPath(), DownloadType.VIDEO_DOWNLOAD);

        start(null);

        assertFalse(video.exists());
        assertFalse(banner.exists());
        assertTrue(fresh.exists());
        DataBase db = new DataBase(activity);
        db.open();
        // After start, tbl_offer must hold only offer 901's row.
        Cursor cursor = db.query("tbl_offer", 1, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("901", cursor.getString(cursor.getColumnIndex("offer_id")));
        cursor.close();
        db.close();
    }

    private File file(String name) throws Exception {
        // Three bytes are written only so that the file exists; its content plays no part in the
        // test.
        return Files.write(new File(activity.getFilesDir(), name).toPath(), new byte[]{1, 2, 3}).toFile();
    }

    /** The one session the last start sent: the run before it. */
    private JSONObject lastRunSession() throws Exception {
        // Requiring exactly one session guards against a leftover from an earlier run being read
        // instead.
        assertEquals(1, server.sessions.size());
        return new JSONObject(server.sessions.get(0).get("session"));
    }
}
