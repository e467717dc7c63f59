package com.tapdaq.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.ads.interstitial.InterstitialAd;
import com.tapdaq.sdk.ads.nativead.NativeAd;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.analytics.TapdaqAnalyticsServiceImpl;
import com.tapdaq.sdk.queues.AdQueue;
import com.tapdaq.sdk.queues.TDQueueManager;
import com.tapdaq.sdk.storage.Storage;
import com.tapdaq.sdk.tasks.TDTaskManager;

/**
 * The SDK's entry point: the app initializes it once with its credentials, callbacks and config,
 * then asks it for interstitials and native ads.
 */
public class Tapdaq {

    /**
     * The instance is created on first call; synchronized so that concurrent first calls share one
     * instance.
     */
    private static Tapdaq instance;

    /**
     * This is never null, so events raised before initialize, or after a null callbacks argument,
     * reach a no-op.
     */
    private TapdaqCallbacks callbacks = new TapdaqCallbacks();
    private TapdaqConfig config;
    private TDStatsManager statsManager;
    private AdSettings adSettings;
    private TDQueueManager queueManager;

    private Tapdaq() {
    }

    public static synchronized Tapdaq tapdaq() {
        if (instance == null) {
            instance = new Tapdaq();
        }
        return instance;
    }

    /**
     * The app's callbacks; a plain TapdaqCallbacks, which ignores every event, until it gives its
     * own.
     */
    public TapdaqCallbacks callbacks() {
        return callbacks;
    }

    /**
     * Sends the boot-up event, then restores the stored queues and asks the server for the queue
     * ids and their ads. The callbacks hear which ads become available.
     */
    public void initialize(final Context context, final String applicationId, final String clientKey,
                           TapdaqCallbacks callbacks, TapdaqConfig config) {
        // A null argument keeps the callbacks already set.
        if (callbacks != null) {
            this.callbacks = callbacks;
        }
        this.config = config;
        statsManager = new TDStatsManager(context, applicationId, clientKey);
        adSettings = new AdSettings(context);
        queueManager = new TDQueueManager(applicationId, clientKey);

        // The first boot-up ever is flagged until the server has accepted it.
        final Storage storage = new Storage(context);
        // HAS_BEEN_INITIALIZED is written only once per install, so IS_FIRST_BOOTUP is set only on
        // the first initialize ever. It survives a failed boot-up and is sent again on the next
        // launch.
        if (!storage.contains(TapdaqSharedPreferencesKeys.HAS_BEEN_INITIALIZED)) {
            storage.putString(TapdaqSharedPreferencesKeys.HAS_BEEN_INITIALIZED, "true");
            storage.putString(TapdaqSharedPreferencesKeys.IS_FIRST_BOOTUP, "true");
        }

        // The boot-up runs on the task queue, so initialize returns and initiateQueues starts
        // without waiting for the server.
        TDTaskManager.getInstance().executeInQueue(new Runnable() {
            @Override
            public void run() {
                if (new TapdaqAnalyticsServiceImpl(context, applicationId, clientKey).bootUp(context)) {
                    storage.remove(TapdaqSharedPreferencesKeys.IS_FIRST_BOOTUP);
                }
            }
        });

        queueManager.initiateQueues(context, config, statsManager, adSettings);
    }

    public void displayInterstitial(Activity activity) {
        displayInterstitial(activity, null);
    }

    /**
     * Shows an interstitial of the activity's orientation, from the queue of ads with the given
     * placement tag, or from all ads when the tag is null.
     */
    public void displayInterstitial(Activity activity, String tag) {
        // Every orientation but landscape, undefined included, gets the portrait interstitial.
        CreativeType type = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? CreativeType.INTERSTITIAL_LANDSCAPE : CreativeType.INTERSTITIAL_PORTRAIT;
        Ad ad = fetchAdForDisplay(activity, type, tag);

        // With no ad only didFailToDisplayInterstitial fires, never willDisplayInterstitial.
        if (ad == null) {
            callbacks.didFailToDisplayInterstitial();
            return;
        }

        // The callback fires and the impression is counted before the ad shows.
        callbacks.willDisplayInterstitial();
        statsManager.updateImpressionCounter(ad, activity, adSettings);
        ((InterstitialAd) ad).show(activity, statsManager);
    }

    public NativeAd getNativeAd(Context context, CreativeType type) {
        return getNativeAd(context, type, null);
    }

    /**
     * A native ad of the type, from the queue of ads with the given placement tag, or from all ads
     * when the tag is null; null when none can be shown. The app reports its display and clicks
     * through the ad.
     */
    public NativeAd getNativeAd(Context context, CreativeType type, String tag) {
        // The type must be a native one; the cast throws ClassCastException if the queue returns
        // an interstitial.
        NativeAd ad = (NativeAd) fetchAdForDisplay(context, type, tag);

        if (ad != null) {
            // The ad needs these to report its own display and clicks, so they are set before the
            // app gets it.
            ad.setCreativeType(type);
            ad.setStatsManager(statsManager);
            ad.setAdSettings(adSettings);
        }
        return ad;
    }

    private Ad fetchAdForDisplay(Context context, CreativeType type, String tag) {
        // Before initialize there is no queue manager, so every fetch yields null.
        if (queueManager == null) {
            return null;
        }

        // Tagged queues are keyed by type name and tag, e.g. "SQUARE_MEDIUM-home" for tag "home".
        AdQueue queue = tag == null ? queueManager.getQueue(type)
                : queueManager.getQueueWithTags(String.format("%s-%s", type.name(), tag));
        return queue == null ? null : queue.fetchAdForDisplay(context, config, statsManager, adSettings);
    }
}
