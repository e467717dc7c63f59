package com.tapdaq.sdk;

import com.tapdaq.sdk.ads.nativead.NativeAspectRatio;
import com.tapdaq.sdk.ads.nativead.NativeSize;

/**
 * Every method is an empty default, so subclasses override only the events they care about.
 */
@SuppressWarnings("unused")
public class TapdaqCallbacks {

    public void hasLandscapeInterstitialAvailable(){};
    public void hasPortraitInterstitialAvailable(){};
    public void hasNoLandscapeInterstitialAvailable(){};
    public void hasNoPortraitInterstitialAvailable(){};

    //Called just before displaying an interstitial.
    public void willDisplayInterstitial(){};

    //Called just after displaying an interstitial
    public void didDisplayInterstitial(){};

    //Called when there is no Ad to display or another error occurred.
    public void didFailToDisplayInterstitial(){};

    //Called when the interstitial has been closed
    public void didCloseInterstitial(){};

    //Called when the ad has been clicked.
    public void didClickInterstitial(){};

    /**
     * Superseded by the overloads keyed by native aspect ratio and size.
     */
    @Deprecated
    public void hasNoAdsAvailable(CreativeType type){};

    @Deprecated
    public void hasAdsAvailable(CreativeType type){};

    public void hasNoAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size){};

    public void hasAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size){};

    /**
     * Has no interstitial or native variant, so it covers every request type.
     */
    public void didFailToReachServer(){};
}
