/*
 * Optional extra block of an image group holding only its thumbnail status, null when that key is
 * missing.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class ImageGroupAdditional {
    @SerializedName("thumbnail")
    private ThumbnailStatus thumbnail;

    public ThumbnailStatus getThumbnail() {
        return thumbnail;
    }
}
