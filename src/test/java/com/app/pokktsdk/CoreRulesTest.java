/*
 * Pins the rules the SDK's flows rest on, in three Robolectric tests. These cover the static
 * network walk in TellalinStorage, the offer table that DbManager fills and TellalinUtils trims,
 * and the values a Network and TellalinPackage build for requests. Each test starts after
 * TestSupport.reset and uses a freshly built Activity only as a Context.
 */
package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The rules the SDK's flows rest on: the network walk, the cache lock, the offer table, campaign and request values. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private Activity app;

    @Before
    public void setUp() throws Exception {
        // Runs first because the storage's static network state is shared by every test in the
        // process.
        TestSupport.reset();
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theNetworkWalkRestartsContinuesAndSurvivesRemovalDuringALoop() {
        Network a = new Network("A", "", "S2S", "1", ""), b = new Network("B", "", "SDK", "2", ""), c = new Network("C", "", "S2S", "3", "");
        TellalinStorage.setNetworkList(Arrays.asList(a, b, c));
        // true starts a fresh walk; the calls with false then continue it, giving A and then B.
        assertTrue(TellalinStorage.getNetworkIterator(true).hasNext());
        assertEquals(a, TellalinStorage.getNetworkIterator(false).next());
        assertEquals(b, TellalinStorage.getNetworkIterator(false).next());
        assertEquals(b, TellalinStorage.getCurrentNetwork());
        // A new walk starts again at A, and the walk that gave B is dropped.
        assertEquals(a, TellalinStorage.getNetworkIterator(true).next());

        // The loop runs over the live list; removeNetwork only marks, so marking A and B mid-loop
        // doesn't throw.
        for (Network network : TellalinStorage.getNetworkList()) {
            if (network != c) {
                TellalinStorage.removeNetwork(network);
            }
        }
        TellalinStorage.syncNetworkList();
        // After sync the list is [C], and this walk must start fresh to see it.
        Iterator<Network> walk = TellalinStorage.getNetworkIterator(true);
        assertEquals(c, walk.next());
        assertFalse(walk.hasNext());
    }

    @Test
    public void offersKeepOneRowAndSurplusOnesGoUnplayedFirstSparingTheCurrentCampaign() {
        long before = System.currentTimeMillis();
        // These two adds for offer 1, one with the video path and one with the image path, must
        // end as a single row holding both file names.
        DbManager.addOrUpdateOffer(app, "1", "2", "http://s/v1.mp4", "/v1", DownloadType.VIDEO_DOWNLOAD);
        DbManager.addOrUpdateOffer(app, "1", "2", "http://s/v1.mp4", "/b1", DownloadType.IMAGE_DOWNLOAD);
        for (String id : new String[]{"2", "3", "4"}) {
            DbManager.addOrUpdateOffer(app, id, "2", "http://s/v" + id + ".mp4", "/v" + id, DownloadType.VIDEO_DOWNLOAD);
        }
        DataBase db = new DataBase(app);
        db.open();
        // Only offer 1 gets a use date here.
        db.update("tbl_offer", new String[]{"use_date"}, new String[]{"5"}, "offer_id=?", new String[]{"1"});
        Cursor row = db.query("tbl_offer", 1, "offer_id=?", new String[]{"1"}, null, null, null);
        row.moveToFirst();
        assertEquals("/v1", row.getString(row.getColumnIndex("video_file_name")));
        assertEquals("/b1", row.getString(row.getColumnIndex("image_file_name")));
        long expiry = row.getLong(row.getColumnIndex("expiry"));
        // The expiry must be two days after the add: at least two days after before, and at most
        // two days after now.
        assertTrue(expiry >= before + 2 * DateUtils.DAY_IN_MILLIS && expiry <= System.currentTimeMillis() + 2 * DateUtils.DAY_IN_MILLIS);
        row.close();

        // Four offers against a limit of 2: offer 2 is the current campaign and offer 1 has a use
        // date, so offers 3 and 4 are the ones expected to go.
        TellalinStorage.getStore(app).setMaxCachedVideos("2");
        TellalinUtils.currentVideoCampaign = new VideoCampaign();
        TellalinUtils.currentVideoCampaign.setOfferId("2");
        TellalinUtils.deleteExtraCachedCampaigns(app);
        Cursor left = db.query("tbl_offer", 1, null, "offer_id");
        assertEquals(2, left.getCount());
        left.moveToFirst();
        assertEquals("1", left.getString(left.getColumnIndex("offer_id")));
        left.moveToNext();
        assertEquals("2", left.getString(left.getColumnIndex("offer_id")));
        left.close();
        db.close();
    }

    @Test
    public void campaignNetworkAndRequestValuesAreReadAsTheCodeExpects() {
        Map<String, String> custom = new HashMap<>();
        custom.put("zoneId", "z1");
        custom.put("coins", "3");
        // The custom-data JSON becomes a string map, and the number 3 comes back as the string
        // "3".
        assertEquals(custom, new Network("X", "", "SDK", "4", "{\"zoneId\":\"z1\",\"coins\":3}").getCustomData());

        TellalinConfig config = new TellalinConfig();
        config.setApplicationId("my app&1");
        TellalinStorage.getUserDetails(app).setName("Zoë");
        TellalinStorage.getStore(app).setPreAssetValue("100");
        TellalinPackage.getTellalinPackage().prepare(app, config, false);
        String plain = TellalinPackage.getTellalinPackage().getAsRequestString(config);
        // Form encoding turns the space in "my app&1" into + and the & into %26, so the value
        // can't split the parameter list. app_id comes first, then app_bundle_name.
        assertTrue(plain.startsWith("&app_id=my+app%261&app_bundle_name=" + app.getPackageName()));
        // The user's details are UTF-8 percent-escaped: ë becomes the two bytes C3 AB.
        assertTrue(plain.contains("&name=Zo%C3%AB"));
        assertFalse(plain.contains("asset_value"));
        // Passing true adds the stored asset value, which the call with false left out.
        TellalinPackage.getTellalinPackage().prepare(app, config, true);
        String offerwall = TellalinPackage.getTellalinPackage().getAsRequestString(config);
        assertTrue(offerwall.contains("&asset_value=100"));
        assertNotEquals(plain, offerwall);
    }
}
