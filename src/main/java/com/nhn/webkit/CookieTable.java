package com.nhn.webkit;

import android.database.Cursor;

/**
 * One row of the engine's cookies table. The column indexes are looked up once from the cursor;
 * setData reads the cursor's current row.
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
		iSecure = c.getColumnIndex("secure");
		iHttpOnly = c.getColumnIndex("httponly");
		iPersistent = c.getColumnIndex("persistent");
	}

	public void setData(Cursor c) {
		host_key = c.getString(iHost);
		name = c.getString(iName);
		value = c.getString(iValue);
		path = c.getString(iPath);
		expires_utc = c.getLong(iExpires);
		secure = c.getInt(iSecure);
		httponly = c.getInt(iHttpOnly);
		persistent = c.getInt(iPersistent);
	}
}
