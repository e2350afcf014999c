package com.naver.android.guanjie.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.db.AppCategoryDAO;
import com.naver.android.guanjie.db.ExcludeDAO;
import com.naver.android.guanjie.db.ExcludeUserDAO;

import java.util.HashSet;
import java.util.List;

/**
 * Package lookups: installed apps, running pids, game categories and the two exclusion lists
 * (system apps through ExcludeDAO, user apps through ExcludeUserDAO), kept in memory.
 */
public class PackageUtils {

	static HashSet<String> excludeSet;
	static HashSet<String> userExcludeSet;
	// the application the cached lists were read for
	static Context excludeContext;
	static Context userExcludeContext;

	/**
	 * The installed application's info, or null when pkg is not installed.
	 */
	public static ApplicationInfo findApplicationInfo(String pkg) {
		if (pkg == null) {
			return null;
		}
		try {
			return NCleaner.pkgManager.getApplicationInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The pid of a running process of pkg, 0 when none runs.
	 */
	public static int getPid(String pkg) {
		List<ActivityManager.RunningAppProcessInfo> procs = MemoryUtils.activityManager().getRunningAppProcesses();
		if (procs == null || pkg == null) {
			return 0;
		}
		for (ActivityManager.RunningAppProcessInfo proc : procs) {
			for (String name : proc.pkgList) {
				if (pkg.equals(name)) {
					return proc.pid;
				}
			}
		}
		return 0;
	}

	/**
	 * Whether a stored category (AppCategoryDAO) is the game category.
	 */
	public static boolean isGame(String category) {
		return AppCategoryDAO.CATEGORY_GAME.equals(category);
	}

	/**
	 * Whether pkg is in the system-app exclusion list; reload re-reads the list from ExcludeDAO.
	 */
	public static synchronized boolean IsExcludePkg(String pkg, boolean reload) {
		if (reload || excludeSet == null || excludeContext != NCleaner.context) {
			excludeSet = new HashSet<String>(ExcludeDAO.getInstatnce().getExcludeList());
			excludeContext = NCleaner.context;
		}
		return excludeSet.contains(pkg);
	}

	/**
	 * Whether pkg is in the user-app exclusion list; reload re-reads the list from ExcludeUserDAO.
	 */
	public static synchronized boolean IsUserExcludePkg(String pkg, boolean reload) {
		if (reload || userExcludeSet == null || userExcludeContext != NCleaner.context) {
			userExcludeSet = new HashSet<String>(ExcludeUserDAO.getInstatnce().getExcludeList());
			userExcludeContext = NCleaner.context;
		}
		return userExcludeSet.contains(pkg);
	}
}
