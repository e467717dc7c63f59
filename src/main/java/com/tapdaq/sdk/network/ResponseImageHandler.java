package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

/**
 * Receives the image of an async image request, or its error.
 */
public interface ResponseImageHandler {

    /**
     * Volley calls either this or onError for a request, never both.
     */
    void onSuccess(Bitmap image);

    void onError(VolleyError error);
}
