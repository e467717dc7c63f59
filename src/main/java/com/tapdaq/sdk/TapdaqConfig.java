package com.tapdaq.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.tapdaq.sdk.ads.AdUrls;
import com.tapdaq.sdk.storage.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's settings for the SDK, kept in Storage so that code holding only a Context reads the
 * same values. Each setter writes through at once.
 */
public class TapdaqConfig {

    /**
     * These defaults apply while nothing is stored under the key.
     */
    private static final int DEFAULT_FREQUENCY_CAP = 0;
    private static final int DEFAULT_FREQUENCY_CAP_DURATION_IN_DAYS = 1;
    private static final int DEFAULT_MAX_NUMBER_OF_CACHED_ADVERTS = 5;

    private final Storage storage;

    public TapdaqConfig(Context context) {
        storage = new Storage(context);
    }

    /**
     * How often one creative may show within the cap's duration; 0 sets no such cap.
     */
    public int getFrequencyCap() {
        return getInt(TapdaqSharedPreferencesKeys.FREQUENCY_CAP, DEFAULT_FREQUENCY_CAP);
    }

    public void setFrequencyCap(int frequencyCap) {
        // Values are stored as strings; getInt parses them back.
        storage.putString(TapdaqSharedPreferencesKeys.FREQUENCY_CAP, String.valueOf(frequencyCap));
    }

    public int getFrequencyCapDurationInDays() {
        return getInt(TapdaqSharedPreferencesKeys.FREQUENCY_CAP_DURATION_IN_DAYS, DEFAULT_FREQUENCY_CAP_DURATION_IN_DAYS);
    }

    public void setFrequencyCapDurationInDays(int frequencyCapDurationInDays) {
        storage.putString(TapdaqSharedPreferencesKeys.FREQUENCY_CAP_DURATION_IN_DAYS, String.valueOf(frequencyCapDurationInDays));
    }

    /**
     * How many ads of one queue are kept cached, ready to show.
     */
    public int getMaxNumberOfCachedAdverts() {
        return getInt(TapdaqSharedPreferencesKeys.MAX_NUMBER_OF_CACHED_ADVERTS, DEFAULT_MAX_NUMBER_OF_CACHED_ADVERTS);
    }

    public void setMaxNumberOfCachedAdverts(int maxNumberOfCachedAdverts) {
        storage.putString(TapdaqSharedPreferencesKeys.MAX_NUMBER_OF_CACHED_ADVERTS, String.valueOf(maxNumberOfCachedAdverts));
    }

    /**
     * The creative types the app shows, and so asks the ad server for; both interstitials unless
     * set.
     */
    public List<CreativeType> getCreativeTypes() {
        String stored = storage.getString(TapdaqSharedPreferencesKeys.SUPPORTED_CREATIVE_TYPES);
        // Null means the types were never set.
        if (stored == null) {
            return Arrays.asList(CreativeType.INTERSTITIAL_PORTRAIT, CreativeType.INTERSTITIAL_LANDSCAPE);
        }

        List<CreativeType> types = new ArrayList<>();
        // split reads the delimiter as a regular expression while TextUtils.join writes it
        // literally. The two agree only while the delimiter holds no regex metacharacters.
        for (String name : stored.split(TapdaqSharedPreferencesKeys.SUPPORTED_ENUM_DELIMITER)) {
            types.add(CreativeType.toEnum(name));
        }
        return types;
    }

    public void setCreativeTypes(List<CreativeType> creativeTypes) {
        storage.putString(TapdaqSharedPreferencesKeys.SUPPORTED_CREATIVE_TYPES,
                TextUtils.join(TapdaqSharedPreferencesKeys.SUPPORTED_ENUM_DELIMITER, creativeTypes));
    }

    public String getBaseUrl() {
        String stored = storage.getString(TapdaqSharedPreferencesKeys.BASE_URL);
        // Unless set, the URL is AdUrls.BASE.
        return stored == null ? AdUrls.BASE.toString() : stored;
    }

    public void setBaseUrl(String baseUrl) {
        storage.putString(TapdaqSharedPreferencesKeys.BASE_URL, baseUrl);
    }

    private int getInt(String key, int defaultValue) {
        String stored = storage.getString(key);
        // parseInt throws NumberFormatException on a stored value that is not an integer. The
        // setters store only String.valueOf of an int.
        return stored == null ? defaultValue : Integer.parseInt(stored);
    }
}
