package com.naver.android.guanjie.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.naver.android.guanjie.NCleaner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Category of every installed package, kept from the package manager (ApplicationInfo.category).
 * Rows keep the order packages were first seen: the first fill follows the install times, later
 * installs are appended, so the last entries are the newest.
 */
public class AppCategoryDAO {

    public static final String CATEGORY_GAME = "GAME";

    private static final String DB_NAME = "appcategory.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "app_category";

    private final Context context;
    /** The games' database: this table and GameHistoryDAO's. */
    final DbHelper helper;

    private static AppCategoryDAO instance;

    /**
     * The instance over the running application's database.
     */
    public static synchronized AppCategoryDAO getInstance() {
        if (instance == null || instance.context != NCleaner.context) {
            instance = new AppCategoryDAO(NCleaner.context);
        }
        return instance;
    }

    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "pkg TEXT UNIQUE NOT NULL, category TEXT)");
            db.execSQL(GameHistoryDAO.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + GameHistoryDAO.TABLE);
            onCreate(db);
        }
    }

    private AppCategoryDAO(Context context) {
        this.context = context;
        helper = new DbHelper(context);
    }

    /**
     * Package name to category name, oldest first. Filled from the package manager on first use.
     */
    public synchronized Map<String, String> getCategoryList() {
        Map<String, String> map = readAll();
        if (map.isEmpty()) {
            updateCategoryList();
            map = readAll();
        }
        return map;
    }

    /**
     * Adds the packages installed since the last call (oldest install first), updates changed
     * categories and drops the packages that are gone.
     */
    public synchronized void updateCategoryList() {
        List<PackageInfo> packs = new ArrayList<PackageInfo>(NCleaner.pkgManager.getInstalledPackages(0));
        Collections.sort(packs, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo lhs, PackageInfo rhs) {
                return lhs.firstInstallTime < rhs.firstInstallTime ? -1 : (lhs.firstInstallTime == rhs.firstInstallTime ? 0 : 1);
            }
        });

        Map<String, String> stored = readAll();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (PackageInfo pack : packs) {
                if (pack.applicationInfo == null) {
                    continue;
                }
                String category = categoryName(pack.applicationInfo.category);
                String old = stored.remove(pack.packageName);
                if (old == null) {
                    ContentValues values = new ContentValues();
                    values.put("pkg", pack.packageName);
                    values.put("category", category);
                    db.insert(TABLE, null, values);
                } else if (!old.equals(category)) {
                    ContentValues values = new ContentValues();
                    values.put("category", category);
                    db.update(TABLE, values, "pkg=?", new String[]{pack.packageName});
                }
            }
            // what is left was not found installed
            for (String pkg : stored.keySet()) {
                db.delete(TABLE, "pkg=?", new String[]{pkg});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private Map<String, String> readAll() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"pkg", "category"},
                null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    /**
     * ApplicationInfo.CATEGORY_GAME gives "GAME", any other category "UNDEFINED".
     */
    static String categoryName(int category) {
        return category == ApplicationInfo.CATEGORY_GAME ? CATEGORY_GAME : "UNDEFINED";
    }
}
