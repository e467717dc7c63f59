/*
 * Holds the server base addresses, endpoint paths, request parameter names and the fixed operating
 * system value. toString returns the raw string, so a constant concatenates straight into a URL.
 */
package com.tapdaq.sdk.ads;

public enum AdUrls {
    BASE("https://ads.tapdaq.com/v2"),
    TEST_BASE("http://test-ads.tapdaq.com/v2"),
    URL_FETCH_QUEUE_IDS("/launch"),
    URL_FETCH_ADS("/ads"),
    PARAM_IDFA("idfa"),
    PARAM_COUNTRY("country"),
    PARAM_OS("operatingSystem"),
    PARAM_OS_VERSION("operatingSystemVersion"),
    PARAM_RESOLUTION("resolution"),
    PARAM_CREATIVE_TYPES("creativeTypesWithTags"),
    PARAM_QUEUE_ID("queueId"),
    VALUE_OS("android");

    private final String value;

    AdUrls(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
