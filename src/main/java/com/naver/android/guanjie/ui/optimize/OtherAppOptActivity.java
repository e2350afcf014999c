/*
 * Shows the apps passed in the starting intent as a grid of icons. Tapping one creates a
 * home-screen shortcut for it, or launches the app if a shortcut is already known. Whenever the
 * screen resumes while no scan is running, OptimizeThread drops entries whose package is no longer
 * installed and starts an AppShortcut check for each remaining app. Those checks fill
 * shortcutList, which GridAdapter reads to show a small badge. A popup menu re-sorts appPkgList by
 * label, oldest or newest install date, and then refreshes the grid. appPkgList is reordered and
 * pruned on the main thread, while shortcutList is also filled from background threads.
 */
package com.naver.android.guanjie.ui.optimize;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.MenuListAdapter;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.AsyncTask;
import com.naver.android.guanjie.util.PackageUtils;
import com.naver.android.guanjie.util.SizeUtils;
import com.naver.android.guanjie.util.SystemUtils;
import com.naver.android.guanjie.util.ViewUtils;
import com.naver.android.guanjie.util.image.ImageFetcher;
import com.nhn.android.navernotice.NClickSend;
import com.nhncorp.nstatlog.ace.Ace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OtherAppOptActivity extends NCleanerActivity {
	Activity act = this;
	/**
	 * Apps shown in the grid, in display order. GridAdapter indexes it by position, so it is only
	 * reordered or shrunk on the main thread, followed by notifyDataSetChanged.
	 */
	private ArrayList<UserAppInfo> appPkgList;
	GridView gridView;
	GridAdapter gridAdapter;
	/**
	 * Package names known to have a shortcut. It is wrapped as a synchronized list in onCreate
	 * because background threads add to it while getView reads it.
	 */
	List<String> shortcutList;
	OptimizeThread optimizeThread;
	/**
	 * Zero when no scan is running. onResume starts OptimizeThread only at zero, the thread raises
	 * it to one, and the thread's final main-thread step sets it back to zero.
	 */
	int resumeCount;
	Handler mHandler = new Handler();
	ProgressDialog mDialog;
	int touchStartY = 0;
	int offsetStartY = 0;
	int gameViewHeight;
	PopupWindow popupWindow;
	ListView listView;
	private ArrayList<String> name;
	MenuListAdapter adpater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_optimize);
		
		Ace.client().site("appOptPage");
		
		NClickSend.send("gsu.asu");
		
		// The flag stays false until it is set just below, so the help screen opens only on the
		// first visit.
		boolean bHelpShown = NCleaner.sharedPref.getBoolean("isAppOptFirst", false);
		if(bHelpShown  ==  false) {
			Intent intent = new Intent(this, OtherHelpActivity.class);
			startActivity(intent);
			
			SharedPreferences.Editor editor = NCleaner.sharedPref.edit();
			editor.putBoolean("isAppOptFirst", true);
			editor.commit();
		}
		
		// init top layout
		super.setActionBar(getString(R.string.app_opt_title));
		
		ImageButton rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		name = new ArrayList<String>();
		name.add(getString(R.string.app_sort_name));
		name.add(getString(R.string.app_sort_old_install));
		name.add(getString(R.string.app_sort_new_install));
		
		// Builds a fresh popup menu on each tap, with one row per entry in name.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NClickSend.send("asu.arr");
				
				View contentView=View.inflate(OtherAppOptActivity.this, R.layout.popup_setting, null);
				// Height is one row plus a 1.25dp separator for each option. For example, 40px
				// rows with a 2px separator give (40 + 2) × 3 = 126px.
				popupWindow = new PopupWindow(contentView, SizeUtils.getAdjustedPxSize(R.dimen.actionbar_submenu_width),
						(SizeUtils.getAdjustedPxSize(R.dimen.actionbar_submenu_height) + SizeUtils.getDpToPixel(1.25f)) * name.size() );
				
				listView = (ListView)contentView.findViewById(R.id.menuListView);
				adpater = new MenuListAdapter(OtherAppOptActivity.this, name);
				listView.setAdapter(adpater);
				ViewUtils.disableOverscrollMode(listView);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					{
						// Positions follow the order of name: 0 sorts by label, 1 puts the oldest
						// install first, 2 puts the newest first.
						switch(position){
						case 0:
							NClickSend.send("asu.name");
							Collections.sort(appPkgList, new SortName());
							break;
						case 1:
							NClickSend.send("asu.old");
							Collections.sort(appPkgList, new SortOldDate());
							break;
						case 2:
							NClickSend.send("asu.new");
							Collections.sort(appPkgList, new SortNewDate());
							break;
						default:
							break;
						}
						
						gridAdapter.notifyDataSetChanged();
						popupWindow.dismiss();
					}
				});
				
				// Set outside touch option
				popupWindow.setOutsideTouchable(true);

				// A background drawable together with focus lets taps outside the popup dismiss
				// it.
				popupWindow.setBackgroundDrawable(OtherAppOptActivity.this.getResources().getDrawable(R.drawable.dummy));
				popupWindow.setFocusable(true);

				popupWindow.showAsDropDown(v);		
			}
		});

		int padding = SizeUtils.getAdjustedPxSize(R.dimen.game_padding);
		
		appPkgList = new ArrayList<UserAppInfo>();
		// The list comes from the starting intent as parcelable UserAppInfo items stored under
		// "appList".
		appPkgList = getIntent().getParcelableArrayListExtra("appList");
		gridView = (GridView) findViewById(R.id.gridView);
		gridAdapter = new GridAdapter();
		gridView.setPadding(padding / 2, 0, padding / 2, 0);
		gridView.setHorizontalSpacing(SizeUtils.getAdjustedPxSize(R.dimen.game_icon_diff));
		
		shortcutList = Collections.synchronizedList(new ArrayList<String>());
		
		// set listener
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A package name equal to the literal string "null" marks the view-more tile,
				// which does nothing on tap. Packages that are no longer installed are skipped as
				// well.
				final String pkgName = appPkgList.get(position).getPkgNm();
				if (!pkgName.equals("null")) {
					if(PackageUtils.findApplicationInfo(pkgName) != null) {
						final GameDialog dialog = new GameDialog(OtherAppOptActivity.this);
						PackageInfo packageInfo = null;
						PackageManager pm = getPackageManager();
						
						dialog.setPkgName(pkgName);
						dialog.setCategory(GameDialog.CATEGORY.APP);
						
						try {
							packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
						} catch (PackageManager.NameNotFoundException e) {
						}
						final String label = packageInfo.applicationInfo.loadLabel(pm).toString();
						
						// The app already has a shortcut, so it is launched instead of creating
						// another one.
						if(shortcutList.contains(pkgName)){
							NClickSend.send("asm.already");	
							ShortcutActivity.startApp(getApplicationContext(), pkgName, false);
						} else {
							NClickSend.send("asu.scmake");
							dialog.setText(getString(R.string.opt_dialog_msg2));
							dialog.setAnimation(true);
							
							// Shortcut work runs off the main thread. Any existing shortcut with
							// this label is removed before the new one is added, then the package
							// is recorded and the grid is redrawn on the main thread through
							// mHandler.
							new Thread(new Runnable() {
								@Override
								public void run()  {
									SystemUtils.delExistShortcut(NCleaner.context, pkgName, label);
									SystemUtils.addOneAppShortcut(NCleaner.context, pkgName, label, false);
									
									shortcutList.add(pkgName);

									mHandler.post(new Runnable() {
										@Override
										public void run() {
											gridAdapter.notifyDataSetChanged();
										}
									});
								}
							}).start();
							
							// The dialog is shown unless isShortCutDialogView has been set to
							// true.
							boolean bNotView = NCleaner.sharedPref.getBoolean("isShortCutDialogView", false);
							if(bNotView == false) {
								dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								dialog.show();
								gridAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
        });
		
		resumeCount = 0;
	}
	
	class SortName implements Comparator<UserAppInfo> {
		public int compare(UserAppInfo lhs, UserAppInfo rhs)
		{
			// Uses plain String order, so uppercase labels sort before lowercase ones.
			return lhs.getLabel().compareTo(rhs.getLabel());
		}
	}
    
	class SortOldDate implements Comparator<UserAppInfo> {
		public int compare(UserAppInfo lhs, UserAppInfo rhs)
		{
			// Ascending by date: with dates 5 and 9, compare(5, 9) returns -1, so 5 comes first.
			// Equal dates compare as 0.
			if (lhs.getDate() == rhs.getDate()) {
				return 0;
			}
			return lhs.getDate() > rhs.getDate() ? 1 : -1;
		}
	}

	class SortNewDate implements Comparator<UserAppInfo> {
		public int compare(UserAppInfo lhs, UserAppInfo rhs)
		{
			// Descending by date: compare(5, 9) returns 1, which puts 9 first. OptimizeThread uses
			// this as the initial order.
			if (lhs.getDate() == rhs.getDate()) {
				return 0;
			}
			return lhs.getDate() < rhs.getDate() ? 1 : -1;
		}
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		NClickSend.send("asu.back");
	}
	
	@Override
	protected void onResume() {
		// Starts a scan only when none is in progress; see resumeCount.
		if(resumeCount == 0){
			// The dialog is queued on the main looper before the thread starts. It is therefore
			// created before the thread's final runnable, posted later to the same queue,
			// dismisses it.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDialog = ProgressDialog.show(OtherAppOptActivity.this, "", getString(R.string.setting_wait_msg), true);
				}
			});
			
			optimizeThread = new OptimizeThread();
			optimizeThread.start();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Finds apps that are no longer installed and starts a shortcut check for each remaining app.
	 * Then, on the main thread, where the grid reads the list, it drops those apps, sorts the list
	 * newest first, attaches the adapter and closes the progress dialog.
	 */
	class OptimizeThread extends Thread {
		public OptimizeThread() {
		}

		@Override
		public synchronized void run() {
			resumeCount++;
			ArrayList<UserAppInfo> tempList = new ArrayList<UserAppInfo>();
			
			// Apps without application info are collected here rather than removed, because the
			// grid may be reading appPkgList on the main thread at the same time.
			for (final UserAppInfo userApp : appPkgList) {
				if (PackageUtils.findApplicationInfo(userApp.getPkgNm()) == null) {
					tempList.add(userApp);
				} else {
					// Each AsyncTask is started from the main thread. The check itself runs on
					// AsyncTask.QUAD_THREAD_EXECUTOR and redraws the grid if a shortcut is found.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							AppShortcut task = new AppShortcut();
							task.executeOnExecutor(AsyncTask.QUAD_THREAD_EXECUTOR, new String[] {userApp.getPkgNm()});
						}
					});
				}
			}
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					appPkgList.removeAll(tempList);
					Collections.sort(appPkgList, new SortNewDate());
					// The adapter is attached only now, so the grid's first display is the pruned,
					// newest-first list.
					gridView.setAdapter(gridAdapter);
					// Any exception thrown while dismissing the dialog is ignored.
					try {
						mDialog.dismiss();
						mDialog = null;
					} catch(Exception e) {}
					
					resumeCount = 0;
				}
			});
		}
	}
	
	/**
	 * Binds appPkgList to grid cells. The item position serves as the id, and shortcutList decides
	 * which cells get the badge.
	 */
	public class GridAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ImageFetcher mImageFetcher;

		public GridAdapter() {
			inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Icons are fetched as squares of game_icon_size on each side.
			mImageFetcher = new ImageFetcher(NCleaner.context, SizeUtils.getAdjustedPxSize(R.dimen.game_icon_size), SizeUtils.getAdjustedPxSize(R.dimen.game_icon_size));
		}

		public int getCount() {
			return appPkgList.size();
		}

		public Object getItem(int position) {
			return appPkgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			final String pkgName = appPkgList.get(position).getPkgNm();

			final String label = appPkgList.get(position).getLabel();
			
			// Sizes and margins are applied only when a cell is inflated. Recycled cells keep them
			// and are reached through the ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item, parent, false);

				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView.findViewById(R.id.gridImage);
	            SizeUtils.setViewSize(holder.imageView, R.dimen.game_icon_size, R.dimen.game_icon_size);
	            FrameLayout.LayoutParams frmLp = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
	            frmLp.topMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_view_diff);
	            holder.imageView.setLayoutParams(frmLp);
	            
	            holder.imageLayout = (FrameLayout) convertView.findViewById(R.id.image_layout);
	            SizeUtils.setViewSize(holder.imageLayout, R.dimen.game_icon_layout_width, R.dimen.game_icon_layout_height);
	            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
	            lp.topMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_icon_top_margin);
	            holder.imageLayout.setLayoutParams(lp);
	            
				holder.smallImageView = (ImageView) convertView.findViewById(R.id.smallImage);
				holder.smallImageView.setVisibility(View.INVISIBLE);
				SizeUtils.setViewSize(holder.smallImageView, R.dimen.game_small_icon_size, R.dimen.game_small_icon_size);
				
				holder.textView = (TextView) convertView.findViewById(R.id.gridText);
				SizeUtils.setTextSize(holder.textView, R.dimen.game_icon_text_size);
				holder.textView.setPadding(0, 0, 0, SizeUtils.getAdjustedPxSize(R.dimen.game_view_diff2));
	            holder.textView.setTextColor(0xFF424242);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An icon is requested for every cell, including the view-more tile, whose image is
			// replaced just below.
			mImageFetcher.loadImage(ImageFetcher.TYPE_PKG_ICON, pkgName , holder.imageView);
			
			if (!pkgName.equals("null")) {
				
				// The badge is hidden first because a recycled cell may still show the badge of a
				// previous app.
				holder.smallImageView.setVisibility(View.INVISIBLE);
				if (shortcutList.contains(pkgName)) {
					holder.smallImageView.setVisibility(View.VISIBLE);
				} 
				
				holder.textView.setText(label);
			} else {
				holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_grid_more_selector));
				holder.textView.setText(getString(R.string.view_more));
			}
			
			// The font is reapplied on every bind, not only at inflation.
			setTextViewFontRecursive((ViewGroup) convertView, NCleaner.fontRobotoRegular);
			
			return convertView;
		}
		
		public class ViewHolder {
            ImageView imageView;
            FrameLayout imageLayout;
            TextView textView;
            ImageView smallImageView;
		}
	}
	
	/**
	 * Checks on a background thread whether a StartOneApp shortcut exists for the package passed
	 * as the first argument.
	 */
	public class AppShortcut extends AsyncTask<String, Void, Boolean> {
		String packageName;
		String appCategory;
		@Override
		protected Boolean doInBackground(String... args) {
			// Only args[0] is read. The field keeps it for addShortcutList.
			packageName = args[0];
			if (SystemUtils.isAppShortcutInstalled(NCleaner.context, packageName, "StartOneApp")) {
				addShortcutList();
				return true;
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only a found shortcut triggers a redraw, which runs here on the main thread.
			if (result) {
				gridAdapter.notifyDataSetChanged();
			}
		}
		
		private synchronized void addShortcutList() {
			shortcutList.add(packageName);
		}
	}
}
