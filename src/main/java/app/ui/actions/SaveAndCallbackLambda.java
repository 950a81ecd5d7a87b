package app.ui.actions;

import com.pellania.lannotra.fragments.MyProjectsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SaveAndCallbackLambda extends Lambda<Unit> implements Function0<Unit> {
    public final Function0 callback;
    public final MyProjectsFragment fragment;

    public SaveAndCallbackLambda(MyProjectsFragment myProjectsFragment, Function0 callback) {
        super(0);
        this.fragment = myProjectsFragment;
        this.callback = callback;
    }

    @Override
    public Unit invoke() {
        // The callback is not run here. SavedToastThenCallbackLambda reads it from this object and runs it
        // after the toast, once saveProject invokes that lambda.
        this.fragment.getMainActivity().saveProject(new SavedToastThenCallbackLambda(this));
        return Unit.INSTANCE;
    }
}
