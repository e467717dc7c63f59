package com.tapdaq.sdk.analytics;

import android.content.Context;

import com.tapdaq.sdk.analytics.model.AnalyticsData;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Impressions and clicks waiting to be sent, in the order they came.
 */
public class StatsCache {

    /**
     * A concurrent queue, so events can be added from any thread while a send task polls.
     */
    private final Queue<AnalyticsData> pendingStats = new ConcurrentLinkedQueue<>();

    public void addStats(AnalyticsData data, Context context) {
        pendingStats.add(data);
    }

    /**
     * The oldest pending event, taken out of the cache; null when none is pending.
     */
    AnalyticsData poll() {
        return pendingStats.poll();
    }
}
