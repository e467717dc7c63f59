/*
 * Each send method passes its fixed path to post. post opens a new connection to the base URL plus
 * that path, sets the JSON content type and the SDK's headers, writes the body as UTF-8 and
 * returns the status. An IOException anywhere returns -1 instead of throwing. The connection is
 * disconnected on every path out. The base URL is read from TapdaqConfig once, at construction, so
 * this instance never sees a later change to it.
 */
package com.tapdaq.sdk.analytics;

import android.content.Context;

import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.network.HttpClient;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts each event's JSON to the configured base URL plus the event's path, blocking its caller
 * until the server answers.
 */
public final class AnalyticsHttpClientImpl implements AnalyticsHttpClient {

    private static final String PATH_BOOT_UP = "/bootup";
    private static final String PATH_IMPRESSION = "/impression";
    private static final String PATH_CLICK = "/click";

    /**
     * Returned when no answer came at all; outside the 2xx range, so the event counts as not sent.
     */
    private static final int NO_RESPONSE = -1;

    /**
     * The timeout applies separately to connecting and to reading, so one unanswered call can
     * block for 30 seconds or more.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final String baseUrl;
    private final Map<String, String> headers;

    public AnalyticsHttpClientImpl(Context ctx, String appId, String clientKey) {
        baseUrl = new TapdaqConfig(ctx).getBaseUrl();
        headers = HttpClient.createHeaders(appId, clientKey);
    }

    @Override
    public int sendBootUp(JSONObject json) {
        return post(PATH_BOOT_UP, json);
    }

    @Override
    public int sendImpression(JSONObject json) {
        return post(PATH_IMPRESSION, json);
    }

    @Override
    public int sendClick(JSONObject json) {
        return post(PATH_CLICK, json);
    }

    private int post(String path, JSONObject json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // These headers are set after Content-Type, so a header of that name from
                // createHeaders would replace it.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            OutputStream body = connection.getOutputStream();
            body.write(json.toString().getBytes("UTF-8"));
            body.close();

            // getResponseCode waits for the answer, and a 4xx or 5xx status comes back as its
            // number rather than as an exception.
            return connection.getResponseCode();
        } catch (IOException e) {
            TLog.error("Analytics request to " + path + " got no answer.", e);
            return NO_RESPONSE;
        } finally {
            if (connection != null) {
                // This releases the connection even when the write or the read failed.
                connection.disconnect();
            }
        }
    }
}
