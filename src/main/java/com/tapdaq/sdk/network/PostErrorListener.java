package com.tapdaq.sdk.network;

/**
 * Passes a POST's error to its handler, as JsonErrorListener does for a GET.
 */
class PostErrorListener extends JsonErrorListener {

    PostErrorListener(HttpClientBase httpClient, ResponseHandler responseHandler) {
        // Adds nothing to JsonErrorListener; the type only marks a POST.
        super(httpClient, responseHandler);
    }
}
