/*
 * Robolectric tests that drive the SDK through Tapdaq.tapdaq() against TestAdServer. They ask for
 * a portrait interstitial, a medium square native ad and a small wide strip. RecordingCallbacks
 * records callbacks by name, and await idles the main looper until a condition holds, because the
 * network and caching work runs on the task thread. Server event counts are read before an action
 * and compared after it, since the one server serves every test and keeps earlier events.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.TestAdServer.APP_ID;
import static com.tapdaq.sdk.TestAdServer.CLIENT_KEY;
import static com.tapdaq.sdk.TestAdServer.await;
import static com.tapdaq.sdk.TestAdServer.drainTasks;
import static com.tapdaq.sdk.TestAdServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tapdaq.sdk.TestAdServer.RecordingCallbacks;
import com.tapdaq.sdk.ads.nativead.NativeAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The jobs as an app runs them: through Tapdaq, against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class TapdaqTest {

    /**
     * JUnit makes a new test object per method, so the recorded events start empty in each test.
     */
    private final RecordingCallbacks callbacks = new RecordingCallbacks();
    private Activity activity;

    /** Robolectric clears the main looper between tests: no Volley answer may still be on its way then. */
    @After
    public void finishBackgroundWork() {
        drainTasks();
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume and makes it visible.
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    }

    private void initialize(String clientKey) {
        // Each call reinitializes the same Tapdaq singleton with a fresh config for the three
        // types.
        Tapdaq.tapdaq().initialize(activity, APP_ID, clientKey, callbacks, TestAdServer.config(activity,
                CreativeType.INTERSTITIAL_PORTRAIT, CreativeType.SQUARE_MEDIUM, CreativeType.STRIP_WIDE_SMALL));
    }

    private void initializeAndAwaitAds() {
        initialize(CLIENT_KEY);
        // Waits only for the interstitial and square availability; the strip has no ads on this
        // server.
        await(() -> callbacks.count("hasPortraitInterstitialAvailable") > 0
                && callbacks.count("hasAdsAvailable SQUARE MEDIUM") > 0);
    }

    private static ViewGroup content(Dialog dialog) {
        // The first child of the content view holds the ad. Its child 0 is the image and child 1
        // closes the dialog, as the click test uses them.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private Intent nextStartedActivity() {
        // Pops the next recorded started activity, or gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void initializeReportsAdsAndNoAdsAndSendsBootUpFirstOnlyOnce() throws Exception {
        // Earlier tests may have sent bootups already, so the count is taken first and the new
        // bootup is read at that index.
        int bootUps = TestAdServer.SERVER.received("bootup").size();
        initialize(CLIENT_KEY);
        await(() -> callbacks.count("hasPortraitInterstitialAvailable") > 0
                && callbacks.count("hasAdsAvailable SQUARE MEDIUM") > 0
                && callbacks.count("hasNoAdsAvailable STRIP_WIDE SMALL") > 0
                && TestAdServer.SERVER.received("bootup").size() > bootUps);

        assertTrue(callbacks.events.contains("hasAdsAvailable INTERSTITIAL_PORTRAIT"));
        assertTrue(callbacks.events.contains("hasNoAdsAvailable STRIP_WIDE_SMALL"));
        // The first initialize in a test sends firstBootup true, since each Robolectric test
        // starts with empty preferences. The second initialize below sends false.
        assertTrue(new JSONObject(TestAdServer.SERVER.received("bootup").get(bootUps)).getBoolean("firstBootup"));

        initialize(CLIENT_KEY);
        await(() -> TestAdServer.SERVER.received("bootup").size() > bootUps + 1);
        assertFalse(new JSONObject(TestAdServer.SERVER.received("bootup").get(bootUps + 1)).getBoolean("firstBootup"));
    }

    @Test
    public void wrongClientKeyFailsToReachServer() {
        // The server refuses this key, so the failure goes to didFailToReachServer and no portrait
        // interstitial is ever reported.
        initialize("wrong-key");
        await(() -> callbacks.count("didFailToReachServer") > 0);
        assertEquals(0, callbacks.count("hasPortraitInterstitialAvailable"));
    }

    @Test
    public void displayInterstitialShowsTheCreativeAndSendsTheImpression() {
        initializeAndAwaitAds();
        int impressions = received("impression", "portrait-slim-1").size();

        // An unknown tag fails at once, without waiting for the task thread, and shows nothing.
        Tapdaq.tapdaq().displayInterstitial(activity, "no-such-tag");
        assertEquals(1, callbacks.count("didFailToDisplayInterstitial"));

        Tapdaq.tapdaq().displayInterstitial(activity);
        await(() -> callbacks.count("didDisplayInterstitial") == 1);
        assertTrue(callbacks.events.indexOf("willDisplayInterstitial") < callbacks.events.indexOf("didDisplayInterstitial"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = (ImageView) content(dialog).getChildAt(0);
        // The stub creative is 200 px wide. The image height is 80% of the screen, so a 1000 px
        // tall screen gives 800.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals((int) (screenHeight * 0.8), image.getLayoutParams().height);

        // The impression is sent in the background after the display, so it has to be awaited.
        await(() -> received("impression", "portrait-slim-1").size() > impressions);
    }

    @Test
    public void closeButtonClosesAndImageTapClicksThrough() {
        initializeAndAwaitAds();
        int clicks = received("click", "portrait-slim-2").size();

        Tapdaq.tapdaq().displayInterstitial(activity);
        await(() -> callbacks.count("didDisplayInterstitial") == 1);
        Dialog first = ShadowDialog.getLatestDialog();
        // Child 1 closes without counting a click.
        content(first).getChildAt(1).performClick();
        assertFalse(first.isShowing());
        assertEquals(1, callbacks.count("didCloseInterstitial"));
        assertEquals(0, callbacks.count("didClickInterstitial"));

        Tapdaq.tapdaq().displayInterstitial(activity);
        await(() -> callbacks.count("didDisplayInterstitial") == 2);
        Dialog second = ShadowDialog.getLatestDialog();
        // The second display shows portrait-slim-2, the next ad. Tapping its image closes the
        // dialog and opens its call-to-action URL.
        content(second).getChildAt(0).performClick();
        assertFalse(second.isShowing());
        assertEquals(2, callbacks.count("didCloseInterstitial"));
        assertEquals(1, callbacks.count("didClickInterstitial"));

        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/racer", intent.getDataString());
        await(() -> received("click", "portrait-slim-2").size() > clicks);
    }

    @Test
    public void nativeAdCarriesItsContentAndReportsDisplayAndClick() throws Exception {
        initializeAndAwaitAds();
        int impressions = received("impression", "square-1").size();
        int clicks = received("click", "square-1").size();

        // Read right after availability is reported, so the 240 px creative and 64 px icon must
        // already be loaded by then.
        NativeAd ad = Tapdaq.tapdaq().getNativeAd(activity, CreativeType.SQUARE_MEDIUM);
        assertEquals("Farm Days", ad.getAppName());
        assertEquals("Grow a farm.", ad.getDescription());
        assertEquals("Install", ad.getButtonText());
        assertEquals(240, ad.getImage().getWidth());
        assertEquals(64, ad.getIconImage().getWidth());

        ad.triggerDisplay(activity);
        ad.triggerClick(activity);
        assertEquals("https://example.com/farm", nextStartedActivity().getDataString());
        await(() -> received("impression", "square-1").size() > impressions
                && received("click", "square-1").size() > clicks);

        List<String> sent = received("click", "square-1");
        // A square native ad reports a 1:1 ad aspect ratio in its click event.
        JSONObject aspectRatio = new JSONObject(sent.get(sent.size() - 1)).getJSONObject("advertAspectRatio");
        assertEquals(1, aspectRatio.getInt("width"));
        assertEquals(1, aspectRatio.getInt("height"));
    }

    @Test
    public void taggedCallsGiveOnlyTheTaggedAds() {
        initializeAndAwaitAds();
        // Lets the remaining queued tasks finish, so the tagged ads are ready before the calls
        // below.
        drainTasks();
        int impressions = received("impression", "portrait-slim-2").size();

        // Asked twice, the "feed" tag gives Chess Club both times, as it holds only that ad.
        assertEquals("Chess Club", Tapdaq.tapdaq().getNativeAd(activity, CreativeType.SQUARE_MEDIUM, "feed").getAppName());
        assertEquals("Chess Club", Tapdaq.tapdaq().getNativeAd(activity, CreativeType.SQUARE_MEDIUM, "feed").getAppName());

        // The "menu" tag shows portrait-slim-2, even though an untagged display starts with
        // portrait-slim-1.
        Tapdaq.tapdaq().displayInterstitial(activity, "menu");
        await(() -> received("impression", "portrait-slim-2").size() > impressions);
    }
}
