package app.dialogs;

import android.view.View;
import android.view.View.OnClickListener;

import m.j.a.b;
import m.j.b.d_2;

/**
 * Adapts a one-argument function to View.OnClickListener, passing it the clicked view.
 */
public final class FunctionClickListener3 implements OnClickListener {
    public final b callback;

    public FunctionClickListener3(b callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        d_2.d(this.callback.f(view), "invoke(...)");
    }
}
