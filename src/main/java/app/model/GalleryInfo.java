/*
 * Value type for one gallery whose five constructor fields are fixed and drive equality, hashing
 * and the text form; two further fields stay writable after construction.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class GalleryInfo {
    public final long galleryId;
    public final String galleryName;
    public final long itemsCount;
    public final String galleryAt;
    public final boolean hasNsfw;
    /** Set from the site's answer; like these two, neither is part of equality. */
    public long profileId;
    public String imageUrl;

    public GalleryInfo(long galleryId, String galleryName, long itemsCount, String galleryAt, boolean hasNsfw) {
        this.galleryId = galleryId;
        this.galleryName = galleryName;
        this.itemsCount = itemsCount;
        this.galleryAt = galleryAt;
        this.hasNsfw = hasNsfw;
    }

    /**
     * Identity returns true at once; otherwise the other object must be a GalleryInfo with
     * matching id, name, count, date text and flag, with names and dates compared null-safely.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof GalleryInfo) {
                GalleryInfo galleryInfo = (GalleryInfo) other;
                if (this.galleryId == galleryInfo.galleryId && Intrinsics.areEqual(this.galleryName, galleryInfo.galleryName) && this.itemsCount == galleryInfo.itemsCount && Intrinsics.areEqual(this.galleryAt, galleryInfo.galleryAt) && this.hasNsfw == galleryInfo.hasNsfw) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Combines the same five fields in order with multiplier 31, folding each long's high and low
     * 32 bits by XOR; e.g. galleryId 1, null name and date, itemsCount 0 and hasNsfw false give 31
     * to the fourth power, 923521.
     */
    @Override
    public int hashCode() {
        int idHash = (int) (this.galleryId ^ (this.galleryId >>> 32));
        int nameHash = (idHash * 31) + (this.galleryName != null ? this.galleryName.hashCode() : 0);
        int result = nameHash * 31;
        long count = this.itemsCount;
        int countHash = result + ((int) (count ^ (count >>> 32)));
        int atHash = (countHash * 31) + (this.galleryAt != null ? this.galleryAt.hashCode() : 0);
        int result2 = atHash * 31;
        return result2 + (this.hasNsfw ? 1 : 0);
    }

    /**
     * Labels galleryAT and hasNSFW differ from the field names, and profileId and imageUrl are not
     * printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GalleryInfo(galleryId=");
        sb.append(this.galleryId);
        sb.append(", galleryName=");
        sb.append(this.galleryName);
        sb.append(", itemsCount=");
        sb.append(this.itemsCount);
        sb.append(", galleryAT=");
        sb.append(this.galleryAt);
        sb.append(", hasNSFW=");
        sb.append(this.hasNsfw);
        sb.append(")");
        return sb.toString();
    }
}
