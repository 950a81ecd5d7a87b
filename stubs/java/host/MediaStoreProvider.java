// Stand-in for Android's media store, which is the host's and not the app's: a small content
// provider for the authority "media" that the host part (AppStart and the tests) registers under
// Robolectric. Rows live in SQLite, files on disk, and query/insert/update/delete/openFile do the
// real work, so that the app's MediaStore calls behave as on a device.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_display_name", "title", "_data", "relative_path",
            "description", "mime_type", "date_added", "date_modified", "_size", "bucket_id",
            "bucket_display_name", "is_pending", "width", "height", "orientation"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder sql = new StringBuilder("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String c : COLUMNS) sql.append(", ").append(c);
        db.execSQL(sql.append(")").toString());
        return true;
    }

    /** A uri ending in a number names one row; the others name the whole table. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) return selection;
        String one = "_id = " + Long.parseLong(last);
        return selection == null ? one : "(" + selection + ") AND " + one;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // No thumbnails are kept (Images.Thumbnails, which Glide asks first): none is found.
        if (uri.getPath().contains("/thumbnails")) return new android.database.MatrixCursor(projection);
        try (Cursor c = db.query("files", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                File f = c.isNull(1) ? null : new File(c.getString(1));
                if (f != null && f.exists()) db.execSQL("UPDATE files SET _size = ? WHERE _id = ?", new Object[]{f.length(), c.getLong(0)});
            }
        }
        return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        for (String c : COLUMNS) if (values.containsKey(c)) row.put(c, values.getAsString(c));
        if (row.getAsString("_data") == null) {
            String dir = row.getAsString("relative_path") == null ? Environment.DIRECTORY_PICTURES : row.getAsString("relative_path");
            // No unique name is made when a file of this name exists, unlike the platform's media
            // provider, which adds a number to the name.
            File file = new File(new File(Environment.getExternalStorageDirectory(), dir), String.valueOf(row.getAsString("_display_name")));
            row.put("_data", file.getAbsolutePath());
        }
        if (row.getAsString("date_added") == null) row.put("date_added", System.currentTimeMillis() / 1000);
        long id = db.insert("files", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = new ContentValues();
        for (String c : COLUMNS) if (values.containsKey(c)) row.put(c, values.getAsString(c));
        // A new display name moves the file here, but a new relative_path does not, unlike the
        // platform's provider, which moves the file for either.
        if (row.containsKey("_display_name") && !row.containsKey("_data")) {
            try (Cursor c = db.query("files", new String[]{"_id", "_data"}, where(uri, selection), args, null, null, null)) {
                while (c.moveToNext()) {
                    File from = new File(c.getString(1));
                    File to = new File(from.getParentFile(), row.getAsString("_display_name"));
                    if (from.renameTo(to)) db.execSQL("UPDATE files SET _data = ? WHERE _id = ?", new Object[]{to.getAbsolutePath(), c.getLong(0)});
                }
            }
        }
        int n = row.size() == 0 ? 0 : db.update("files", row, where(uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        try (Cursor c = db.query("files", new String[]{"_data"}, where(uri, selection), args, null, null, null)) {
            while (c.moveToNext()) if (!c.isNull(0)) new File(c.getString(0)).delete();
        }
        int n = db.delete("files", where(uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.query("files", new String[]{"_data"}, where(uri, null), null, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = db.query("files", new String[]{"mime_type"}, where(uri, null), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
