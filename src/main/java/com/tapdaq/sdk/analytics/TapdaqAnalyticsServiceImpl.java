/*
 * Builds JSON bodies for boot-up, impression and click analytics events and posts each one through
 * an AnalyticsHttpClientImpl. A send counts as successful only for response codes 200 to 299.
 * Impression and click share putAnalyticsData for their common fields, and every body carries a
 * deviceUser object with a nested device object built from device info. If building the JSON
 * throws, the error is logged and the request is still sent with whatever fields were put before
 * the failure.
 */
package com.tapdaq.sdk.analytics;

import android.content.Context;
import android.os.Build;

import com.tapdaq.sdk.CreativeAspectRatioService;
import com.tapdaq.sdk.TapdaqSharedPreferencesKeys;
import com.tapdaq.sdk.analytics.model.AnalyticsData;
import com.tapdaq.sdk.analytics.model.ClickData;
import com.tapdaq.sdk.analytics.model.ImpressionData;
import com.tapdaq.sdk.helpers.TDDeviceInfo;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.storage.Storage;

import org.json.JSONException;
import org.json.JSONObject;

public final class TapdaqAnalyticsServiceImpl implements TapdaqAnalyticsService {

    private final AnalyticsHttpClient httpClient;

    public TapdaqAnalyticsServiceImpl(final Context ctx, final String appId, final String clientKey) {
        // The client is created once per service and reused for all three event kinds.
        httpClient = new AnalyticsHttpClientImpl(ctx, appId, clientKey);
    }

    @Override
    public boolean bootUp(final Context ctx) {
        final JSONObject json = new JSONObject();
        try {
            // Timestamp in whole seconds: 12345 ms since the epoch becomes 12.
            json.put(AnalyticsJSONKeys.DATE, System.currentTimeMillis() / 1000);
            // True when the first-boot-up key exists in storage at all.
            json.put(AnalyticsJSONKeys.FIRST_BOOTUP, new Storage(ctx).contains(TapdaqSharedPreferencesKeys.IS_FIRST_BOOTUP));
            json.put(AnalyticsJSONKeys.SDK_IDENTIFIER, AnalyticsJSONKeys.VALUE_SDK_IDENTIFIER);
            // Boot-up carries no creative, targeting or application id fields, only the date, the
            // first-boot-up flag, the SDK identifier and the device user.
            json.put(AnalyticsJSONKeys.DEVICE_USER, buildDeviceUserJson(ctx));

        } catch (final JSONException e) {
            TLog.error("Something went wrong while creating bootUp JSON for analytics!", e);
        }

        final int responseCode = httpClient.sendBootUp(json);
        return isSuccessfulResponse(responseCode);
    }

    @Override
    public boolean sendImpression(final Context ctx, final ImpressionData impressionData) {
        final JSONObject json = new JSONObject();

        try {
            putAnalyticsData(ctx, impressionData, json);
        } catch (final JSONException e) {
            TLog.error("Something went wrong while creating impression JSON for analytics!", e);
        }

        final int responseCode = httpClient.sendImpression(json);
        return isSuccessfulResponse(responseCode);
    }

    @Override
    public boolean click(final Context ctx, final ClickData clickData) {
        final JSONObject json = new JSONObject();

        try {
            putAnalyticsData(ctx, clickData, json);

            // Added after the common fields, so a failure there also leaves clickId out.
            json.put(AnalyticsJSONKeys.CLICK_ID, clickData.getClickId());

        } catch (final JSONException e) {
            TLog.error("Something went wrong while creating click JSON for analytics!", e);
        }

        final int responseCode = httpClient.sendClick(json);
        return isSuccessfulResponse(responseCode);
    }

    private void putAnalyticsData(final Context ctx, final AnalyticsData analyticsData, final JSONObject json) throws JSONException {
        json.put(AnalyticsJSONKeys.APPLICATION_ID, analyticsData.getApplicationId());
        json.put(AnalyticsJSONKeys.TARGETING_ID, analyticsData.getTargetingId());
        // The time is stamped when the body is built, because AnalyticsData carries no timestamp
        // of its own.
        json.put(AnalyticsJSONKeys.DATE, System.currentTimeMillis() / 1000);
        json.put(AnalyticsJSONKeys.CREATIVE_ID, analyticsData.getCreativeId());
        json.put(AnalyticsJSONKeys.SDK_IDENTIFIER, AnalyticsJSONKeys.VALUE_SDK_IDENTIFIER);
        json.put(AnalyticsJSONKeys.ASPECT_RATIO_AD, buildAdAspectRatioJson(ctx, analyticsData));
        json.put(AnalyticsJSONKeys.DEVICE_USER, buildDeviceUserJson(ctx));

        // subscriptionId is written only when non-null; otherwise the key is absent from the body.
        if (analyticsData.hasSubscriptionId()) {
            json.put(AnalyticsJSONKeys.SUBSCRIPTION_ID, analyticsData.getSubscriptionId());
        }
    }

    private JSONObject buildDeviceUserJson(final Context ctx) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(AnalyticsJSONKeys.IDFA, TDDeviceInfo.getAdvertisementId(ctx));
        // The country is lowercased using the default locale's rules before sending.
        json.put(AnalyticsJSONKeys.COUNTRY, TDDeviceInfo.getCountry(ctx).toLowerCase());
        json.put(AnalyticsJSONKeys.LOCALE, TDDeviceInfo.getLocale(ctx));
        json.put(AnalyticsJSONKeys.DEVICE, buildDeviceJson(ctx));
        return json;
    }

    private JSONObject buildDeviceJson(Context ctx) throws JSONException {
        final JSONObject json = new JSONObject();
        // Joins manufacturer and model with a hyphen, so maker and phone give maker-phone.
        json.put(AnalyticsJSONKeys.DEVICE_MODEL, Build.MANUFACTURER + "-" + Build.MODEL);
        json.put(AnalyticsJSONKeys.OS, AnalyticsJSONKeys.VALUE_OS);
        json.put(AnalyticsJSONKeys.OS_VERSION, TDDeviceInfo.getAndroidVersion());
        json.put(AnalyticsJSONKeys.ASPECT_RATIO_DEVICE, buildAspectRatioDeviceJson(ctx));
        json.put(AnalyticsJSONKeys.RESOLUTION, TDDeviceInfo.getResolution(ctx));
        return json;
    }

    private JSONObject buildAspectRatioDeviceJson(final Context ctx) throws JSONException {
        final JSONObject json = new JSONObject();
        // Device width and height come from TDDeviceInfo and are nested under aspectRatio inside
        // the device object.
        json.put(AnalyticsJSONKeys.ASPECT_RATIO_DEVICE_HEIGHT, TDDeviceInfo.getAspectRatioHeight(ctx));
        json.put(AnalyticsJSONKeys.ASPECT_RATIO_DEVICE_WIDTH, TDDeviceInfo.getAspectRatioWidth(ctx));
        return json;
    }

    private JSONObject buildAdAspectRatioJson(final Context ctx, final AnalyticsData analyticsData) throws JSONException {
        final JSONObject json = new JSONObject();
        // The ad aspect ratio comes from the creative type, not from the creative id.
        json.put(AnalyticsJSONKeys.ASPECT_RATIO_AD_HEIGHT, CreativeAspectRatioService.getAspectRatioHeight(ctx, analyticsData.getCreativeType()));
        json.put(AnalyticsJSONKeys.ASPECT_RATIO_AD_WIDTH, CreativeAspectRatioService.getAspectRatioWidth(ctx, analyticsData.getCreativeType()));
        return json;
    }

    private boolean isSuccessfulResponse(final int responseCode) {
        // Both bounds are inclusive: 204 and 299 succeed, while 199 or 300 fail and log a warning.
        boolean isSuccessfulResponse = 200 <= responseCode && 299 >= responseCode;

        if (!isSuccessfulResponse) {
            TLog.warning("Analytics http response code: " + responseCode);
        }

        return isSuccessfulResponse;
    }
}
