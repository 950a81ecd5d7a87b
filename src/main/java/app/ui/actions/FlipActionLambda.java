/*
 * Flips the selected paths of the main render view, given the id of the chosen menu item.
 * flip_horizontal passes true to flipSelected, flip_vertical passes false, and any other id flips
 * nothing. Whatever the id, the render view's event listener is then notified, the activity is
 * marked dirty and the view is redrawn.
 */
package app.ui.actions;

import app.cutter.view.PathTransformer;
import app.layouts.MainBinding;
import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FlipActionLambda extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final MainFragment fragment;

    public FlipActionLambda(MainFragment mainFragment) {
        super(1);
        this.fragment = mainFragment;
    }

    @Override
    public Unit invoke(Integer num) {
        int id = num.intValue();
        MainBinding mainBinding = this.fragment.binding;
        // The binding exists only while the fragment's view does. When it is null, this throws.
        Intrinsics.checkNotNull(mainBinding);
        RenderView renderView = mainBinding.renderView;
        if (id != R.id.flip_horizontal) {
            if (id == R.id.flip_vertical) {
                PathTransformer pathTransformer = renderView.getPathTransformer();
                // pathTransformer on RenderView must be set before any flip. When it is null, an
                // uninitialized-property exception is raised under that name.
                if (pathTransformer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pathTransformer");
                    throw null;
                }
                pathTransformer.flipSelected(false);
            }
        } else {
            PathTransformer pathTransformer2 = renderView.getPathTransformer();
            if (pathTransformer2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pathTransformer");
                throw null;
            }
            pathTransformer2.flipSelected(true);
        }
        // Notifying, marking dirty and invalidating happen even for an id that matched neither
        // flip, so an unrelated id still flags the drawing as changed.
        RenderView.RenderViewEvents renderViewEvents = renderView.renderViewEvents;
        if (renderViewEvents != null) {
            renderViewEvents.onChanged();
        }
        MainActivity mainActivity = renderView.mainActivity;
        if (mainActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
            throw null;
        }
        mainActivity.markDirty(true);
        renderView.invalidate();
        return Unit.INSTANCE;
    }
}
