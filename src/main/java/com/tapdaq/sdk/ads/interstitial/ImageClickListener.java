/*
 * Handles a tap on the interstitial image: dismisses the dialog, reports the click to the SDK
 * callbacks, opens the ad's click intent when one exists, then sends click stats.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.analytics.TDStatsManager;

class ImageClickListener implements View.OnClickListener {

	final InterstitialDialog dialog;
	final Context context;
	final TDStatsManager statsManager;

	ImageClickListener(InterstitialDialog dialog, Context context, TDStatsManager statsManager) {
		this.dialog = dialog;
		this.context = context;
		this.statsManager = statsManager;
	}

	@Override
	public void onClick(View view) {
		// Dismissing first means the close callback fires before the click callback.
		dialog.dismiss();
		Tapdaq.tapdaq().callbacks().didClickInterstitial();

		Intent intent = dialog.interstitialAd.getClickIntent(context);
		// When no intent is returned nothing is opened, but click stats are still sent.
		if(intent != null) {
			context.startActivity(intent);
		}

		dialog.sendClickStats(context, statsManager);
	}
}
