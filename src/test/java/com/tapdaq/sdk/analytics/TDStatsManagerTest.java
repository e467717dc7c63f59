/*
 * Checks that TDStatsManager sends analytics events to the server, and that an event that fails to
 * get through is kept and sent along with the next one. The first impression goes to a port with
 * nothing listening. Then the base URL points at TestAdServer and a click is sent, after which
 * both events must be on the server. The qualifiers fix the screen at 360x640 dp at 3x density,
 * which is 1080x1920 px, so the ratios and resolution are known.
 */
package com.tapdaq.sdk.analytics;

import static com.tapdaq.sdk.TestAdServer.APP_ID;
import static com.tapdaq.sdk.TestAdServer.CLIENT_KEY;
import static com.tapdaq.sdk.TestAdServer.drainTasks;
import static com.tapdaq.sdk.TestAdServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.TestAdServer;
import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TDStatsManagerTest {

    @Test
    public void eventsReachTheServerAndOnesNotAcceptedAreSentWithTheNext() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TapdaqConfig config = new TapdaqConfig(context);
        // Binding port 0 picks a free port, and closing the socket at once leaves that port with
        // nothing listening, so the first send cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            config.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/v2");
        }
        TDStatsManager stats = new TDStatsManager(context, APP_ID, CLIENT_KEY);

        stats.sendStats(new ImpressionData("advertiser-9", "target-9", "sub-9", "stats-1", CreativeType.INTERSTITIAL_PORTRAIT), context);
        drainTasks();
        // The failed impression must not have reached the server yet.
        assertTrue(received("impression", "stats-1").isEmpty());

        config.setBaseUrl(TestAdServer.SERVER.getBaseUrl());
        stats.sendStats(new ClickData("advertiser-9", "target-9", "sub-9", "stats-1", CreativeType.SQUARE_MEDIUM), context);
        // drainTasks waits through three rounds of queued tasks, so the resend of the kept
        // impression also finishes.
        drainTasks();

        // Taking get(0) relies on this test being the only sender of events that mention
        // "stats-1".
        JSONObject impression = new JSONObject(received("impression", "stats-1").get(0));
        assertEquals("advertiser-9", impression.getString("advertiserId"));
        assertEquals("target-9", impression.getString("targetingId"));
        assertEquals("sub-9", impression.getString("subscriptionId"));
        // A 1080x1920 screen is slim: its interstitials are 2:3, and it reports itself as 9:16.
        assertEquals(2, impression.getJSONObject("advertAspectRatio").getInt("width"));
        assertEquals(3, impression.getJSONObject("advertAspectRatio").getInt("height"));
        JSONObject device = impression.getJSONObject("deviceUser").getJSONObject("device");
        assertEquals(9, device.getJSONObject("aspectRatio").getInt("width"));
        assertEquals(16, device.getJSONObject("aspectRatio").getInt("height"));
        assertEquals("1080x1920", device.getString("resolution"));

        JSONObject click = new JSONObject(received("click", "stats-1").get(0));
        assertTrue(click.has("clickId"));
        // The click was for a square medium ad, so its ad aspect ratio is 1:1, unlike the 2:3
        // interstitial impression.
        assertEquals(1, click.getJSONObject("advertAspectRatio").getInt("width"));
    }
}
