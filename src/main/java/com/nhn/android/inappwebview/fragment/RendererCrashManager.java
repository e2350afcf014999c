/*
 * Tracks what to do after the web renderer crashes and packages the newest crash dump for sending.
 * A process-wide singleton holds one pending page type: setRendererCrashAction records it,
 * startRendererCrashAction carries it out and resets it, and clearRendererCrashAction parks it at
 * STOP until the next start. Separately, sendDumpFile runs searchDumpFile on a new thread. That
 * method picks the newest dump in the app files directory, zips it and Base64-encodes it into a
 * temp file through createZippedBase64File, reads the text back with getDumpFile, and then deletes
 * the dumps and the temp file.
 */
package com.nhn.android.inappwebview.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64OutputStream;

import com.nhn.webkit.WebView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RendererCrashManager {
	
	public interface OnSendDumpListener{
		void onCrashDump(String dumpData, boolean isNpsDev);
	}
	
	public enum PAGE_TYPE {
		MAIN, NOT_MAIN, STOP
	}
	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	private static RendererCrashManager mInstance = null;
	
	/**
	 * Null means no pending action; the three methods below are synchronized on the instance, so
	 * reads and writes of this field do not interleave.
	 */
	private PAGE_TYPE mPageType = null;
	
	public static RendererCrashManager getInstance() {
		synchronized (RendererCrashManager.class) {
			if (mInstance == null)
				mInstance = new RendererCrashManager();
		}
		return mInstance;
	}
	
	// 레더러 크래쉬가 발생 했을 시 해당 Crash된 페이지가 어떤페이지인지 등록한다.
	public synchronized void setRendererCrashAction(PAGE_TYPE eType) {
		
		// A value is overwritten only when it is null or MAIN, so NOT_MAIN and STOP stick: MAIN
		// then NOT_MAIN leaves NOT_MAIN, but NOT_MAIN then MAIN still leaves NOT_MAIN, and after a
		// clear every set call is ignored until start resets the field.
		if (mPageType != null) {
			if (mPageType == PAGE_TYPE.MAIN) {
				mPageType = eType;
			}
		}
		else {
			mPageType = eType;
		}
	}
	
	// 서비스에서 재시작이 되는 시점에 등록된 Action을 실행한다.
	public synchronized void startRendererCrashAction(Activity activity, WebView webView) {
		if (mPageType != null) {
			// MAIN reloads the crashed page's current URL in place; NOT_MAIN finishes this
			// activity and reopens the named main activity with CLEAR_TOP and the go2home extra;
			// STOP does nothing.
			if (mPageType == PAGE_TYPE.MAIN) {
				String strUrl = webView.getUrl();
				webView.loadUrl(strUrl);
			}
			else if (mPageType == PAGE_TYPE.NOT_MAIN) {
				Intent mainIntent = new Intent();
				mainIntent.setClassName(activity, "com.nhn.android.search.ui.home.SearchMainActivity");
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.putExtra("go2home", true);
				activity.finish();
				activity.startActivity(mainIntent);
			}
			else
				mPageType = null;
			
		}
		// Reached on every path, so each start consumes the pending action exactly once.
		mPageType = null;
		
	}
	
	// 해지 되는 시점에 등록된 Action을 지운다.
	public synchronized void clearRendererCrashAction() {
		mPageType = PAGE_TYPE.STOP;
	}
	
	public static void sendDumpFile(Context context, OnSendDumpListener listener) {
		
		// The listener is called on this background thread, not the caller's, and gets null when
		// no dump was found or zipping failed.
		Thread FileSearchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isNpsDev = false;
				Random randomNpsDev = new Random(System.currentTimeMillis());
				if (randomNpsDev.nextInt() % 100 < 20) {
				}
				String strDump = searchDumpFile(context, isNpsDev);
				if (listener != null) {
					listener.onCrashDump(strDump, isNpsDev);
				}
			}
		});
		FileSearchThread.start();
	}
	
	/**
	 * The whole file is returned as one string, or null on any read error; the context is not
	 * read. Decoding per 1024-byte chunk is harmless here because the input is Base64 ASCII text.
	 */
	public static String getDumpFile(Context context, String filePath) {
		String content = null;
		try {
			InputStream in = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			StringBuilder sb = new StringBuilder();
			int n = 0;
			while ((n = in.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, n));
			}
			in.close();
			content = sb.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
	
	/**
	 * Counts only regular files that were actually removed; null or empty input returns 0.
	 */
	static int deleteAll(File[] files) {
		int deleteCnt = 0;
		if (files == null || files.length == 0) {
			return deleteCnt;
		}

		for (File file : files) {
			if (file.isFile()) {
				if (file.delete()) {
					deleteCnt++;
				}
			}
		}
		return deleteCnt;
	}

	public static String searchDumpFile(Context context, boolean isNpsDev) {

		String strDump = null;
		File dir = context.getFilesDir();
		if (dir == null) {
			dir = new File("/data/data/com.nhn.android.search/files/");
		}

		// find all dmp files
		File[] cFiles = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				int pos = filename.lastIndexOf('.');
				if (pos != -1) {
					String extension = filename.substring(pos + 1);
					if (!extension.startsWith("dmp"))
						return false;
					return true;
				} else {
					return false;
				}
			}
		});

		if (isNpsDev) {
			deleteAll(cFiles);
			strDump = "";
		} else {
			File file = null;
			if (cFiles.length > 1) {
				file = cFiles[0];
				// Linear scan for the largest lastModified; on a tie the earlier array entry is
				// kept.
				for (File cFile : cFiles) {
					if (cFile.lastModified() > file.lastModified()) {
						file = cFile;
					}
				}
			} else if (cFiles.length == 1) {
				file = cFiles[0];
			}

			if (file != null) {
				// 최신파일 1개만 등록하기
				String strDumpFile = dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".dmpTMP";
				if (createZippedBase64File(file.getAbsolutePath(), strDumpFile)) {
					strDump = getDumpFile(context, strDumpFile);
					// Dumps are deleted only after a successful zip, so a failed attempt leaves
					// them in place for a later call.
					deleteAll(cFiles);
					new File(strDumpFile).delete();
				}
			}
		}
		return strDump;
	}
	

	/**
	 * Streams are layered file → buffer → zip → Base64 → file, so closing the outer buffer
	 * finishes the zip entry and flushes the final Base64 padding. The result holds one entry with
	 * a fixed name, and true is returned only after that close succeeds.
	 */
	public static boolean createZippedBase64File(String dumpFilePath, String zippedFilePath) {
		boolean succsess = false;
		FileInputStream in = null;
		try {
			in = new FileInputStream(dumpFilePath);
			FileOutputStream base64Out = new FileOutputStream(zippedFilePath);
			Base64OutputStream stream = new Base64OutputStream(base64Out, android.util.Base64.DEFAULT);
			ZipOutputStream zout = new ZipOutputStream(stream);
			ZipEntry entry = new ZipEntry("higgs_webview_crash.dmp");
			zout.putNextEntry(entry);

			OutputStream out = new BufferedOutputStream(zout);
			byte data[] = new byte[2048];
			int count;
			while ((count = in.read(data, 0, 2048)) > 0) {
				out.write(data, 0, count);
			}
			out.flush();
			out.close();
			succsess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (in != null ) try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return succsess;
	}
}
