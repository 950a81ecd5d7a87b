/*
 * Value object for one image, made of a numeric id, its content Uri and a mutable checked flag.
 * Equality, hashing and toString use all three fields, so toggling checked changes the hash code
 * of an instance already stored in a hash-based collection.
 */
package app.lannotra.media;

import android.net.Uri;
import kotlin.jvm.internal.Intrinsics;

public final class MediaStoreImage {

    public final long id;
    public final Uri contentUri;
    public boolean checked;

    public MediaStoreImage(long id, Uri contentUri) {
        // Passes mask 4, so an image built this way always starts unchecked.
        this(id, contentUri, false, 4);
    }

    /**
     * Uses the mask from the existing comment; when bit 4 is clear, the checked argument is kept
     * as given.
     */
    public MediaStoreImage(long id, Uri contentUri, boolean checked, int mask) {
        // Bit 4 of the mask means "checked" was left out and defaults to false
        if ((mask & 4) != 0) {
            checked = false;
        }

        Intrinsics.checkNotNullParameter(contentUri, "contentUri");

        this.id = id;
        this.contentUri = contentUri;
        this.checked = checked;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaStoreImage)) {
            return false;
        }
        MediaStoreImage mediaStoreImage = (MediaStoreImage) other;
        return id == mediaStoreImage.id &&
                Intrinsics.areEqual(contentUri, mediaStoreImage.contentUri) && checked == mediaStoreImage.checked;
    }

    @Override
    public int hashCode() {
        // The hash combines id, Uri and checked in that order with the usual multiplier of 31.
        int result = Long.hashCode(id);
        result = (result * 31) + (contentUri != null ? contentUri.hashCode() : 0);
        result = (result * 31) + (checked ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MediaStoreImage(id=" + id + ", contentUri=" + contentUri + ", checked=" + checked + ")";
    }
}
