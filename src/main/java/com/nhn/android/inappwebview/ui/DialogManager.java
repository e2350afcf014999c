package com.nhn.android.inappwebview.ui;

import android.app.Dialog;

/**
 * Keeps at most one dialog of the web view on screen: showing a new one dismisses the last.
 */
public class DialogManager {
	Dialog mDialog = null;

	public void show(Dialog dialog) {
		dismiss();
		mDialog = dialog;
		dialog.show();
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
