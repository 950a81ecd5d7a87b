/*
 * Adapts a Kotlin one-argument function into a View click listener: each click passes the clicked
 * view to action, and if the function returns null the non-null check throws.
 */
package app.ui.actions;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    public final Function1 action;

    public ActionClickListener(Function1 function1) {
        this.action = function1;
    }

    @Override
    public final void onClick(View view) {
        Object invoke = this.action.invoke(view);
        Intrinsics.checkNotNullExpressionValue(invoke, "invoke(...)");
    }
}
