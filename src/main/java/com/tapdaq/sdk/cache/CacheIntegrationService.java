/*
 * Caches an ad's images for a given context, reporting success as a boolean.
 */
package com.tapdaq.sdk.cache;

import android.content.Context;

import com.tapdaq.sdk.ads.Ad;

public interface CacheIntegrationService {
    boolean cache(Context context, Ad ad);
}
