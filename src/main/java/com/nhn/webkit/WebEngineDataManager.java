/*
 * Copies web engine data between the two engine data folders under DATA_PATH and rebuilds the
 * cookie jar from an engine's SQLite files. syncCookie clears CookieManager, then reads the
 * Cookies table and turns each persistent row into a cookie string with an expiry, domain or path,
 * and secure and httpOnly flags. It hands each string to CookieManager and calls sync after each
 * one. syncLocalStorage replaces the ItemTable of one local storage database in the other engine's
 * folder with the rows from the current engine's folder. isTableExist guards both table copies,
 * and the two getExpire methods format GMT cookie dates.
 */
package com.nhn.webkit;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class WebEngineDataManager {
	public static String mUrlLog = " none";

	public static boolean mClearPageOnError = false;

	public static String DATA_PATH = "/data/data/com.nhn.android.search";
	/**
	 * Indexed by WebEngine.getEngineType() in syncLocalStorage, so engine types must be 0 or 1;
	 * the entry at the other index is the copy target.
	 */
	public static String[] LSTORAGE_PATH = {
			DATA_PATH + "/app_webview/Local Storage",
			DATA_PATH + "/app_content_shell/content_shell/Local Storage" };

	/**
	 * Reads offset as milliseconds since 1970 and moves it back 369 years in the default-zone
	 * calendar before formatting it in GMT, so a zero offset gives a date around the start of
	 * 1601.
	 */
	public static String getExpireFromGregorianMill(long offset) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar cal = GregorianCalendar.getInstance();

		// 강제로 369 년 전으로 해서 넣는다.
		java.sql.Timestamp stamp = new java.sql.Timestamp(offset);
		cal.setTime(stamp);
		cal.add(GregorianCalendar.YEAR, -369);
		String cookieExpire = dateFormat.format(cal.getTime()) + " GMT";
		return cookieExpire;
	}

	/**
	 * Copies every row of tableName from s into d by column name and always returns 0; nothing
	 * happens if s lacks the table, and d must already have a matching table.
	 */
	@SuppressLint("NewApi")
	public static int copyTable(Context context, SQLiteDatabase s,
			String tableName, SQLiteDatabase d, boolean hasSecure) {
		if (isTableExist(s, tableName)) {
			Cursor c = s.rawQuery("SELECT * FROM " + tableName + ";", null);
			String[] columnNames = c.getColumnNames();
			c.moveToFirst();
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop body
			// never runs.
			while (!c.isAfterLast()) {
				ContentValues values = new ContentValues(columnNames.length);
				for (int i = 0; i < columnNames.length; i++) {
					// Cookie의 encrypted_value는 제거해준다.
					if (columnNames[i].equals("encrypted_value")) {
						continue;
					}

					// Only INTEGER, STRING and BLOB cells are copied; NULL and FLOAT cells fall to
					// default and are left out, so d fills those columns with its own defaults.
					switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						values.put(columnNames[i], c.getLong(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						values.put(columnNames[i], c.getString(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						values.put(columnNames[i], c.getBlob(i));
						break;
					default:
						break;
					}
				}
				// SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so a
				// rejected row is dropped and the loop moves on.
				d.insert(tableName, null, values);
				c.moveToNext();
			}
			c.close();

		}
		return 0;

	}

	/**
	 * Syncs cookies only; any exception is printed and swallowed, so callers never see a failure.
	 */
	public static void syncAll(Context context) {
		try {
			syncCookie(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats the current time plus offset days as a GMT cookie date; 5 * 365 gives 1825 days from
	 * now.
	 */
	public static String getExpire(long offset) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DATE, (int) offset);
		String cookieExpire = dateFormat.format(cal.getTime()) + " GMT";
		return cookieExpire;
	}

	public static void syncCookie(Context context) {
		// Every cookie is removed before the rebuild, so only persistent rows from the database
		// survive this call.
		CookieManager.getInstance().removeAllCookie();
		SQLiteDatabase db = null;
		// ENGINE_PLATFORM reads the content_shell Cookies file and any other engine type reads the
		// app_webview one.
		if (WebEngine.getEngineType() == WebEngine.ENGINE_PLATFORM) {
			db = context.openOrCreateDatabase(DATA_PATH
					+ "/app_content_shell/Cookies", Context.MODE_PRIVATE, null);
		} else {
			db = context.openOrCreateDatabase(DATA_PATH
					+ "/app_webview/Cookies", Context.MODE_PRIVATE, null);
		}

		if (db != null) {
			Cursor cursor = db.rawQuery("SELECT * FROM cookies;", null);
			cursor.moveToFirst();
			CookieTable t = new CookieTable(cursor);
			while (!cursor.isAfterLast()) {
				t.setData(cursor);
				if (t.persistent == 1) {
					StringBuffer cstrf = new StringBuffer(4096);
					cstrf.append(t.name);
					cstrf.append('=');
					cstrf.append(t.value);
					cstrf.append("; expires=");
					// SVC_LIST always gets a fresh five-year expiry instead of its stored one.
					if (t.name.equals("SVC_LIST")) {
						cstrf.append(getExpire(5 * 365)); // 5년
					} else {
						// expires_utc divided by 1000 is taken as milliseconds before the 369-year
						// shift.
						cstrf.append(getExpireFromGregorianMill(t.expires_utc / 1000l)); // 미리초
					}
					String url;
					if (t.host_key.startsWith(".")) {
						cstrf.append("; domain=").append(t.host_key);
						cstrf.append("; path=").append(t.path);
						url = "http://m" + t.host_key;
					} else {
						url = "http://" + t.host_key;
						cstrf.append("; path=").append("/");
					}
					if (t.secure > 0) {
						cstrf.append("; secure");
					}
					if (t.httponly > 0) {
						cstrf.append("; httpOnly");
					}
					String cookie = cstrf.toString();

					Log.e("COOKIE", url + "[]" + t.name);
					CookieManager.getInstance().setCookie(url, cookie);
					// sync runs after every cookie, not once at the end.
					CookieSyncManager.getInstance().sync();
				}

				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Counts sqlite_master rows of type table with that name; any exception, including a null db,
	 * is printed and yields false.
	 */
	public static boolean isTableExist(SQLiteDatabase db, String tableName) {
		String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' and name=?";
		Cursor c;
		boolean result = false;
		try {
			c = db.rawQuery(sql, new String[] { tableName });
			if (c != null && c.moveToFirst() && c.getCount() > 0) {
				if (c.getInt(0) > 0) {
					result = true;
				}
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * Copies one local storage file from the current engine's folder to the other engine's folder,
	 * and returns without change if the source file or its ItemTable is missing.
	 */
	public static void syncLocalStorage(Context context) {
		String sPath = LSTORAGE_PATH[WebEngine.getEngineType()];
		// (type + 1) % 2 maps 0 to 1 and 1 to 0, selecting the other folder.
		String tPath = LSTORAGE_PATH[(WebEngine.getEngineType() + 1) % 2];
		File f = new File(sPath + "/http_m.search.naver.com_0.localstorage");
		if (f.exists()) {
			// mkdirs also returns false when the folder already exists, so its result is not used.
			if (new File(tPath).mkdirs()) {
			}
			SQLiteDatabase s = null, d = null;

			s = context
					.openOrCreateDatabase(sPath
							+ "/http_m.search.naver.com_0.localstorage", Context.MODE_PRIVATE,
							null);
			d = context
					.openOrCreateDatabase(tPath
							+ "/http_m.search.naver.com_0.localstorage", Context.MODE_PRIVATE,
							null);

			if (!isTableExist(s, "ItemTable")) {
				closeLocalStorageDB(s, d);
				return;
			}

			String statement = "CREATE TABLE IF NOT EXISTS ";
			statement = statement
					+ "ItemTable (key TEXT UNIQUE ON CONFLICT REPLACE, value BLOB NOT NULL ON CONFLICT FAIL)";
			d.execSQL(statement);
			// The table is created if needed and then emptied with where clause "1", so the target
			// ends up holding exactly the source rows.
			d.delete("ItemTable", "1", null);
			Cursor c = s.rawQuery("SELECT * FROM ItemTable;", null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Relies on SELECT * returning key as column 0 and value as column 1, matching the
				// table created above.
				String key = c.getString(0);
				byte value[] = c.getBlob(1);
				try {
					// The blob is decoded with the default charset only for the debug log; a
					// decoding problem is printed and the copy goes on.
					String v = new String(value);
					Log.d("HHTP", v);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A statement is compiled and closed for each row; INSERT OR REPLACE keeps one row
				// per key.
				SQLiteStatement st = d
						.compileStatement("INSERT OR REPLACE INTO ItemTable(key,value) VALUES(?,?); ");
				st.bindString(1, key);
				st.bindBlob(2, value);
				st.executeInsert();
				st.close();

				c.moveToNext();
			}
			c.close();
			closeLocalStorageDB(s, d);

		}
	}

	/**
	 * Closes each database only if it is non-null and still open, so it can be called after a
	 * partial open.
	 */
	static void closeLocalStorageDB(SQLiteDatabase s, SQLiteDatabase d) {
		if (s != null && s.isOpen()) {
			s.close();
		}

		if (d != null && d.isOpen()) {
			d.close();
		}

	}

}
