package app.ui.actions;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResetStateLambda extends Lambda<Unit> implements Function0<Unit> {
    public final Function0<Unit> callback;
    public final MainFragment fragment;

    public ResetStateLambda(MainFragment mainFragment, Function0<Unit> callback) {
        super(0);
        this.fragment = mainFragment;
        this.callback = callback;
    }

    @Override
    public Unit invoke() {
        // saveChanges is cleared globally before the async work starts and before the callback runs,
        // so the callback already sees it false.
        MainActivity.saveChanges = false;
        this.fragment.getMainActivity().hidePleaseWait(false);
        this.callback.invoke();
        return Unit.INSTANCE;
    }
}
