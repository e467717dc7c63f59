/*
 * Tests AdQueue and AdEligibilityChecker with ads built here, whose creatives point at images on
 * TestAdServer's server, and tests TDQueueManager's stored queue ids after a full Tapdaq start.
 * setUp gives each test a fresh config, stats and settings. The helpers fill a queue, fetch from
 * it and record impressions, draining the task manager after each step so that image caching and
 * refills finish before the next assertion. Frequency caps are checked two ways: per subscription,
 * through the record kept in Storage, and from the config cap, which stats expire by date.
 */
package com.tapdaq.sdk.queues;

import static com.tapdaq.sdk.TestAdServer.APP_ID;
import static com.tapdaq.sdk.TestAdServer.CLIENT_KEY;
import static com.tapdaq.sdk.TestAdServer.await;
import static com.tapdaq.sdk.TestAdServer.drainTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.tapdaq.sdk.Creative;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.TapdaqSharedPreferencesKeys;
import com.tapdaq.sdk.TestAdServer;
import com.tapdaq.sdk.TestAdServer.RecordingCallbacks;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.ads.interstitial.InterstitialAd;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.storage.Storage;
import com.tapdaq.sdk.tasks.TDTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The rules the queues rest on: frequency caps, held-back ads, and the queue ids kept across
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AdQueueRulesTest {

    private final AdEligibilityChecker checker = new AdEligibilityChecker();
    private Context context;
    private TapdaqConfig config;
    private TDStatsManager stats;
    private AdSettings settings;

    /** Robolectric clears the main looper between tests: no Volley answer may still be on its way then. */
    @After
    public void finishBackgroundWork() {
        drainTasks();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set up for portrait interstitials and medium squares, the two queues the restart tests
        // expect back.
        config = TestAdServer.config(context, CreativeType.INTERSTITIAL_PORTRAIT, CreativeType.SQUARE_MEDIUM);
        stats = new TDStatsManager(context, APP_ID, CLIENT_KEY);
        settings = new AdSettings(context);
    }

    private static InterstitialAd interstitial(String creativeId, String subscriptionId, Integer frequencyCap, String storeId) {
        return interstitial(creativeId, subscriptionId, frequencyCap, storeId, "portrait.png");
    }

    private static InterstitialAd interstitial(String creativeId, String subscriptionId, Integer frequencyCap, String storeId, String image) {
        // The cap duration is 1 only when a cap is given, so an uncapped ad carries neither value.
        InterstitialAd ad = new InterstitialAd("advertiser", subscriptionId, "target", storeId, null, false,
                frequencyCap, frequencyCap == null ? null : 1, null);
        ad.setCreative(new Creative(creativeId, TestAdServer.SERVER.getBaseUrl().replace("/v2", "/images/" + image)));
        return ad;
    }

    private AdQueue cachedQueue(Ad... ads) {
        AdQueue queue = new AdQueue(CreativeType.INTERSTITIAL_PORTRAIT);
        queue.updateAds(context, config, Arrays.asList(ads), stats, settings);
        // Draining lets the queue finish downloading and caching images, so the first fetch
        // already finds ads.
        drainTasks();
        return queue;
    }

    private Ad fetch(AdQueue queue) {
        Ad ad = queue.fetchAdForDisplay(context, config, stats, settings);
        // Drains any refill this fetch starts, so the next fetch sees its outcome.
        drainTasks();
        return ad;
    }

    /** Fetches an ad and counts its display, as Tapdaq.displayInterstitial does. */
    private Ad show(AdQueue queue) {
        Ad ad = fetch(queue);
        // Counting the impression after the fetch is what lets the caps see this display.
        stats.updateImpressionCounter(ad, context, settings);
        return ad;
    }

    @Test
    public void adsOwnCapHoldsAcrossARestartUntilItsWindowPasses() {
        InterstitialAd ad = interstitial("own-cap-1", "own-cap-sub", 1, null);
        assertTrue(checker.isEligibleForDisplay(context, config, ad, stats, settings));

        stats.updateImpressionCounter(ad, context, settings);
        assertFalse(checker.isEligibleForDisplay(context, config, ad, stats, settings));
        // A fresh AdSettings still refuses the ad, so the count comes from what was stored and not
        // only from memory.
        assertFalse(checker.isEligibleForDisplay(context, config, ad, stats, new AdSettings(context)));

        // Rewrites the subscription's stored cap record so it ends one second in the past; a fresh
        // AdSettings then reads it and finds the ad eligible again.
        new Storage(context).putString(TapdaqSharedPreferencesKeys.SUBSCRIPTION_FREQUENCY_CAP_DATA + "own-cap-sub",
                "1;1;1;" + (System.currentTimeMillis() - 1000));
        assertTrue(checker.isEligibleForDisplay(context, config, ad, stats, new AdSettings(context)));
    }

    @Test
    public void adWhoseOwnCapWindowPassedIsOfferedInTurnNotMoreOften() {
        config.setMaxNumberOfCachedAdverts(1);
        InterstitialAd capped = interstitial("reinstated-1", "reinstated-sub", 1, null);
        AdQueue queue = cachedQueue(capped, interstitial("reinstated-2", null, null, null), interstitial("reinstated-3", null, null, null));
        // Showing the capped ad first uses up its single allowed display.
        assertSame(capped, show(queue));
        // Three more fetches while its cap still holds.
        for (int i = 0; i < 3; i++) {
            // one round of the others, in which the queue parks the capped ad
            fetch(queue);
        }

        new Storage(context).putString(TapdaqSharedPreferencesKeys.SUBSCRIPTION_FREQUENCY_CAP_DATA + "reinstated-sub",
                "1;1;1;" + (System.currentTimeMillis() - 1000));
        // A new AdSettings, so the rewritten record is read.
        settings = new AdSettings(context);
        int offered = 0;
        for (int i = 0; i < 12; i++) {
            if (fetch(queue) == capped) {
                offered++;
            }
        }
        // Twelve fetches over three ads taken in turn give 12 / 3 = 4 offers, so the reinstated ad
        // returns in its turn and no more often.
        assertEquals(4, offered);
    }

    @Test
    public void queueWithFewerAdsThanTheCacheLimitShowsThemInTurn() {
        Ad[] ads = {interstitial("in-turn-1", null, null, null), interstitial("in-turn-2", null, null, null),
                interstitial("in-turn-3", null, null, null)};
        AdQueue queue = cachedQueue(ads);
        // With i from 0 to 5, i % 3 gives 0, 1, 2, 0, 1, 2, so each ad shows twice, in list order.
        for (int i = 0; i < 6; i++) {
            assertEquals(ads[i % 3].getCreative().getCreativeId(), show(queue).getCreative().getCreativeId());
        }
    }

    @Test
    public void fillWithImagesThatCannotBeFetchedLetsLaterTasksRun() {
        config.setMaxNumberOfCachedAdverts(2);
        AdQueue queue = new AdQueue(CreativeType.INTERSTITIAL_PORTRAIT);
        // These images cannot be fetched, so nothing gets cached.
        queue.updateAds(context, config, Arrays.asList(interstitial("missing-1", null, null, null, "missing-1.png"),
                interstitial("missing-2", null, null, null, "missing-2.png")), stats, settings);
        // Nothing could be cached, so the queue has no ad to offer.
        assertNull(queue.fetchAdForDisplay(context, config, stats, settings));

        AtomicBoolean ranAfterTheNextFill = new AtomicBoolean();
        // A task queued after the failed fill must still run, and the wait allows it a long limit
        // of 240000.
        TDTaskManager.getInstance().executeInQueue(() -> ranAfterTheNextFill.set(true));
        await(ranAfterTheNextFill::get, 240000);
    }

    @Test
    public void configCapKeepsAShownCreativeFromBeingCachedOrOfferedUntilItExpires() {
        // A config cap of one allows each creative a single showing until stats report the cap as
        // expired.
        config.setFrequencyCap(1);
        AdQueue queue = cachedQueue(interstitial("config-cap-1", null, null, null), interstitial("config-cap-2", null, null, null));

        // Both ads are shown once and must differ; after that both are capped, so fetches return
        // null.
        assertNotSame(show(queue), show(queue));
        assertNull(fetch(queue));
        assertNull(fetch(queue));

        // An expiration at the epoch lies in the past, so the cap no longer holds.
        stats.setFrequencyCapExpiration(new Date(0));
        // The ad from this first fetch is not checked; only the next fetch must return one.
        fetch(queue);
        assertNotNull(fetch(queue));
    }

    @Test
    public void adForAnInstalledAppIsHeldBackUntilNoOtherAdCanBeShown() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Robolectric's shadow package manager now reports this package as installed, which
        // matches heldBack's store id.
        shadowOf(context.getPackageManager()).installPackage(installed);

        InterstitialAd heldBack = interstitial("held-back-1", null, null, "com.example.installed");
        InterstitialAd other = interstitial("other-1", null, null, "com.example.not.installed");
        AdQueue both = cachedQueue(heldBack, other);
        // While another ad is available, the queue returns that ad on each of three fetches.
        for (int i = 0; i < 3; i++) {
            assertSame(other, fetch(both));
        }

        // In a queue holding only the held-back ad, that ad is returned.
        assertSame(heldBack, fetch(cachedQueue(heldBack)));
    }

    /**
     * Starts Tapdaq with the test config and waits until both queue types have reported ads; a new
     * TDQueueManager then loads the queue ids from shared preferences.
     */
    private Map<CreativeType, AdQueue> startAndRestoreQueueIds() {
        RecordingCallbacks callbacks = new RecordingCallbacks();
        Tapdaq.tapdaq().initialize(context, APP_ID, CLIENT_KEY, callbacks, config);
        await(() -> callbacks.count("hasPortraitInterstitialAvailable") > 0
                && callbacks.count("hasAdsAvailable SQUARE MEDIUM") > 0);
        return new TDQueueManager(APP_ID, CLIENT_KEY).loadQueueIdsFromSharedPreferences(context);
    }

    @Test
    public void queueIdsStoredByOneStartAreRestoredByTheNext() {
        Map<CreativeType, AdQueue> restored = startAndRestoreQueueIds();
        // One restored queue for each of the two creative types in the config.
        assertEquals(2, restored.size());
        assertEquals("portrait-slim", restored.get(CreativeType.INTERSTITIAL_PORTRAIT).getQueueId());
        assertEquals("square-medium", restored.get(CreativeType.SQUARE_MEDIUM).getQueueId());
    }

    @Test
    @Config(qualifiers = "w768dp-h1024dp")
    public void fourToThreeScreenGetsTheFatInterstitialQueue() {
        assertEquals("portrait-fat", startAndRestoreQueueIds().get(CreativeType.INTERSTITIAL_PORTRAIT).getQueueId());
    }
}
