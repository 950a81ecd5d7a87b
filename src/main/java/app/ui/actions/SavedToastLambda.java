/*
 * Shows a short "saved" toast near the top of the screen for the main fragment, then refreshes the
 * fragment's action states.
 */
package app.ui.actions;

import android.content.Context;
import android.view.Gravity;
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
        // getMainActivity throws unless the fragment is attached to a MainActivity, so this lambda
        // must run while the fragment is attached.
        Context context = this.fragment.getMainActivity();
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(R.string.saved);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(stringId)");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(string, "string");
        // The vertical offset is taken from dpToPx(56, context).
        Toast makeText = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        // Gravity.TOP places the toast at the top edge, with no horizontal shift. The positive y
        // offset moves it down from that edge.
        makeText.setGravity(Gravity.TOP, 0, AppUtils.dpToPx(56, context));
        makeText.show();
        // The toolbar is refreshed only after the toast has been shown.
        this.fragment.updateActionStates();
        return Unit.INSTANCE;
    }
}
