/*
 * Adapts a Kotlin one-argument function into a click listener and passes the clicked view to it on
 * each click.
 */
package app.dialogs;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class CallbackClickListener implements View.OnClickListener {
    public final Function1 callback;

    public CallbackClickListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View view) {
        callback.invoke(view);
    }
}
