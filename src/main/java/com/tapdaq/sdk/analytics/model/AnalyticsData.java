/*
 * Holds the application, targeting, subscription and creative ids plus the creative type, which
 * impression and click events share. All fields are final and set once in the constructor, and the
 * analytics service reads them through the getters.
 */
package com.tapdaq.sdk.analytics.model;

import android.support.annotation.Nullable;

import com.tapdaq.sdk.CreativeType;

public abstract class AnalyticsData {

    final String applicationId;
    final String targetingId;
    final CreativeType creativeType;
    final String creativeId;
    final String subscriptionId;

    public AnalyticsData(final String applicationId, final String targetingId, @Nullable final String subscriptionId, final String creativeId, final CreativeType creativeType) {
        this.applicationId = applicationId;
        this.targetingId = targetingId;
        this.subscriptionId = subscriptionId;
        this.creativeId = creativeId;
        this.creativeType = creativeType;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getTargetingId() {
        return targetingId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }

    @Nullable
    public String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Decides whether the analytics body includes subscriptionId; a null id leaves the key out.
     */
    public boolean hasSubscriptionId() {
        return getSubscriptionId() != null;
    }
}
