/*
 * Holds the JSON field names and fixed values used to build analytics request bodies. These cover
 * the top-level event fields, a deviceUser object with a nested device object, and width/height
 * pairs for both the device and the ad aspect ratio. The width and height names are shared, so
 * only the enclosing object tells them apart.
 */
package com.tapdaq.sdk.analytics;

public final class AnalyticsJSONKeys {

    public static final String SDK_VERSION_IDENTIFIER = "Tapdaq-SDK-Version";

    public static final String APPLICATION_ID = "advertiserId";

    public static final String SDK_IDENTIFIER = "sdkIdentifier";
    /**
     * Sent unchanged under sdkIdentifier in every boot-up, impression and click body.
     */
    public static final String VALUE_SDK_IDENTIFIER = "unity-android-sdk_2.5.5";

    /**
     * Its value is Unix time in whole seconds.
     */
    public static final String DATE = "dateCreated";

    /**
     * Holds the advertising id read from the device.
     */
    public static final String IDFA = "identifier";
    public static final String CLICK_ID = "clickId";

    public static final String CREATIVE_ID = "creativeId";

    public static final String FIRST_BOOTUP = "firstBootup";

    public static final String DEVICE = "device";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String OS = "operatingSystem";
    public static final String VALUE_OS = "android";
    public static final String OS_VERSION = "operatingSystemVersion";
    public static final String ASPECT_RATIO_DEVICE = "aspectRatio";
    public static final String ASPECT_RATIO_DEVICE_WIDTH = "width";
    public static final String ASPECT_RATIO_DEVICE_HEIGHT = "height";
    public static final String RESOLUTION = "resolution";

    public static final String TARGETING_ID = "targetingId";

    public static final String ASPECT_RATIO_AD = "advertAspectRatio";
    public static final String ASPECT_RATIO_AD_WIDTH = "width";
    public static final String ASPECT_RATIO_AD_HEIGHT = "height";

    public static final String DEVICE_USER = "deviceUser";
    public static final String COUNTRY = "country";
    public static final String LOCALE = "locale";

    public static final String SUBSCRIPTION_ID = "subscriptionId";

}
