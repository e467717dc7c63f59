/*
 * Adapts Volley's error callback for an image request to the SDK's image handler, passing the
 * VolleyError on unchanged to onError.
 */
package com.tapdaq.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageErrorListener implements Response.ErrorListener {

    private final ResponseImageHandler responseImageHandler;

    ImageErrorListener(HttpClientBase httpClient, ResponseImageHandler responseImageHandler) {
        this.responseImageHandler = responseImageHandler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        responseImageHandler.onError(error);
    }
}
