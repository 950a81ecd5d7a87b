package app.ui.actions;

import app.bezier.VectorPath;
import com.pellania.lannotra.fragments.MainFragment;

import java.util.List;

import m.j.b.d_2;

public final class OpenImageLambda extends m.j.b.e implements m.j.a.b<List<? extends VectorPath>, m.e> {
    public final MainFragment fragment;

    public OpenImageLambda(MainFragment mainFragment) {
        super(1);
        this.fragment = mainFragment;
    }

    /**
     * Takes the second path, at index 1, so a list with fewer than two paths throws
     * IndexOutOfBoundsException. That path is made subtractive and unanchored before it is added.
     */
    @Override
    public m.e f(List<? extends VectorPath> list) {
        List<? extends VectorPath> list2 = list;
        d_2.e(list2, "paths");
        VectorPath vectorPath = list2.get(1);
        vectorPath.paintStyle = -1;
        vectorPath.anchored = false;
        vectorPath.subtractive = true;
        MainFragment.addPath$default(this.fragment, vectorPath, false, false, 6);
        return m.e.a;
    }
}
