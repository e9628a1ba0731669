/*
 * Tests the offerwall as a Unity game drives it with NotifyAndroid commands. getCoins opens a
 * WebView page from the ad server, and the page's JavaScript interface lists the campaigns.
 * Following a campaign's completion link and then closing the page produces the coin messages on
 * UnityPlayer.messages. Packages registered with the shadow package manager check that campaigns
 * for installed apps are filtered out.
 */
package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.TellalinStorage;
import com.tellalin.unity.TellalinNativeExtension;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The offerwall screen and the campaign check, as a Unity game uses them. */
@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        TellalinNativeExtension.NotifyAndroid("setApplicationId", "app-1");
        TellalinNativeExtension.NotifyAndroid("setSecurityKey", "secret");
        TellalinNativeExtension.NotifyAndroid("setThirdPartyUserId", "player-1");
        // With auto caching off, initialisation starts no video download, and the messages are
        // cleared so each test sees only its own.
        TellalinNativeExtension.NotifyAndroid("setAutoCaching", "false");
        TellalinNativeExtension.NotifyAndroid("initTellalin", "");
        TestSupport.settle();
        UnityPlayer.messages.clear();
    }

    @Test
    public void getCoinsShowsOfferwallAndClosingReportsCoins() throws Exception {
        install("com.example.farmday");
        TellalinNativeExtension.NotifyAndroid("setCloseOnSuccessFlag", "false");
        // The data "100" is the asset value, expected back as the asset_value query parameter of
        // the page URL.
        TellalinNativeExtension.NotifyAndroid("getCoins", "100");
        WebView webView = webViewOf(openOfferwall());

        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // Comparing the URL without its query checks the path on the server's origin; the
        // parameters are checked one by one below.
        assertEquals(TestSupport.server.origin() + "/mobile/userInfo", url.buildUpon().clearQuery().build().toString());
        assertEquals("100", url.getQueryParameter("asset_value"));
        // The key parameter must equal the access key kept in the store.
        assertEquals(key(), url.getQueryParameter("key"));

        ShowOfferwallActivity.MyJavaScriptInterface page =
                (ShowOfferwallActivity.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("TellalinOfferwall");
        String campaigns = page.getCampaigns();
        assertTrue(campaigns.contains("9001"));
        assertFalse(campaigns.contains("9002")); // Farm Day is installed

        // Completing 9001 before closing makes the coin total reported at close include its
        // credit.
        complete("9001");
        page.close();
        TestSupport.settle();
        assertEquals("tellalinDispatcher.OfferwallClosed()", UnityPlayer.messages.get(0));
        // 50 for the campaign plus the 25 the stand-in grants at registration.
        assertTrue(UnityPlayer.messages.get(1), UnityPlayer.messages.get(1)
                .matches("tellalinDispatcher\\.CoinResponseWithTransId\\(75,\\d+,\\d+\\)"));
        // Closing must report OfferwallClosed first and the coin response second, and nothing
        // else.
        assertEquals(2, UnityPlayer.messages.size());
    }

    @Test
    public void completionPageClosesOfferwallOnlyWithCloseOnSuccessFlag() throws Exception {
        TellalinNativeExtension.NotifyAndroid("setCloseOnSuccessFlag", "false");
        TellalinNativeExtension.NotifyAndroid("getCoins", "");
        Activity kept = openOfferwall();
        // With the flag false, the completion page finishing leaves the offerwall open.
        shadowOf(webViewOf(kept)).getWebViewClient().onPageFinished(webViewOf(kept), complete("9001"));
        assertFalse(kept.isFinishing());

        // With the flag on, the same page event finishes the activity and reports it as a close.
        TellalinNativeExtension.NotifyAndroid("setCloseOnSuccessFlag", "true");
        TellalinNativeExtension.NotifyAndroid("getCoins", "");
        Activity closed = openOfferwall();
        shadowOf(webViewOf(closed)).getWebViewClient().onPageFinished(webViewOf(closed), complete("9002"));
        TestSupport.settle();
        assertTrue(closed.isFinishing());
        assertEquals("tellalinDispatcher.OfferwallClosed()", UnityPlayer.messages.get(0));
        // Only the start is fixed, because the transaction fields after the total vary.
        assertTrue(UnityPlayer.messages.get(1).startsWith("tellalinDispatcher.CoinResponseWithTransId(105,"));
    }

    @Test
    public void checkOfferWallCampaignReportsAvailabilityWithoutInstalledApps() throws Exception {
        TellalinNativeExtension.NotifyAndroid("checkOfferWallCampaign", "");
        TestSupport.settle();
        // The first check, with nothing installed, reports true; the second, after both packages
        // are installed, reports false. So campaigns for apps already on the device don't count.
        install("com.example.puzzlequest", "com.example.farmday");
        TellalinNativeExtension.NotifyAndroid("checkOfferWallCampaign", "");
        TestSupport.settle();
        assertEquals(Arrays.asList("tellalinDispatcher.CampaignAvailability(true)",
                "tellalinDispatcher.CampaignAvailability(false)"), UnityPlayer.messages);
    }

    private Activity openOfferwall() throws Exception {
        // Settling first lets the command before it start the activity that is then launched.
        TestSupport.settle();
        return TestSupport.launchStartedActivity();
    }

    private static WebView webViewOf(Activity activity) {
        // The id is looked up by name at run time.
        return activity.findViewById(activity.getResources().getIdentifier("webView", "id", activity.getPackageName()));
    }

    private String key() {
        return TellalinStorage.getStore(game).getAccessKey();
    }

    /** Follows a campaign's link as the page would: the stand-in credits its coins. */
    private String complete(String campaignId) throws Exception {
        // resolve is applied before the GET, and the resolved URL is returned so a test can pass
        // it to onPageFinished as the page would see it.
        String url = HttpUtils.resolve("http://www.adnetwork.example/mobile/complete?key=" + key() + "&campaign_id=" + campaignId);
        HttpUtils.reqGet(url);
        return url;
    }

    private void install(String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            // Registering the package makes the package manager report the app as installed.
            shadowOf(game.getPackageManager()).installPackage(info);
        }
    }
}
