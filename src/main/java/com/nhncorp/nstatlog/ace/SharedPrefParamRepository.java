/*
 * Keeps the last event time in a private SharedPreferences file so it survives restarts; loadTime
 * returns -1 when nothing was stored, and saveTime overwrites the value.
 */
package com.nhncorp.nstatlog.ace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences에 마지막 이벤트 시각을 보관하는 ParamRepository.
 */
public class SharedPrefParamRepository implements ParamRepository {

    private static final String PREF_NAME = "nstatlog_ace";

    private static final String KEY_LAST_EVENT_TIME = "lastEventTime";

    private final SharedPreferences pref;

    public SharedPrefParamRepository(Context context) {
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 저장된 마지막 이벤트 시각(ms), 없으면 -1 */
    public long loadTime() {
        return pref.getLong(KEY_LAST_EVENT_TIME, -1);
    }

    /** 마지막 이벤트 시각(ms)을 저장한다. */
    public void saveTime(long time) {
        // commit writes synchronously, so the value is stored before saveTime returns.
        pref.edit().putLong(KEY_LAST_EVENT_TIME, time).commit();
    }
}
