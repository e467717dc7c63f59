/*
 * Adapts Volley's success callback for an image request to the SDK's image handler, passing the
 * Bitmap on unchanged to onSuccess.
 */
package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ImageSuccessListener implements Response.Listener<Bitmap> {

    private final ResponseImageHandler responseImageHandler;

    ImageSuccessListener(HttpClientBase httpClient, ResponseImageHandler responseImageHandler) {
        this.responseImageHandler = responseImageHandler;
    }

    @Override
    public void onResponse(Bitmap image) {
        responseImageHandler.onSuccess(image);
    }
}
