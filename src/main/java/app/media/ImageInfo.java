/*
 * Holds an image's width, height and MIME type as an immutable value compared field by field.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

public final class ImageInfo {

  public final int width;
  public final int height;
  public final String mimeType;

  public ImageInfo(int width, int height, String mimeType) {
    this.width = width;
    this.height = height;
    this.mimeType = mimeType;
  }

  @Override
  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof ImageInfo) {
        ImageInfo other = (ImageInfo) obj;
        // areEqual treats two null MIME types as equal, so infos with null types compare equal
        // when their sizes match.
        return this.width == other.width &&
               this.height == other.height &&
               Intrinsics.areEqual(this.mimeType, other.mimeType);
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Example: width 2, height 3 and a null mimeType give ((2 * 31) + 3) * 31 = 2015, plus 0;
    // large values overflow and wrap as int.
    int result = ((this.width * 31) + this.height) * 31;
    String mimeType = this.mimeType;
    return result + (mimeType != null ? mimeType.hashCode() : 0);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("BasicImageInfo(");
    sb.append("width=").append(this.width).append(", height=").append(this.height).append(", mimeType=");
    sb.append(this.mimeType);
    sb.append(")");
    return sb.toString();
  }
}
