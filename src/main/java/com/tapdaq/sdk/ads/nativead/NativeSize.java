/*
 * Gives the three sizes that each native aspect ratio comes in.
 */
package com.tapdaq.sdk.ads.nativead;

public enum NativeSize {
	SMALL,
	MEDIUM,
	LARGE
}
