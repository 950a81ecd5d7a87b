package app.ui.actions;

import com.pellania.lannotra.fragments.MainFragment;

public final class ShowMenuLambda extends m.j.b.e implements m.j.a.a<m.e> {
    public final m.j.a.a callback;
    public final MainFragment fragment;

    public ShowMenuLambda(MainFragment mainFragment, m.j.a.a callback) {
        super(0);
        this.fragment = mainFragment;
        this.callback = callback;
    }

    @Override
    public m.e a() {
        // The callback is not run directly. It is wrapped in CallbackInvoker and handed to
        // requestConfirmation.
        this.fragment.getMainActivity().requestConfirmation(new CallbackInvoker(this));
        return m.e.a;
    }
}
