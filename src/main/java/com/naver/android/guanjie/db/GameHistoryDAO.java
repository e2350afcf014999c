/*
 * Writes and reads play records in the game_history table, which lives in AppCategoryDAO's
 * database. That class's helper creates the table from CREATE_TABLE and drops it on upgrade, and
 * this class borrows the helper. addHistory appends rows and getHistoryList returns them with the
 * newest start first.
 */
package com.naver.android.guanjie.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Recorded game plays (package, start and end time), written when a game's process ends.
 */
public class GameHistoryDAO {

    static final String TABLE = "game_history";
    /** The table lives in the games' database of AppCategoryDAO, which creates it. */
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "pkg TEXT NOT NULL, start_time INTEGER, end_time INTEGER)";

    private static final GameHistoryDAO instance = new GameHistoryDAO();

    public static GameHistoryDAO getInstance() {
        return instance;
    }

    /**
     * Fetched on each call rather than kept, so after AppCategoryDAO rebuilds for a new context,
     * writes go through the new helper.
     */
    private static SQLiteOpenHelper helper() {
        return AppCategoryDAO.getInstance().helper;
    }

    /**
     * One recorded play.
     */
    public static class GameHistory {
        String pkgName;
        long startTime;
        long endTime;

        GameHistory(String pkgName, long startTime, long endTime) {
            this.pkgName = pkgName;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public String getPkgName() {
            return pkgName;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }

    /**
     * Times are stored as given: AlarmReceiver passes the start time from its alarm and
     * System.currentTimeMillis as the end.
     */
    public synchronized void addHistory(String pkgName, long startTime, long endTime) {
        ContentValues values = new ContentValues();
        values.put("pkg", pkgName);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        helper().getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Every recorded play, the latest start first.
     */
    public synchronized ArrayList<GameHistory> getHistoryList() {
        ArrayList<GameHistory> list = new ArrayList<GameHistory>();
        Cursor cursor = helper().getReadableDatabase().query(TABLE, new String[]{"pkg", "start_time", "end_time"},
                null, null, null, null, "start_time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new GameHistory(cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
