/*
 * Value type for one photo with its size, derived aspect ratio and image addresses; fullUrl is the
 * only field set after construction and takes no part in equality, hashing or the text form.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class ImageInfo {
    public final long imageId;
    public final String imageName;
    public final int width;
    public final int height;
    public final double aspectRatio;
    public final String thumbUrl;
    public final String previewUrl;
    public String fullUrl;

    public ImageInfo(long imageId, String imageName, int width, int height, String thumbUrl, String previewUrl) {
        this.imageId = imageId;
        this.imageName = imageName;
        this.width = width;
        this.height = height;
        this.thumbUrl = thumbUrl;
        this.previewUrl = previewUrl;
        // Computed once as width over height in double arithmetic, e.g. 1200 by 800 gives 1.5; a
        // zero height gives infinity or NaN rather than an exception.
        this.aspectRatio = ((double) this.width) / ((double) this.height);
    }

    /**
     * Compares id, name, both sizes and the thumbnail and preview addresses; aspectRatio follows
     * from the sizes, so it needs no check of its own.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ImageInfo) {
                ImageInfo imageInfo = (ImageInfo) other;
                if (!(this.imageId == imageInfo.imageId && Intrinsics.areEqual(this.imageName, imageInfo.imageName) && this.width == imageInfo.width && this.height == imageInfo.height && Intrinsics.areEqual(this.thumbUrl, imageInfo.thumbUrl) && Intrinsics.areEqual(this.previewUrl, imageInfo.previewUrl))) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds id, name, width, height, thumbUrl and previewUrl in that order with multiplier 31, the
     * same fields equals compares, so equal objects hash alike; null strings count as 0.
     */
    @Override
    public int hashCode() {
        int widthHash = (this.width + (((((int) (this.imageId ^ (this.imageId >>> 32))) * 31) + (this.imageName != null ? this.imageName.hashCode() : 0)) * 31)) * 31;
        int previewHash = 0;
        int thumbHash = ((widthHash + this.height) * 31) + (this.thumbUrl != null ? this.thumbUrl.hashCode() : 0);
        int result = thumbHash * 31;
        if (this.previewUrl != null) {
            previewHash = this.previewUrl.hashCode();
        }
        return result + previewHash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ImageInfo(id=");
        sb.append(this.imageId);
        sb.append(", name=");
        sb.append(this.imageName);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", thumbUrl=");
        sb.append(this.thumbUrl);
        sb.append(", previewUrl=");
        sb.append(this.previewUrl);
        sb.append(")");
        return sb.toString();
    }
}
