package com.tapdaq.sdk.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Receives the JSON answer of an async request, or its error.
 */
public interface ResponseHandler {

    /**
     * Volley calls either this or onError for a request, never both.
     */
    void onSuccess(JSONObject response);

    void onError(VolleyError error);
}
