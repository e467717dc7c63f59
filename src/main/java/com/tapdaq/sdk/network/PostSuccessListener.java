package com.tapdaq.sdk.network;

/**
 * Passes a POST's JSON answer to its handler, as JsonSuccessListener does for a GET.
 */
class PostSuccessListener extends JsonSuccessListener {

    PostSuccessListener(HttpClientBase httpClient, ResponseHandler responseHandler) {
        // Adds nothing to JsonSuccessListener; the type only marks a POST.
        super(httpClient, responseHandler);
    }
}
