/*
 * Wraps a Kotlin no-argument function as a Runnable; run invokes it and discards its result.
 */
package app.cutter.view;

import kotlin.jvm.functions.Function0;

public final class FunctionRunnable implements Runnable {
    public final Function0 action;

    public FunctionRunnable(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
