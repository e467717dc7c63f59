/*
 * Runs on the main thread: builds the dialog, sends its impression stats, then shows it only when
 * the context is an Activity that currently has window focus.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.analytics.TDStatsManager;

class InterstitialShowTask implements Runnable {

	final InterstitialAd ad;
	final Context context;
	final TDStatsManager statsManager;
    final InterstitialAd interstitialAd;

	InterstitialShowTask(InterstitialAd ad, Context context, TDStatsManager statsManager, InterstitialAd interstitialAd) {
		this.ad = ad;
		this.context = context;
		this.statsManager = statsManager;
        this.interstitialAd = interstitialAd;
	}

	@Override
	public void run() {
		InterstitialDialog dialog = ad.createDialog(context, statsManager, interstitialAd);
		// Impression stats are sent before the focus check, so they go out even when the dialog is
		// not shown.
		statsManager.sendStats(dialog.getImpressionData(), context);

		if(context instanceof Activity){
			Activity activity = (Activity) context;
			if(activity.hasWindowFocus()){
				dialog.show();
			}
		}
		// The display callback also fires whether or not the dialog was actually shown.
		Tapdaq.tapdaq().callbacks().didDisplayInterstitial();
	}
}
