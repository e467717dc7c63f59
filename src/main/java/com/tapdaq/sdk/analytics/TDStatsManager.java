/*
 * Counts impressions per creative for frequency capping and hands analytics events to a background
 * queue. Counts live in an in-memory map that is loaded lazily from storage and mirrored back
 * there under prefixed keys, so they survive restarts. A stored expiration time bounds the current
 * counting window. Reading a count first clears all counters and pushes the expiration forward if
 * that time has passed; recording an impression increments the creative's counter in both the map
 * and storage.
 */
package com.tapdaq.sdk.analytics;

import android.content.Context;

import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.TapdaqSharedPreferencesKeys;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.analytics.model.AnalyticsData;
import com.tapdaq.sdk.helpers.TDDate;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.storage.Storage;
import com.tapdaq.sdk.storage.StorageBase;
import com.tapdaq.sdk.tasks.TDTaskManager;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TDStatsManager {

    private final String appId;
    private final String clientKey;
    private StatsCache statsCache;
    private ConcurrentHashMap<String, Integer> impressionCounters;
    /**
     * End of the current counting window; once now is strictly after it, the next count lookup
     * clears all counters.
     */
    private Date frequencyCapExpiration = new Date();

    public TDStatsManager(final Context context, final String appId, final String clientKey) {
        this.appId = appId;
        this.clientKey = clientKey;

        // Reads the persisted expiration and writes the same value back, so the stored entry
        // exists after construction.
        frequencyCapExpiration.setTime(new Storage(context).getLong(TapdaqSharedPreferencesKeys.FREQUENCY_CAP_EXPIRATION_TIME));
        new Storage(context).putLong(TapdaqSharedPreferencesKeys.FREQUENCY_CAP_EXPIRATION_TIME, frequencyCapExpiration.getTime());
    }
    private StatsCache getStatsCache() {
        if (statsCache == null) {
            statsCache = new StatsCache();
        }
        return statsCache;
    }

    public void sendStats(final AnalyticsData data, final Context context) {
        // The event is cached before the task is built, so the queued task receives a cache that
        // already holds it.
        getStatsCache()
                .addStats(data, context);

        final StatsSendTask task = new StatsSendTask(context, getStatsCache(), appId, clientKey);
        TDTaskManager.getInstance().executeInQueue(task);
    }

    public int getNumberOfImpressionsSinceLastExpiry(final Context context, final TapdaqConfig tapdaqConfig, final String idForImpressionCount) {
        int numberOfImpressions = 0;
        // A null id returns 0 without touching the expiration or the counters.
        if (idForImpressionCount != null) {
            // Resetting first keeps counts from an expired window from being returned.
            resetFrequencyCapIfExpired(context, tapdaqConfig);
            if (getImpressionCounters(context).containsKey(idForImpressionCount)) {
                numberOfImpressions = getImpressionCounters(context).get(idForImpressionCount);
            }
        }

        return numberOfImpressions;
    }

    private void resetFrequencyCapIfExpired(Context context, TapdaqConfig tapdaqConfig) {
        // compareTo > 0 means strictly after: with expiry and now both at 1000 ms nothing is
        // reset, while at 1001 ms it is.
        if (new Date().compareTo(frequencyCapExpiration) > 0) {
            TLog.info("Resetting frequency cap.");
            extendFrequencyCapExpiration(context, tapdaqConfig);
            getImpressionCounters(context).clear();
            clearImpressionCounterSharedPreferences(context);
        }
    }

    public void updateImpressionCounter(final Ad ad, final Context context, final AdSettings adSettings) {
        adSettings.trackNewDisplay(ad);
        adSettings.saveUpdatedAdSettings(context);

        final String creativeID = ad.getCreative().getCreativeId();
        incrementImpressionCounter(context, creativeID);
    }

    private void incrementImpressionCounter(final Context context, final String creativeId) {
        int updatedNumberOfImpressions;
        // An unseen creative starts at 1; otherwise one is added, so a stored 2 becomes 3. The new
        // value goes to both the map and storage.
        if (!getImpressionCounters(context).containsKey(creativeId)) {
            updatedNumberOfImpressions = 1;
            getImpressionCounters(context).put(creativeId, updatedNumberOfImpressions);
        } else {
            updatedNumberOfImpressions = getImpressionCounters(context).get(creativeId) + 1;
            getImpressionCounters(context).put(creativeId, updatedNumberOfImpressions);
        }

        updateImpressionCounterSharedPreferences(creativeId, updatedNumberOfImpressions, context);
    }

    ConcurrentHashMap<String, Integer> getImpressionCounters(final Context context) {
        if (impressionCounters == null) {
            impressionCounters = loadImpressionCounterMapFromSharedPreferences(context);
        }
        return impressionCounters;
    }

    public ConcurrentHashMap<String, Integer> loadImpressionCounterMapFromSharedPreferences(final Context context) {
        final StorageBase storage = new Storage(context);
        final Map<String, ?> allEntries = storage.getAll();

        final ConcurrentHashMap<String, Integer> counters = new ConcurrentHashMap<>();
        for (final String key : allEntries.keySet()) {
            // Matches any key containing the prefix and casts its stored value to Integer. split
            // treats the delimiter as a regular expression, and index 1 keeps only the segment
            // right after the first delimiter.
            if (key.contains(TapdaqSharedPreferencesKeys.IMPRESSION_COUNTER)) {
                // stored keys have the form "ImpressionCounter;<creativeId>"
                String creativeId = key.split(TapdaqSharedPreferencesKeys.IMPRESSION_COUNTER_DELIMITER)[1];
                counters.put(creativeId, (Integer) allEntries.get(key));
            }
        }

        return counters;
    }

    public void clearImpressionCounterSharedPreferences(final Context context) {
        StorageBase storage = new Storage(context);
        final Map<String, ?> allEntries = storage.getAll();

        for (final String key : allEntries.keySet()) {
            // Keys not containing the counter prefix are left in place.
            if (key.contains(TapdaqSharedPreferencesKeys.IMPRESSION_COUNTER)) {
                storage.remove(key);
            }
        }
    }

    public void updateImpressionCounterSharedPreferences(final String key, final int numberOfImpressions, final Context context) {
        new Storage(context).putInt(TapdaqSharedPreferencesKeys.IMPRESSION_COUNTER + TapdaqSharedPreferencesKeys.IMPRESSION_COUNTER_DELIMITER + key, numberOfImpressions);
    }

    public void setFrequencyCapExpiration(Date frequencyCapExpiration) {
        // Replaces only the in-memory expiration; persisting it is up to the caller, as
        // extendFrequencyCapExpiration does.
        this.frequencyCapExpiration = frequencyCapExpiration;
    }

    private void extendFrequencyCapExpiration(Context context, TapdaqConfig tapdaqConfig) {
        StorageBase storage = new Storage(context);

        int frequencyCapDurationInDays = tapdaqConfig.getFrequencyCapDurationInDays();
        // The new expiry is now plus the configured number of days, converted to milliseconds by
        // TDDate. It is set on the field and in storage together.
        long frequencyCapExpiry = new Date().getTime() + TDDate.getDaysInMilliseconds(frequencyCapDurationInDays);

        this.setFrequencyCapExpiration(new Date(frequencyCapExpiry));
        storage.putLong(TapdaqSharedPreferencesKeys.FREQUENCY_CAP_EXPIRATION_TIME, frequencyCapExpiry);
    }
}
