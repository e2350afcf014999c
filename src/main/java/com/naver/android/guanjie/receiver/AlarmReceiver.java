/*
 * Dispatches on the intent action and handles three actions; any other action does nothing. A
 * periodic clean kills background processes and may toast the amount it reports freed. An observe
 * alarm refreshes the stored app categories. An instrument alarm checks whether its game still
 * runs under the pid it was set with; once it does not, the alarm cancels itself and records the
 * play from its start time to now.
 */
package com.naver.android.guanjie.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.db.AppCategoryDAO;
import com.naver.android.guanjie.db.GameHistoryDAO;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.MemoryUtils;
import com.naver.android.guanjie.util.PackageUtils;

/**
 * Receives the alarms ScreenStateReceiver sets (periodic clean, running-app observer) and the one
 * ShortcutActivity sets while a game it started runs.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_PERIODIC_CLEAN = "com.naver.android.guanjie.receiver.PERIODIC_CLEAN";
	public static final String ACTION_OBSERVE_RUNNING_APP = "com.naver.android.guanjie.receiver.OBSERVE_RUNNING_APP";
	public static final String ACTION_INSTRUMENT = "com.naver.android.guanjie.receiver.INSTRUMENT";
	public static final String EXTRA_START_TIME = "com.naver.android.guanjie.startTimeMillis";
	public static final String EXTRA_PACKAGE = "com.naver.android.guanjie.package";
	public static final String EXTRA_PID = "com.naver.android.guanjie.pid";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(ACTION_PERIODIC_CLEAN)) {
			long cleanedMemory = MemoryUtils.killAllBackgroundProcess(false);
			// The toast shows only when something was freed and the ToastOnClean preference, on by
			// default, is set.
			if (cleanedMemory > 0 && NCleaner.sharedPref.getBoolean("ToastOnClean", true)) {
				String msg = String.format(NCleaner.res.getString(R.string.auto_clean_toast),
						FileUtils.toReadableFileSize(cleanedMemory, 0, true));
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

		} else if (action.equals(ACTION_OBSERVE_RUNNING_APP)) {
			AppCategoryDAO.getInstance().updateCategoryList();

		} else if (action.equals(ACTION_INSTRUMENT)) {
			String pkgName = intent.getStringExtra(EXTRA_PACKAGE);
			// Missing extras give a pid of 0 and a start time of 0.
			int pid = intent.getIntExtra(EXTRA_PID, 0);
			long startTime = intent.getLongExtra(EXTRA_START_TIME, 0);

			// While the package still runs under the pid recorded at launch, the alarm is left
			// alone; a different pid, as after a restart, also counts as the play ending.
			if (PackageUtils.getPid(pkgName) != pid) {
				// The game's process is gone: stop the alarm (an intent with the same action
				// matches the one ShortcutActivity set) and record the play.
				Intent i = new Intent();
				i.setAction(ACTION_INSTRUMENT);
				PendingIntent sender = PendingIntent.getBroadcast(NCleaner.context, 0, i, 0);
				NCleaner.alarmManager.cancel(sender);

				GameHistoryDAO.getInstance().addHistory(pkgName, startTime, System.currentTimeMillis());
			}
		}
	}

}
