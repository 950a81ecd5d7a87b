/*
 * Describes a menu entry by three int ids plus enabled and visible flags that stay mutable after
 * construction. Because equals and hashCode include both flags, changing one after the object is
 * placed in a hash-based collection leaves it under a stale hash.
 */
package app.media;

public final class MenuAction {

  public final int id;
  public final int imageId;
  public final int textId;
  public boolean enabled;
  public boolean visible;

  public MenuAction(final int id, final int imageId, final int textId) {
    // Same as passing true for both flags with mask 0, so the mask has no effect here.
    this(id, imageId, textId, true, true, 0);
  }

  /**
   * Example: enabled false, visible false and mask 24 yield both true, while mask 8 forces only
   * enabled; other mask bits are ignored.
   */
  public MenuAction(final int id, final int imageId, final int textId, boolean enabled, boolean visible, final int mask) {
    // bits 8 and 16 of mask make enabled and visible default to true
    if ((mask & 8) != 0) enabled = true;
    if ((mask & 16) != 0) visible = true;
    this.id = id;
    this.imageId = imageId;
    this.textId = textId;
    this.enabled = enabled;
    this.visible = visible;
  }

  @Override
  public boolean equals(final Object o) {
    if (this != o) {
      if (o instanceof MenuAction) {
        MenuAction menuAction = (MenuAction) o;
        return id == menuAction.id && imageId == menuAction.imageId &&
               textId == menuAction.textId && enabled == menuAction.enabled &&
               visible == menuAction.visible;
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return ((((id * 31 + imageId) * 31 + textId) * 31 + (enabled ? 1 : 0)) * 31) + (visible ? 1 : 0);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("MyAction(");
    builder.append("id=").append(id).append(", imageId=").append(imageId).append(", textId=")
           .append(textId).append(", enabled=").append(enabled).append(", visible=").append(visible)
           .append(")");
    return builder.toString();
  }
}
