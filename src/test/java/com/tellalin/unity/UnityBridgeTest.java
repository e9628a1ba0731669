/*
 * Drives the SDK only through NotifyAndroid string commands, as a Unity game would, and then
 * checks the server's records, UnityPlayer messages, toasts, the exported log and the shared
 * config. setUp resets the SDK, gives the bridge a current activity and turns auto caching off, so
 * that init caches nothing unless a test turns it back on.
 */
package com.tellalin.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TestSupport;
import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import adserver.AdServer;

/** A Unity game's init, logging, queries and settings through NotifyAndroid. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    private AdServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // With auto caching off, init makes no cache requests, which keeps the server's lists
        // limited to registration and the network fetch.
        TellalinNativeExtension.NotifyAndroid("setAutoCaching", "false");
        TellalinNativeExtension.NotifyAndroid("setApplicationId", "app-unity");
        TellalinNativeExtension.NotifyAndroid("setThirdPartyUserId", "player-7");
    }

    @Test
    public void initRefusesWithoutKeyThenRegistersFetchesAndRunsOnce() {
        // With an empty security key, init and getPendingCoins both reach the server with nothing:
        // no registration and no transaction request.
        TellalinNativeExtension.NotifyAndroid("setSecurityKey", "");
        TellalinNativeExtension.NotifyAndroid("initTellalin", "");
        TellalinNativeExtension.NotifyAndroid("getPendingCoins", "");
        TestSupport.settle();
        assertTrue(server.registrations.isEmpty());
        assertTrue(server.transactionRequests.isEmpty());

        TellalinNativeExtension.NotifyAndroid("setSecurityKey", "secret");
        TellalinNativeExtension.NotifyAndroid("initTellalin", "");
        TestSupport.settle();
        // The second init after success adds nothing, so there is still one registration and one
        // network request.
        TellalinNativeExtension.NotifyAndroid("initTellalin", "");
        TestSupport.settle();
        assertEquals(1, server.registrations.size());
        assertEquals("player-7", server.registrations.get(0).get("third_party_user_id"));
        assertEquals(1, server.networkRequests.size());
        // The network-list request carries the access key that registration stored.
        assertEquals(server.networkRequests.get(0).get("key"), TellalinStorage.getStore(game).getAccessKey());
        assertFalse(TellalinStorage.getStore(game).getAdId().isEmpty());
    }

    @Test
    public void initWithAutoCachingCachesAVideoAndTheQueriesAnswer() {
        TellalinNativeExtension.NotifyAndroid("setSecurityKey", "secret");
        TellalinNativeExtension.NotifyAndroid("setAutoCaching", "true");
        TellalinNativeExtension.NotifyAndroid("initTellalin", "");
        // Background work is still held at this point, so availability must not be reported before
        // settle.
        assertFalse(TellalinNativeExtension.isVideoAvailableOnAndroid());
        TestSupport.settle();
        // The video's vc of 10.0 arrives in the download message and is returned again by
        // getVideoVcOnAndroid.
        assertTrue(UnityPlayer.messages.contains("tellalinDispatcher.DownloadCompleted(10.0)"));
        assertTrue(TellalinNativeExtension.isVideoAvailableOnAndroid());
        assertEquals(10.0f, TellalinNativeExtension.getVideoVcOnAndroid(), 0);
        assertEquals("4.0.0", TellalinNativeExtension.getTellalinSDKVersionOnAndroid());
    }

    @Test
    public void loggingCommandsShowAndExportTheLog() throws Exception {
        // Debug on lets showLog write to the log, and exportLog writes the log to tellalin_log.txt
        // in the files directory.
        TellalinNativeExtension.NotifyAndroid("setDebug", "true");
        TellalinNativeExtension.NotifyAndroid("showToast", "hello player");
        TellalinNativeExtension.NotifyAndroid("showLog", "marker line");
        TellalinNativeExtension.NotifyAndroid("exportLog", "");
        TestSupport.settle();
        assertTrue(Logger.getShouldLog());
        assertTrue(ShadowToast.showedToast("hello player"));
        String log = new String(Files.readAllBytes(new File(game.getFilesDir(), "tellalin_log.txt").toPath()));
        assertTrue(log.contains("marker line"));
        // setDebug treats "TRUE" as off, while setAutoCaching below accepts "True" as on.
        TellalinNativeExtension.NotifyAndroid("setDebug", "TRUE");
        assertFalse(Logger.getShouldLog());
    }

    @Test
    public void everySetterReachesTheConfigAndAnUnknownCommandChangesNothing() throws Exception {
        // Each pair names a setting X that is sent as setX and read back through getX by
        // reflection; a missing getter fails with NoSuchMethodException.
        String[][] strings = {{"ThirdPartyUserId", "u1"}, {"SecurityKey", "k1"}, {"ApplicationId", "a1"},
                {"CustomSkipMessage", "Skip?"}, {"Name", "Ann"}, {"Age", "31"}, {"Sex", "F"}, {"MobileNo", "555"},
                {"EmailAddress", "a@b.c"}, {"Location", "Oslo"}, {"Birthday", "1990-01-01"},
                {"MaritalStatus", "single"}, {"FacebookId", "fb1"}, {"TwitterHandle", "@ann"}, {"Education", "MSc"},
                {"Nationality", "NO"}, {"Employment", "dev"}, {"MaturityRating", "T"}, {"GoogleAnalyticsID", "UA-1"},
                {"MixPanelProjectToken", "mp1"}, {"FlurryApplicationKey", "fl1"}};
        for (String[] setting : strings) {
            TellalinNativeExtension.NotifyAndroid("set" + setting[0], setting[1]);
            assertEquals(setting[0], setting[1], TellalinConfig.class.getMethod("get" + setting[0]).invoke(TellalinNativeExtension.config));
        }
        TellalinNativeExtension.NotifyAndroid("setAutoCaching", "True");
        TellalinNativeExtension.NotifyAndroid("setCloseOnSuccessFlag", "true");
        TellalinNativeExtension.NotifyAndroid("setSkipEnabled", "true");
        TellalinNativeExtension.NotifyAndroid("setBackButtonDisabled", "true");
        TellalinNativeExtension.NotifyAndroid("setDefaultSkipTime", "7");
        TellalinNativeExtension.NotifyAndroid("setRetryDuration", "30");
        // The integration type arrives as a number: "2" gives INTEGRATION_TYPE_OFFERWALL_ONLY.
        TellalinNativeExtension.NotifyAndroid("setIntegrationType", "2");
        // The analytics type arrives as the enum constant's name.
        TellalinNativeExtension.NotifyAndroid("setSelectedAnalyticsType", "FLURRY");
        TellalinConfig config = TellalinNativeExtension.config;
        assertTrue(config.isAutoCacheVideo() && config.isCloseOnSuccessFlag() && config.isSkipEnabled() && config.isBackButtonDisabled());
        assertEquals(7, config.getDefaultSkipTime());
        assertEquals(30, config.getRetryDuration());
        assertEquals(PokktIntegrationType.INTEGRATION_TYPE_OFFERWALL_ONLY, config.getIntegrationType());
        assertEquals(AnalyticsType.FLURRY, config.getSelectedAnalyticsType());

        // Serialized bytes cover every serialized field, so identical bytes show that the unknown
        // command changed none of them.
        byte[] before = serialized(config);
        TellalinNativeExtension.NotifyAndroid("setNothingKnown", "x");
        assertArrayEquals(before, serialized(config));
    }

    /**
     * ObjectOutputStream throws if TellalinConfig is not Serializable.
     */
    private static byte[] serialized(TellalinConfig config) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(config);
        }
        return bytes.toByteArray();
    }
}
