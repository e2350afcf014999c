/*
 * Adapts WebView chrome callbacks to optional public listener fields, casting the WebView to
 * com.nhn.webkit.WebView for them. When a listener is null, most callbacks fall back to the
 * platform default. A geolocation prompt stores its origin and callback so invokeGeoCallBack can
 * answer it later. mCustomView records a shown full-screen view, and onJsConfirm consults it. File
 * choosing goes through mFileChooseListener, which is set directly or built by initChooseListener;
 * activityResult must then be forwarded to reach the uploader.
 */
package com.nhn.android.inappwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnPopUpWindowListener;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.listeners.OnReceivedPageInfoListener;
import com.nhn.android.inappwebview.listeners.OnScriptWindowListener;
import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.inappwebview.plugins.InAppFileUploader;
import com.nhn.android.inappwebview.ui.DefaultWebVideoView;
import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.system.SystemInfo;

@SuppressLint("NewApi")
public class InAppWebChromeClient extends WebChromeClient implements com.nhn.webkit.WebChromeClient
{
	static final String TAG = "InAppWebChromeClient";

	public OnProgessChangedListener 		mProgessChangedListener		= null;
	public OnGeoLocationAgreementListener 	mGeoLocationAgreementListener = null;
	public OnReceivedPageInfoListener 		mReceivedPageInfoListener = null;
	public OnVideoCustomViewListener 		mVideoCustomViewListener 	= null;
	public OnScriptWindowListener   		mScriptWindowListener		= null;
	public OnPopUpWindowListener			mPopUpWindowListener 		= null;
	/**
	 * When false, window creation and closing go to the platform default even if
	 * mPopUpWindowListener is set.
	 */
	public boolean							mUsePopup = true;

	/**
	 * Holds the last geolocation request so invokeGeoCallBack can answer it after the prompt
	 * method has returned.
	 */
	public GeolocationPermissions.Callback 	mCallback;
	public String 							mOrigin;
	public Context							mContext = null;
	public DialogManager					mDialogManager = null;

	/**
	 * Non-null between onShowCustomView and onHideCustomView.
	 */
	private View 							mCustomView = null;
	/**
	 * Created only when a custom view is shown with no mVideoCustomViewListener and the view is a
	 * ViewGroup; onHideCustomView reuses it.
	 */
	public 	OnVideoCustomViewListener 		mDefaultVideoViewListener = null;

	InAppFileUploader mFileUploader = null;
	InAppFileUploader.FileChooserListener mFileChooseListener;

	com.nhn.webkit.WebChromeClient.CustomViewCallback mCustomVallCallback;

	public InAppWebChromeClient(Context context) {
		mContext = context;
	}

	public void setFileChooseListener(InAppFileUploader.FileChooserListener listener) {
		mFileChooseListener = listener;
	}

	/**
	 * The missing mime type and capture arguments are passed as null. With no listener set, the
	 * request is dropped and uploadMsg is never called.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		if (mFileChooseListener != null) {
			mFileChooseListener.uploadFile(uploadMsg, null, null);
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String mimeType) {
		if (mFileChooseListener != null) {
			mFileChooseListener.uploadFile(uploadMsg, mimeType, null);
		}
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String mimeType, String capture) {
		if (mFileChooseListener != null) {
			mFileChooseListener.uploadFile(uploadMsg, mimeType, capture);
		}
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		Log.d("InappWebView", "Log : " + message + "line :" + lineNumber + "SourceID : " + sourceID);
	}



	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The listener runs before the default handling, on every progress update.
		if(mProgessChangedListener != null)
			mProgessChangedListener.onProgressChanged((com.nhn.webkit.WebView)view, newProgress);

		super.onProgressChanged(view, newProgress);
	}



	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		if(mReceivedPageInfoListener != null)
			mReceivedPageInfoListener.onReceivedIcon((com.nhn.webkit.WebView)view, icon);

		super.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		if(mReceivedPageInfoListener != null)
			mReceivedPageInfoListener.onReceivedTouchIconUrl((com.nhn.webkit.WebView)view, url, precomposed);
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {

		if(mReceivedPageInfoListener != null)
			mReceivedPageInfoListener.onReceivedTitle((com.nhn.webkit.WebView)view, title);

		super.onReceivedTitle(view, title);
	}

	public void setContext(Context context) {
		this.mContext = context;
	}


	// Grants twice the estimated database size.
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
							long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// currentQuota and totalUsedQuota are ignored. An estimate of 5 MB grants 10 MB even if
		// the current quota is already larger.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}

	@Deprecated
	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

		// Stored before any branch so a later invokeGeoCallBack can answer this same request.
		mOrigin = origin;
		mCallback = callback;

		if(mGeoLocationAgreementListener != null) {
			// A listener returning false denies the request immediately without remembering it.
			// Returning true leaves the answer to a later invokeGeoCallBack call.
			if(!mGeoLocationAgreementListener.onRequestLocationAgreement(origin)){
				Log.e("TAG", "Location Agreement not setting.. 1");
				callback.invoke(origin, false, false);
			}
		} else {
			//주의 : 개발자 리스너 오버라이드가 없으면 빈값 콜백
			Log.e("TAG", "Location Agreement not setting.. 2");
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	@Override
	public void invokeGeoCallBack(boolean isAllow) {
		if(mCallback != null) {
			// The third argument false means the decision is not retained for later requests from
			// this origin.
			mCallback.invoke(mOrigin, isAllow, false);
		}
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

		// Set Keep Screen
		mCustomView = view;
		// Screen-on is forced only when SystemInfo.isScreenOnWhilePlaying() is false.
		if(!SystemInfo.isScreenOnWhilePlaying()) {
			view.setKeepScreenOn(true);
		}

		if(mVideoCustomViewListener != null) {
			if(!mVideoCustomViewListener.onShowCustomView(view,
					new InAppWebViewCompat.CustomViewCallbackEx(callback))) {
			}
		} else {
			// A non-ViewGroup view shown with no listener is recorded in mCustomView but gets no
			// default handling.
			if(view instanceof ViewGroup) {
				mDefaultVideoViewListener = new DefaultWebVideoView((ViewGroup) view);
				mDefaultVideoViewListener.onShowCustomView(view, new InAppWebViewCompat.CustomViewCallbackEx(
						callback));
			}
		}
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {

		// Set Keep Screen
		mCustomView = view;
		if(!SystemInfo.isScreenOnWhilePlaying()) {
			view.setKeepScreenOn(true);
		}

		if(mVideoCustomViewListener != null) {
			if(!mVideoCustomViewListener.onShowCustomView(view,
					new InAppWebViewCompat.CustomViewCallbackEx(callback), requestedOrientation)) {
			}
		} else {
			if(view instanceof ViewGroup) {
				mDefaultVideoViewListener = new DefaultWebVideoView((ViewGroup) view);
				// The default path ignores requestedOrientation; only the custom listener receives
				// it.
				mDefaultVideoViewListener.onShowCustomView(view, new InAppWebViewCompat.CustomViewCallbackEx(
						callback));
			}
		}
	}

	@Override
	public void onHideCustomView() {
		// Cleared first so onJsConfirm stops cancelling confirms as soon as the view is hidden.
		mCustomView = null;
		if(mVideoCustomViewListener != null){
			if(!mVideoCustomViewListener.onHideCustomView()) {
			}
		} else if(mDefaultVideoViewListener != null){
			mDefaultVideoViewListener.onHideCustomView();
		}
	}

	@Override
	public View getVideoLoadingProgressView() {

		if(mVideoCustomViewListener != null)
			return mVideoCustomViewListener.getVideoLoadingProgressView();
		else {
			return super.getVideoLoadingProgressView();
		}
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		if(mVideoCustomViewListener != null)
			return mVideoCustomViewListener.getDefaultVideoPoster();
		else {
			return super.getDefaultVideoPoster();
		}
	}


	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		if(mPopUpWindowListener != null && mUsePopup)
			return mPopUpWindowListener.onCreateWindow((com.nhn.webkit.WebView )view, isDialog, isUserGesture, resultMsg);
		else {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
	}

	@Override
	public void onCloseWindow(WebView window) {
		if(mPopUpWindowListener != null && mUsePopup)
			mPopUpWindowListener.onCloseWindow((com.nhn.webkit.WebView)window);
		else {
			super.onCloseWindow(window);
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if(mScriptWindowListener != null)
			return mScriptWindowListener.onJsAlert((com.nhn.webkit.WebView)view, url, message, result);
		else
			return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

		if(mScriptWindowListener != null) {
			return mScriptWindowListener.onJsConfirm((com.nhn.webkit.WebView) view, url, message, result);
		} else {
				// While a custom view is shown and no script listener is set, confirms are
				// cancelled. Returning true tells WebView the dialog was handled, so none appears.
				if(mCustomView != null) {
					result.cancel(); // dialog will hide
					return true;
				} else {
					return super.onJsConfirm(view, url, message, result);
				}
		}

	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if(mScriptWindowListener != null)
			return mScriptWindowListener.onJsPrompt((com.nhn.webkit.WebView)view, url, message, defaultValue, result);
		else {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		if(mScriptWindowListener != null)
			return mScriptWindowListener.onJsBeforeUnload((com.nhn.webkit.WebView)view, url, message, result);
		else {
			return super.onJsBeforeUnload(view, url, message, result);
		}
	}

	@Override
	public boolean onJsTimeout() {
		if(mScriptWindowListener != null)
			return mScriptWindowListener.onJsTimeout();
		else {

			return super.onJsTimeout();
		}
	}

    public void finish() {
		// Only the context is released; listeners and the pending geolocation callback stay set.
		mContext = null;
    }

	@Override
	public void initChooseListener(Fragment fragment) {

		// Replaces any listener given to setFileChooseListener.
		mFileUploader = new InAppFileUploader(fragment);
		 mFileChooseListener = new InAppFileUploader.FileChooserListener() {
			@Override
			public void uploadFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mFileUploader.uploadFile(uploadMsg, acceptType, capture);
			}
		};
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		// Results are delivered only after initChooseListener has created the uploader.
		if(mFileUploader != null) {
			mFileUploader.onResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void setEnableChildWindow(boolean isEnable) {
		// Read by onCreateWindow and onCloseWindow on each call, so the change applies to the next
		// popup.
		mUsePopup = isEnable;
	}
}
