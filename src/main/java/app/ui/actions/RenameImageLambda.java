/*
 * Receives a new image name and starts a rename of the item at the fragment's selected position.
 */
package app.ui.actions;

import app.media.MediaItem;
import com.pellania.lannotra.fragments.MyImagesFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RenameImageLambda extends Lambda<Unit> implements Function1<String, Unit> {
    public final MyImagesFragment fragment;

    public RenameImageLambda(MyImagesFragment myImagesFragment) {
        super(1);
        this.fragment = myImagesFragment;
    }

    @Override
    public final Unit invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        MyImagesFragment myImagesFragment = this.fragment;
        // The name and item are first stored in the fragment's pending fields, then read back and
        // passed to renameIfPermissionGranted; the fields still hold them after that call returns.
        myImagesFragment.pendingImageName = str;
        // The item is looked up when invoke runs, so it follows selectedPosition at that moment,
        // not when this lambda was created.
        myImagesFragment.pendingImage = MyImagesFragment.getAdapter(myImagesFragment).getItem(this.fragment.selectedPosition);
        MyImagesFragment myImagesFragment2 = this.fragment;
        String pendingName = myImagesFragment2.pendingImageName;
        Intrinsics.checkNotNull(pendingName);
        MediaItem mediaItem = this.fragment.pendingImage;
        Intrinsics.checkNotNull(mediaItem);
        myImagesFragment2.renameIfPermissionGranted(pendingName, mediaItem);
        return Unit.INSTANCE;
    }
}
