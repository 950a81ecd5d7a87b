/*
 * Wraps a callback so that invoking the wrapper asks MainActivity for confirmation. The callback
 * is not run here. It is reached through the CallbackInvoker given to requestConfirmation, which
 * calls this object's callback field.
 */
package app.ui.actions;

import com.pellania.lannotra.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowMenuLambda extends Lambda<Unit> implements Function0<Unit> {
    public final Function0<Unit> callback;
    public final MainFragment fragment;

    public ShowMenuLambda(MainFragment mainFragment, Function0<Unit> callback) {
        super(0);
        this.fragment = mainFragment;
        this.callback = callback;
    }

    @Override
    public Unit invoke() {
        this.fragment.getMainActivity().requestConfirmation(new CallbackInvoker(this));
        return Unit.INSTANCE;
    }
}
