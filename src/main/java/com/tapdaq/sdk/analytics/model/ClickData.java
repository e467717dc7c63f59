/*
 * The shared analytics data plus a random click id generated once, at construction.
 */
package com.tapdaq.sdk.analytics.model;

import com.tapdaq.sdk.CreativeType;

import java.math.BigInteger;
import java.util.Random;

public class ClickData extends AnalyticsData {

    private Integer clickId;

    public ClickData(final String applicationId, final String targetingId, final String subscriptionId, final String creativeId, final CreativeType creativeType) {
        super(applicationId, targetingId, subscriptionId, creativeId, creativeType);
        clickId = generateClickId();
    }

    public Integer getClickId() {
        return clickId;
    }

    private Integer generateClickId() {
        // Draws 256 random bits; intValue keeps only the low 32 bits, so the id can be any int,
        // negative values included.
        return new BigInteger(256, new Random()).abs().intValue();
    }

}
