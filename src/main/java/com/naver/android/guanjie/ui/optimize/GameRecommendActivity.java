package com.naver.android.guanjie.ui.optimize;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.SizeUtils;
import com.naver.android.guanjie.util.image.ImageFetcher;

import java.util.ArrayList;

public class GameRecommendActivity extends NCleanerActivity {
	Activity act = this;
	GridView gridView; 
	ListView appListView;
	ProgressDialog mDialog;
	AppListAdapter listViewAdapter;
	int gameViewHeight;
	int touchStartY = 0;
	int offsetStartY = 0;
	ArrayList<String> priorityList;
	ArrayList<String> shortcutList;
	private ArrayList<RecommendApp.GameData> appPkgList;
	LinearLayout layout;
	TextView text;
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_recommend);

		super.setActionBar(getString(R.string.game_recommend_title), "");

		// The adapter and the item click listener both index this list, so it must be set before
		// the adapter is attached.
		appPkgList = RecommendApp.getInstatnce().getGameList();
		appListView = (ListView)findViewById(R.id.appListView);

		listViewAdapter = new AppListAdapter();
		appListView.setAdapter(listViewAdapter);

		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight to the list index because the adapter exposes
				// appPkgList in order.
				String pkgName = appPkgList.get(position).getPkgNm();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("market://details?id="+pkgName);
				intent.setData(uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});


	}

	/**
	 * Rows are recycled through a ViewHolder stored as the view tag. A new row is sized once when
	 * inflated, while its text, icon and click handler are rebound on every call because a
	 * recycled row may have shown another game.
	 */
	public class AppListAdapter extends BaseAdapter
	{
		LayoutInflater mInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageFetcher mImageFetcher;

		@Override
		public int getCount() {
			return appPkgList.size();
		}

		@Override
		public Object getItem(int position) {
			return appPkgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, since rows have no ids of their own.
			return position;
		}

		public class ViewHolder {

			ImageView appImg; 
			TextView appText;
			ImageButton downBtn;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final String pkgName = appPkgList.get(position).getPkgNm();
			String label = appPkgList.get(position).getAppNm();
			
			if(convertView == null) {
				
				convertView = mInflater.inflate(R.layout.app_list_item, null);
				holder = new ViewHolder();

				holder.appImg = (ImageView)convertView.findViewById(R.id.appImage);

				SizeUtils.setViewSize(holder.appImg, R.dimen.game_recommend_icon_size, R.dimen.game_recommend_icon_size);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.appImg.getLayoutParams();
				int margin = SizeUtils.getAdjustedPxSize(R.dimen.game_recommend_icon_padding);
				// Icon margins are half the padding on three sides and the full padding on the
				// right. A padding of 10 px gives 5 at the top, left and bottom and 10 on the
				// right; odd values round down through integer division.
				lp.bottomMargin = margin/2;
				lp.rightMargin = margin;
				lp.leftMargin = margin/2;
				lp.topMargin = margin/2;
				holder.appImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.appImg.setLayoutParams(lp);
				
				holder.appText = (TextView)convertView.findViewById(R.id.appText);
				SizeUtils.setTextSize(holder.appText, R.dimen.game_recommend_text_size);

				holder.downBtn = (ImageButton)convertView.findViewById(R.id.downBtn);
				SizeUtils.setViewSize(holder.downBtn, R.dimen.game_recommend_down_btn_size, R.dimen.game_recommend_down_btn_size);
				LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.downBtn.getLayoutParams();
				margin = SizeUtils.getAdjustedPxSize(R.dimen.game_recommend_icon_padding);
				lp1.bottomMargin = margin;
				lp1.rightMargin = margin;
				lp1.leftMargin = margin;
				lp1.topMargin = margin;
				holder.downBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.downBtn.setLayoutParams(lp1);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.appText.setText(label);
			
			// The icon is requested under the "LIST" key with the game's icon number as a string,
			// and RecommendApp loads it into the row's image view.
			RecommendApp.getInstatnce().loadImage("LIST",""+appPkgList.get(position).getIconNum(),holder.appImg);

			// A focusable button inside a list row would take focus and block the row's own item
			// clicks, so it is made non-focusable.
			holder.downBtn.setFocusable(false);
			// A new listener on each bind captures this row's pkgName, so a recycled row never
			// opens the previous game's page.
			holder.downBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("market://details?id="+pkgName);
					intent.setData(uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}
			});
			// The font is applied to every TextView in the row on each bind, whether the row is
			// new or recycled.
			setTextViewFontRecursive((ViewGroup) convertView, NCleaner.fontRobotoRegular);
			return convertView;
		}
	}

}
