/*
 * Keeps the ad queues: one for each creative type, and one for each key made of a creative type
 * and a placement tag. initiateQueues rebuilds the type queues from queue ids saved in Storage and
 * asks QueueIdFetcher to fetch ads for each. It then always asks QueueIdFetcher for current queue
 * ids, passing this manager and the shared queue map. createTagQueues splits a type's ads by
 * placement tag into AdTagQueues, each of which starts caching once it gets its ads. Callers read
 * the queues back with getQueue and getQueueWithTags.
 */
package com.tapdaq.sdk.queues;

import android.content.Context;

import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.storage.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TDQueueManager {

    private Map<CreativeType, AdQueue> queues = new ConcurrentHashMap<>();
    private Map<String, AdTagQueue> tagQueues = new ConcurrentHashMap<>();
    private final QueueIdFetcher queueIdFetcher;

    public TDQueueManager(String appID, String clientKey) {
        queueIdFetcher = new QueueIdFetcher(appID, clientKey);
    }

    public void initiateQueues(Context context, TapdaqConfig config,
                               TDStatsManager statsManager, AdSettings adSettings) {
        // Stored queues are added and fetched first, so their ads can load before the queue id
        // request returns; fetchQueueIds runs in both cases.
        Map<CreativeType, AdQueue> map = loadQueueIdsFromSharedPreferences(context);

        if (map != null && !map.isEmpty()) {
            TLog.info("Adding and fetching queues from shared preferences");
            queues.putAll(map);

            for (AdQueue queue : queues.values()) {
                queueIdFetcher.fetchAdsForQueue(context, config, statsManager, this, queue, adSettings);
            }
        } else {
            TLog.info("No queue ids stored.");
        }

        TLog.info("Fetching queueids and updating queues if needed.");
        queueIdFetcher.fetchQueueIds(context, statsManager, this, queues, config, adSettings);
    }

    public Map<CreativeType, AdQueue> loadQueueIdsFromSharedPreferences(Context context) {
        Storage storage = new Storage(context);
        String storedIds = storage.getString("queueIds");

        // Null or empty stored text gives null rather than an empty map, which is why
        // initiateQueues checks for both.
        if (storedIds != null && !storedIds.isEmpty()) {
            // Entries are separated by ';', so a stored string of two entries yields up to two
            // queues.
            return parseQueueIds(storedIds.split(";"));
        } else {
            return null;
        }
    }

    private Map<CreativeType, AdQueue> parseQueueIds(String[] queueIds) {
        Map<CreativeType, AdQueue> map = new HashMap<>();

        //Each entry has the form <creative type>:<queue id>
        for (String pair : queueIds) {
            // An entry without ':' throws at arr[1], and an id that contains ':' keeps only the
            // text before its second colon. A repeated type reuses one queue, and the later id
            // wins.
            String[] arr = pair.split(":");
            CreativeType type = CreativeType.toEnum(arr[0]);
            String queueId = arr[1];

            if (!map.containsKey(type)) {
                map.put(type, new AdQueue(type));
            }

            TLog.info("Stored queue id for " + type + " : " + queueId);
            map.get(type).setQueueId(queueId);
        }
        return map;
    }

    void createTagQueues(Context context, TapdaqConfig config,
                         TDStatsManager statsManager, List<Ad> ads,
                         CreativeType type, AdSettings adSettings) {

        Map<String, List<Ad>> tagAdsMap = new HashMap<>();

        for (Ad ad : ads) {
            for (String tag : ad.getPlacementTags()) {
                // For example, type INTERSTITIAL_PORTRAIT with tag "home" gives the key
                // "INTERSTITIAL_PORTRAIT-home"; an ad with two tags lands in two lists.
                String key = String.format("%s-%s", type.name(), tag);

                if (tagAdsMap.containsKey(key)) {
                    tagAdsMap.get(key).add(ad);
                } else {
                    List<Ad> adList = new ArrayList<>();
                    adList.add(ad);
                    tagAdsMap.put(key, adList);
                }
            }
        }

        // Every call builds a new queue for each key and replaces any queue already held under
        // that key; keys absent from this call's ads keep their older queues.
        for (String key : tagAdsMap.keySet()) {
            AdTagQueue queue = new AdTagQueue(type, key);
            queue.updateAds(context, config, tagAdsMap.get(key), statsManager, adSettings);
            tagQueues.put(key, queue);
        }
    }

    /**
     * The lookup needs the full type-name-and-tag key built in createTagQueues, not the bare tag;
     * a key that is absent gives null.
     */
    public AdQueue getQueueWithTags(String tag) {
        return tagQueues.get(tag);
    }

    public AdQueue getQueue(CreativeType creativeType) {
        return queues.get(creativeType);
    }



}
