/*
 * Wraps a Kotlin one-argument function as a click listener; each click calls it with the clicked
 * view as its only argument.
 */
package app.dialogs;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class ExportDialogClickListener implements View.OnClickListener {
    public final Function1 function;

    public ExportDialogClickListener(Function1 function) {
        this.function = function;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View view) {
        function.invoke(view);
    }
}
