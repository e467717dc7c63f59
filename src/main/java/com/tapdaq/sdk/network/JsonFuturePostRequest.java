package com.tapdaq.sdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.Map;

/**
 * The sync POST's request; it keeps the status of the last response, so that a 2xx answer whose
 * body is not JSON still counts as accepted.
 */
class JsonFuturePostRequest extends JsonPostRequest {

    /**
     * volatile because Volley writes it on its network thread while the thread waiting on the
     * future reads it.
     */
    private volatile int statusCode;

    JsonFuturePostRequest(HttpClientBase httpClient, int method, String url, JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(httpClient, method, url, json, listener, errorListener, headers);
    }

    int getStatusCode() {
        return statusCode;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // The status is recorded before parsing, so it stands even when the body fails to parse as
        // JSON.
        statusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Timeouts and failed connections carry no response. The field then keeps its last value,
        // 0 if no response ever came.
        if (volleyError.networkResponse != null) {
            statusCode = volleyError.networkResponse.statusCode;
        }
        return super.parseNetworkError(volleyError);
    }
}
