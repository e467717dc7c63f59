package com.tapdaq.sdk.analytics;

import org.json.JSONObject;

/**
 * Posts one analytics event and returns the HTTP status the server answered.
 */
public interface AnalyticsHttpClient {

    /**
     * The implementation returns -1 when no answer came at all.
     */
    int sendBootUp(JSONObject json);

    int sendImpression(JSONObject json);

    int sendClick(JSONObject json);
}
