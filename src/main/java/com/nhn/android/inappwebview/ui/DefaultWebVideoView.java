package com.nhn.android.inappwebview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.webkit.WebChromeClient;

/**
 * Shows the page's video view over the whole activity on a black holder, and takes it away on
 * hide, telling the engine through the callback.
 */
public class DefaultWebVideoView implements OnVideoCustomViewListener {
	final ViewGroup mVideoGroup;
	View mCustomView = null;
	FrameLayout mFullscreenHolder = null;
	WebChromeClient.CustomViewCallback mCallback = null;

	public DefaultWebVideoView(ViewGroup videoGroup) {
		mVideoGroup = videoGroup;
	}

	static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	@Override
	public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		Activity activity = activityOf(view.getContext());
		if (activity == null) {
			return false;
		}
		mFullscreenHolder = new FrameLayout(activity);
		mFullscreenHolder.setBackgroundColor(Color.BLACK);
		mFullscreenHolder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		((ViewGroup) activity.getWindow().getDecorView()).addView(mFullscreenHolder,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mCustomView = view;
		mCallback = callback;
		return true;
	}

	@Override
	public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation) {
		Activity activity = activityOf(view.getContext());
		if (activity != null) {
			activity.setRequestedOrientation(requestedOrientation);
		}
		return onShowCustomView(view, callback);
	}

	@Override
	public boolean onHideCustomView() {
		if (mCustomView == null) {
			return false;
		}
		((ViewGroup) mFullscreenHolder.getParent()).removeView(mFullscreenHolder);
		mFullscreenHolder.removeView(mCustomView);
		mCustomView = null;
		mFullscreenHolder = null;
		WebChromeClient.CustomViewCallback callback = mCallback;
		mCallback = null;
		callback.onCustomViewHidden();
		return true;
	}

	@Override
	public View getVideoLoadingProgressView() {
		return new ProgressBar(mVideoGroup.getContext());
	}

	/**
	 * No poster of its own: null lets the engine draw its default.
	 */
	@Override
	public Bitmap getDefaultVideoPoster() {
		return null;
	}
}
