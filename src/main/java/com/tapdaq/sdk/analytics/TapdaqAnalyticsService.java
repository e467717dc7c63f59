package com.tapdaq.sdk.analytics;

import android.content.Context;

import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;

/**
 * Each call reports one event and reports whether the backend accepted it.
 */
public interface TapdaqAnalyticsService {

    /**
     * Sends boot up analytic to the Tapdaq backend.
     *
     * @param ctx the {@link Context} in which this service is called
     * @return {@code true} if response status is in "good" range [200, 299]
     */
    boolean bootUp(Context ctx);

    /**
     * Sends impression analytic to the Tapdaq backend.
     *
     * @param ctx the {@link Context} in which this service is called
     * @param impressionData impression data
     * @return {@code true} if response status is in "good" range [200, 299]
     */
    boolean sendImpression(Context ctx, ImpressionData impressionData);

    /**
     * Sends click analytic to the Tapdaq backend.
     *
     * @param ctx the {@link Context} in which this service is called
     * @param clickData click data
     * @return {@code true} if response status is in "good" range [200, 299]
     */
    boolean click(Context ctx, ClickData clickData);

}
