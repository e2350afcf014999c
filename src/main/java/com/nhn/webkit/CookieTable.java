package com.nhn.webkit;

import android.database.Cursor;

/**
 * One row of the engine's cookies table. The column indexes are looked up once from the cursor;
 * setData reads the cursor's current row. Newer engines name the flag columns is_secure,
 * is_httponly and is_persistent; both spellings are read.
 */
public class CookieTable {
	public String host_key;
	public String name;
	public String value;
	public String path;
	public long expires_utc;
	public int secure;
	public int httponly;
	public int persistent;

	final int iHost, iName, iValue, iPath, iExpires, iSecure, iHttpOnly, iPersistent;

	public CookieTable(Cursor c) {
		iHost = c.getColumnIndex("host_key");
		iName = c.getColumnIndex("name");
		iValue = c.getColumnIndex("value");
		iPath = c.getColumnIndex("path");
		iExpires = c.getColumnIndex("expires_utc");
		iSecure = index(c, "secure", "is_secure");
		iHttpOnly = index(c, "httponly", "is_httponly");
		iPersistent = index(c, "persistent", "is_persistent");
	}

	static int index(Cursor c, String name, String newName) {
		int i = c.getColumnIndex(name);
		return i >= 0 ? i : c.getColumnIndex(newName);
	}

	public void setData(Cursor c) {
		host_key = iHost >= 0 ? c.getString(iHost) : "";
		name = iName >= 0 ? c.getString(iName) : "";
		value = iValue >= 0 ? c.getString(iValue) : "";
		path = iPath >= 0 ? c.getString(iPath) : "/";
		expires_utc = iExpires >= 0 ? c.getLong(iExpires) : 0;
		secure = iSecure >= 0 ? c.getInt(iSecure) : 0;
		httponly = iHttpOnly >= 0 ? c.getInt(iHttpOnly) : 0;
		persistent = iPersistent >= 0 ? c.getInt(iPersistent) : 0;
	}
}
