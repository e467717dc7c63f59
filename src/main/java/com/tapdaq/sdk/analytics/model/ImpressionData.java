/*
 * Adds nothing to AnalyticsData; the subtype marks the data passed to sendImpression rather than
 * to click.
 */
package com.tapdaq.sdk.analytics.model;

import com.tapdaq.sdk.CreativeType;

public class ImpressionData extends AnalyticsData {

    public ImpressionData(final String applicationId, final String targetingId, final String subscriptionId, final String creativeId, final CreativeType creativeType) {
        super(applicationId, targetingId, subscriptionId, creativeId, creativeType);
    }

}
