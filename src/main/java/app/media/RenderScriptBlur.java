package app.media;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a RenderScript context, the blur intrinsic and allocations bound to the input and output
 * bitmaps. Nothing here runs the blur or releases these objects.
 */
public final class RenderScriptBlur {
    public final Allocation inputAllocation;
    public final Allocation outputAllocation;
    public final RenderScript renderScript;
    public final ScriptIntrinsicBlur blurScript;
    public final Bitmap outputBitmap;
    public RenderScriptBlur(Context context, Bitmap input, Bitmap output) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(output, "output");
        outputBitmap = output;
        RenderScript create = RenderScript.create(context);
        Intrinsics.checkNotNullExpressionValue(create, "RenderScript.create(context)");
        this.renderScript = create;
        Allocation createFromBitmap = Allocation.createFromBitmap(renderScript, input);
        Intrinsics.checkNotNullExpressionValue(createFromBitmap, "Allocation.createFromBitmap(rs, input)");
        this.inputAllocation = createFromBitmap;
        Allocation createFromBitmap2 = Allocation.createFromBitmap(renderScript, output);
        Intrinsics.checkNotNullExpressionValue(createFromBitmap2, "Allocation.createFromBitmap(rs, output)");
        this.outputAllocation = createFromBitmap2;
        // The intrinsic is created for U8_4 elements, so both bitmaps are expected in ARGB_8888 to
        // match their allocations.
        ScriptIntrinsicBlur create2 = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Intrinsics.checkNotNullExpressionValue(create2, "ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))");
        this.blurScript = create2;
    }

}
