/*
 * Adapts Volley's error callback for a JSON request to the SDK's response handler, passing the
 * VolleyError on unchanged to onError.
 */
package com.tapdaq.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class JsonErrorListener implements Response.ErrorListener {

    private final ResponseHandler responseHandler;

    JsonErrorListener(HttpClientBase httpClient, ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        responseHandler.onError(error);
    }
}
