/*
 * Deletes the image at the fragment's selected position. It marks that adapter item as selected
 * and then calls requestPermissionAndDeleteSelected, so the mark is in place before the deletion
 * request runs.
 */
package app.ui.actions;

import com.pellania.lannotra.fragments.MyImagesFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeleteImageLambda extends Lambda<Unit> implements Function0<Unit> {
    public final MyImagesFragment fragment;

    public DeleteImageLambda(MyImagesFragment myImagesFragment) {
        super(0);
        this.fragment = myImagesFragment;
    }

    @Override
    public final Unit invoke() {
        MyImagesFragment.getAdapter(this.fragment).getItem(this.fragment.selectedPosition).selected = true;
        this.fragment.requestPermissionAndDeleteSelected();
        return Unit.INSTANCE;
    }
}
