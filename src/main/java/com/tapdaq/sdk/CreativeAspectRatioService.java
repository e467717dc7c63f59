/*
 * Maps each creative type to a small-integer aspect ratio, with the width term from
 * getAspectRatioWidth and the height term from getAspectRatioHeight, so the two methods must keep
 * the same case grouping. The small, medium and large sizes of a group share one ratio. Only the
 * interstitial types consult the device, through TDDeviceInfo.getIsSlim, so the context matters
 * only for them. Types not listed yield 0 from both methods.
 */
package com.tapdaq.sdk;

import android.content.Context;

import com.tapdaq.sdk.helpers.TDDeviceInfo;

public class CreativeAspectRatioService {

    /**
     * Returns the height term of the ratio. Read with getAspectRatioWidth, FULLSCREEN_TALL gives
     * width 2 to height 3, STRIP_TALL gives 1 to 5 and NEWSFEED_TALL gives 1 to 2. A null type
     * throws NullPointerException at the switch.
     */
    public static int getAspectRatioHeight(Context ctx, CreativeType type) {
        int aspectRatio;

        switch (type) {

            case FULLSCREEN_TALL_SMALL:
            case FULLSCREEN_TALL_MEDIUM:
            case FULLSCREEN_TALL_LARGE:
                aspectRatio = 3;
                break;
            case FULLSCREEN_WIDE_SMALL:
            case FULLSCREEN_WIDE_MEDIUM:
            case FULLSCREEN_WIDE_LARGE:
                aspectRatio = 2;
                break;
            case INTERSTITIAL_PORTRAIT:
            case INTERSTITIAL_LANDSCAPE:
                // Portrait and landscape interstitials get the same ratio: 2:3 (width:height) when
                // getIsSlim reports true, otherwise 3:4.
                aspectRatio = TDDeviceInfo.getIsSlim(ctx) ? 3 : 4;
                break;
            case STRIP_TALL_SMALL:
            case STRIP_TALL_MEDIUM:
            case STRIP_TALL_LARGE:
                aspectRatio = 5;
                break;
            case STRIP_WIDE_SMALL:
            case STRIP_WIDE_MEDIUM:
            case STRIP_WIDE_LARGE:
                aspectRatio = 1;
                break;
            case SQUARE_SMALL:
            case SQUARE_MEDIUM:
            case SQUARE_LARGE:
                aspectRatio = 1;
                break;
            case NEWSFEED_TALL_SMALL:
            case NEWSFEED_TALL_MEDIUM:
            case NEWSFEED_TALL_LARGE:
                aspectRatio = 2;
                break;
            case NEWSFEED_WIDE_SMALL:
            case NEWSFEED_WIDE_MEDIUM:
            case NEWSFEED_WIDE_LARGE:
                aspectRatio = 1;
                break;
            default:
                aspectRatio = 0;
        }

        return aspectRatio;
    }

    /**
     * Returns the width term, and each value must stay the counterpart of the same group's height:
     * STRIP_WIDE width 5 with height 1 gives a 5:1 strip.
     */
    public static int getAspectRatioWidth(Context ctx, CreativeType type) {
        int aspectRatio;

        switch (type) {

            case FULLSCREEN_TALL_SMALL:
            case FULLSCREEN_TALL_MEDIUM:
            case FULLSCREEN_TALL_LARGE:
                aspectRatio = 2;
                break;
            case FULLSCREEN_WIDE_SMALL:
            case FULLSCREEN_WIDE_MEDIUM:
            case FULLSCREEN_WIDE_LARGE:
                aspectRatio = 3;
                break;
            case INTERSTITIAL_PORTRAIT:
            case INTERSTITIAL_LANDSCAPE:
                aspectRatio = TDDeviceInfo.getIsSlim(ctx) ? 2 : 3;
                break;
            case STRIP_TALL_SMALL:
            case STRIP_TALL_MEDIUM:
            case STRIP_TALL_LARGE:
                aspectRatio = 1;
                break;
            case STRIP_WIDE_SMALL:
            case STRIP_WIDE_MEDIUM:
            case STRIP_WIDE_LARGE:
                aspectRatio = 5;
                break;
            case SQUARE_SMALL:
            case SQUARE_MEDIUM:
            case SQUARE_LARGE:
                aspectRatio = 1;
                break;
            case NEWSFEED_TALL_SMALL:
            case NEWSFEED_TALL_MEDIUM:
            case NEWSFEED_TALL_LARGE:
                aspectRatio = 1;
                break;
            case NEWSFEED_WIDE_SMALL:
            case NEWSFEED_WIDE_MEDIUM:
            case NEWSFEED_WIDE_LARGE:
                aspectRatio = 2;
                break;
            default:
                aspectRatio = 0;
        }

        return aspectRatio;
    }


}
