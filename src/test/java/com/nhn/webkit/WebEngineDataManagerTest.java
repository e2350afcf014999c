/*
 * Checks how the web engine's cookie and local storage SQLite files are read and copied. setUp
 * points the static DATA_PATH and LSTORAGE_PATH under a cache folder, so every database a test
 * makes lives there. Cookie tests replace the CookieManager singleton with one that records calls,
 * and tearDown clears that singleton so it does not reach later tests. cookieDb seeds a shared
 * cookie table that two tests read.
 */
package com.nhn.webkit;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebEngineDataManagerTest {
	// 2030-01-01 00:00:00 GMT in the engine's microseconds since 1601
	static final long JAN_2030 = (1893456000000L + 11644473600000L) * 1000L;
	final Application app = RuntimeEnvironment.getApplication();
	String root;

	@Before
	public void setUp() {
		root = new File(app.getCacheDir(), "engine").getAbsolutePath();
		// Both fields are static, so every test sets them again before it touches the engine
		// files.
		WebEngineDataManager.DATA_PATH = root;
		WebEngineDataManager.LSTORAGE_PATH = new String[] { root + "/app_webview/Local Storage",
				root + "/app_content_shell/content_shell/Local Storage" };
	}

	@After
	public void tearDown() {
		CookieManager.mInstance = null;
	}

	SQLiteDatabase open(String path) {
		// openOrCreateDatabase does not create missing folders, so the parent folders are made
		// first.
		new File(path).getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	void cookieDb() {
		SQLiteDatabase db = open(root + "/app_content_shell/Cookies");
		db.execSQL("CREATE TABLE cookies (host_key TEXT, name TEXT, value TEXT, path TEXT, expires_utc INTEGER,"
				+ " secure INTEGER, httponly INTEGER, persistent INTEGER, encrypted_value BLOB)");
		// Row by row: NID is secure, httpOnly and persistent; B has no flags; S is not persistent;
		// SVC_LIST is persistent with a zero expiry.
		Object[][] rows = { { ".naver.com", "NID", "abc", "/sub", JAN_2030, 1, 1, 1 },
				{ "m.blog.test", "B", "1", "/x", JAN_2030, 0, 0, 1 }, { ".naver.com", "S", "s", "/", JAN_2030, 0, 0, 0 },
				{ ".naver.com", "SVC_LIST", "v", "/", 0L, 0, 0, 1 } };
		for (Object[] r : rows)
			db.execSQL("INSERT INTO cookies VALUES (?,?,?,?,?,?,?,?,x'00')", r);
		db.close();
	}

	@Test
	public void cookieStringsCarryExpiryDomainPathAndFlags() {
		cookieDb();
		final List<String> set = new ArrayList<String>();
		CookieManager.mInstance = new CookieManager() {
			public void removeAllCookie() { set.add("clear"); }
			public void setCookie(String url, String value) { set.add(url + " | " + value); }
		};
		WebEngineDataManager.syncCookie(app);
		// One clear call plus three cookies: S, the non-persistent row, never reaches setCookie.
		assertEquals(4, set.size());
		assertEquals("clear", set.get(0));
		assertEquals("http://m.naver.com | NID=abc; expires=Tue, 01-Jan-2030 00:00:00 GMT; domain=.naver.com;"
				+ " path=/sub; secure; httpOnly", set.get(1));
		assertEquals("http://m.blog.test | B=1; expires=Tue, 01-Jan-2030 00:00:00 GMT; path=/", set.get(2));
		// A zero expiry is replaced by five years ahead. Only the first 16 characters, the weekday
		// and date, are compared, so the seconds ticking between calls cannot fail the check.
		String fiveYears = WebEngineDataManager.getExpire(5 * 365).substring(0, 16);
		assertTrue(set.get(3), set.get(3).startsWith("http://m.naver.com | SVC_LIST=v; expires=" + fiveYears));
	}

	@Test
	public void localStorageTargetBecomesACopyOfTheSource() {
		String file = "/http_m.search.naver.com_0.localstorage";
		// key is unique with replace on conflict, the same schema in source and target.
		String table = "CREATE TABLE ItemTable (key TEXT UNIQUE ON CONFLICT REPLACE, value BLOB NOT NULL ON CONFLICT FAIL)";
		SQLiteDatabase s = open(WebEngineDataManager.LSTORAGE_PATH[0] + file);
		s.execSQL(table);
		s.execSQL("INSERT INTO ItemTable VALUES ('a', ?), ('b', ?)", new Object[] { "1".getBytes(), "2".getBytes() });
		s.close();
		SQLiteDatabase d = open(WebEngineDataManager.LSTORAGE_PATH[1] + file);
		d.execSQL(table);
		// This row exists only in the target; it must be gone after the sync.
		d.execSQL("INSERT INTO ItemTable VALUES ('stale', x'00')");
		d.close();

		WebEngineDataManager.syncLocalStorage(app);
		d = open(WebEngineDataManager.LSTORAGE_PATH[1] + file);
		Cursor c = d.rawQuery("SELECT key, value FROM ItemTable ORDER BY key", null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext())
			rows.append(c.getString(0)).append('=').append(new String(c.getBlob(1))).append(' ');
		c.close();
		d.close();
		// Only the source rows remain, so the target is replaced rather than merged.
		assertEquals("a=1 b=2 ", rows.toString());
	}

	@Test
	public void copyTableLeavesEncryptedValueOut() {
		cookieDb();
		SQLiteDatabase s = open(root + "/app_content_shell/Cookies");
		SQLiteDatabase d = open(root + "/copy.db");
		d.execSQL("CREATE TABLE cookies (host_key TEXT, name TEXT, value TEXT, path TEXT, expires_utc INTEGER,"
				+ " secure INTEGER, httponly INTEGER, persistent INTEGER)");
		assertTrue(WebEngineDataManager.isTableExist(s, "cookies"));
		assertFalse(WebEngineDataManager.isTableExist(s, "ItemTable"));
		// The target table has no encrypted_value column, and all four rows still copy, keeping
		// their flags.
		WebEngineDataManager.copyTable(app, s, "cookies", d, false);
		Cursor c = d.rawQuery("SELECT name FROM cookies WHERE secure = 1", null);
		assertEquals(4, d.rawQuery("SELECT * FROM cookies", null).getCount());
		assertTrue(c.moveToFirst());
		assertEquals("NID", c.getString(0));
		s.close();
		d.close();
	}
}
