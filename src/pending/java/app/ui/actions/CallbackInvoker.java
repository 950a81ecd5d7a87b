package app.ui.actions;

/**
 * Passed to requestConfirmation by ShowMenuLambda. Calling it runs the owner's callback.
 */
public final class CallbackInvoker extends m.j.b.e implements m.j.a.a<m.e> {
    public final ShowMenuLambda owner;

    public CallbackInvoker(ShowMenuLambda showMenuLambda) {
        super(0);

        this.owner = showMenuLambda;
    }

    @Override
    public m.e a() {
        owner.callback.a();
        return m.e.a;
    }
}
