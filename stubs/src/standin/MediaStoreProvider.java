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
 * content://media/external/file[/id] (every file) and content://media/external/{images,video,audio}/media[/id]
 * (files of that media type); query with any selection on the table's columns (_id, _data, _size,
 * media_type, mime_type, _display_name, title, date_modified), insert of a _data path, update, and
 * delete, which deletes the file with its row.
 */
public class MediaStoreProvider extends ContentProvider {

    static final String TABLE = "files";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + MediaStore.Files.FileColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Files.FileColumns.DATA + " TEXT UNIQUE, "
                + MediaStore.Files.FileColumns.SIZE + " INTEGER, "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " INTEGER, "
                + MediaStore.Files.FileColumns.MIME_TYPE + " TEXT, "
                + MediaStore.Files.FileColumns.DISPLAY_NAME + " TEXT, "
                + MediaStore.Files.FileColumns.TITLE + " TEXT, "
                + MediaStore.Files.FileColumns.DATE_MODIFIED + " INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        Where where = where(uri, selection, selectionArgs);
        return db.query(TABLE, projection, where.clause, where.args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (values == null || values.getAsString(MediaStore.Files.FileColumns.DATA) == null)
            return null;

        String path = values.getAsString(MediaStore.Files.FileColumns.DATA);
        long id = findId(path);
        if (id < 0) {
            ContentValues row = describe(new File(path));
            row.putAll(values);
            row.remove(MediaStore.Files.FileColumns._ID);
            id = db.insert(TABLE, null, row);
            if (id < 0)
                return null;
        }
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri(volume(uri)), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null || values.size() == 0)
            return 0;
        ContentValues row = new ContentValues(values);
        row.remove(MediaStore.Files.FileColumns._ID);
        Where where = where(uri, selection, selectionArgs);
        return db.update(TABLE, row, where.clause, where.args);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        Cursor cursor = db.query(TABLE, new String[]{MediaStore.Files.FileColumns.DATA}, where.clause, where.args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    File file = new File(path);
                    if (file.isFile())
                        file.delete();
                }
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
        File root = Environment.getExternalStorageDirectory();
        if (root != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            collect(root, files);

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
                if (gone.getKey() == null || !new File(gone.getKey()).exists())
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

        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mime != null) {
            if (mime.startsWith("image/"))
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            else if (mime.startsWith("video/"))
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            else if (mime.startsWith("audio/"))
                mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.SIZE, file.length());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, mime);
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Files.FileColumns.TITLE, dot < 0 ? name : name.substring(0, dot));
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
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

    private static String volume(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? "external" : segments.get(0);
    }

    /** The row filter a URI implies (media kind, id) joined with the caller's selection. */
    private static Where where(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        StringBuilder clause = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();

        String kind = segments.size() > 1 ? segments.get(1) : "file";
        int mediaType = -1;
        if ("images".equals(kind))
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        else if ("video".equals(kind))
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        else if ("audio".equals(kind))
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        if (mediaType >= 0) {
            clause.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?");
            args.add(String.valueOf(mediaType));
        }

        // file/<id> or <kind>/media/<id>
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
