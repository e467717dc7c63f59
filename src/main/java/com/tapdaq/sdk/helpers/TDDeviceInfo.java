package com.tapdaq.sdk.helpers;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * What the ad server and the analytics are told of the device, read from its display metrics,
 * locale and settings.
 */
public final class TDDeviceInfo {

    /**
     * Slim screens have a long side closer to 3:2 of the short side than to 4:3; a 1080x1920
     * screen (16:9) is slim, a 1536x2048 one (4:3) is not.
     */
    public static boolean getIsSlim(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Long side over short side, so orientation does not matter. 1080x1920 gives 1.78, 0.28
        // from 1.5 and 0.44 from 4:3, so slim.
        double ratio = (double) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.min(metrics.widthPixels, metrics.heightPixels);
        return Math.abs(ratio - 3.0 / 2.0) < Math.abs(ratio - 4.0 / 3.0);
    }

    public static String getAdvertisementId(Context ctx) {
        // This is the device's ANDROID_ID setting.
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCountry(Context ctx) {
        return getLocaleOf(ctx).getCountry();
    }

    public static String getLocale(Context ctx) {
        return getLocaleOf(ctx).toString();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Width by height in pixels, e.g. "1080x1920".
     */
    public static String getResolution(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The screen's width over the greatest common divisor of its sides: 9 for 1080x1920.
     */
    public static int getAspectRatioWidth(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // gcd(1080, 1920) is 120, so 1080 / 120 = 9. Two zero sides make the divisor 0 and throw
        // ArithmeticException.
        return metrics.widthPixels / greatestCommonDivisor(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The screen's height over the greatest common divisor of its sides: 16 for 1080x1920.
     */
    public static int getAspectRatioHeight(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return metrics.heightPixels / greatestCommonDivisor(metrics.widthPixels, metrics.heightPixels);
    }

    private static Locale getLocaleOf(Context ctx) {
        return ctx.getResources().getConfiguration().locale;
    }

    private static int greatestCommonDivisor(int a, int b) {
        // Euclid's algorithm: (1080, 1920), (1920, 1080), (1080, 840), (840, 240), (240, 120),
        // (120, 0) gives 120.
        return b == 0 ? a : greatestCommonDivisor(b, a % b);
    }
}
