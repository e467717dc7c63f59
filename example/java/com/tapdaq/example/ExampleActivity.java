/*
 * On creation the activity writes the base URL and three creative types into the SDK's config,
 * then initializes the SDK with callbacks that print each event. The two availability callbacks
 * post showInterstitial or showNativeAd to the UI thread. Each one's flag limits its ad to one
 * showing, however often the callback repeats. The flags are package-visible so that a runner in
 * the same package can poll them.
 */
package com.tapdaq.example;

import android.app.Activity;
import android.os.Bundle;

import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqCallbacks;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.nativead.NativeAd;
import com.tapdaq.sdk.ads.nativead.NativeAspectRatio;
import com.tapdaq.sdk.ads.nativead.NativeSize;

import java.util.Arrays;

/**
 * An example app's activity: it starts the SDK, shows a portrait interstitial and a native ad once
 * they are available, and prints each callback as it comes. ExampleRun runs it under Robolectric
 * against the stand-in ad server.
 */
public class ExampleActivity extends Activity {

	/** The ad server's base URL; ExampleRun points it at the stand-in. */
	static String baseUrl;

	/**
	 * This is set before the display call, so it stays true even when displayInterstitial finds no
	 * ad and reports didFailToDisplayInterstitial.
	 */
	boolean interstitialShown;
	/**
	 * This is set only once an ad was obtained, so an empty queue leaves a later hasAdsAvailable
	 * free to try again.
	 */
	boolean nativeAdShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TapdaqConfig config = new TapdaqConfig(this);
		// The base URL is written before initialize, because the analytics client reads it from
		// Storage when it is constructed.
		config.setBaseUrl(baseUrl);
		// These replace the default of the two interstitials; SQUARE_MEDIUM is the native type
		// that showNativeAd asks for.
		config.setCreativeTypes(Arrays.asList(CreativeType.INTERSTITIAL_PORTRAIT,
				CreativeType.INTERSTITIAL_LANDSCAPE, CreativeType.SQUARE_MEDIUM));
		Tapdaq.tapdaq().initialize(this, "example-app", "example-key", new PrintingCallbacks(), config);
	}

	private void showInterstitial() {
		if (!interstitialShown) {
			interstitialShown = true;
			Tapdaq.tapdaq().displayInterstitial(this);
		}
	}

	private void showNativeAd() {
		if (nativeAdShown) {
			return;
		}
		// This is null before initialization or when the queue has no ad it can show.
		NativeAd ad = Tapdaq.tapdaq().getNativeAd(this, CreativeType.SQUARE_MEDIUM);
		if (ad != null) {
			nativeAdShown = true;
			System.out.println("example: native ad \"" + ad.getAppName() + "\" by " + ad.getDeveloperName() + ", "
					+ ad.getPrice() + " " + ad.getCurrency() + ", image " + ad.getImage().getWidth() + "x"
					+ ad.getImage().getHeight() + ", button \"" + ad.getButtonText() + "\"");
			ad.triggerDisplay(this);
		}
	}

	private class PrintingCallbacks extends TapdaqCallbacks {

		private void print(String callback) {
			System.out.println("example: callback " + callback);
		}

		@Override public void hasPortraitInterstitialAvailable() {
			print("hasPortraitInterstitialAvailable");
			// runOnUiThread runs the method at once when already on the UI thread, and otherwise
			// posts it to the main looper, which ExampleRun drains.
			runOnUiThread(ExampleActivity.this::showInterstitial);
		}
		@Override public void hasAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {
			print("hasAdsAvailable " + aspectRatio + " " + size);
			// Any reported ratio and size lead here, but showNativeAd always asks for
			// SQUARE_MEDIUM.
			runOnUiThread(ExampleActivity.this::showNativeAd);
		}
		@Override public void hasLandscapeInterstitialAvailable() { print("hasLandscapeInterstitialAvailable"); }
		@Override public void hasNoLandscapeInterstitialAvailable() { print("hasNoLandscapeInterstitialAvailable"); }
		@Override public void hasNoPortraitInterstitialAvailable() { print("hasNoPortraitInterstitialAvailable"); }
		@Override public void hasNoAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) { print("hasNoAdsAvailable " + aspectRatio + " " + size); }
		@Override public void willDisplayInterstitial() { print("willDisplayInterstitial"); }
		@Override public void didDisplayInterstitial() { print("didDisplayInterstitial"); }
		@Override public void didFailToDisplayInterstitial() { print("didFailToDisplayInterstitial"); }
		@Override public void didCloseInterstitial() { print("didCloseInterstitial"); }
		@Override public void didClickInterstitial() { print("didClickInterstitial"); }
		@Override public void didFailToReachServer() { print("didFailToReachServer"); }
	}
}
