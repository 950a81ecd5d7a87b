/*
 * A zero-argument function that, when invoked, runs the callback held by its owning
 * ShowMenuLambda. This is how a confirmation request calls back into that lambda.
 */
package app.ui.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CallbackInvoker extends Lambda<Unit> implements Function0<Unit> {
    public final ShowMenuLambda owner;

    public CallbackInvoker(ShowMenuLambda showMenuLambda) {
        super(0);

        this.owner = showMenuLambda;
    }

    @Override
    public Unit invoke() {
        owner.callback.invoke();
        return Unit.INSTANCE;
    }
}
