/*
 * Starts an image source for the image grid, depending on which floating button was tapped: the
 * camera through the fragment, a system picker for the gallery, or Google Photos. Because
 * startActivityForResult is called on the fragment, picker results return to that fragment under
 * the request code chosen here. A launch that throws ends in the activity's error dialog.
 */
package app.ui.actions;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.ImageGridFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ImagePickerClickListener implements View.OnClickListener {
    public final ImageGridFragment fragment;

    public ImagePickerClickListener(ImageGridFragment imageGridFragment) {
        this.fragment = imageGridFragment;
    }

    // Request codes: 40 document picker, 10 legacy gallery picker, 30 Google Photos
    public final void onClick(View view) {
        int requestCode;
        ImageGridFragment imageGridFragment = this.fragment;
        Intrinsics.checkNotNullExpressionValue(view, "view");
        int sdkInt = Build.VERSION.SDK_INT;
        int id = view.getId();
        if (id == R.id.fab_from_camera) {
            imageGridFragment.openCamera();
        } else if (id != R.id.fab_from_gallery) {
            if (id == R.id.fab_google_photos) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.PICK");
                intent.setType("image/*");
                intent.setPackage("com.google.android.apps.photos");
                // EXTRA_ALLOW_MULTIPLE is available from API 18. Passing false limits the pick to
                // one image.
                if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                }
                try {
                    // When the plain package-targeted PICK cannot be started, the code retries
                    // with that package's external picker activity named explicitly. A second
                    // failure prints the trace and shows the error dialog.
                    imageGridFragment.startActivityForResult(intent, 30);
                } catch (Exception e) {
                    try {
                        intent.setComponent(new ComponentName("com.google.android.apps.photos", "com.google.android.apps.photos.picker.external.ExternalPickerActivity"));
                        imageGridFragment.startActivityForResult(intent, 30);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        imageGridFragment.getMainActivity().showErrorDialog();
                    }
                }
            }
        } else {
            Intent intent = new Intent();
            if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                // From API 19 the Storage Access Framework picker is used, limited to openable
                // image documents. Older versions build a plain PICK intent instead.
                intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                requestCode = 40;
            } else {
                intent.setType("image/*");
                if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                    // Both legacy branches set ACTION_PICK. They differ only in whether the
                    // single-selection extra is added.
                    intent.setAction("android.intent.action.PICK");
                } else {
                    intent.setAction("android.intent.action.PICK");
                }
                requestCode = 10;
            }
            try {
                imageGridFragment.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                // The stack trace is printed only on API 19 and later. Below that, the failure
                // shows only through the dialog.
                if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                    e.printStackTrace();
                }
                imageGridFragment.getMainActivity().showErrorDialog();
            }
        }
    }
}
