/*
 * Checks that an offerwall availability check reports exactly one analytics event, to the client
 * the config selects and with that client's key, and none when no type is selected. Each pass
 * resets the SDK, inits with all three keys set, then empties the three recorded-call lists so
 * that init's own events are not counted. It then runs checkCampaignAvailable and inspects every
 * list.
 */
package com.app.pokktsdk.delegates;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.TestSupport;
import com.app.pokktsdk.enums.AnalyticsType;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void offerwallEventGoesToTheChosenServiceWithItsKey() throws Exception {
        // The test pairs list index i, and keys[i], with the AnalyticsType whose ordinal is i, so
        // these two arrays must keep the same order.
        List<List<Object[]>> clients = Arrays.asList(Tracker.sent, MixpanelAPI.tracked, FlurryAgent.logged);
        String[] keys = {"UA-1", "mixpanel-token", "flurry-key"};
        // The null pass covers the case where no service is selected: every list must then stay
        // empty.
        for (AnalyticsType type : new AnalyticsType[]{AnalyticsType.GOOGLE_ANALYTICS, AnalyticsType.MIXPANEL,
                AnalyticsType.FLURRY, null}) {
            // A reset is needed on each pass because init only runs while the SDK's isInitDone
            // flag is false.
            TestSupport.reset();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TellalinConfig config = new TellalinConfig();
            config.setApplicationId("app-1");
            config.setSecurityKey("secret");
            config.setGoogleAnalyticsID(keys[0]);
            config.setMixPanelProjectToken(keys[1]);
            config.setFlurryApplicationKey(keys[2]);
            config.setSelectedAnalyticsType(type);
            TellalinManager.initTellalin(activity, config);
            TestSupport.settle();
            for (List<Object[]> client : clients) {
                client.clear();
            }

            TellalinManager.checkCampaignAvailable(activity, config);
            TestSupport.settle();

            for (int i = 0; i < clients.size(); i++) {
                List<Object[]> sent = clients.get(i);
                // For example, with MIXPANEL at ordinal 1, only MixpanelAPI.tracked may hold an
                // entry, and it must hold exactly one.
                boolean chosen = type != null && type.ordinal() == i;
                assertEquals(type + " to client " + i, chosen ? 1 : 0, sent.size());
                if (chosen) {
                    assertEquals(keys[i], sent.get(0)[0]);
                    // The Tracker record carries a map whose "action" entry holds the event name,
                    // while the other two records hold the name directly.
                    Object event = (i == 0) ? ((Map<?, ?>) sent.get(0)[1]).get("action") : sent.get(0)[1];
                    assertEquals("checkCampaignAvailable success", event);
                }
            }
        }
    }
}
