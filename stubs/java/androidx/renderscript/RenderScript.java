// Stand-in for androidx.renderscript.RenderScript (RenderScript support library), which is not
// available to this build. The work runs in plain Java on the calling thread.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {}

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
