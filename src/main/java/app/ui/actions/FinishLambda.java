package app.ui.actions;

import app.util.AppUtils;
import com.pellania.lannotra.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FinishLambda extends Lambda<Unit> implements Function0<Unit> {
    public final MainFragment fragment;

    public FinishLambda(MainFragment mainFragment) {
        super(0);
        this.fragment = mainFragment;
    }

    @Override
    public Unit invoke() {
        // putBooleanPref is called with "ars" and false before finish(), while the activity is still running.
        AppUtils.putBooleanPref(this.fragment.getMainActivity(), "ars", false);
        this.fragment.getMainActivity().finish();
        return Unit.INSTANCE;
    }
}
