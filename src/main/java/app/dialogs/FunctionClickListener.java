/*
 * Adapts a Function1 to a click listener: each click passes the view to callback, and a null
 * result throws NullPointerException.
 */
package app.dialogs;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Forwards clicks to a Kotlin function
public final class FunctionClickListener implements View.OnClickListener {
    public final Function1 callback;

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullExpressionValue(this.callback.invoke(view), "invoke(...)");
    }

    public FunctionClickListener(Function1 callback) {
        this.callback = callback;
    }
}
