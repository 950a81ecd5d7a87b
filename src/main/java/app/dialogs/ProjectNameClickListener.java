/*
 * Click adapter that passes each clicked view to a stored callback and requires the callback to
 * return something non-null.
 */
package app.dialogs;

import android.view.View;
import android.view.View.OnClickListener;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a one-argument function to View.OnClickListener, passing it the clicked view.
 */
public final class ProjectNameClickListener implements OnClickListener {
    public final Function1 callback;

    public ProjectNameClickListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // A null result from the callback throws here. A non-null result is discarded.
        Intrinsics.checkNotNullExpressionValue(this.callback.invoke(view), "invoke(...)");
    }
}
