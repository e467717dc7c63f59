package com.tapdaq.sdk.ads.nativead;

/**
 * The shapes a native ad comes in; with a NativeSize it names one native creative type.
 */
public enum NativeAspectRatio {
	/**
	 * Together with NativeSize's three values these seven make CreativeType's 21 native types.
	 */
	SQUARE,
	NEWSFEED_TALL,
	NEWSFEED_WIDE,
	FULLSCREEN_TALL,
	FULLSCREEN_WIDE,
	STRIP_TALL,
	STRIP_WIDE
}
