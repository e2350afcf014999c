package com.naver.android.guanjie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.naver.android.guanjie.NCleaner;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache-folder table: for each package key, its app name and the cache folders it leaves on
 * external storage. Keys, names and folders are stored as StringCrypto.encrypt gives them; folders
 * are relative to external storage.
 */
public class NCPKGSQLiteDAO {

    static final String DB_NAME = "ncpkg.db";
    static final int DB_VERSION = 1;

    static final String TABLE = "cache_folder";
    static final String COL_PKG = "pkg";
    static final String COL_APP_NAME = "app_name";
    static final String COL_FOLDER = "folder";

    private static NCPKGSQLiteDAO instance = null;

    private final DBHelper helper;

    private NCPKGSQLiteDAO(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized NCPKGSQLiteDAO getInstance() {
        if (instance == null || instance.helper.context != NCleaner.context) {
            instance = new NCPKGSQLiteDAO(NCleaner.context);
        }
        return instance;
    }

    /** The stored package keys, each once. The list is the caller's to change. */
    public synchronized List<String> getCachePkgList() {
        return firstColumn(helper.getReadableDatabase().query(true, TABLE, new String[]{COL_PKG},
                null, null, null, null, COL_PKG, null));
    }

    /** The cache folders stored for a package key; empty when the key is unknown. */
    public synchronized List<String> getCacheFolder(String pkg) {
        return firstColumn(helper.getReadableDatabase().query(TABLE, new String[]{COL_FOLDER},
                COL_PKG + "=?", new String[]{pkg}, null, null, "_id"));
    }

    private static List<String> firstColumn(Cursor cursor) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The app name stored for a package key, or null. */
    public synchronized String getAppName(String pkg) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COL_APP_NAME},
                COL_PKG + "=?", new String[]{pkg}, null, null, "_id", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private synchronized boolean isEmpty() {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return !cursor.moveToFirst() || cursor.getLong(0) == 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores rows of already-encrypted {pkg, appName, folder} in one transaction, and only while
     * the table is still empty, so the shipped data is loaded once.
     */
    public synchronized void insertIfEmpty(List<String[]> rows) {
        if (!isEmpty())
            return;

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (String[] row : rows) {
                values.clear();
                values.put(COL_PKG, row[0]);
                values.put(COL_APP_NAME, row[1]);
                values.put(COL_FOLDER, row[2]);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static class DBHelper extends SQLiteOpenHelper {

        final Context context;

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_PKG + " TEXT NOT NULL, " + COL_APP_NAME + " TEXT, " + COL_FOLDER + " TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
