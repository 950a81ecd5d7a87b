/*
 * Takes the list of paths built for an opened image and adds its second entry to the main fragment
 * as an ungrouped, unanchored, subtractive path.
 */
package app.ui.actions;

import app.bezier.VectorPath;
import com.pellania.lannotra.fragments.MainFragment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OpenImageLambda extends Lambda<Unit> implements Function1<List<? extends VectorPath>, Unit> {
    public final MainFragment fragment;

    public OpenImageLambda(MainFragment mainFragment) {
        super(1);
        this.fragment = mainFragment;
    }

    @Override
    public Unit invoke(List<? extends VectorPath> paths) {
        Intrinsics.checkNotNullParameter(paths, "paths");
        // Index 1 is read, so the list must hold at least two paths or IndexOutOfBoundsException
        // is thrown. Entries other than this one are not used.
        VectorPath vectorPath = paths.get(1);
        vectorPath.groupId = -1;
        vectorPath.anchored = false;
        vectorPath.subtractive = true;
        this.fragment.addPath(vectorPath);
        return Unit.INSTANCE;
    }
}
