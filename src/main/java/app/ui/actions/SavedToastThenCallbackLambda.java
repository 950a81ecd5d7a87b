/*
 * Shows a short saved toast near the top of the screen and then runs the callback held by its
 * parent SaveAndCallbackLambda, which hands this lambda to saveProject as its completion step.
 */
package app.ui.actions;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import app.util.AppUtils;
import com.pellania.lannotra.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SavedToastThenCallbackLambda extends Lambda<Unit> implements Function0<Unit> {
    public final SaveAndCallbackLambda parent;

    @Override
    public Unit invoke() {
        Context context = this.parent.fragment.getMainActivity();
        String string = context.getString(R.string.saved);
        Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        // The toast sits 56dp below the top edge, converted to pixels by dpToPx.
        toast.setGravity(Gravity.TOP, 0, AppUtils.dpToPx(56, context));
        toast.show();
        // Toast.show returns at once, so the callback runs while the toast is still on screen.
        this.parent.callback.invoke();
        return Unit.INSTANCE;
    }

    public SavedToastThenCallbackLambda(SaveAndCallbackLambda saveAndCallbackLambda) {
        super(0);
        this.parent = saveAndCallbackLambda;
    }
}
