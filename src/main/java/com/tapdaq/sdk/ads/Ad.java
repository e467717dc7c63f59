package com.tapdaq.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.tapdaq.sdk.Creative;

/**
 * What every ad carries: the ids reported with its events, the app it advertises, where a click
 * leads, its own frequency cap, its placement tags and its creative.
 */
public abstract class Ad {

    /**
     * These ids are protected so that subclasses can send them with their events.
     */
    protected final String applicationId;
    protected final String subscriptionId;
    protected final String targetingId;
    private final String storeId;
    private final String callToActionUrl;
    private final boolean blockWhenInstalled;
    /**
     * Both are Integer so that null stands for an ad without a cap of its own.
     */
    private final Integer frequencyCap;
    private final Integer frequencyCapDurationInDays;
    private final String[] placementTags;
    private Creative creative;

    public Ad(String applicationId, String subscriptionId, String targetingId, String storeId, String callToActionUrl, boolean blockWhenInstalled, @Nullable Integer frequencyCap, @Nullable Integer frequencyCapDurationInDays, String[] placementTags) {
        this.applicationId = applicationId;
        this.subscriptionId = subscriptionId;
        this.targetingId = targetingId;
        this.storeId = storeId;
        this.callToActionUrl = callToActionUrl;
        this.blockWhenInstalled = blockWhenInstalled;
        this.frequencyCap = frequencyCap;
        this.frequencyCapDurationInDays = frequencyCapDurationInDays;
        // Null tags become an empty array, so callers can loop without a null check.
        this.placementTags = placementTags == null ? new String[0] : placementTags;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getTargetingId() {
        return targetingId;
    }

    /**
     * The package name of the advertised app.
     */
    public String getStoreId() {
        return storeId;
    }

    /**
     * True when the ad must not show once its app is installed.
     */
    public boolean isBlockWhenInstalled() {
        return blockWhenInstalled;
    }

    public Creative getCreative() {
        return creative;
    }

    public void setCreative(Creative creative) {
        this.creative = creative;
    }

    /**
     * Opens the call-to-action URL; null when the ad has none.
     */
    @Nullable
    public Intent getClickIntent(Context context) {
        if (callToActionUrl == null) {
            return null;
        }
        // No component is set, so the system picks an app that handles the URL's scheme.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(callToActionUrl));
    }

    /**
     * Only ads with a subscription id, a cap and its duration have their displays counted by
     * AdSettings, keyed by the subscription id.
     */
    public boolean isTrackingDisplays() {
        // An ad missing any one of the three never has its displays counted.
        return subscriptionId != null && frequencyCap != null && frequencyCapDurationInDays != null;
    }

    /**
     * This is the key AdSettings counts displays under: the subscription id.
     */
    public String getTrackingId() {
        return subscriptionId;
    }

    public Integer getFrequencyCap() {
        return frequencyCap;
    }

    public Integer getFrequencyCapDurationInDays() {
        return frequencyCapDurationInDays;
    }

    /**
     * Empty, never null, for an ad without tags.
     */
    public String[] getPlacementTags() {
        return placementTags;
    }
}
