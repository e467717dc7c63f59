/*
 * Downloads an ad's creative image, and for native ads its icon, synchronously through HttpClient
 * and keeps the bitmaps in an in-memory LRU cache keyed by URL. Each entry carries a usage count.
 * cache raises the count once for each ad that needs the URL, removeFromCache lowers it, and the
 * bitmap is dropped when the count would fall below 1. fetchCachedImage reads back what is still
 * held. The LRU may evict an entry under memory pressure whatever its count, so callers must
 * handle null.
 */
package com.tapdaq.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.util.Pair;

import com.tapdaq.sdk.Creative;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.nativead.NativeAd;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.network.HttpClient;

public final class CacheIntegrationServiceImpl implements CacheIntegrationService {

    /**
     * Size is in kilobytes of max heap, an eighth of it; with 256 MB max that is 32768 units, and
     * each entry counts as its bitmap's size in kilobytes.
     */
    private LruCache<String, Pair<Bitmap, Integer>> bitmapCache
            = new LruCache<String, Pair<Bitmap, Integer>>((int) Runtime.getRuntime().maxMemory() / 1024 / 8) {
        @Override
        protected int sizeOf(String key, Pair<Bitmap, Integer> value) {
            // Integer division: a 1000x500 ARGB_8888 bitmap of 2,000,000 bytes counts as 1953
            // units, and a bitmap under 1024 bytes counts as 0.
            return value.first.getByteCount() / 1024;
        }
    };

    @Override
    public boolean cache(Context context, Ad ad) {
        // && short-circuits, so the icon is not requested when the creative image fails; each
        // synchronous download can block for up to about two minutes of retries in HttpClient.
        boolean requestedSuccessfully = cacheCreativeImage(context, ad.getCreative()) &&
                cacheNativeIcon(context, ad);

        if (requestedSuccessfully) {
            TLog.info("Ad image was cached successfully. creativeId=" + ad.getCreative().getCreativeId());
            return true;
        }
        return false;
    }

    private boolean cacheCreativeImage(Context context, Creative creative) {
        String imageUrl = creative.getImageUrl();
        Bitmap image = HttpClient.getInstance(context).executeSyncImageGET(imageUrl);

        if (image == null) {
            TLog.error("Caching of creative image failed. creativeId=" + creative.getCreativeId());
            // A failed download is reported to the SDK's callbacks as a failure to reach the
            // server before false is returned.
            Tapdaq.tapdaq().callbacks().didFailToReachServer();
            return false;
        } else {
            retainImage(imageUrl, image);
            return true;
        }
    }

    private boolean cacheNativeIcon(Context context, Ad ad) {
        // Non-native ads have no icon, so they fall through to true without any request.
        if (ad instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) ad;
            String iconUrl = nativeAd.getIconUrl();

            Bitmap iconImage = HttpClient.getInstance(context).executeSyncImageGET(iconUrl);

            if (iconImage == null) {
                TLog.error("Caching of icon and hence the native ad failed. creativeId="
                        + nativeAd.getCreative().getCreativeId());
                Tapdaq.tapdaq().callbacks().didFailToReachServer();
                return false;
            } else {
                retainImage(iconUrl, iconImage);
            }
        }
        return true;
    }

    /**
     * Caching a URL again stores the newly downloaded bitmap and raises the old count by one, so
     * two ads sharing an image leave a count of 2.
     */
    void retainImage(String imageUrl, Bitmap image) {
        Pair<Bitmap, Integer> imageReference = bitmapCache.get(imageUrl);

        if (imageReference == null) {
            //First time this image has been cached.
            bitmapCache.put(imageUrl, new Pair<>(image, 1));

        } else {
            //Already cached so increment usage count
            bitmapCache.put(imageUrl,
                    new Pair<>(image, imageReference.second + 1));
        }
    }


    /**
     * LruCache.get also marks the entry as most recently used, which moves it further from
     * eviction.
     */
    @Nullable
    public Bitmap fetchCachedImage(String imgUrl) {
        Pair<Bitmap, Integer> imageRef = bitmapCache.get(imgUrl);
        if (imageRef != null) {
            return imageRef.first;
        } else {
            return null;
        }
    }

    /**
     * Mirrors cache: the creative image is released and, for native ads, the icon as well, one
     * count each.
     */
    public void removeFromCache(Ad ad) {
        releaseImage(ad.getCreative().getImageUrl());

        if (ad instanceof NativeAd) {
            releaseImage(((NativeAd) ad).getIconUrl());
        }
    }

    private void releaseImage(String imageUrl) {
        Pair<Bitmap, Integer> imageRef =
                bitmapCache.get(imageUrl);

        if (imageRef != null) {

            // For example, a count of 2 becomes 1 and the bitmap stays, while a count of 1 removes
            // the entry; a URL already evicted or never cached is ignored by the null check above.
            if (imageRef.second <= 1) {
                bitmapCache.remove(imageUrl);
            } else {
                bitmapCache.put(imageUrl,
                        new Pair<>(imageRef.first, imageRef.second - 1));
            }
        }
    }
}
