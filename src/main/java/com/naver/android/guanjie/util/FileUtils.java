/*
 * Static helpers for file work, mostly on external storage: summing sizes, deleting trees,
 * collecting empty folders or all files, finding files above LARGE_FILE_SIZE either by walking
 * directories or by querying MediaStore, formatting byte counts as text, choosing list icons by
 * type, broadcasting a media-mounted event and copying a file. The recursive walkers share one
 * pattern: list the entry, recurse into directories and append results to a caller-supplied list.
 * A walk that hits an unlistable directory ends quietly for that branch. The static fields are
 * shared by all callers: dirFilter is set only by the constructor, and mIconMap is filled on the
 * first getIcon call.
 */
package com.naver.android.guanjie.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.naver.android.guanjie.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FileUtils {
	
	/**
	 * Accepts directories only. It is assigned only in the package-private constructor, so it
	 * stays null until some FileUtils instance is created. Until then, listFiles(dirFilter) in
	 * GetEmptyFolders passes every entry.
	 */
	static FileFilter dirFilter = null;
	/**
	 * Icon cache for getIcon, filled on the first call from that call's Context and reused
	 * afterwards.
	 */
	static HashMap<String, Drawable> mIconMap = null;
	
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes. It is public and not final, so the large-file searches
	 * use whatever value it holds at call time.
	 */
	public static long LARGE_FILE_SIZE = 1024*1024*10;  //10Mb

	FileUtils()
	{
		dirFilter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isDirectory();
			}
		};
	}
	
	/**
	 * Returns the external storage root with a trailing slash when it is mounted. Otherwise the
	 * relative path "unmounted/" is checked, so the result is null unless such a directory exists
	 * relative to the working directory.
	 */
	public static File getSdRoot()
	{
		String sRoot;

		// SdCard 마운팅 상태 확인
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		    //외부 사용가능
			sRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		else{
			sRoot = "unmounted/";
		}
		File mFile = new File(sRoot);
		if(!mFile.exists())
			return null;
		else
			return mFile;
	}
	
	/**
	 * Sums the lengths of all regular files below entry, depth-first; directory entries add no
	 * size of their own. An unlistable directory makes listFiles return null, the loop then
	 * throws, and the catch keeps what that level had summed.
	 */
	public static long getDirSize(File entry) {
		long totalSize = 0;
		
		if(entry == null)
			return 0L;
		
		if(entry.isFile()) {	
			return entry.length();  
		}
		
		try {	
			File[] files = entry.listFiles();
			for(File entryfile : files) {	
				totalSize += getDirSize(entryfile);  // 재귀를돌면서 size 를 구한다.
			} // end : for
		} catch (Exception ex) {

		} // end : 예외처리
		return totalSize;
	}
	
	// 하위 폴더를 참조하지 않고 하위 파일의 크기만 구한다.
	public static long getDirSizeExcludeSubFolder(File entry) {
		long totalSize = 0;

		if (entry == null)
			return 0L;

		if (entry.isFile())
			return 0L;

		try {

			File[] files = entry.listFiles();

			for (File entryfile : files) {

				if (entryfile.isFile())
					totalSize += entryfile.length();
			} // end : for

		} catch (Exception ex) {

		} // end : 예외처리
		return totalSize;
	}	

	/**
	 * Deletes only the direct files and keeps subfolders. Returns false for a null or file entry,
	 * an unlistable directory, or if any delete fails.
	 */
	public static boolean DelSubFiles(File entryDir) {
		boolean ret = true;

		if (entryDir == null)
			return false;

		if (entryDir.isFile())
			return false;

		File[] files = entryDir.listFiles();
		if (files == null)
			return false;

		// Deletion continues after a failure, so every deletable file is still removed and only
		// the result turns false.
		for (File entryfile : files) {
			if (entryfile.isFile())
			{
				if (!entryfile.delete())
					ret = false;
			}
		} // end : for

		return ret;
	}
	/**
	 * Deletes depth-first, children before their directory, since File.delete removes only empty
	 * directories. A failing child does not stop the walk but makes the result false, and the
	 * parent's own delete then fails as well. An unlistable directory throws inside the try and
	 * returns false without deleting that directory.
	 */
	public static boolean DelEntireDir(File entry)
	{
		boolean ret = true;
		
		if(entry == null)
			return false;
		
		if(entry.isFile())
			return entry.delete();
		
		try {
		
			File[] files = entry.listFiles();
			for(File entryfile : files)
			{
				if(!DelEntireDir(entryfile)) // sub 폴더를 지우기위해 재귀함수 호출
					ret = false;
			}
		
			if(!entry.delete())	// sub 폴더까지 다 지웠으니 해당폴더 삭제
				ret = false;
		} catch(Exception ex) {
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Same depth-first removal as DelEntireDir, but it takes a path, skips unlistable directories
	 * without error and reports nothing. A missing path does nothing.
	 */
	public static void deleteFile(String path) {

		File file = new File(path);

		if (file != null && file.exists()) {

			if (file.isDirectory()) {
				File[] files = file.listFiles();

				if (files != null)
					for (File f : files)
						deleteFile(f.getAbsolutePath());

			}
			file.delete();
		}
	}
	
	/**
	 * Appends the path of every directory that has no entries at all. A directory that holds only
	 * empty subfolders is not added itself: for a/ containing an empty b/, only "a/b" is added.
	 */
	public static void GetEmptyFolders(ArrayList<String> arrList, File entry) {
		
		if(entry == null)
			return;
		
		if(entry.isFile())
			return;
		
		File[] FArray = entry.listFiles();
		
		if(FArray == null)
			return;
		
		if((entry.listFiles().length == 0))
		{
			arrList.add(entry.toString());
			return;
		}
		
		try {
		
			// Recursion follows dirFilter; when it is null, files are passed too and return at the
			// isFile check.
			for(File entryfile : entry.listFiles(dirFilter))
			{
				GetEmptyFolders(arrList, entryfile); // 재귀를 돌면서 Folder 가 빈상태인지 구한다.
			} // end : for
		
		} catch(Exception ex) {
			
		}
	}
	
	/**
	 * Appends every regular file under entry, depth-first and in listFiles order; directories
	 * themselves are not added. A null, plain-file or unlistable entry adds nothing.
	 */
	public static void GetChildFiles(File entry, ArrayList<File> arrList)
	{
		if(entry == null)
			return;
		
		File[] FArray = entry.listFiles();
		
		if(FArray == null)
			return;
		
		if((entry.listFiles().length == 0))
		{
			return;
		}
		
		try {		
			for(File entryfile : entry.listFiles())
			{
				if(entryfile.isDirectory())
				{
					GetChildFiles(entryfile, arrList);
				}
				else if(entryfile.isFile())
				{
					arrList.add(entryfile);
				}
			} // end : for
		
		} catch(Exception ex) {
			
		}
	}

	/**
	 * The real work runs inside LargeAndApkFilter.accept during listFiles: it recurses into
	 * subdirectories and collects large files into lgFiles. accept always returns false, so FArray
	 * is always empty and results arrive only through lgFiles.
	 */
	public static void GetLargeAndApk(File entry,ArrayList<File> lgFiles,HashMap<String, Object> existMap)
	{
		if(entry == null)
			return;		
		
		
		File[] FArray = entry.listFiles(new LargeAndApkFilter(lgFiles, existMap));
		
		if(FArray == null)
			return;
		
		if((FArray.length == 0))
		{
			return;
		}			
	}
	
	/**
	 * Queries MediaStore for indexed external files larger than LARGE_FILE_SIZE, sorted largest
	 * first, so lgFiles receives them in descending size. A row is kept only if its DATA path is
	 * an existing regular file whose lowercased parent directory is not a key in existMap.
	 * GetLargeAndApk instead checks existMap against file names.
	 */
	@SuppressLint("NewApi")
	public static void GetLargeUri(Context context,File entry,ArrayList<File> lgFiles,HashMap<String, Object> existMap)
	{
		ContentResolver cr = context.getContentResolver();
	    Uri uri = MediaStore.Files.getContentUri("external");

	    String[] projection = null;
	    // The threshold is concatenated into the selection, giving for example "_size > 10485760".
	    String selection = MediaStore.Files.FileColumns.SIZE + " > "+LARGE_FILE_SIZE ;
	    String[] selectionArgs = null;
	    String sortOrder = MediaStore.Files.FileColumns.SIZE + " DESC";
	    Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);

	
	    int file_column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast())
	    {
	    	String filename = cursor.getString(file_column_index);
	    	if(filename != null) {
				File largeFile = new File(filename.trim());
				// Lowercasing means existMap keys must be lowercase parent paths to match.
				String parentpath = largeFile.getParent().toLowerCase();
		    	if(largeFile.isFile()&&!existMap.containsKey(parentpath))
		    		lgFiles.add(largeFile);
	    	}
	        cursor.moveToNext();
	    }
	    cursor.close();

	}
	
    static class LargeAndApkFilter implements FileFilter {
    	ArrayList<File> largeFiles;
    	HashMap<String, Object> existMap;

    	public LargeAndApkFilter(ArrayList<File> lgFile,HashMap<String, Object> existMap) {
    		this.largeFiles = lgFile;
    		this.existMap = existMap;
    	}
    	@Override
    	public boolean accept(File entryfile) {
    	
    		if(entryfile.isDirectory())
    		{
    			GetLargeAndApk(entryfile, largeFiles,existMap);
           	}
    		else if(entryfile.isFile()&&!existMap.containsKey(entryfile.getName()))
    		{
    			// Strictly larger: a file of exactly 10,485,760 bytes is not collected.
    			if(LARGE_FILE_SIZE < entryfile.length())
    				largeFiles.add(entryfile);
    		}
    		return false;

    	}
    }	
	
    private static final String[] units = { "B", "KB", "MB", "GB", "TB" };
    /**
     * digitGroups is the floor of log base 1024 of size. For 1536, log10(1536)/log10(1024) ≈ 1.06,
     * so 1, and 1536 / 1024 = 1.5 formats as "1.5", with "KB" added when unit is true.
     * Non-positive sizes return "0MB" even when unit is false.
     */
    public static String toReadableFileSize(long size, boolean unit) {
    	String strFileSize = "";
    	DecimalFormat decimalForamt = new DecimalFormat("#,##0.#");
    	
    	if (size <= 0)
    		strFileSize = "0MB";
    	else {
    		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
    		
    		strFileSize = decimalForamt.format(size / Math.pow(1024, digitGroups));
    		if (unit)
    			strFileSize += units[digitGroups];
    	}
  	
    	return strFileSize;
    }
    

    /**
     * floatDigit sets the number of optional decimals: 0 gives "#,##0", and 2 gives "#,##0.##".
     * Only those non-negative cases create a format, so floatDigit must be 0 or more. For example,
     * 5,000,000 with 2: group 2, 5000000 / 1048576 ≈ 4.768, giving "4.77MB".
     */
    public static String toReadableFileSize(long size,int floatDigit,boolean unit) {
    	String strFileSize = "";
    	DecimalFormat decimalForamt = null;
    	
    	if (size <= 0)
    		strFileSize = "0MB";
    	else 
    	{
    		if(floatDigit == 0)
    			decimalForamt = new DecimalFormat("#,##0");
    		else if(floatDigit > 0)
    		{
    			String pattern = "#,##0.";
    			for(int i = 0; i< floatDigit ;i++ )
    			{
    				pattern += "#";
    			}
    				
    			decimalForamt = new DecimalFormat(pattern);

    		}
    		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
    		
    		strFileSize = decimalForamt.format(size / Math.pow(1024, digitGroups));
    		
    		if (unit)
    			strFileSize += units[digitGroups];
    	}
  	
    	return strFileSize;
    }
    

    /**
     * Looks typecode up in the cached map first. Otherwise mimetype must equal "audio" exactly to
     * get the music icon; any other value gets the generic icon. mimetype must be non-null.
     */
    public static Drawable getIcon(Context context,String typecode,String mimetype)
    {
    	if(mIconMap == null)
    	{
    		mIconMap = new HashMap<String, Drawable>();
    		mIconMap.put("xls", context.getResources().getDrawable(R.drawable.list_icon_xls));
    		mIconMap.put("djvu", context.getResources().getDrawable(R.drawable.list_icon_djvu));
    		mIconMap.put("doc", context.getResources().getDrawable(R.drawable.list_icon_doc));
    		mIconMap.put("epub", context.getResources().getDrawable(R.drawable.list_icon_epub));
    		mIconMap.put("fb2", context.getResources().getDrawable(R.drawable.list_icon_fb2));
    		mIconMap.put("hwp", context.getResources().getDrawable(R.drawable.list_icon_hwp));
    		mIconMap.put("mobi", context.getResources().getDrawable(R.drawable.list_icon_mobi));
    		mIconMap.put("ndoc", context.getResources().getDrawable(R.drawable.list_icon_ndoc));
    		mIconMap.put("nfrm", context.getResources().getDrawable(R.drawable.list_icon_nfrm));
    		mIconMap.put("nppt", context.getResources().getDrawable(R.drawable.list_icon_nppt));
    		mIconMap.put("nxls", context.getResources().getDrawable(R.drawable.list_icon_nxls));
    		mIconMap.put("pdf", context.getResources().getDrawable(R.drawable.list_icon_pdf));
    		mIconMap.put("ppt", context.getResources().getDrawable(R.drawable.list_icon_ppt));
    		mIconMap.put("rtf", context.getResources().getDrawable(R.drawable.list_icon_rtf));
    		mIconMap.put("txt", context.getResources().getDrawable(R.drawable.list_icon_txt));
    		
    		mIconMap.put("wav", context.getResources().getDrawable(R.drawable.list_icon_wav));
    		mIconMap.put("mp3", context.getResources().getDrawable(R.drawable.list_icon_mp3));
    		

    	}
    	if(mIconMap.containsKey(typecode))
    		return mIconMap.get(typecode);
    	else
    	{
    		if(!mimetype.isEmpty()&&mimetype.equals("audio"))
    			return context.getResources().getDrawable(R.drawable.list_icon_etc_music);
    		else
    			return context.getResources().getDrawable(R.drawable.list_icon_etc);    		
    	}    		

    	
    	
    }
    
    /**
     * Up to and including 1024 bytes the count is shown as is, so 1024 gives "1024". Below 1 MiB
     * the value is kB rounded up: 1025 is 1 remainder 1, so "2". MB values are rounded up to
     * hundredths, then printed with no decimals, and DecimalFormat rounds half-even: 1,572,864
     * bytes is 1.5 and shows "2". GB values keep one decimal.
     */
    public static String getFileSizeStringNoUnit(long fSize ) {

		String sText="";
		float fResult=0;

		if(fSize<=1024)
		{
			if(fSize==0)
				sText = "0";
			else
				sText = fSize+"";
		}
		// KB
		else if(fSize < 1048576)
		{
			long uQuota = fSize / 1024;
			if(fSize%1024>0)
				uQuota++;
			sText = uQuota+"";
		}
		// MB
		else if(fSize < 1073741824)
		{
			fResult = (float) (Math.ceil(100.0*(fSize/1048576.0f))/100.0);
			String pattern = "###";
			DecimalFormat dFormat = new DecimalFormat(pattern);
			sText = dFormat.format(fResult);
		}
		else
		{
			fResult = (float) (Math.ceil(100.0*(fSize/1073741824.0f))/100.0);
			String pattern = "###.#";
			DecimalFormat dFormat = new DecimalFormat(pattern);
			sText = dFormat.format(fResult);
		}
		return sText;
	}
	
    /**
     * Broadcasts ACTION_MEDIA_MOUNTED with the external storage directory as a file URI, so
     * receivers registered for that action treat the volume as newly mounted.
     */
    public static void notifyMediaMounted(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_MOUNTED);
        intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
        context.sendBroadcast(intent);
    }
    
    /**
     * Same thresholds and rounding as getFileSizeStringNoUnit, with the unit appended, for example
     * 1025 gives "2KB".
     */
    public static String getFileSizeStringWithUnit(long fSize ) {

		String sText="";
		float fResult=0;

		if(fSize<=1024)
		{
			if(fSize==0)
				sText = "0B";
			else
				sText = fSize + "B";
		}
		// KB
		else if(fSize < 1048576)
		{
			long uQuota = fSize / 1024;
			if(fSize%1024>0)
				uQuota++;

			String szTemp = uQuota + "KB";
			sText = szTemp;
		}
		// MB
		else if(fSize < 1073741824)
		{
			fResult = (float) (Math.ceil(100.0*(fSize/1048576.0f))/100.0);
			String pattern = "###";
			DecimalFormat dFormat = new DecimalFormat(pattern);
			String szTemp = dFormat.format(fResult);
			sText = szTemp + "MB";

		}
		else
		{
			fResult = (float) (Math.ceil(100.0*(fSize/1073741824.0f))/100.0);
			String pattern = "###.#";
			DecimalFormat dFormat = new DecimalFormat(pattern);
			String szTemp = dFormat.format(fResult);
			sText = szTemp + "GB";

		}
		return sText;
	}
    
	/**
	 * Copies in 1 KB chunks. Returns false on an IOException, and dest may then be left partial.
	 */
	public static boolean copyFile(File src,File dest)
	{

	    // FileOutputStream creates or truncates dest. A missing src throws FileNotFoundException,
	    // which is an IOException, so the result is false. try-with-resources closes both streams
	    // on either path.
	    try (InputStream is = new FileInputStream(src);
	        OutputStream os = new FileOutputStream(dest))
	    {
	        byte[] buff = new byte[1024];
	        int len;
	        while((len = is.read(buff)) > 0){
	            os.write(buff, 0, len);
	        }
	        is.close();  
	        os.close();
	        return true;
	    }
	    catch (IOException e)
	    {
	        return false;
	    }		
	}	

}
