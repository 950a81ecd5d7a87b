package app.ui.actions;

import app.cutter.view.PathTransformer;
import app.ui.bindings.MainBinding;
import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

import m.j.b.d_2;

public final class FlipActionLambda extends m.j.b.e implements m.j.a.b<Integer, m.e> {
    public final MainFragment fragment;

    public FlipActionLambda(MainFragment mainFragment) {
        super(1);
        this.fragment = mainFragment;
    }

    @Override
    public m.e f(Integer num) {
        int intValue = num.intValue();
        MainBinding mainBinding = this.fragment.binding;
        d_2.c(mainBinding);
        RenderView renderView = mainBinding.renderView;
        Integer valueOf = Integer.valueOf(intValue);
        // Only flip_horizontal and flip_vertical flip the selection. Any other id flips nothing,
        // but the steps below still notify listeners, mark the activity dirty and redraw.
        if (valueOf == null || valueOf.intValue() != R.id.flip_horizontal) {
            if (valueOf != null && valueOf.intValue() == R.id.flip_vertical) {
                PathTransformer pathTransformer = renderView.pathTransformer;
                if (pathTransformer == null) {
                    d_2.j("ca");
                    throw null;
                }
                pathTransformer.flipSelected(false);
            }
        } else {
            PathTransformer pathTransformer2 = renderView.pathTransformer;
            if (pathTransformer2 == null) {
                d_2.j("ca");
                throw null;
            }
            pathTransformer2.flipSelected(true);
        }
        // Listeners are told of the change before the activity is marked dirty and the view is
        // redrawn.
        RenderView.RenderViewEvents renderViewEvents = renderView.renderViewEvents;
        if (renderViewEvents != null) {
            renderViewEvents.onChanged();
        }
        MainActivity mainActivity = renderView.mainActivity;
        if (mainActivity == null) {
            d_2.j("mainActivity");
            throw null;
        }
        MainActivity.markDirty$default(mainActivity, false, 1);
        renderView.invalidate();
        return m.e.a;
    }
}
