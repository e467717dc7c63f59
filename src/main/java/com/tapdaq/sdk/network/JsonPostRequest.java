/*
 * Volley JSON request that sends whatever header map it was built with. The map is kept as given,
 * so the caller picks both the HTTP method and the headers.
 */
package com.tapdaq.sdk.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A JSON request that sends the given headers with it.
 */
class JsonPostRequest extends JsonObjectRequest {

    private final Map<String, String> headers;

    JsonPostRequest(HttpClientBase httpClient, int method, String url, JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, json, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the stored map itself on every call, not a copy.
        return headers;
    }
}
