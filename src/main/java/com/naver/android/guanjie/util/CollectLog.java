/*
 * Gathers a snapshot of device information on a background thread: total RAM, internal storage
 * size, connection type, mobile operator, build fields, screen size and density, time zone offset,
 * language, default keyboard package, the device's accounts and any preferred home activities.
 * collectLog is the entry point and calls the static getters in order, one after another. Each
 * getter is independent and reads a system service, a build constant or a file, so any of them can
 * also be called alone. No state is shared between calls.
 */
package com.naver.android.guanjie.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * User infomation Collector
 *
 */

public class CollectLog {
	
	/**
	 * Starts a new thread and returns at once, so every value below is gathered off the caller's
	 * thread. context must be an Activity, because getDisplayMetrics and getDpi cast it and would
	 * throw ClassCastException otherwise.
	 */
	public static void collectLog(final Context context)
	{
		Thread collectThread = new Thread( new Runnable() {
			
			@Override
			public void run() {
				// RAM메모리 용량
				String totalRAM = getTotalRAM();
				//내장 메모리 용량
				long totalInternalMemory = getTotalInternalMemorySize();
				//접속 연결상태: WIFI 0, 모바일 1, 모바일(타입 6 사용 가능) 2, 미연결 3
				int connectionState = getNetworkState(context);
				//통신사업자
				String sender = getMobileSender(context);
				//펌웨어 버전
				String firmwareVersion = Build.ID;
				//API 레벨
				String apiLevel = Build.VERSION.SDK_INT + "";
				//단말 모델명
				String modelName = Build.MODEL;
				//단말 제조사
				String manufacturer = Build.BRAND;
				//해상도
				String resolution = getDisplayMetrics(context);
				//DPI 정보
				int dpi = getDpi(context);
				//시간대
				String timeZone = getTimeZone();
				//단말 언어
				String language = getLanguage(context);
				//기본 키보드 - 현재 단말에 기본으로 설정된 키보드 패지키
				String keyboard = getKeyboard(context);

				//Accounts
				AccountManager am = AccountManager.get(context);
				Account[] accounts = am.getAccounts();
				for (Account account : accounts) {
				}

				//Home Launcher 확인 - 전체 패키지 fullname
				PackageManager localPackageManager = context.getPackageManager();
				// Asks the package manager which activities the user has set as preferred for the
				// MAIN/HOME intent, which is how a chosen home screen is recorded.
				// getPreferredActivities fills the activities list in place, and the null package
				// name matches all packages.
				IntentFilter localFilter = new IntentFilter("android.intent.action.MAIN");
				localFilter.addCategory("android.intent.category.HOME");
				List<IntentFilter> filters = new ArrayList<IntentFilter>();
				filters.add(localFilter);
				List<ComponentName> activities = new ArrayList<ComponentName>();
				localPackageManager.getPreferredActivities(filters, activities, null);

				// Copying through a HashSet drops duplicate component names; the order of homelist
				// is then unspecified.
				ArrayList<ComponentName> homelist = new ArrayList<ComponentName>(new HashSet<ComponentName>(activities));

				for(ComponentName home : homelist)
				{
				}
				
				//-----GPS 연동 관련
				
				LocationManager mLocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			}
		});
		
		collectThread.start();
	}
	
	/**
	 * Compares each enabled input method's id with the DEFAULT_INPUT_METHOD secure setting and
	 * stops at the match. If no id matches, the loop ends holding the last enabled entry, so that
	 * entry's package is returned. An empty enabled list returns "".
	 */
	public static String getKeyboard(Context context) {
        final InputMethodManager mInputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo mCurrentInputMethodInfo;
        final List<InputMethodInfo> mInputMethodProperties = mInputMethodManager.getEnabledInputMethodList();
        final int N = mInputMethodProperties.size();
        mCurrentInputMethodInfo = null;
        for (int i = 0; i < N; ++i) {
        	mCurrentInputMethodInfo = mInputMethodProperties.get(i);
            final String imiId = mCurrentInputMethodInfo.getId();
            final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            if (imiId.equals(id)) {
            	break;
            }
        }
        
        String inputMethodPackage = "";
        if (mCurrentInputMethodInfo != null)
        	inputMethodPackage = mCurrentInputMethodInfo.getPackageName();
        
        return inputMethodPackage;
    }

	/**
	 * Returns only the language code of the locale in the current resource configuration, for
	 * example "ko" or "en".
	 */
	public static String getLanguage(Context context) {
		String CountryZipCode="";

		Locale locale = context.getResources().getConfiguration().locale;
		CountryZipCode = locale.getDisplayCountry();
		CountryZipCode = locale.getCountry();
		return locale.getLanguage();
	}

	/**
	 * Formats the current instant with pattern "Z". SimpleDateFormat renders it in its own default
	 * zone, the device's, not the calendar's GMT zone. The code then inserts a colon, so "+0900"
	 * becomes "+09" + ":" + "00" = "+09:00". This relies on "Z" always giving five characters.
	 */
	public static String getTimeZone() {

		Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		String timezoneID = "";

		SimpleDateFormat format = new SimpleDateFormat("Z");

		String time = format.format(mCalendar.getTime());

		timezoneID = time.substring(0,3) + ":" + time.substring(3,5);

		return timezoneID;
	}

	/**
	 * Returns the default display's pixel size as width, "X", then height, for example
	 * "1080X1920". context must be an Activity or the cast throws.
	 */
	public static String getDisplayMetrics(Context context ) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		Activity activity = (Activity)context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(outMetrics);

		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;

		return width + "X" + height;
	}

	/**
	 * Same Activity precondition as getDisplayMetrics; returns the screen density in dots per
	 * inch, for example 480.
	 */
	public static int getDpi(Context context) {
		DisplayMetrics outMetrics = new DisplayMetrics ();
		Activity activity = (Activity)context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(outMetrics);
		return outMetrics.densityDpi;
	}

	/**
	 * Starts at 3, meaning no connection. Mobile is checked first, so with both mobile and Wi-Fi
	 * connected the result is 1 or 2, never 0. Inside the mobile branch the result is 2 whenever
	 * any WiMAX network info exists, connected or not, and 1 otherwise.
	 */
	public static int getNetworkState(Context context ) {
		int returnValue = 3;

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile      = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi        = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mobile != null && mobile.isConnected()){
			NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

			if(info == null)
			{
				returnValue = 1;
			} else {
				returnValue = 2;
			}

		} else if(wifi.isConnected()){
			returnValue = 0;
		}

		return  returnValue;
	}

	/**
	 * Returns the display name of the mobile network operator the telephony service reports the
	 * device as registered on.
	 */
	public static  String getMobileSender(Context context)
	{
		TelephonyManager manager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return  manager.getNetworkOperatorName();
	}

	/**
	 * Size of the volume holding the data directory, in bytes: block count times block size. For
	 * example, 3,000,000 blocks × 4096 = 12,288,000,000. Both operands are long, so the product is
	 * computed in long.
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();

		return totalBlocks * blockSize;
	}

	public static String getTotalRAM() {

		RandomAccessFile reader = null;
		String load = null;
		String totRam = "";
		DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
		try {
			// Only the first line is read; in Linux /proc/meminfo that line is MemTotal, given in
			// kB.
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();


			Pattern p = Pattern.compile("(\\d+)");
			Matcher m = p.matcher(load);
			String value = "";
			// Keeps the last run of digits on the line, so "MemTotal: 2048000 kB" yields
			// "2048000".
			while (m.find()) {
				value = m.group(1);
			}
			reader.close();

			// Treated as kilobytes: 2048000 / 1048576 ≈ 1.953 passes gb > 1 and formats as "1.95
			// GB". Every threshold is strict, so exactly 1024 kB gives mb = 1.0 and falls through
			// to "1024 KB".
			double ram = Double.parseDouble(value);
			double mb = ram / 1024.0;
			double gb = ram / 1048576.0;
			double tb = ram / 1073741824.0;
			if (tb > 1) {
				totRam = twoDecimalForm.format(tb).concat(" TB");
			} else if (gb > 1) {
				totRam = twoDecimalForm.format(gb).concat(" GB");
			} else if (mb > 1) {
				totRam = twoDecimalForm.format(mb).concat(" MB");
			} else {
				totRam = twoDecimalForm.format(ram).concat(" KB");
			}
		} catch (IOException ex) {
			// On a read failure the method returns the empty string that totRam started with.
			ex.printStackTrace();
		}
		return totRam;
	}
}
