package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the launcher's settings provider: the "favorites" table of home-screen items
 * (title, intent as an Intent.toUri string, iconResource), read with the permission
 * com.android.launcher.permission.READ_SETTINGS. Rows are added and removed by
 * LauncherShortcutReceiver on the install/uninstall shortcut broadcasts.
 */
public class LauncherFavoritesProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.launcher3.settings";
    public static final String READ_PERMISSION = "com.android.launcher.permission.READ_SETTINGS";
    public static final String TABLE = "favorites";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives in an in-memory database, so its rows go with the provider, unlike the
        // launcher's, which keeps its favorites in a database file.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                + "intent TEXT, iconResource TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + TABLE;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }
}
