/*
 * Completion step of PostOpenProjectLambda: once saveProject invokes it, it shows a short saved
 * toast at the top of the screen and opens the project at the parent's stored position.
 */
package app.ui.actions;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.pellania.lannotra.R;

import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SavedToastThenOpenLambda extends Lambda<Unit> implements Function0<Unit> {
    public final PostOpenProjectLambda parent;

    public SavedToastThenOpenLambda(PostOpenProjectLambda postOpenProjectLambda) {
        super(0);
        this.parent = postOpenProjectLambda;
    }

    @Override
    public Unit invoke() {
        Context context = this.parent.fragment.getMainActivity();
        String string = context.getString(R.string.saved);
        Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        // The toast sits 56dp below the top edge, converted to pixels by dpToPx.
        toast.setGravity(Gravity.TOP, 0, AppUtils.dpToPx(56, context));
        toast.show();
        // The position comes from the parent lambda, so it is the list index captured when the
        // open was first requested.
        this.parent.fragment.openProject(this.parent.position);
        return Unit.INSTANCE;
    }
}
