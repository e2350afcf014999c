/*
 * Keeps a package list in one table of the exclude database; UpdateExcludeList replaces it whole
 * and getExcludeList reads it back. The database holds two tables of the same shape. This class's
 * singleton uses the system table, and the table name passed to the constructor lets
 * ExcludeUserDAO run the same code on the user table. Methods are synchronized per instance, so
 * the two singletons do not lock each other.
 */
package com.naver.android.guanjie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.naver.android.guanjie.NCleaner;

import java.util.ArrayList;

/**
 * The system apps the user excluded from memory cleaning (settings' system-app screen).
 */
public class ExcludeDAO {

	static final String DB_NAME = "exclude.db";
	static final int DB_VERSION = 1;
	static final String COL_PKG = "pkg_name";

	private static ExcludeDAO instance;

	private final ExcludeDBHelper helper;
	private final String table;
	private final Context context;

	ExcludeDAO(Context context, String table) {
		this.context = context;
		this.table = table;
		this.helper = new ExcludeDBHelper(context);
	}

	Context getContext() {
		return context;
	}

	public static synchronized ExcludeDAO getInstatnce() {
		// Rebuilt when NCleaner.context no longer matches the stored context, so the helper is
		// always opened on the current one.
		if (instance == null || instance.context != NCleaner.context) {
			instance = new ExcludeDAO(NCleaner.context, ExcludeDBHelper.TABLE_SYSTEM);
		}
		return instance;
	}

	/**
	 * Replaces the stored list with pkgList.
	 */
	public synchronized void UpdateExcludeList(ArrayList<String> pkgList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so a reader sees either the old
			// list or the new one, and an exception leaves the old list in place.
			db.delete(table, null, null);
			for (String pkg : pkgList) {
				ContentValues values = new ContentValues();
				values.put(COL_PKG, pkg);
				// pkg_name is the primary key, so a duplicate in pkgList is ignored and stored
				// once rather than aborting the transaction.
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The stored packages.
	 */
	public synchronized ArrayList<String> getExcludeList() {
		ArrayList<String> list = new ArrayList<String>();
		// No ORDER BY, so the list comes back in whatever order SQLite returns.
		Cursor c = helper.getReadableDatabase().query(table, new String[] {COL_PKG}, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	static class ExcludeDBHelper extends SQLiteOpenHelper {
		static final String TABLE_SYSTEM = "exclude_system";
		static final String TABLE_USER = "exclude_user";

		ExcludeDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_SYSTEM + " (" + COL_PKG + " TEXT PRIMARY KEY)");
			db.execSQL("CREATE TABLE " + TABLE_USER + " (" + COL_PKG + " TEXT PRIMARY KEY)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYSTEM);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
			onCreate(db);
		}
	}
}
