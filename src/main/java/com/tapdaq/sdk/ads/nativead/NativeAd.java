/*
 * Carries the app metadata of a native ad so that the host app can render it, along with the
 * creative image and an icon bitmap supplied later. Reporting is driven by the host:
 * triggerDisplay updates the impression counter and sends impression stats, and triggerClick opens
 * the click intent and sends click stats. setStatsManager, setAdSettings and setCreativeType are
 * meant to be called before these triggers. Without a stats manager nothing is reported, and
 * without a creative type the stats carry null for it.
 */
package com.tapdaq.sdk.ads.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.tapdaq.sdk.Creative;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;

public class NativeAd extends Ad {

	private final String iconUrl;
	private final String appName;
	private final String description;
	private final String ageRating;
	private final String appSize;
	private final String averageReview;
	private final String totalReviews;
	private final String category;
	private final String appVersion;
	private final String price;
	private final String currency;
	private final String developerName;
	private final String buttonText;

	/**
	 * Null until setIconImage is called; the constructor only receives iconUrl.
	 */
	private Bitmap iconBitmap;

	/**
	 * Set after construction; while it is null, triggerDisplay does nothing and triggerClick opens
	 * the intent without reporting.
	 */
	private TDStatsManager statsManager;
	/**
	 * Passed unchanged to updateImpressionCounter, and null if setAdSettings was never called.
	 */
	private AdSettings adSettings;
	/**
	 * Used as the creative type in both ImpressionData and ClickData.
	 */
	private CreativeType creativeType;

	public NativeAd(String applicationId, String subscriptionId, String targetingId, String storeId, String callToActionUrl, boolean blockWhenInstalled, @Nullable Integer frequencyCap, @Nullable Integer frequencyCapInDays, String[] placementTags, String iconUrl, String appName, String description, String ageRating, String appSize, String averageReview, String totalReviews, String category, String appVersion, String price, String currency, String developerName, String buttonText) {
		super(applicationId, subscriptionId, targetingId, storeId, callToActionUrl, blockWhenInstalled, frequencyCap, frequencyCapInDays, placementTags);
		this.iconUrl = iconUrl;
		this.appName = appName;
		this.description = description;
		this.ageRating = ageRating;
		this.appSize = appSize;
		this.averageReview = averageReview;
		this.totalReviews = totalReviews;
		this.category = category;
		this.appVersion = appVersion;
		this.price = price;
		this.currency = currency;
		this.developerName = developerName;
		this.buttonText = buttonText;
	}

	public String getAppName() {
		return appName;
	}

	public String getDescription() {
		return description;
	}

	public String getAgeRating() {
		return ageRating;
	}

	public String getAppSize() {
		return appSize;
	}

	public String getAverageReview() {
		return averageReview;
	}

	public String getTotalReviews() {
		return totalReviews;
	}

	public String getCategory() {
		return category;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDeveloperName() {
		return developerName;
	}

	public String getButtonText() {
		return buttonText;
	}

	public Bitmap getIconImage() {
		return iconBitmap;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconImage(Bitmap iconImage) {
		this.iconBitmap = iconImage;
	}

	public void setCreativeType(CreativeType creativeType) {
		this.creativeType = creativeType;
	}

	public void setStatsManager(TDStatsManager statsManager) {
		this.statsManager = statsManager;
	}

	public void setAdSettings(AdSettings adSettings) {
		this.adSettings = adSettings;
	}

	public void triggerDisplay(Context context) {
		// The counter update and the impression send happen only together, and only when a stats
		// manager is set.
		if (statsManager != null) {
			statsManager.updateImpressionCounter(this, context, adSettings);
			// The ids come from fields inherited from Ad.
			ImpressionData impressionData = new ImpressionData(applicationId, targetingId, subscriptionId, getCreativeId(), creativeType);
			statsManager.sendStats(impressionData, context);
		}
	}

	public void triggerClick(Context context) {
		// The intent is opened before any stats are sent, and even when no stats manager is set.
		Intent clickIntent = getClickIntent(context);
		if (clickIntent != null) {
			context.startActivity(clickIntent);
		}

		// ClickData is built on every call, but it is sent only when a stats manager is present.
		ClickData clickData = new ClickData(applicationId, targetingId, subscriptionId, getCreativeId(), creativeType);
		if (statsManager != null) {
			statsManager.sendStats(clickData, context);
		}
	}

	@Nullable
	public Bitmap getImage() {
		Creative creative = getCreative();
		// Returns null when the ad has no creative rather than reading its image.
		return creative == null ? null : creative.getImage();
	}

	private String getCreativeId() {
		// Shared by both triggers to fill in the creative id in the stats.
		return getCreative().getCreativeId();
	}
}
