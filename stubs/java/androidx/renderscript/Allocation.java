// Stand-in for androidx.renderscript.Allocation (RenderScript support library), which is not
// available to this build. It holds a copy of a bitmap's ARGB pixels.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.getX() * type.getY()];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation allocation = new Allocation(new Type(Element.U8_4(rs), b.getWidth(), b.getHeight()));
        allocation.copyFrom(b);
        return allocation;
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(Bitmap b) {
        b.getPixels(pixels, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    public void copyTo(Bitmap b) {
        b.setPixels(pixels, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    public void destroy() {}
}
