/*
 * Sets up a RenderScript blur between two bitmaps: a RenderScript context, allocations backed by
 * the input and output bitmaps, and an intrinsic blur script. The constructor creates all of these
 * and keeps them in final fields along with the output bitmap.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import kotlin.jvm.internal.Intrinsics;

public final class RenderScriptBlur {
    public final Allocation inputAllocation;
    public final Allocation outputAllocation;
    public final RenderScript renderScript;
    public final ScriptIntrinsicBlur blurScript;
    public final Bitmap outputBitmap;
    /**
     * A null context, input or output throws at once through the parameter checks.
     */
    public RenderScriptBlur(Context context, Bitmap input, Bitmap output) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(output, "output");
        outputBitmap = output;
        RenderScript rs = RenderScript.create(context);
        Intrinsics.checkNotNullExpressionValue(rs, "RenderScript.create(context)");
        this.renderScript = rs;
        // Each allocation matches its bitmap's pixel size and format.
        Allocation inputAlloc = Allocation.createFromBitmap(renderScript, input);
        Intrinsics.checkNotNullExpressionValue(inputAlloc, "Allocation.createFromBitmap(rs, input)");
        this.inputAllocation = inputAlloc;
        Allocation outputAlloc = Allocation.createFromBitmap(renderScript, output);
        Intrinsics.checkNotNullExpressionValue(outputAlloc, "Allocation.createFromBitmap(rs, output)");
        this.outputAllocation = outputAlloc;
        // U8_4 means four 8-bit channels per pixel, so both bitmaps are expected in a 32-bit
        // format such as ARGB_8888.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Intrinsics.checkNotNullExpressionValue(blur, "ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))");
        this.blurScript = blur;
    }

}
