/*
 * Holds one creative's id and image URL, both fixed at construction, plus a Bitmap that stays null
 * until setImage supplies it, so callers should check getImage before drawing.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;

public class Creative {

    private final String creativeId;
    private final String imageUrl;
    private Bitmap image;

    public Creative(String creativeId, String imageUrl) {
        this.creativeId = creativeId;
        this.imageUrl = imageUrl;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getImage() {
        return image;
    }
}
