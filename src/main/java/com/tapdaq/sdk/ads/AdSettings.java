/*
 * Keeps a display tracker per ad for frequency capping and persists the trackers between sessions.
 * Construction reads every stored tracker whose window has not ended. trackNewDisplay updates a
 * tracker in memory and queues its id, and saveUpdatedAdSettings drains that queue and writes each
 * queued tracker back. hasReachedFrequencyCap treats an ad as capped only once its tracker has
 * been saved.
 */
package com.tapdaq.sdk.ads;

import android.content.Context;
import android.support.annotation.Nullable;

import com.tapdaq.sdk.DisplayTracker;
import com.tapdaq.sdk.TapdaqSharedPreferencesKeys;
import com.tapdaq.sdk.storage.Storage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdSettings {

    private final Map<String, DisplayTracker> displayTrackers;
    private final List<String> updatedAdIds;

    public AdSettings(Context context) {
        displayTrackers = loadDisplayTrackers(context);
        updatedAdIds = new ArrayList<>();
    }


    /**
     * Parses values shaped cap;duration;count;expiryMillis, the order serializeDisplayTracker
     * writes. Values with fewer than four fields are skipped and left in storage, and ended ones
     * are deleted. A non-numeric field throws NumberFormatException out of the constructor.
     */
    private Map<String, DisplayTracker> loadDisplayTrackers(Context context) {
        Storage storage = new Storage(context);
        Map<String, DisplayTracker> trackers = new ConcurrentHashMap<>();

        Map<String, ?> map = storage.getAll();
        Set<String> keys = map.keySet();
        Date readDate = new Date();

        for (String key : keys) {
            if (key.startsWith(TapdaqSharedPreferencesKeys.SUBSCRIPTION_FREQUENCY_CAP_DATA)) {
                String impressionData = storage.getString(key);
                String[] impressionDataSplit = impressionData.split(TapdaqSharedPreferencesKeys.CAP_DURATION_COUNT_EXPIRATION_DELIMITER);

                if (impressionDataSplit.length > 3) {
                    Date expiryDate = new Date(Long.valueOf(impressionDataSplit[3]));

                    if (readDate.after(expiryDate)) {
                        storage.remove(key);

                    } else {
                        DisplayTracker displayTracker = new DisplayTracker(Integer.valueOf(impressionDataSplit[0]),
                                Integer.valueOf(impressionDataSplit[1]),
                                Integer.valueOf(impressionDataSplit[2]),
                                expiryDate);

                        // The map key is the storage key with the prefix stripped, which is the
                        // tracking id.
                        trackers.put(key.replace(TapdaqSharedPreferencesKeys.SUBSCRIPTION_FREQUENCY_CAP_DATA, ""), displayTracker);
                    }
                }
            }
        }

        return trackers;
    }

    /**
     * Ads that are not tracking displays are ignored. Each call queues the id, so an ad shown
     * twice before a save appears twice in the queue and is written twice.
     */
    public void trackNewDisplay(Ad ad) {
        if (ad.isTrackingDisplays()) {
            String adId = ad.getTrackingId();
            DisplayTracker displayTracker;

            if (!displayTrackers.containsKey(adId)) {
                displayTracker = new DisplayTracker(ad.getFrequencyCap(), ad.getFrequencyCapDurationInDays());
                displayTrackers.put(adId, displayTracker);
            } else {
                displayTracker = displayTrackers.get(adId);
            }

            displayTracker.addDisplayAndUpdate(ad);
            updatedAdIds.add(adId);
        }
    }

    /**
     * Copies and then clears the queue, so each queued id is handed out only once.
     */
    public List<String> extractIdsForUpdate() {
        List<String> adsToUpdate = new ArrayList<>(updatedAdIds);
        updatedAdIds.clear();
        return adsToUpdate;
    }

    @Nullable
    public DisplayTracker getDisplayTracker(String id) {
        if(displayTrackers.containsKey(id)){
            return displayTrackers.get(id);
        }else{
            return null;
        }
    }


    public boolean hasReachedFrequencyCap(Context context, Ad ad) {
        Storage storage = new Storage(context);

        if (ad.isTrackingDisplays()) {
            if (storage.contains(TapdaqSharedPreferencesKeys.SUBSCRIPTION_FREQUENCY_CAP_DATA + ad.getTrackingId())) {
                // The storage check comes first, so a tracker that exists only in memory and has
                // not yet been saved never counts as capped. isAllowedToDisplay may also reset an
                // ended window here.
                return !displayTrackers.get(ad.getTrackingId()).isAllowedToDisplay();
            }
        }
        return false;
    }

    public void saveUpdatedAdSettings(Context context) {
        Storage storage = new Storage(context);

        List<String> adIdsForUpdating = extractIdsForUpdate();
        for (String adId : adIdsForUpdating) {
            DisplayTracker displayTracker = getDisplayTracker(adId);
            storage.putString(TapdaqSharedPreferencesKeys.SUBSCRIPTION_FREQUENCY_CAP_DATA + adId, serializeDisplayTracker(displayTracker));
        }
    }

    /**
     * For example, cap 3, 1 day and 2 displays give "3;1;2;" followed by the expiry in millis. The
     * expiry is non-null here because every queued id went through addDisplayAndUpdate, which sets
     * it whenever the count is zero.
     */
    private String serializeDisplayTracker(DisplayTracker displayTracker) {
        return displayTracker.getDisplayCap() +
                TapdaqSharedPreferencesKeys.CAP_DURATION_COUNT_EXPIRATION_DELIMITER +
                displayTracker.getDurationInDays() +
                TapdaqSharedPreferencesKeys.CAP_DURATION_COUNT_EXPIRATION_DELIMITER +
                displayTracker.getDisplayCount() +
                TapdaqSharedPreferencesKeys.CAP_DURATION_COUNT_EXPIRATION_DELIMITER +
                displayTracker.getExpirationOfCapping().getTime();
    }


}
