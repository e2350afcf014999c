package com.naver.android.guanjie.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.naver.android.guanjie.NCleaner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Memory of the device and of running processes, and the background clean.
 */
public class MemoryUtils {

	/** Bytes the process last picked at screen-off held then. */
	public static final String KEY_BG_PROC_MEM = "com.naver.android.guanjie.util.BG_PROC_MEM";

	private static final Pattern KB_VALUE = Pattern.compile("(\\d+)\\s*kB");
	private static final Random random = new Random();

	static ActivityManager activityManager() {
		return (ActivityManager) NCleaner.context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Whether the clean may kill pkg: never this app, nor a package on either exclusion list.
	 */
	static boolean isKillable(String pkg) {
		if (pkg.equals(NCleaner.context.getPackageName())) {
			return false;
		}
		return !PackageUtils.IsExcludePkg(pkg, false) && !PackageUtils.IsUserExcludePkg(pkg, false);
	}

	/**
	 * Running processes in the background: those less important than a visible app, or with
	 * withServices also those running a service.
	 */
	static List<ActivityManager.RunningAppProcessInfo> getBackgroundProcesses(boolean withServices) {
		List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		List<ActivityManager.RunningAppProcessInfo> procs = activityManager().getRunningAppProcesses();
		if (procs == null) {
			return result;
		}
		int limit = withServices ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE + 1;
		for (ActivityManager.RunningAppProcessInfo proc : procs) {
			if (proc.importance >= limit) {
				result.add(proc);
			}
		}
		return result;
	}

	/**
	 * Kills every background process except this app's and the excluded packages' and returns the
	 * bytes the killed processes held. withServices (a game about to start wants the most memory)
	 * also kills processes that only run a service.
	 */
	public static long killAllBackgroundProcess(boolean withServices) {
		ActivityManager am = activityManager();
		List<ActivityManager.RunningAppProcessInfo> procs = getBackgroundProcesses(withServices);
		long freed = 0;
		for (ActivityManager.RunningAppProcessInfo proc : procs) {
			String[] pkgs = proc.pkgList;
			boolean killable = true;
			for (String pkg : pkgs) {
				if (!isKillable(pkg)) {
					killable = false;
				}
			}
			if (!killable) {
				continue;
			}
			freed += getProcessMemory(proc.pid);
			for (String pkg : pkgs) {
				am.killBackgroundProcesses(pkg);
			}
		}
		return freed;
	}

	/**
	 * Bytes a process holds: its resident size from /proc/[pid]/status, 0 when the process is gone.
	 */
	public static long getProcessMemory(int pid) {
		return readProcKb("/proc/" + pid + "/status", "VmRSS:") * 1024L;
	}

	/**
	 * The kB value of the line starting with key in a /proc file, 0 when missing.
	 */
	static long readProcKb(String path, String key) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key)) {
					Matcher m = KB_VALUE.matcher(line);
					if (m.find()) {
						return Long.parseLong(m.group(1));
					}
				}
			}
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return 0;
	}

	/**
	 * Share of the device's memory in use, 0 to 100.
	 */
	public static int getUsedMemoryPercent() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager().getMemoryInfo(info);
		return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
	}

	/**
	 * A random running background process that the clean may kill, null when there is none.
	 */
	public static ActivityManager.RunningAppProcessInfo pickRandomBGProc() {
		List<ActivityManager.RunningAppProcessInfo> candidates = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (ActivityManager.RunningAppProcessInfo proc : getBackgroundProcesses(false)) {
			if (isKillable(proc.pkgList[0])) {
				candidates.add(proc);
			}
		}
		if (candidates.isEmpty()) {
			return null;
		}
		return candidates.get(random.nextInt(candidates.size()));
	}

	/**
	 * Stores the memory the process holds now in sharedPref; nothing for null.
	 */
	public static void updateBGProcMem(ActivityManager.RunningAppProcessInfo proc) {
		if (proc == null) {
			return;
		}
		SharedPreferences.Editor editor = NCleaner.sharedPref.edit();
		editor.putLong(KEY_BG_PROC_MEM, getProcessMemory(proc.pid));
		editor.commit();
	}
}
