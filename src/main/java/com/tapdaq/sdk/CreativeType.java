/*
 * Each creative type is paired with the native aspect ratio and size it names, so code can go from
 * a type to its shape. The interstitial constants carry null for both, so their getAspectRatio and
 * getSize return null. A type is stored by its constant name, and toEnum turns that name back into
 * the constant.
 */
package com.tapdaq.sdk;

import com.tapdaq.sdk.ads.nativead.NativeAspectRatio;
import com.tapdaq.sdk.ads.nativead.NativeSize;

/**
 * Every kind of creative the ad server serves: the two interstitials, and the native types, each
 * an aspect ratio in a size. Interstitials have neither.
 */
public enum CreativeType {
    INTERSTITIAL_PORTRAIT(null, null),
    INTERSTITIAL_LANDSCAPE(null, null),
    /**
     * The native constants run ratio by ratio from SMALL to LARGE: seven ratios times three sizes
     * gives 21 constants.
     */
    SQUARE_SMALL(NativeAspectRatio.SQUARE, NativeSize.SMALL),
    SQUARE_MEDIUM(NativeAspectRatio.SQUARE, NativeSize.MEDIUM),
    SQUARE_LARGE(NativeAspectRatio.SQUARE, NativeSize.LARGE),
    NEWSFEED_TALL_SMALL(NativeAspectRatio.NEWSFEED_TALL, NativeSize.SMALL),
    NEWSFEED_TALL_MEDIUM(NativeAspectRatio.NEWSFEED_TALL, NativeSize.MEDIUM),
    NEWSFEED_TALL_LARGE(NativeAspectRatio.NEWSFEED_TALL, NativeSize.LARGE),
    NEWSFEED_WIDE_SMALL(NativeAspectRatio.NEWSFEED_WIDE, NativeSize.SMALL),
    NEWSFEED_WIDE_MEDIUM(NativeAspectRatio.NEWSFEED_WIDE, NativeSize.MEDIUM),
    NEWSFEED_WIDE_LARGE(NativeAspectRatio.NEWSFEED_WIDE, NativeSize.LARGE),
    FULLSCREEN_TALL_SMALL(NativeAspectRatio.FULLSCREEN_TALL, NativeSize.SMALL),
    FULLSCREEN_TALL_MEDIUM(NativeAspectRatio.FULLSCREEN_TALL, NativeSize.MEDIUM),
    FULLSCREEN_TALL_LARGE(NativeAspectRatio.FULLSCREEN_TALL, NativeSize.LARGE),
    FULLSCREEN_WIDE_SMALL(NativeAspectRatio.FULLSCREEN_WIDE, NativeSize.SMALL),
    FULLSCREEN_WIDE_MEDIUM(NativeAspectRatio.FULLSCREEN_WIDE, NativeSize.MEDIUM),
    FULLSCREEN_WIDE_LARGE(NativeAspectRatio.FULLSCREEN_WIDE, NativeSize.LARGE),
    STRIP_TALL_SMALL(NativeAspectRatio.STRIP_TALL, NativeSize.SMALL),
    STRIP_TALL_MEDIUM(NativeAspectRatio.STRIP_TALL, NativeSize.MEDIUM),
    STRIP_TALL_LARGE(NativeAspectRatio.STRIP_TALL, NativeSize.LARGE),
    STRIP_WIDE_SMALL(NativeAspectRatio.STRIP_WIDE, NativeSize.SMALL),
    STRIP_WIDE_MEDIUM(NativeAspectRatio.STRIP_WIDE, NativeSize.MEDIUM),
    STRIP_WIDE_LARGE(NativeAspectRatio.STRIP_WIDE, NativeSize.LARGE);

    private final NativeAspectRatio aspectRatio;
    private final NativeSize size;

    CreativeType(NativeAspectRatio aspectRatio, NativeSize size) {
        this.aspectRatio = aspectRatio;
        this.size = size;
    }

    public NativeAspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public NativeSize getSize() {
        return size;
    }

    /**
     * The type of that name, as stored with the queue ids.
     */
    public static CreativeType toEnum(String name) {
        // valueOf throws IllegalArgumentException for a name no constant has, and
        // NullPointerException for null. Renaming a constant therefore makes names already in
        // storage fail to load.
        return valueOf(name);
    }
}
