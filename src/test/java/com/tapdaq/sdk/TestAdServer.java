package com.tapdaq.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import adserver.AdServer;
import com.tapdaq.sdk.ads.nativead.NativeAspectRatio;
import com.tapdaq.sdk.ads.nativead.NativeSize;
import com.tapdaq.sdk.tasks.TDTaskManager;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The stand-in ad server of stubs/, started once for the whole run, and the waits that the SDK's
 * background work needs under Robolectric, whose main looper is the paused test thread.
 */
public final class TestAdServer {

    public static final String APP_ID = "test-app";
    public static final String CLIENT_KEY = "test-key";
    /**
     * Started once, when the class loads, and shared by every test in the run.
     */
    public static final AdServer SERVER = start();

    private static AdServer start() {
        try {
            // Port 0 lets the system pick a free port.
            return AdServer.start(0, Paths.get("stubs/ads.tsv"), APP_ID, CLIENT_KEY);
        } catch (Exception e) {
            // Unchecked, so a failed start fails the static initializer.
            throw new IllegalStateException(e);
        }
    }

    /** A config that points the SDK at the stand-in and asks for the given types. */
    public static TapdaqConfig config(Context context, CreativeType... types) {
        TapdaqConfig config = new TapdaqConfig(context);
        config.setBaseUrl(SERVER.getBaseUrl());
        config.setCreativeTypes(Arrays.asList(types));
        return config;
    }

    /** Runs the main looper until the condition holds; fails after 90 s. */
    public static void await(BooleanSupplier condition) {
        await(condition, 90000);
    }

    /** Runs the main looper until the condition holds; fails after the given time. */
    public static void await(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        // Volley answers and SDK callbacks are posted to the main looper. That looper is idled
        // here, then the loop sleeps 20 ms so the background threads can progress.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the background tasks queued so far, and those they queue in turn, have run. */
    public static void drainTasks() {
        // A marker task runs only after the tasks queued before it. Tasks those tasks queue land
        // behind it, so the wait is repeated: three rounds cover the id fetch, the ad fetches, and
        // one further level.
        for (int generation = 0; generation < 3; generation++) {
            AtomicBoolean done = new AtomicBoolean();
            TDTaskManager.getInstance().executeInQueue(() -> done.set(true));
            await(done::get);
        }
    }

    /** The analytics events of one kind that the stand-in accepted and that mention the text. */
    public static List<String> received(String event, String text) {
        List<String> bodies = new ArrayList<>();
        for (String body : SERVER.received(event)) {
            // A plain substring match, so the text must be unique in the run, e.g. "stats-1".
            if (body.contains(text)) {
                bodies.add(body);
            }
        }
        return bodies;
    }

    /** Records each callback by name, with its type for the typed ones. */
    public static class RecordingCallbacks extends TapdaqCallbacks {

        public final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public int count(String event) {
            // Copied first because callbacks may add to the list from other threads while it is
            // counted.
            return Collections.frequency(new ArrayList<>(events), event);
        }

        @Override public void hasLandscapeInterstitialAvailable() { events.add("hasLandscapeInterstitialAvailable"); }
        @Override public void hasPortraitInterstitialAvailable() { events.add("hasPortraitInterstitialAvailable"); }
        @Override public void hasNoLandscapeInterstitialAvailable() { events.add("hasNoLandscapeInterstitialAvailable"); }
        @Override public void hasNoPortraitInterstitialAvailable() { events.add("hasNoPortraitInterstitialAvailable"); }
        @Override public void willDisplayInterstitial() { events.add("willDisplayInterstitial"); }
        @Override public void didDisplayInterstitial() { events.add("didDisplayInterstitial"); }
        @Override public void didFailToDisplayInterstitial() { events.add("didFailToDisplayInterstitial"); }
        @Override public void didCloseInterstitial() { events.add("didCloseInterstitial"); }
        @Override public void didClickInterstitial() { events.add("didClickInterstitial"); }
        @Override public void hasNoAdsAvailable(CreativeType type) { events.add("hasNoAdsAvailable " + type); }
        @Override public void hasAdsAvailable(CreativeType type) { events.add("hasAdsAvailable " + type); }
        @Override public void hasNoAdsAvailable(NativeAspectRatio ratio, NativeSize size) { events.add("hasNoAdsAvailable " + ratio + " " + size); }
        @Override public void hasAdsAvailable(NativeAspectRatio ratio, NativeSize size) { events.add("hasAdsAvailable " + ratio + " " + size); }
        @Override public void didFailToReachServer() { events.add("didFailToReachServer"); }
    }
}
