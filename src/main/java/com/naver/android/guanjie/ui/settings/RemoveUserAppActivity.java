/*
 * Shows the launcher apps without the system flag, except this app itself, as a checkable list,
 * and saves the checked ones through ExcludeUserDAO when the user leaves. onCreate sets up the
 * views, shows a progress dialog and starts MyHandler. That thread fills mList in getData, then
 * posts to the main thread to attach a RemoveAppListAdapter and dismiss the dialog. Closing or
 * pressing back runs applyExclude, and the checked count goes back to the caller as the returnCnt
 * extra.
 */
package com.naver.android.guanjie.ui.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.data.AppItem;
import com.naver.android.guanjie.data.RemoveAppListAdapter;
import com.naver.android.guanjie.db.ExcludeUserDAO;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.PackageUtils;
import com.naver.android.guanjie.util.SizeUtils;
import com.naver.android.guanjie.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RemoveUserAppActivity extends NCleanerActivity {

	TextView textView;
	ListView userAppListView;
	/**
	 * Starts as the appCnt extra, or 0 if it is absent, for display. applyExclude overwrites it
	 * with the checked count, which is returned as returnCnt.
	 */
	int removeCnt;

	private RemoveAppListAdapter mAdapter;
	private ArrayList<AppItem> mList;
	private Handler mHandler;
	TextView removeAppTextView;

	ProgressDialog mDialog;
	final String externalRoot = Environment.getExternalStorageDirectory()
			.getPath() + "/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remove_app);
		removeCnt = getIntent().getIntExtra("appCnt", 0);
		super.setActionBar(R.string.setting_app_title_remove, -1);

		ImageButton backBtn = (ImageButton) findViewById(R.id.closeBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		int padding = SizeUtils.getAdjustedPxSize(R.dimen.setting_padding);
		textView = (TextView) findViewById(R.id.text);
		SizeUtils.setTextSize(textView, R.dimen.setting_small_text);
		textView.setPadding(padding, padding, padding, padding);
		removeAppTextView = (TextView) findViewById(R.id.removeAppCnt);
		SizeUtils.setTextSize(removeAppTextView, R.dimen.setting_small_text);
		removeAppTextView.setPadding(padding, padding, padding, padding);

		// Must be created here on the main thread, so that the loader's posted runnable can safely
		// touch views.
		mHandler = new Handler();
		removeAppTextView.setText(removeCnt
				+ getString(R.string.setting_count));
		userAppListView = (ListView) findViewById(R.id.userAppList);
		ViewUtils.disableOverscrollMode(userAppListView);
		mList = new ArrayList<AppItem>();
		mDialog = ProgressDialog.show(this, "",
				getString(R.string.setting_wait_msg), true);
		// mList and mHandler are set before this point, because the loader thread reads both right
		// away.
		Thread Handler = new MyHandler();
		Handler.start();
	}

	private void getData() {

		PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

		// Items go straight into mList in the order the query returns them, with no sorting or
		// de-duplication. A package with two launcher activities is therefore listed twice.
		for (ResolveInfo resolveInfo : infos) {
			String pkgNm = resolveInfo.activityInfo.packageName;
			// skip system apps
			if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
				// not check current app
				if(!pkgNm.equals(NCleaner.context.getPackageName())) {

					PackageInfo packageInfo;
					try {
						packageInfo = pm.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {
						// A package that disappears between the query and this lookup is skipped
						// rather than ending the load.
						continue;
					}
					String label = packageInfo.applicationInfo.loadLabel(pm).toString();

					// The second argument false is used for the initial check state; applyExclude
					// calls the same method with true.
					boolean check = PackageUtils.IsUserExcludePkg(
							resolveInfo.activityInfo.packageName, false);
					AppItem item = new AppItem(
							resolveInfo.activityInfo.packageName, label, check);
					mList.add(item);
				}
			}
		}
	}

	class MyHandler extends Thread {
		public MyHandler() {
		}

		public void run() {
			getData();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Runs on the main thread only after getData has finished filling mList.
					mAdapter = new RemoveAppListAdapter(
							RemoveUserAppActivity.this,
							R.layout.remove_app_list_item, mList, true);
					userAppListView.setAdapter(mAdapter);
					mDialog.dismiss();
				}
			});

		}
	}

	public void applyExclude() {
		ArrayList<String> pkgList = new ArrayList<String>();
		ExcludeUserDAO excludeDAO = ExcludeUserDAO.getInstatnce();
		int size = mList.size();
		int tempCnt = 0;
		// Gathers the checked items. For example, 2 checked out of 7 gives removeCnt 2 and two
		// package names for the DAO.
		for (int i = 0; i < size; i++) {
			if (mList.get(i).isDefaultCheck()) {
				tempCnt++;
				String pkgnm = mList.get(i).getPkgName();
				pkgList.add(pkgnm);
			}
		}
		removeCnt = tempCnt;
		excludeDAO.UpdateExcludeList(pkgList);

		// update memory
		PackageUtils.IsUserExcludePkg("", true);
	}

	@Override
	public void onBackPressed() {

		// Runs first, because removeCnt holds the checked count only after applyExclude.
		applyExclude();

		Intent reIntent = new Intent();
		reIntent.putExtra("returnCnt", removeCnt);

		setResult(RESULT_OK, reIntent);

		finish();

	}
}
