/*
 * Shows the launcher apps that carry the system flag, except this app itself, as a checkable list,
 * and saves the checked ones through ExcludeDAO when the user leaves. onCreate builds the views,
 * shows a progress dialog and starts MyHandler. That thread fills mList in getData, then posts
 * back to the main thread to attach a RemoveAppListAdapter and dismiss the dialog. Leaving by the
 * close button or the back key runs applyExclude, which passes the checked packages to the DAO.
 * Their count goes back to the caller as the returnCnt extra.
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
import com.naver.android.guanjie.db.ExcludeDAO;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.PackageUtils;
import com.naver.android.guanjie.util.SizeUtils;
import com.naver.android.guanjie.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RemoveSystemAppActivity extends NCleanerActivity {

	TextView textView;

	ListView systemAppListView;
	/**
	 * Starts as the appCnt extra, or 0 if it is absent, for display. applyExclude replaces it with
	 * the number of checked items, and that number is returned as returnCnt.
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

		// Created on the main thread, so runnables posted from the loader thread run there, where
		// views may be touched.
		mHandler = new Handler();
		removeAppTextView = (TextView) findViewById(R.id.removeAppCnt);

		removeAppTextView.setText(removeCnt + getString(R.string.setting_count));
		systemAppListView = (ListView) findViewById(R.id.userAppList);
		ViewUtils.disableOverscrollMode(systemAppListView);
		mList = new ArrayList<AppItem>();
		mDialog = ProgressDialog.show(this,	"", getString(R.string.setting_wait_msg), true);
		// mList and mHandler must already be set here, because the loader thread uses both as soon
		// as it starts.
		Thread Handler = new MyHandler();
		Handler.start();
	}

	private void getData() {
		PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

		ArrayList<AppItem> tempList = new ArrayList<AppItem>();
		for (ResolveInfo resolveInfo : infos) {
			String pkgNm = resolveInfo.activityInfo.packageName;
			// check system app
			if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				// not check current app
				if(!pkgNm.equals(NCleaner.context.getPackageName())) {

					PackageInfo packageInfo;
					try {
						packageInfo = pm.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {
						// A package that is removed between the query and this lookup is skipped
						// instead of aborting the whole load.
						continue;
					}
					String label = packageInfo.applicationInfo.loadLabel(pm).toString();
					// The item's first check state comes from this call with false as the second
					// argument; applyExclude later makes the same call with true.
					boolean check = PackageUtils.IsExcludePkg(resolveInfo.activityInfo.packageName, false);
					AppItem item = new AppItem(resolveInfo.activityInfo.packageName, label, check);
					tempList.add(item);
				}
			}
		}

		// A package with several launcher activities yields one item per activity. The set drops
		// repeats only as far as AppItem's equals and hashCode treat them as equal, and it loses
		// order, so the list is sorted afterwards.
		HashSet<AppItem> hs = new HashSet<AppItem>(tempList);
		Iterator<AppItem> iter = hs.iterator();
		while(iter.hasNext()) {
			mList.add(iter.next());
		}
		Collections.sort( mList, comparator );
	}

	Comparator<AppItem> comparator = new Comparator<AppItem>() {
		@Override
		public int compare(AppItem lhs, AppItem rhs) {
			// String.compareTo is case-sensitive, so a title "Zebra" sorts before "apple" because
			// uppercase letters have lower char values.
			return String.valueOf(lhs.getTitle()).compareTo( String.valueOf(rhs.getTitle()) );
		}
	};

	class MyHandler extends Thread{
		public MyHandler() {
		}
		public void run(){
			getData();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Runs on the main thread after getData has returned, so mList is complete
					// when it is handed to the adapter.
					mAdapter = new RemoveAppListAdapter(RemoveSystemAppActivity.this, R.layout.remove_app_list_item, mList, true);
					systemAppListView.setAdapter(mAdapter);
					mDialog.dismiss();
				}
			});

		}
	}

	public void applyExclude()
	{
		ArrayList<String> pkgList = new ArrayList<String>();
		ExcludeDAO excludeDAO = ExcludeDAO.getInstatnce();
		int size = mList.size();
		int tempCnt = 0;
		// Collects the items that are still checked. For example, 3 checked out of 10 gives
		// removeCnt 3 and three package names.
		for(int i = 0; i < size; i++) {
			if(mList.get(i).isDefaultCheck()) {
				tempCnt++;
				String pkgnm = mList.get(i).getPkgName();
				pkgList.add(pkgnm);
			}
		}
		removeCnt = tempCnt;
		excludeDAO.UpdateExcludeList(pkgList);

		//update memory
		PackageUtils.IsExcludePkg("", true);
	}

	@Override
	public void onBackPressed() {

		// Exclusions must be saved before the result intent is built, because only applyExclude
		// updates removeCnt.
		applyExclude();

		Intent reIntent = new Intent();
		reIntent.putExtra("returnCnt", removeCnt);

		setResult(RESULT_OK, reIntent);

		finish();

	}
	
}
