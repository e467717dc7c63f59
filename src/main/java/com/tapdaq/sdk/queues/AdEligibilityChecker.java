package com.tapdaq.sdk.queues;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.analytics.TDStatsManager;

/**
 * Decides whether an ad may be cached and shown: frequency caps, and whether the advertised app is
 * already installed.
 */
class AdEligibilityChecker {

    boolean isEligibleForDisplay(Context context, TapdaqConfig config, Ad ad,
                                 TDStatsManager statsManager, AdSettings adSettings) {
        // Both must hold: under every cap, and not blocked by an install of the advertised app.
        return !hasReachedFrequencyCap(context, config, ad, statsManager, adSettings)
                && !(ad.isBlockWhenInstalled() && isInstalled(context, ad.getStoreId()));
    }

    /**
     * Capped by the ad's own cap, or, when the config sets a cap above 0, by its creative having
     * shown that often since the config cap last expired.
     */
    boolean hasReachedFrequencyCap(Context context, TapdaqConfig config, Ad ad,
                                   TDStatsManager statsManager, AdSettings adSettings) {
        // The ad's own cap is checked first, so the stats count is read only when it passes.
        if (adSettings.hasReachedFrequencyCap(context, ad)) {
            return true;
        }

        int frequencyCap = config.getFrequencyCap();
        // A cap of 0 or less turns this check off. With a cap of 3, the third impression since
        // expiry makes the ad capped.
        return frequencyCap > 0 && statsManager.getNumberOfImpressionsSinceLastExpiry(context, config,
                ad.getCreative().getCreativeId()) >= frequencyCap;
    }

    /**
     * Ads for an app the user already has are kept back until no other ad can be used.
     */
    boolean shouldHoldBack(Context context, TapdaqConfig config, Ad ad, TDStatsManager statsManager) {
        return isInstalled(context, ad.getStoreId());
    }

    private boolean isInstalled(Context context, String packageName) {
        // An ad without a store id is never treated as installed.
        if (packageName == null) {
            return false;
        }

        try {
            // Throws NameNotFoundException when the package is absent; flag 0 asks for no extra
            // info.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
