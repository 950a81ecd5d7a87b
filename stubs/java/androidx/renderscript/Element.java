// Stand-in for androidx.renderscript.Element (RenderScript support library), which is not
// available to this build.
package androidx.renderscript;

public class Element {
    private final int bytesPerPixel;

    private Element(int bytesPerPixel) {
        this.bytesPerPixel = bytesPerPixel;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }

    public boolean isCompatible(Element e) {
        return e != null && e.bytesPerPixel == bytesPerPixel;
    }
}
