package app.ui.actions;

import android.content.Context;
import android.widget.Toast;

import app.util.AppUtils;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SavedToastLambda extends Lambda<Unit> implements Function0<Unit> {
    public final MainFragment fragment;

    public SavedToastLambda(MainFragment mainFragment) {
        super(0);
        this.fragment = mainFragment;
    }

    @Override
    public Unit invoke() {
        Context context = this.fragment.getMainActivity();
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(R.string.saved);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(stringId)");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(string, "string");
        // Duration 0 is Toast.LENGTH_SHORT. Gravity 48 is Gravity.TOP, with the vertical offset
        // taken from dpToPx(56, context).
        Toast makeText = Toast.makeText(context, string, 0);
        makeText.setGravity(48, 0, AppUtils.dpToPx(56, context));
        makeText.show();
        // The toolbar is refreshed only after the toast has been shown.
        this.fragment.updateActionStates();
        return Unit.INSTANCE;
    }
}
