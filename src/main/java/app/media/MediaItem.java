/*
 * Describes one selectable image entry and works out a Uri that other components can open for it.
 * A mediaId of -1 means the item has no MediaStore row and is known only by its file path; any
 * other id is treated as a MediaStore image id. resolveUri prefers the MediaStore content Uri,
 * then a file or FileProvider Uri for files the app can reach, and otherwise falls back to
 * mediaStoreUri.
 */
package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public final class MediaItem {
    public boolean selected;
    public String title;
    public String size;
    public long mediaId;
    public String path;

    public MediaItem(String title, String size, String path, long mediaId) {
        this.title = title;
        this.size = size;
        this.path = path;
        this.mediaId = mediaId;
    }
    public final boolean isSelected() { return this.selected; }
    public final void setSelected(boolean selected) { this.selected = selected; }
    public final long getMediaId() { return this.mediaId; }
    public final Uri mediaStoreUri() {
        if (this.mediaId != -1L) {
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.mediaId);
        }
        else {
            return Uri.fromFile(new File(this.path));
        }
    }
    public final Uri resolveUri(Context context) {
        Uri uri;
        if (this.mediaId != -1L) {
            uri = mediaStoreUri();
        }
        else {
            // Here mediaId is -1, so every fallback to mediaStoreUri below yields
            // Uri.fromFile(path), not a content Uri.
            if (isAccessible(context, new File(this.path))) {
                if (isAccessible(context, new File(this.path))) {
                    // Up to API 23 a raw file Uri is returned; later releases get a content Uri
                    // from the FileProvider whose authority is the package name plus ".provider".
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) uri = Uri.fromFile(new File(this.path));
                    else {
                        try {
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(this.path));
                        } catch (Exception e) {
                            // getUriForFile throws when the provider does not cover the path, and
                            // the file Uri is used instead.
                            uri = this.mediaStoreUri();
                        }
                    }
                }
                else uri = this.mediaStoreUri();
            }
            else uri = this.mediaStoreUri();
        }

        return uri;
    }

    // A file can be used directly when it lies in the app's own storage, or, up to API 28, when it is readable
    private static boolean isAccessible(Context context, File file) {
        File internalDir = context.getFilesDir();
        // getExternalFilesDir may return null when shared storage is unavailable, hence the null
        // check below.
        File externalDir = context.getExternalFilesDir(null);
        String filePath = file.getAbsolutePath();
        if (filePath.startsWith(internalDir.getAbsolutePath())) {
            return true;
        }
        if (externalDir != null && filePath.startsWith(externalDir.getAbsolutePath())) {
            return true;
        }
        // From API 29 on, a readable file outside the app's own directories still counts as not
        // accessible.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return false;
        }
        return file.canRead();
    }
}
