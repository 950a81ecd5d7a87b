package app.ui.actions;

import android.content.Context;
import android.widget.Toast;

import com.pellania.lannotra.R;

import m.j.b.d_2;

public final class SavedToastLambda extends m.j.b.e implements m.j.a.a<m.e> {
    public final FragmentWrapper wrapper;

    public SavedToastLambda(FragmentWrapper fragmentWrapper) {
        super(0);
        this.wrapper = fragmentWrapper;
    }

    @Override
    public m.e a() {
        Context context = this.wrapper.this$0.getMainActivity();
        d_2.e(context, "context");
        String string = context.getString(R.string.saved);
        d_2.d(string, "context.getString(stringId)");
        d_2.e(context, "context");
        d_2.e(string, "string");
        // Duration 0 is Toast.LENGTH_SHORT. Gravity 48 is Gravity.TOP, with the vertical offset
        // taken from x(56, context).
        Toast makeText = Toast.makeText(context, string, 0);
        makeText.setGravity(48, 0, d.d.b.b.a.x(56, context));
        makeText.show();
        // finalizeSave runs only after the toast has been shown.
        this.wrapper.this$0.finalizeSave();
        return m.e.a;
    }
}
