package com.naver.android.guanjie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.naver.android.guanjie.NCleaner;

import java.util.ArrayList;

/**
 * Recorded game plays (package, start and end time), written when a game's process ends.
 */
public class GameHistoryDAO {

    private static final String DB_NAME = "gamehistory.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "game_history";

    private final Context context;
    private final DbHelper helper;

    private static GameHistoryDAO instance;

    /**
     * The instance over the running application's database.
     */
    public static synchronized GameHistoryDAO getInstance() {
        if (instance == null || instance.context != NCleaner.context) {
            instance = new GameHistoryDAO(NCleaner.context);
        }
        return instance;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "pkg TEXT NOT NULL, start_time INTEGER, end_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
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

    private GameHistoryDAO(Context context) {
        this.context = context;
        helper = new DbHelper(context);
    }

    public synchronized void addHistory(String pkgName, long startTime, long endTime) {
        ContentValues values = new ContentValues();
        values.put("pkg", pkgName);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Every recorded play, the latest start first.
     */
    public synchronized ArrayList<GameHistory> getHistoryList() {
        ArrayList<GameHistory> list = new ArrayList<GameHistory>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"pkg", "start_time", "end_time"},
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
