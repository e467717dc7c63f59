package com.tapdaq.sdk.queues;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.ads.nativead.NativeAd;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.cache.CacheIntegrationServiceImpl;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.tasks.TDTaskManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds one creative type's ads and moves them between the lists below as they are cached, shown,
 * capped or held back.
 */
public class AdQueue {


    //Handles eligibility conditions (eg frequency capping)
    private final AdEligibilityChecker eligibilityChecker = new AdEligibilityChecker();

    //Responsible for caching ads and tracking usage
    private final CacheIntegrationServiceImpl cacheService = new CacheIntegrationServiceImpl();

    //All ads of this queue
    private final List<Ad> ads = new ArrayList<>();

    //Ready to present immediately
    private final Queue<Ad> cachedAds = new ConcurrentLinkedQueue<>();

    //Recently shown ads kept readily available
    private final Queue<Ad> recentAds = new ConcurrentLinkedQueue<>();

    //Ads held back by the eligibility checker, used when no other ad can be selected
    private final Queue<Ad> pendingAds = new ConcurrentLinkedQueue<>();

    //Ads that have reached frequency capping conditions
    private final Queue<Ad> frequencyCappedAds = new ConcurrentLinkedQueue<>();

    //Ads that failed to cache during one caching cycle they are stored and attempted to be cached on the next.
    private final Queue<Ad> uncachedAds = new ConcurrentLinkedQueue<>();

    //Holds rejected ad reference
    private final Queue<Ad> rejectedAds = new ConcurrentLinkedQueue<>();

    //The index for the next ad from the ads list.
    private int nextIndex;

    //The queue id
    private String queueId;

    //Creative type for the queue
    final CreativeType creativeType;

    AdQueue(CreativeType type) {
        this.creativeType = type;
        this.nextIndex = 0;
    }

    void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    /**
     * Prefers freshly cached ads, then reuses recently shown ones; returns null when neither holds
     * a displayable ad.
     */
    @Nullable
    public Ad fetchAdForDisplay(Context context, TapdaqConfig config,
                                TDStatsManager statsManager, AdSettings adSettings) {
        Ad nextAd = null;

        if (!cachedAds.isEmpty()) {
            nextAd = cachedAds.remove();

            if (!eligibilityChecker.isEligibleForDisplay(context,
                    config, nextAd, statsManager, adSettings)) {
                //Ad is no longer eligible so recursively try and fetch another ad
                return fetchAdForDisplay(context, config, statsManager, adSettings);
            }

        } else if (!recentAds.isEmpty()) {
            nextAd = recentAds.remove();

            if (!eligibilityChecker.isEligibleForDisplay(context,
                    config, nextAd, statsManager, adSettings)) {
                //Ad is no longer eligible so recursively try and fetch another ad
                return fetchAdForDisplay(context, config, statsManager, adSettings);
            }
        }

        // Each display request also schedules a cache refill in the background task queue.
        TDTaskManager.getInstance().executeInQueue(new CacheRunnable(context, config, statsManager, adSettings));

        if (nextAd != null) {
            if (!loadCachedImages(nextAd)) {
                //Failed to load images from cache.
                rejectedAds.add(nextAd);
                // The failed ad goes to rejectedAds so selectNextAd re-caches it first.
                return fetchAdForDisplay(context, config, statsManager, adSettings);
            } else {
                // Shown ads are kept in recentAds so they can be shown again without a new
                // download.
                recentAds.add(nextAd);
            }
        }

        return nextAd;
    }

    /**
     * Attaches the cached bitmaps to the ad; false if the LRU evicted any of them, in which case
     * the ad is reinserted into ads at nextIndex for re-caching unless it is still there.
     */
    private synchronized boolean loadCachedImages(Ad nextAd) {
        Bitmap image = cacheService.fetchCachedImage(nextAd.getCreative().getImageUrl());

        if (image != null) {
            nextAd.getCreative().setImage(image);

            if (nextAd instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) nextAd;
                Bitmap icon = cacheService.fetchCachedImage(nativeAd.getIconUrl());

                if (icon == null) {
                    //If Android trashed either of the images return false and update ads

                    TLog.warning("Android has trashed cached icon image.");
                    //Not cached so retry; an ad still in ads is not added twice
                    if (!ads.contains(nextAd)) {
                        ads.add(nextIndex, nextAd);
                    }
                    nextAd = null;

                } else {
                    nativeAd.setIconImage(icon);
                }
            }
        } else {
            //If Android trashed the creative image return false and update ads
            TLog.warning("Android has trashed cached creative image.");
            //Not cached so retry; an ad still in ads is not added twice
            if (!ads.contains(nextAd)) {
                ads.add(nextIndex, nextAd);
            }
            nextAd = null;
        }
        return nextAd != null;
    }

    String getQueueId() {
        return queueId;
    }

    /**
     * Replaces all ads and clears every state queue except the frequency-capped and rejected ones,
     * which persist across updates.
     */
    synchronized void updateAds(Context context, TapdaqConfig config, List<Ad> newAds,
                                TDStatsManager statsManager, AdSettings adSettings) {
        cachedAds.clear();
        recentAds.clear();
        pendingAds.clear();
        uncachedAds.clear();
        ads.clear();

        // Null or empty input reports no ads instead of starting a cache run.
        if (newAds == null || newAds.isEmpty()) {
            notifyNoAdsAvailable(context);
        } else {
            ads.addAll(newAds);
            TDTaskManager.getInstance().executeInQueue(new CacheRunnable(context, config, statsManager, adSettings));
        }
    }

    private void cacheAd(Context context, Ad ad) {
        if (!cacheService.cache(context, ad)) {
            uncachedAds.add(ad);
        } else {
            cachedAds.add(ad);
            notifyAdsAvailable(context);

            // Each newly cached ad frees the images of one recently shown ad, keeping memory
            // roughly bounded.
            if (!recentAds.isEmpty()) {
                evictLastAd();
            }
        }
    }

    private void fillCache(Context context, TapdaqConfig config,
                           TDStatsManager statsManager, AdSettings adSettings) {

        if (!uncachedAds.isEmpty()) {
            cacheUncachedAds(context);
        }

        // Ads still uncached count against the limit; e.g. max 5 with 2 cached and 1 uncached
        // leaves 2 slots, and a negative value caches none.
        int remainingFreeSpace = config.getMaxNumberOfCachedAdverts() - cachedAds.size() - uncachedAds.size();

        ArrayList<Ad> nextAds = new ArrayList<>();

        for (int i = 0; i < remainingFreeSpace; i++) {
            Ad ad = selectNextAd(context, config, statsManager, adSettings);

            if (ad == null || cachedAds.contains(ad)) {
                //No more ads eligible for caching, or the queue has come round to a cached one
                TLog.info("No more valid ads available to cache.");
                break;
            }

            nextAds.add(ad);
            cacheAd(context, ad);
        }

        //Remove those that were not cached from the list
        nextAds.retainAll(cachedAds);

        //Move the newly cached ads to the back of the queue
        cachedAds.removeAll(nextAds);
        cachedAds.addAll(nextAds);
    }

    private void cacheUncachedAds(Context context) {
        // A copy: each ad uncached when the fill began is tried once; cacheAd re-adds one that
        // fails again, and it waits for the next fill.
        Iterator<Ad> iterator = new ArrayList<>(uncachedAds).iterator();

        while (iterator.hasNext()) {
            Ad ad = iterator.next();
            cacheAd(context, ad);
            uncachedAds.remove(ad);
        }
    }

    /**
     * Drops the newest entry in recentAds, the tail of the queue, and releases its images.
     */
    private void evictLastAd() {
        Object[] arr = recentAds.toArray();

        if (arr.length > 0) {
            Ad last = (Ad) arr[arr.length - 1];
            recentAds.remove(last);
            cacheService.removeFromCache(last);
        }
    }

    /**
     * Round-robins over ads, preferring rejected ads; capped ads are parked and held-back ads
     * become a fallback when no other ad qualifies.
     */
    @Nullable
    synchronized Ad selectNextAd(Context context, TapdaqConfig config,
                                 TDStatsManager statsManager, AdSettings adSettings) {
        reinstateCappedAds(context, config, statsManager, adSettings);

        Ad ad;

        while (!ads.isEmpty()) {

            // Wraps the index because removals below can shrink the list under it.
            if (nextIndex >= ads.size()) {
                nextIndex = 0;
            }

            boolean isPolledAd = false;

            if (!rejectedAds.isEmpty()) {
                Ad polledAd = rejectedAds.poll();
                if (ads.contains(polledAd)) {
                    ad = polledAd;
                    isPolledAd = true;
                } else {
                    //Rejected ad is no longer in the list of ads
                    ad = ads.get(nextIndex);
                }
            } else {
                ad = ads.get(nextIndex);
            }

            if (eligibilityChecker.hasReachedFrequencyCap(context, config, ad, statsManager, adSettings)) {
                TLog.info("Won't cache, creativeId=" + ad.getCreative().getCreativeId() + " has reached frequency cap.");

                frequencyCappedAds.add(ad);
                // No index increment: removal shifts the next ad into the current slot.
                ads.remove(ad);
                continue;
            }

            if (eligibilityChecker.shouldHoldBack(context, config, ad, statsManager)) {
                pendingAds.add(ad);
                ads.remove(ad);
                continue;
            }

            // A re-served rejected ad leaves the round-robin position unchanged.
            if (!isPolledAd) {
                nextIndex++;
            }
            return ad;
        }

        if (!pendingAds.isEmpty()) {
            ad = pendingAds.remove();
            //Put to back of list so it has another shot at caching
            ads.add(ad);
        } else {
            ad = null;
        }

        return ad;
    }

    private void reinstateCappedAds(Context context, TapdaqConfig config,
                                    TDStatsManager statsManager, AdSettings adSettings) {

        for (Ad ad : frequencyCappedAds) {

            //Put back to the back of list if no longer capped
            if (!eligibilityChecker.hasReachedFrequencyCap(context, config, ad, statsManager, adSettings)) {
                ads.add(ad);
                frequencyCappedAds.remove(ad);
            }
        }
    }

    @Override
    public String toString() {
        return "AdQueue{" + "total number of ads=" + ads.size() + ", number of cached ads=" +
                (cachedAds.size() + recentAds.size()) + '}';
    }

    private void notifyAdsAvailable(Context context) {
        Tapdaq.tapdaq().callbacks().hasAdsAvailable(creativeType);

        if (creativeType == CreativeType.INTERSTITIAL_PORTRAIT) {
            Tapdaq.tapdaq().callbacks().hasPortraitInterstitialAvailable();
        } else if (creativeType == CreativeType.INTERSTITIAL_LANDSCAPE) {
            Tapdaq.tapdaq().callbacks().hasLandscapeInterstitialAvailable();
        } else {
            Tapdaq.tapdaq().callbacks().hasAdsAvailable(creativeType.getAspectRatio(), creativeType.getSize());
        }
    }

    private void notifyNoAdsAvailable(Context context) {
        Tapdaq.tapdaq().callbacks().hasNoAdsAvailable(creativeType);

        if (creativeType == CreativeType.INTERSTITIAL_PORTRAIT) {
            Tapdaq.tapdaq().callbacks().hasNoPortraitInterstitialAvailable();
        } else if (creativeType == CreativeType.INTERSTITIAL_LANDSCAPE) {
            Tapdaq.tapdaq().callbacks().hasNoLandscapeInterstitialAvailable();
        } else {
            Tapdaq.tapdaq().callbacks().hasNoAdsAvailable(creativeType.getAspectRatio(), creativeType.getSize());
        }
    }

    /**
     * Runs fillCache on the task manager's queue, off the caller's thread.
     */
    private class CacheRunnable implements Runnable {

        private Context context;
        private TapdaqConfig config;
        private TDStatsManager statsManager;
        private AdSettings adSettings;

        public CacheRunnable(Context context, TapdaqConfig config, TDStatsManager statsManager, AdSettings adSettings) {
            this.context = context;
            this.config = config;
            this.statsManager = statsManager;
            this.adSettings = adSettings;
        }

        @Override
        public void run() {
            TLog.debug("Start CacheRunnable");
            fillCache(context, config, statsManager, adSettings);
        }
    }
}
