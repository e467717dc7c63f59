/*
 * The task drains the cache one event at a time, sending a ClickData through click and any other
 * event as an impression. Events not accepted are collected in a local list and added back only
 * once the cache is empty. The loop therefore never polls the same failure again and spins, while
 * events queued by other threads during the run are sent now.
 */
package com.tapdaq.sdk.analytics;

import android.content.Context;

import com.tapdaq.sdk.analytics.model.AnalyticsData;
import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends every pending event; those the server did not accept go back into the cache and are sent
 * with the next task.
 */
class StatsSendTask implements Runnable {

    private final Context context;
    private final StatsCache statsCache;
    private final String appId;
    private final String clientKey;

    StatsSendTask(Context context, StatsCache statsCache, String appId, String clientKey) {
        this.context = context;
        this.statsCache = statsCache;
        this.appId = appId;
        this.clientKey = clientKey;
    }

    @Override
    public void run() {
        TapdaqAnalyticsService analyticsService = new TapdaqAnalyticsServiceImpl(context, appId, clientKey);
        List<AnalyticsData> unsent = new ArrayList<>();

        AnalyticsData data;
        while ((data = statsCache.poll()) != null) {
            boolean accepted = data instanceof ClickData
                    ? analyticsService.click(context, (ClickData) data)
                    : analyticsService.sendImpression(context, (ImpressionData) data);
            if (!accepted) {
                unsent.add(data);
            }
        }

        // The failed events go back at the tail, behind anything queued during the run.
        for (AnalyticsData unsentData : unsent) {
            statsCache.addStats(unsentData, context);
        }
    }
}
