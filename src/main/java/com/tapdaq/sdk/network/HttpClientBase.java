package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's HTTP calls: the async ones answer through their handler on the main thread, the sync
 * ones block their caller and return null once their retries are spent.
 */
public interface HttpClientBase {

    /**
     * Handlers are called on the main thread, so they must not block.
     */
    void executeGET(String url, ResponseHandler responseHandler);

    void executeImageGET(String url, ResponseImageHandler responseImageHandler);

    void executePOST(String url, Map<String, String> headers, JSONObject json, ResponseHandler responseHandler);

    /**
     * Null means no usable answer once retries are spent; callers must check for it.
     */
    JSONObject executeSyncGET(String url, Map<String, String> headers);

    Bitmap executeSyncImageGET(String url);

    JSONObject executeSyncPOST(String url, Map<String, String> headers, JSONObject postBody);
}
