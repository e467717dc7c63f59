/*
 * Volley success listener that passes each parsed JSON answer on unchanged to the ResponseHandler
 * it was built with.
 */
package com.tapdaq.sdk.network;

import com.android.volley.Response;

import org.json.JSONObject;

class JsonSuccessListener implements Response.Listener<JSONObject> {

    private final ResponseHandler responseHandler;

    JsonSuccessListener(HttpClientBase httpClient, ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onResponse(JSONObject response) {
        responseHandler.onSuccess(response);
    }
}
