/*
 * Answers a web page's file-input request by launching a picker, camera, video recorder or sound
 * recorder for a result, then passes the chosen Uri back to the page's callback. uploadFile reads
 * the accept type and capture source, dispatches through MEDIA_TYPE_MAP to a select method that
 * builds intents, and startActivity launches them through the fragment or activity. The host must
 * forward its activity result to onResult, which delivers one value and clears the pending state;
 * finish drops all references.
 */
package com.nhn.android.inappwebview.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class InAppFileUploader {
	
	public interface FileChooserListener {
		void uploadFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
	}
	
	/**
	 * Every launch uses this code; onResult ignores results with any other code.
	 */
	private static final int FILECHOOSER_RESULT_CODE = 128;
	
	/**
	 * Capture-source values compared against the capture argument or a "capture=" parameter inside
	 * the accept string.
	 */
	static final String MEDIA_SOURCE_KEY = "capture";
	static final String MEDIA_SOURCE_FILE = "filesystem";
	static final String MEDIA_SOURCE_CAM = "camcorder";
	static final String MEDIA_SOURCE_CAMERA = "camera";
	static final String MEDIA_SOURCE_MIC = "microphone";
	
	/**
	 * Keys must match the MIME type exactly, and values must name a method of this class taking
	 * (String, String), because uploadFile looks them up by reflection; renaming a select method
	 * silently breaks its dispatch.
	 */
	static Map<String, String> MEDIA_TYPE_MAP = new HashMap<String, String>();
	static {
		MEDIA_TYPE_MAP.put("*/*", "selectAll");
		MEDIA_TYPE_MAP.put("image/*", "selectImage");
		MEDIA_TYPE_MAP.put("video/*", "selectVideo");
		MEDIA_TYPE_MAP.put("audio/*", "selectAudio");
	}
	
	Context mContext = null;
	Fragment mFragment = null;
	/**
	 * Output path given to the latest camera intent; onResult falls back to it when the result
	 * carries no Uri.
	 */
	String mCameraFilePath = null;
	ValueCallback<Uri> mUploadMsg = null;
	/**
	 * True after the primary launch failed and the fallback chooser was started; it makes onResult
	 * skip one cancelled result.
	 */
	boolean mCaughtActivityNotFoundException = false;
	
	public InAppFileUploader(Context context) {
		mContext = context;
	}
	
	public InAppFileUploader(Fragment fragment) {
		this.mFragment = fragment;
		this.mContext = fragment.getActivity();
	}
	
	public void uploadFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// With neither argument given, a plain chooser over GET_CONTENT for any type is shown.
		if (acceptType == null && capture == null) {
			mUploadMsg = uploadMsg;
			Intent intent = createOpenableIntent("*/*");
			startActivity(Intent.createChooser(intent, "Select File"));
		} else {
			if(acceptType == null || acceptType.trim().length() == 0)
				acceptType = "*/*";
			
			String mediaSource = InAppFileUploader.MEDIA_SOURCE_FILE;	// default value
			
			/*
			 * There are two allowed values:
			 * 1. A comma-separated list of unique file type specifiers:
			 * ex) <input type="file" accept=".gif,.jpg,.png,.doc,.docx,.xls,.xlsx,.ppt,.pptx" />
			 * 2. Partial strings representing a file type:
			 * ex) <input type="file" accept="image/*">
			 * Usually, the partial strings representation is used.
			 */
			// accept 를 세미콜론 구분자 사용
			String[] params = acceptType.split(";");
			// Only the first segment is treated as a type, so a list such as ".gif,.jpg" finds no
			// map entry and goes to selectAll.
			String mimeType = params[0];
			
			if(capture != null && capture.length() > 0)
				mediaSource = capture;
			
			/*
			* html file input attribute 의 capture 가 있는 경우 capture 값으로 채워진다.
			* 이때 capture 값이 파라미터 형태로 전달될 수 있고, 그 경우 해당 값을 capture 값으로 재지정하여준다.
			*/
			if (capture != null && capture.equals(MEDIA_SOURCE_FILE)) {
				for(String p : params) {
					String[] keyValue = p.split("=");
					if (keyValue.length == 2) {
						if(InAppFileUploader.MEDIA_SOURCE_KEY.equals(keyValue[0]))
							mediaSource = keyValue[1];
					}
				}
			}
			
			String methodName = MEDIA_TYPE_MAP.get(mimeType);
			if(methodName != null) {
				try {
					// A reflection failure is only printed, so nothing is launched, but the
					// callback below is still stored.
					Method method = this.getClass().getDeclaredMethod(methodName, new Class[]{String.class, String.class});
					method.invoke(this, mimeType, mediaSource);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				selectAll(mimeType, mediaSource);
			}
			mUploadMsg = uploadMsg;
		}
	}
	
	/**
	 * Both arguments are ignored; the full default chooser is always offered.
	 */
	void selectAll(String mimeType, String captureSource) {
		Intent openableIntent = createDefaultOpenableIntent();
		startActivity(openableIntent);
	}
	
	/**
	 * Building the camera intent sets mCameraFilePath even when the user then picks a file;
	 * onResult prefers the returned Uri over that path.
	 */
	void selectImage(String mimeType, String captureSource) {
		Intent cameraIntent = createCameraIntent();
		
		if(captureSource != null && captureSource.equals(InAppFileUploader.MEDIA_SOURCE_CAMERA))
			startActivity(cameraIntent);
		else {
			Intent chooseIntent = createChooserIntent(cameraIntent);
			Intent openableIntent = createOpenableIntent(mimeType);
			chooseIntent.putExtra(Intent.EXTRA_INTENT, openableIntent);
			startActivity(chooseIntent);
		}
	}
	
	void selectVideo(String mimeType, String captureSource) {
		// Same pattern as selectImage: the "camcorder" source records directly, otherwise the
		// recorder is offered next to a picker for the MIME type.
		Intent mediaRecorder = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		
		if(captureSource != null && captureSource.equals(InAppFileUploader.MEDIA_SOURCE_CAM)) {
			startActivity(mediaRecorder);
		} else {
			Intent chooseIntent = createChooserIntent(mediaRecorder);
			Intent openableIntent = createOpenableIntent(mimeType);
			chooseIntent.putExtra(Intent.EXTRA_INTENT, openableIntent);
			startActivity(chooseIntent);
		}
	}
	
	void selectAudio(String mimeType, String captureSource) {
		// Same pattern again: the "microphone" source records directly, otherwise the recorder is
		// offered next to a picker.
		Intent soundRecorder = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		
		if(captureSource != null && captureSource.equals(InAppFileUploader.MEDIA_SOURCE_MIC)) {
			startActivity(soundRecorder);
		} else {
			Intent chooseIntent = createChooserIntent(soundRecorder);
			Intent openableIntent = createOpenableIntent(mimeType);
			chooseIntent.putExtra(Intent.EXTRA_INTENT, openableIntent);
			startActivity(chooseIntent);
		}
	}
	
	/**
	 * If the primary launch finds no activity, the inner catch retries with the default chooser
	 * through the activity rather than the fragment. If that retry also finds none, the outer
	 * catch shows a toast. Any other exception is only printed. The retry path assumes mContext is
	 * an Activity.
	 */
	private void startActivity(Intent intent) {
		try {
			try {
				if(mFragment != null)
					mFragment.startActivityForResult(intent, FILECHOOSER_RESULT_CODE);
				else
					((Activity)mContext).startActivityForResult(intent, FILECHOOSER_RESULT_CODE);
			} catch (ActivityNotFoundException ex) {
				mCaughtActivityNotFoundException = true;
				((Activity)mContext).startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULT_CODE);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch(ActivityNotFoundException ex) {
			Toast.makeText(mContext, "Error! Failed to upload file.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The given intents become extra options in the chooser; callers add the main intent as
	 * EXTRA_INTENT.
	 */
	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "Select File");
		return chooser;
	}
	
	private Intent createOpenableIntent(String type) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType(type);
		return i;
	}
	
	private Intent createDefaultOpenableIntent() {
		// Create and return a chooser with the default OPENABLE
		// actions including the camera, camcoder and sound
		// recorder options.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		Intent chooser = createChooserIntent(createCameraIntent(), new Intent(MediaStore.ACTION_VIDEO_CAPTURE), new Intent(
				MediaStore.Audio.Media.RECORD_SOUND_ACTION));
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}
	
	@SuppressLint("NewApi")
	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
		cameraDataDir.mkdirs();
		mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}
	
	@SuppressLint("NewApi")
	public void onResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_CANCELED && mCaughtActivityNotFoundException) {
			// Assume that the failure to instantiate the activity is because of the inability to select a file and not
			// something else like the "Complete action using" prompt was dismissed.
			// Don't reset mUploadMsg in this case because another request will come soon with a better intent.
			mCaughtActivityNotFoundException = false;
			return;
		}

		// Results with another code, or with no pending callback, are ignored.
		if (requestCode == FILECHOOSER_RESULT_CODE && mUploadMsg != null) {
			Uri result = null;
			if (intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}
			// When no Uri came back and the camera's target file exists, that file is returned
			// instead and handed to the media scanner.
			if (mCameraFilePath != null && result == null) {
				File cameraFile = new File(mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(new File(mCameraFilePath));
					rescanMediaFiles(result);
				}
			}
			
			// The callback receives exactly one value, possibly null, and is then cleared with the
			// camera file so a later result cannot reach either.
			mUploadMsg.onReceiveValue(result);
			mUploadMsg = null;
			mCameraFilePath = null;
			mCaughtActivityNotFoundException = false;
		}
		return;
	}
	
	/**
	 * Asks the system media scanner to index the file at mCameraFilePath, so the new photo shows
	 * up in the media store.
	 */
	private void rescanMediaFiles(Uri result) {
		File cameraFile = new File(mCameraFilePath);
		if (cameraFile.exists()) {
			Uri scanUri = Uri.fromFile(cameraFile);
			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanUri));
		}
	}
	
	/**
	 * After this, onResult finds no callback and does nothing, so a pending page callback never
	 * receives a value.
	 */
	public void finish() {
		mContext = null;
		mFragment = null;
		mUploadMsg = null;
		mCaughtActivityNotFoundException = false;
	}
}
