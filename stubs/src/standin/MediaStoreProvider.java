package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the device's MediaStore (the "media" authority), which no provider answers under
 * the Robolectric host. It keeps a table of the files on external storage, brought in step with
 * the disk before every query as the media scanner would, and answers:
 * content://media/external/file[/id] (every file) and content://media/external/video/media[/id]
 * (the videos); query with any selection on the table's columns (_id, _data, _size, media_type),
 * insert of a _data path, update, and delete, which deletes the file with its row.
 */
public class MediaStoreProvider extends ContentProvider {

    static final String TABLE = "files";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live only in memory, and only the four columns below exist, unlike MediaStore's
        // files table, which has many more (display name, MIME type, dates), so a projection
        // naming others fails here.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + MediaStore.Files.FileColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Files.FileColumns.DATA + " TEXT UNIQUE, "
                + MediaStore.Files.FileColumns.SIZE + " INTEGER, "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // All of external storage is rescanned on each query, so a new file shows at once, where
        // MediaStore waits for the media scanner.
        scan();
        Where where = where(uri, selection, selectionArgs);
        return db.query(TABLE, projection, where.clause, where.args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every URI, unlike MediaStore, which reports a MIME type.
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Only _data is read; the other given values are ignored and recomputed from the file,
        // unlike MediaStore.
        String path = values.getAsString(MediaStore.Files.FileColumns.DATA);
        long id = findId(path);
        if (id < 0)
            id = db.insert(TABLE, null, describe(new File(path)));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        return db.update(TABLE, values, where.clause, where.args);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        Cursor cursor = db.query(TABLE, new String[]{MediaStore.Files.FileColumns.DATA}, where.clause, where.args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        } finally {
            cursor.close();
        }
        return db.delete(TABLE, where.clause, where.args);
    }

    /** Adds rows for new files, refreshes changed ones and drops rows of files that are gone. */
    private void scan() {
        HashMap<String, Long> known = new HashMap<String, Long>();
        Cursor cursor = db.query(TABLE, new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(0), cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }

        ArrayList<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), files);

        db.beginTransaction();
        try {
            for (File file : files) {
                String path = file.getPath();
                Long size = known.remove(path);
                if (size == null) {
                    db.insert(TABLE, null, describe(file));
                } else if (size != file.length()) {
                    db.update(TABLE, describe(file), MediaStore.Files.FileColumns.DATA + "=?", new String[]{path});
                }
            }
            for (Map.Entry<String, Long> gone : known.entrySet()) {
                if (!new File(gone.getKey()).exists())
                    db.delete(TABLE, MediaStore.Files.FileColumns.DATA + "=?", new String[]{gone.getKey()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] entries = dir.listFiles();
        if (entries == null)
            return;
        for (File entry : entries) {
            if (entry.isDirectory())
                collect(entry, out);
            else if (entry.isFile())
                out.add(entry);
        }
    }

    private static ContentValues describe(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        // Only videos get a media type here; images and audio count as none, unlike MediaStore.
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mime != null && mime.startsWith("video/"))
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.SIZE, file.length());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        return values;
    }

    private long findId(String path) {
        Cursor cursor = db.query(TABLE, new String[]{MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** The row filter a URI implies (media kind, id) joined with the caller's selection. */
    private static Where where(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        StringBuilder clause = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();

        // The volume segment is not read, so an internal URI reaches the same table as an external
        // one.
        String kind = segments.size() > 1 ? segments.get(1) : "file";
        if ("video".equals(kind)) {
            clause.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }

        // file/<id> or video/media/<id>
        int idIndex = "file".equals(kind) ? 2 : 3;
        if (segments.size() > idIndex) {
            if (clause.length() > 0)
                clause.append(" AND ");
            clause.append(MediaStore.Files.FileColumns._ID).append("=?");
            args.add(segments.get(idIndex));
        }

        if (selection != null && selection.trim().length() > 0) {
            if (clause.length() > 0)
                clause.append(" AND ");
            clause.append('(').append(selection).append(')');
            if (selectionArgs != null) {
                for (String arg : selectionArgs)
                    args.add(arg);
            }
        }

        Where where = new Where();
        where.clause = clause.length() > 0 ? clause.toString() : null;
        where.args = args.isEmpty() ? null : args.toArray(new String[args.size()]);
        return where;
    }

    static class Where {
        String clause;
        String[] args;
    }
}
