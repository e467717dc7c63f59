/*
 * Names the storage keys and field delimiters used for the SDK's persisted settings.
 */
package com.tapdaq.sdk;

public final class TapdaqSharedPreferencesKeys {
    public static final String APPLICATION_ID = "applicationId";
    public static final String CLIENT_KEY = "clientKey";
    public static final String HAS_BEEN_INITIALIZED = "hasBeenInitialized";
    public static final String IS_BLOCKING_IDFAS = "isBlockingIDFA";
    public static final String IMPRESSION_COUNTER = "ImpressionCounter";
    public static final String MAX_NUMBER_OF_CACHED_ADVERTS = "maxNumberCache";
    public static final String FREQUENCY_CAP = "frequencyCap";
    public static final String FREQUENCY_CAP_DURATION_IN_DAYS = "frequencyCapDurationInDays";
    /**
     * Used as a prefix: AdSettings stores each display tracker under this string followed by the
     * ad's tracking id.
     */
    public static final String SUBSCRIPTION_FREQUENCY_CAP_DATA = "subscriptionFrequencyCapData";
    public static final String IS_FIRST_BOOTUP = "isFirstBootup";
    public static final String SUPPORTED_CREATIVE_TYPES = "supportedCreativeTypes";
    public static final String UNSENT_IMPRESSION_DATA = "unsentImpressionData";
    public static final String UNSENT_CLICK_DATA = "unsentClickData";

    public static final String FREQUENCY_CAP_EXPIRATION_TIME = "frequencyCapExpiration";

    /**
     * The ad server's base URL, AdUrls.BASE unless the app points the SDK elsewhere.
     */
    public static final String BASE_URL = "baseUrl";

    /**
     * Separates cap, duration, count and expiry millis in a stored tracker value. AdSettings
     * passes it to String.split as a regular expression, so a regex metacharacter here would
     * change how saved values parse.
     */
    public static final String CAP_DURATION_COUNT_EXPIRATION_DELIMITER = ";";

    public static final String SUPPORTED_ENUM_DELIMITER = ";";
    public static final String IMPRESSION_COUNTER_DELIMITER = ";";
    public static final String UNSENT_ANALYTICS_DATA_DELIMITER = ";";
    public static final String UNSENT_ANALYTICS_DATA_TOTAL_DELIMITER = ":";
}
