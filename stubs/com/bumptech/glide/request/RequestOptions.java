// Stand-in for Glide's RequestOptions (Glide is not served by any registry here): only
// centerCropTransform(), which asks RequestBuilder.into to show the picture centre-cropped.
package com.bumptech.glide.request;

public final class RequestOptions {
    private final boolean centerCrop;

    private RequestOptions(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    public static RequestOptions centerCropTransform() {
        return new RequestOptions(true);
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }
}
