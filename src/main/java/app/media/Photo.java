/*
 * Holds a loaded bitmap together with its file path and a type string, with value equality over
 * all three fields. equals and hashCode use the same three fields, so two Photo objects that are
 * equal also hash equal.
 */
package app.media;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class Photo {
    /**
     * path can be reassigned, and doing so after a Photo is used as a hash key changes its hash.
     */
    public String path;
    public final Bitmap bitmap;
    public final String type;

    public Photo(Bitmap bitmap, String path, String type) {
        this.bitmap = bitmap;
        this.path = path;
        this.type = type;
    }

    /**
     * Both size getters read the bitmap directly, so they throw if bitmap is null.
     */
    public final int getHeight() {
        return this.bitmap.getHeight();
    }

    public final int getWidth() {
        return this.bitmap.getWidth();
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Photo) {
                Photo photo = (Photo)other;
                if (Intrinsics.areEqual(this.bitmap, photo.bitmap) && Intrinsics.areEqual(this.path, photo.path) && Intrinsics.areEqual(this.type, photo.type)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
    @Override
    public int hashCode() {
        // Combines the parts as (bitmapHash * 31 + pathHash) * 31 + typeHash, with null fields
        // counting as 0; for example, bitmap and type null with path "a" (hash 97) give 97 * 31 =
        // 3007.
        Bitmap bitmap = this.bitmap;
        int typeHash = 0;
        int bitmapHash;
        if (bitmap != null) {
            bitmapHash = bitmap.hashCode();
        } else {
            bitmapHash = 0;
        }

        String text = this.path;
        int pathHash;
        if (text != null) {
            pathHash = text.hashCode();
        } else {
            pathHash = 0;
        }

        text = this.type;
        if (text != null) {
            typeHash = text.hashCode();
        }

        return (pathHash + bitmapHash * 31) * 31 + typeHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = (new StringBuilder()).append("Photo(bitmap=").append(this.bitmap).append(", path=").append(this.path).append(", type=");
        return builder.append(this.type).append(")").toString();
    }
}
