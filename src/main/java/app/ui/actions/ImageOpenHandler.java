/*
 * Acts as a one-argument function on a list position, with kind choosing the body: kind 1 passes
 * the position to the fragment's updateActionsForSelection, and kind 0 takes the image at that
 * position from the fragment's adapter and opens it in an external viewer.
 */
package app.ui.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pellania.lannotra.fragments.MyImagesFragment;

import app.media.MediaItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ImageOpenHandler extends Lambda<Unit> implements Function1<Integer, Unit> {

    public final int kind;
    public final Object fragment;

    public ImageOpenHandler(int kind, Object fragment) {
        super(1);
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke(Integer object) {
        Unit result = Unit.INSTANCE;
        // kind selects which of the shared lambda bodies runs
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                // Any kind other than 0 or 1 throws a NullPointerException.
                throw null;
            }
            int position = object.intValue();
            ((MyImagesFragment) this.fragment).updateActionsForSelection(position);
            return result;
        }
        int position = object.intValue();
        Activity activity = ((MyImagesFragment) this.fragment).getMainActivity();
        // The position indexes the adapter's current list, so it must lie within that list's
        // bounds.
        MediaItem image = (MediaItem) MyImagesFragment.getAdapter((MyImagesFragment) this.fragment).getCurrentList().get(position);
        Intrinsics.checkNotNullParameter(image, "image");
        Uri uri = image.resolveUri(activity);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setDataAndType(uri, "image/*");
        // grant read access to the viewing app
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        return result;
    }
}
