/*
 * Pairs a non-null Bitmap with an int size as an immutable value whose equality, hash and text
 * form use both fields.
 */
package app.media;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapItem {

  public final Bitmap bitmap;
  public final int size;

  /**
   * Rejects a null bitmap through Intrinsics; size is stored unchecked, so zero or negative values
   * are kept.
   */
  public BitmapItem(final Bitmap bitmap, final int size) {
    Intrinsics.checkNotNullParameter(bitmap, "bitmap");
    this.bitmap = bitmap;
    this.size = size;
  }

  @Override
  public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof BitmapItem) {
        BitmapItem bitmapItem = (BitmapItem) o;
        return Intrinsics.areEqual(this.bitmap, bitmapItem.bitmap) &&
               this.size == bitmapItem.size;
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    Bitmap bitmap = this.bitmap;
    // Example: a bitmap hash of 7 and a size of 2 give 7 * 31 + 2 = 219.
    return ((bitmap != null ? bitmap.hashCode() : 0) * 31) + this.size;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("MyBitmap(");
    builder.append("bitmap=").append(this.bitmap).append(", size=").append(this.size).append(")");
    return builder.toString();
  }
}
