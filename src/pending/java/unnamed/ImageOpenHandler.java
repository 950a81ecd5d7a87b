package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pellania.lannotra.fragments.MyImagesFragment;

import app.media.MediaItem;

import m.j.b.d_2;

public final class ImageOpenHandler extends m.j.b.e implements m.j.a.b<Integer, m.e> {

    public final int label;
    public final Object fragment;

    public ImageOpenHandler(int label, Object fragment) {
        super(1);
        this.label = label;
        this.fragment = fragment;
    }

    @Override
    public final m.e f(Integer object) {
        m.e result = m.e.a;
        // label selects which of the shared lambda bodies runs
        int label = this.label;
        if (label != 0) {
            if (label != 1) {
                throw null;
            }
            int position = object.intValue();
            ((MyImagesFragment) this.fragment).updateActionsForSelection(position);
            return result;
        }
        int position = object.intValue();
        Activity activity = ((MyImagesFragment) this.fragment).getMainActivity();
        // position must index the adapter's current items; an out-of-range value throws from get.
        MediaItem image = (MediaItem) MyImagesFragment.access$getAdapter$p((MyImagesFragment) this.fragment).getItems().get(position);
        d_2.e(image, "image");
        Uri uri = image.resolveUri(activity);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Sets data and type together, since setting the type alone would clear the URI given to
        // the constructor.
        intent.setDataAndType(uri, "image/*");
        // grant read access to the viewing app
        intent.addFlags(0x1);
        // Throws ActivityNotFoundException, uncaught here, when no app handles viewing images.
        activity.startActivity(intent);
        return result;
    }
}
