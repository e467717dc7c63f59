/*
 * Interstitial ad that renders as a modal dialog. show wraps the work in an InterstitialShowTask
 * and posts it to the main looper, so show may be called from any thread while the dialog is built
 * and shown on the UI thread. The task later calls back into createDialog, which acts as the
 * dialog factory.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.analytics.TDStatsManager;

public class InterstitialAd extends Ad {

	public InterstitialAd(String applicationId, String subscriptionId, String targetingId, String storeId, String callToActionUrl, boolean blockWhenInstalled, @Nullable Integer frequencyCap, @Nullable Integer frequencyCapInDays, String[] placementTags) {
		super(applicationId, subscriptionId, targetingId, storeId, callToActionUrl, blockWhenInstalled, frequencyCap, frequencyCapInDays, placementTags);
	}
	
	public void show(Context context, TDStatsManager statsManager) {
		Runnable showTask = createShowTask(context, this, statsManager);
		// A new Handler is made on each call; the task runs later, so show returns before anything
		// is displayed.
		new Handler(Looper.getMainLooper()).post(showTask);
	}

	private Runnable createShowTask(Context context, InterstitialAd interstitialAd, TDStatsManager statsManager) {
		// The ad goes in twice, once as the dialog factory and once as the ad to render; from show
		// both are this.
		return new InterstitialShowTask(this, context, statsManager, interstitialAd);
	}

	InterstitialDialog createDialog(Context context, TDStatsManager statsManager, InterstitialAd interstitialAd) {
		return new InterstitialDialog(context, statsManager, interstitialAd);
	}
}
