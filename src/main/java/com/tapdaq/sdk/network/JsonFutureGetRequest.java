package com.tapdaq.sdk.network;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Map;

/**
 * The sync GET's request: a JSON request with headers whose listeners are a RequestFuture.
 */
class JsonFutureGetRequest extends JsonPostRequest {

    /**
     * This adds nothing to JsonPostRequest. The HTTP method is whatever the caller passes, so the
     * class name alone does not make it a GET.
     */
    JsonFutureGetRequest(HttpClientBase httpClient, int method, String url, JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(httpClient, method, url, json, listener, errorListener, headers);
    }
}
