/*
 * Adapts a Function1 to a click listener: each click passes the view to function, and a null
 * result throws NullPointerException.
 */
package app.dialogs;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Forwards clicks to a Kotlin function
public final class InvokeClickListener implements View.OnClickListener {
    public final Function1 function;

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullExpressionValue(this.function.invoke(view), "invoke(...)");
    }

    public InvokeClickListener(Function1 function) {
        this.function = function;
    }
}
