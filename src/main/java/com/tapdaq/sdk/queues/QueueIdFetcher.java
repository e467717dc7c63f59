/*
 * Fetches, on the single task thread, a launch answer that maps each configured creative type to a
 * queue id. For each new or changed id it then fetches that queue's ads, parses them into
 * interstitial or native ads, and hands them to the AdQueue and to the TDQueueManager's tag
 * queues. The caller's queues map is changed in place from the task thread. Ad fetches are queued
 * from inside the launch task, so on the single-thread executor they run only after it finishes. A
 * failed GET reports didFailToReachServer and ends that task.
 */
package com.tapdaq.sdk.queues;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tapdaq.sdk.Creative;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.ads.AdUrls;
import com.tapdaq.sdk.ads.interstitial.InterstitialAd;
import com.tapdaq.sdk.ads.nativead.NativeAd;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.helpers.TDDeviceInfo;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.network.HttpClient;
import com.tapdaq.sdk.storage.Storage;
import com.tapdaq.sdk.tasks.TDTaskManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the ad server which queue serves each creative type, and which ads each queue holds. Both
 * requests run on the task manager's thread.
 */
class QueueIdFetcher {

    /**
     * Built once from the app id and client key and sent with every GET this fetcher makes.
     */
    private final Map<String, String> headers;

    QueueIdFetcher(String appId, String clientKey) {
        headers = HttpClient.createHeaders(appId, clientKey);
    }

    /**
     * Queues whose id is new or changed get their ads fetched; the ids are stored for the next
     * start.
     */
    void fetchQueueIds(final Context context, final TDStatsManager statsManager, final TDQueueManager queueManager,
                       final Map<CreativeType, AdQueue> queues, final TapdaqConfig config, final AdSettings adSettings) {
        // executeSyncGET blocks, so the whole launch step runs on the task thread and not on the
        // caller's thread.
        TDTaskManager.getInstance().executeInQueue(new Runnable() {
            @Override
            public void run() {
                JSONObject queueIds = HttpClient.getInstance(context).executeSyncGET(buildLaunchUrl(context, config), headers);

                // A null result ends the task before the store below, so the ids saved by an
                // earlier start stay untouched.
                if (queueIds == null) {
                    TLog.error("Could not fetch the queue ids.");
                    Tapdaq.tapdaq().callbacks().didFailToReachServer();
                    return;
                }

                boolean isSlim = TDDeviceInfo.getIsSlim(context);
                // Collects "TYPE:queueId" pairs joined by ";". For example, queues "a" and "b"
                // give "INTERSTITIAL_PORTRAIT:a;SQUARE_MEDIUM:b".
                StringBuilder storedIds = new StringBuilder();

                for (CreativeType type : config.getCreativeTypes()) {
                    String queueId = queueIds.optString(getQueueIdKey(type, isSlim), null);

                    // The answer has no key for this type, so its queue leaves the map, and a new
                    // AdQueue of the type, not put back, is updated with null ads.
                    if (queueId == null) {
                        TLog.info("No queue for " + type);
                        queues.remove(type);
                        new AdQueue(type).updateAds(context, config, null, statsManager, adSettings);
                        continue;
                    }

                    // The separator goes only between pairs, never before the first.
                    if (storedIds.length() > 0) {
                        storedIds.append(";");
                    }
                    storedIds.append(type.name()).append(":").append(queueId);

                    // Reuses an existing queue so that an unchanged id keeps its ads and queues no
                    // new fetch.
                    AdQueue queue = queues.containsKey(type) ? queues.get(type) : new AdQueue(type);
                    // The call is made on the non-null answer id because a newly made queue has no
                    // id yet, so equals gives false and its ads get fetched.
                    if (!queueId.equals(queue.getQueueId())) {
                        queue.setQueueId(queueId);
                        // Needed for a queue made just above; for an existing queue it puts back
                        // the same object.
                        queues.put(type, queue);
                        fetchAdsForQueue(context, config, statsManager, queueManager, queue, adSettings);
                    }
                }

                // Overwrites the previous value. Types without a queue are absent from it.
                new Storage(context).putString("queueIds", storedIds.toString());
            }
        });
    }

    void fetchAdsForQueue(final Context context, final TapdaqConfig config, final TDStatsManager statsManager,
                          final TDQueueManager queueManager, final AdQueue queue, final AdSettings adSettings) {
        TDTaskManager.getInstance().executeInQueue(new Runnable() {
            @Override
            public void run() {
                // The queue id goes in as a query parameter, which Uri.Builder encodes.
                String url = Uri.parse(config.getBaseUrl() + AdUrls.URL_FETCH_ADS).buildUpon()
                        .appendQueryParameter(AdUrls.PARAM_QUEUE_ID.toString(), queue.getQueueId())
                        .build().toString();
                JSONObject response = HttpClient.getInstance(context).executeSyncGET(url, headers);

                // The queue's id was set before this fetch, so a later fetchQueueIds that gets the
                // same id does not queue this fetch again.
                if (response == null) {
                    TLog.error("Could not fetch the ads of queue " + queue.getQueueId());
                    Tapdaq.tapdaq().callbacks().didFailToReachServer();
                    return;
                }

                // An answer without an "ads" array gives an empty list here, unlike the null given
                // to types without a queue.
                List<Ad> ads = parseAds(response.optJSONArray("ads"), queue.creativeType);
                queue.updateAds(context, config, ads, statsManager, adSettings);
                // Tag queues are built from the same list, after the type's own queue has been
                // updated.
                queueManager.createTagQueues(context, config, statsManager, ads, queue.creativeType, adSettings);
            }
        });
    }

    private String buildLaunchUrl(Context context, TapdaqConfig config) {
        // The launch query carries the device's advertising id, country, OS, version and
        // resolution, plus the configured types joined by commas using each type's toString.
        return Uri.parse(config.getBaseUrl() + AdUrls.URL_FETCH_QUEUE_IDS).buildUpon()
                .appendQueryParameter(AdUrls.PARAM_IDFA.toString(), TDDeviceInfo.getAdvertisementId(context))
                .appendQueryParameter(AdUrls.PARAM_COUNTRY.toString(), TDDeviceInfo.getCountry(context))
                .appendQueryParameter(AdUrls.PARAM_OS.toString(), AdUrls.VALUE_OS.toString())
                .appendQueryParameter(AdUrls.PARAM_OS_VERSION.toString(), TDDeviceInfo.getAndroidVersion())
                .appendQueryParameter(AdUrls.PARAM_RESOLUTION.toString(), TDDeviceInfo.getResolution(context))
                .appendQueryParameter(AdUrls.PARAM_CREATIVE_TYPES.toString(), TextUtils.join(",", config.getCreativeTypes()))
                .build().toString();
    }

    /**
     * Interstitial queues come in a slim and a fat variant, chosen by the screen's shape; other
     * types go by their own name.
     */
    private static String getQueueIdKey(CreativeType type, boolean isSlim) {
        // For example, INTERSTITIAL_PORTRAIT on a slim screen looks up the portrait slim key,
        // while SQUARE_MEDIUM looks up "SQUARE_MEDIUM".
        switch (type) {
            case INTERSTITIAL_PORTRAIT:
                return isSlim ? QueueIdJSON.CREATIVE_TYPE_INTERSTITIAL_PORTRAIT_SLIM : QueueIdJSON.CREATIVE_TYPE_INTERSTITIAL_PORTRAIT_FAT;
            case INTERSTITIAL_LANDSCAPE:
                return isSlim ? QueueIdJSON.CREATIVE_TYPE_INTERSTITIAL_LANSCAPE_SLIM : QueueIdJSON.CREATIVE_TYPE_INTERSTITIAL_LANDSCAPE_FAT;
            default:
                return type.name();
        }
    }

    private List<Ad> parseAds(JSONArray adsJson, CreativeType type) {
        List<Ad> ads = new ArrayList<>();

        // The null check in the loop condition turns an absent array into an empty list.
        for (int i = 0; adsJson != null && i < adsJson.length(); i++) {
            JSONObject json = adsJson.optJSONObject(i);
            // Only the two interstitial types parse as InterstitialAd; every other type, strips
            // included, parses as NativeAd.
            Ad ad = type == CreativeType.INTERSTITIAL_PORTRAIT || type == CreativeType.INTERSTITIAL_LANDSCAPE
                    ? parseInterstitialAd(json) : parseNativeAd(json);

            JSONObject creative = json.optJSONObject("creative");
            // Each entry must be an object holding a "creative" object. An id or url missing from
            // the creative becomes null.
            ad.setCreative(new Creative(creative.optString("id", null), creative.optString("url", null)));
            ads.add(ad);
        }
        return ads;
    }

    private InterstitialAd parseInterstitialAd(JSONObject json) {
        // optString with a null default gives null for absent keys, and optBoolean gives false
        // when "blockWhenInstalled" is absent.
        return new InterstitialAd(json.optString("applicationId", null), json.optString("subscriptionId", null),
                json.optString("targetingId", null), json.optString("storeId", null),
                json.optString("callToActionUrl", null), json.optBoolean("blockWhenInstalled"),
                optInteger(json, "frequencyCap"), optInteger(json, "frequencyCapDurationInDays"),
                parsePlacementTags(json));
    }

    private NativeAd parseNativeAd(JSONObject json) {
        return new NativeAd(json.optString("applicationId", null), json.optString("subscriptionId", null),
                json.optString("targetingId", null), json.optString("storeId", null),
                json.optString("callToActionUrl", null), json.optBoolean("blockWhenInstalled"),
                optInteger(json, "frequencyCap"), optInteger(json, "frequencyCapDurationInDays"),
                parsePlacementTags(json), json.optString("iconUrl", null), json.optString("appName", null),
                json.optString("description", null), json.optString("ageRating", null),
                json.optString("appSize", null), json.optString("averageReview", null),
                json.optString("totalReviews", null), json.optString("category", null),
                json.optString("appVersion", null), json.optString("price", null),
                json.optString("currency", null), json.optString("developerName", null),
                json.optString("buttonText", null));
    }

    /**
     * Keeps "absent" apart from 0. With {"frequencyCap":3} it gives 3, with {} it gives null, and
     * a present value that is not a number gives optInt's 0.
     */
    private Integer optInteger(JSONObject json, String name) {
        return json.has(name) ? json.optInt(name) : null;
    }

    private String[] parsePlacementTags(JSONObject json) {
        JSONArray tagsJson = json.optJSONArray("placementTags");
        // A missing "placementTags" gives an empty array, never null, so callers can always
        // iterate the result.
        String[] tags = new String[tagsJson == null ? 0 : tagsJson.length()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = tagsJson.optString(i);
        }
        return tags;
    }
}
