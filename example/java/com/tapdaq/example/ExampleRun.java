package com.tapdaq.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;

/**
 * Runs the example app under Robolectric, the host on this machine, against the stand-in ad
 * server of stubs/, for at most a minute. It checks nothing: it shows what an app sees.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void runExampleApp() throws Exception {
		// Port 0 lets the system pick a free port; getBaseUrl reports which one.
		AdServer server = AdServer.start(0, Paths.get("stubs/ads.tsv"), "example-app", "example-key");
		System.out.println("example: stand-in ad server at " + server.getBaseUrl());
		// This is assigned before the activity is built, because onCreate reads it.
		ExampleActivity.baseUrl = server.getBaseUrl();

		ActivityController<ExampleActivity> controller =
				Robolectric.buildActivity(ExampleActivity.class).setup().windowFocusChanged(true);
		ExampleActivity activity = controller.get();

		long end = System.currentTimeMillis() + 60000;
		long shownAt = 0;
		// The loop stops 60 s after start at the latest. Once both ads have shown, it keeps going
		// 2 s more so trailing callbacks still print.
		while (System.currentTimeMillis() < end && (shownAt == 0 || System.currentTimeMillis() < shownAt + 2000)) {
			// This runs the runnables posted by runOnUiThread from the callbacks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			if (shownAt == 0 && activity.interstitialShown && activity.nativeAdShown) {
				shownAt = System.currentTimeMillis();
			}
		}
		server.stop();
	}
}
