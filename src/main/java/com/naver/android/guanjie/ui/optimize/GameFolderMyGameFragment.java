/*
 * Builds a draggable grid of installed games followed by recommended-game tiles and a final "more"
 * tile, and keeps the user's tile order in a text file. onCreateView starts a background thread
 * that refreshes the recommendation data held by RecommendApp, sizes the header views, gathers
 * installed game packages from the category database and merges them with the order read from the
 * "apporder" file. It then waits until the recommendation parsing ends before appending
 * recommendation and "more" entries. The merged list is saved by saveOrder, turned into grid items
 * tagged with their entry string, and saved again after each drag rearrangement. Entries starting
 * with the NON_PKG prefix are not package names and are told apart by their suffix, both when
 * items are built and when they are clicked.
 */
package com.naver.android.guanjie.ui.optimize;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.db.AppCategoryDAO;
import com.naver.android.guanjie.ui.NCleanerFragment;
import com.naver.android.guanjie.util.PackageUtils;
import com.naver.android.guanjie.util.SizeUtils;
import com.naver.android.guanjie.util.image.ImageFetcher;
import com.naver.android.guanjie.util.ui.DraggableGridView;
import com.naver.android.guanjie.util.ui.PageIndicatorView;
import com.nhn.android.navernotice.NClickSend;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class GameFolderMyGameFragment extends NCleanerFragment { 

	/**
	 * Set in onCreateView; switched to the recommendation title when no installed game ends up in
	 * the list.
	 */
	public static TextView titleTextView;
	public static PageIndicatorView pageIndicatorView;
	ImageFetcher mImageFetcher;
	Handler mHandler;
	/**
	 * Tile order; entries are added in the same order as grid items, so an index here matches a
	 * grid position, which onRearrange relies on.
	 */
	private ArrayList<String> orderedPkgList = new ArrayList<String>();
	/**
	 * Read from RecommendApp after installed games have been removed from it; a "_recommN" entry
	 * indexes into this list.
	 */
	private ArrayList<RecommendApp.GameData> recommendList;
	private DraggableGridView draggableGridView;
	/**
	 * Only the text after this prefix's length is compared, so "NON_PKG_recomm3" is checked by its
	 * suffix "_recomm3".
	 */
	private final String nonPkgPrefix = "NON_PKG";
	/**
	 * Caps recommendation tiles: with 11 recommendations only "_recomm0" to "_recomm7" are added,
	 * with 3 only three.
	 */
	private final int RECOMM_MAX_NUM = 8;
	
	public GameFolderMyGameFragment(){
		// Loads package icons for the ordinary-package tiles, with the same adjusted icon
		// dimension for width and height.
		mImageFetcher = new ImageFetcher(NCleaner.context, SizeUtils.getAdjustedPxSize(R.dimen.game_folder_icon), SizeUtils.getAdjustedPxSize(R.dimen.game_folder_icon));
		mHandler = new Handler();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	/**
	 * setSystemUiVisibility needs a newer API than the minimum, so it runs only behind the version
	 * check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// for dimmed bottom navigation bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			View decorView = getActivity().getWindow().getDecorView();
			// Low-profile mode dims the system bars instead of hiding them.
			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			decorView.setSystemUiVisibility(uiOptions);
		} 
		
		super.onResume();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.activity_game_folder,
				container, false);
		
		// 게임 추천 정보 서버에서 가져오자
		RecommendApp.getInstatnce().init();
		// The server version is fetched first; server data is parsed when local parsing fails or
		// when the remote version is higher, e.g. local 3 and remote 5 refetches, local 5 and
		// remote 5 keeps the local data.
		new Thread(new Runnable() {
			public void run() {
				/*
				 * RecommendApp 체크하자 정상적인 상태 일때 remoteVersion변환되어 있어야함 이때 remoteVersion이
				 * localVersion과 비교하여 높을 경우만 다시 원격서버에서 가져온다.
				 */
				RecommendApp _instance = RecommendApp.getInstatnce();
				int remoteVersion = _instance.getServerVersion();
				if (_instance.xmlLocalParsing()) { // 로컬 성공일 때만 비교하자
					if (remoteVersion > _instance.getLocalVersion()) {
						_instance.xmlServerParsing();
					}
				} else { // 로컬 파싱 망가진 경우도 있으니.
					_instance.xmlServerParsing();
				}
			}
		}).start();

		// dummy transparent view
		TextView dummyTransparent = (TextView) viewGroup.findViewById(R.id.dummy_transparent); 
		SizeUtils.setViewSize(dummyTransparent, SizeUtils.HEIGHT, R.dimen.game_folder_dummy_transparent);
		
		// cleaner icon
		ImageView cleanerIconImageView = (ImageView) viewGroup.findViewById(R.id.cleaner_icon);
		SizeUtils.setViewSize(cleanerIconImageView, R.dimen.game_folder_cleaner_icon_size, R.dimen.game_folder_cleaner_icon_size);
		// The right margin is reused for the close button so both header edges line up.
		int cleanerIconLeftMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_folder_cleaner_icon_left_margin);
		int cleanerIconRightMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_folder_cleaner_icon_right_margin);
		RelativeLayout.LayoutParams cleanerIconParams = (RelativeLayout.LayoutParams)cleanerIconImageView.getLayoutParams();
		cleanerIconParams.leftMargin = cleanerIconLeftMargin;
		cleanerIconParams.rightMargin = cleanerIconRightMargin;
		
		// cleaner name
		TextView cleanerTextView = (TextView) viewGroup.findViewById(R.id.cleaner_name);
		SizeUtils.setTextSize(cleanerTextView, R.dimen.game_folder_cleaner_name_font);
		
		// close button
		ImageView closeBtnImageView = (ImageView) viewGroup.findViewById(R.id.closeBtn);
		SizeUtils.setViewSize(closeBtnImageView, R.dimen.game_folder_close_btn, R.dimen.game_folder_close_btn);
		RelativeLayout.LayoutParams closeBtnParams = (RelativeLayout.LayoutParams)closeBtnImageView.getLayoutParams();
		closeBtnParams.rightMargin = cleanerIconRightMargin;
		closeBtnImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing finishes the host activity, not just this page.
				getActivity().finish();
			}
		});
		
		// title 
		titleTextView = (TextView) viewGroup.findViewById(R.id.game_folder_title);
		 RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)titleTextView.getLayoutParams();
		 titleParams.bottomMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_folder_title_margin);
		 SizeUtils.setTextSize(titleTextView, R.dimen.game_folder_title_font);
		
		// This one 1-second fade-in is also started on every grid item's label.
		AlphaAnimation textAnimation = new AlphaAnimation(0, 1);
		textAnimation.setDuration(1000);
		titleTextView.startAnimation(textAnimation);
		
		// MobileOptimization link
		final ImageView linkImageView = (ImageView) viewGroup.findViewById(R.id.cleaner_optimization_link);
		ViewGroup.LayoutParams linkImageParams2 = linkImageView.getLayoutParams();
		// Width is 5.3 times the adjusted height, e.g. a 40 px height gives 212 px; the cast drops
		// any fraction.
		linkImageParams2.width = (int)(5.3 * SizeUtils.getAdjustedPxSize(R.dimen.game_folder_link_btn_height));
		SizeUtils.setViewSize(linkImageView, SizeUtils.HEIGHT, R.dimen.game_folder_link_btn_height);
		RelativeLayout.LayoutParams bottomParams2 = (RelativeLayout.LayoutParams)linkImageView.getLayoutParams();
		bottomParams2.bottomMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_folder_link_btn_bottom_margin);
		linkImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While pressed, the parent is told not to intercept, so a press on the link is
				// not taken over as a scroll; it is released on up or cancel.
				int action = event.getAction();
				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
						linkImageView.getParent().requestDisallowInterceptTouchEvent(true); 
						break; 
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						linkImageView.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				} 

				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}            
		});

		linkImageView.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				Intent mobileOptimizationIntent = new Intent(NCleaner.context, GameAppOptActivity.class);
				// The intent is built from the application context, so a new-task flag is added.
				mobileOptimizationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mobileOptimizationIntent);
			}
		});
		


			
		//------------- GridView 처리 시작 --------------- //
		// 첫 화면 AppList 구성
		// db에 있는 것 중 게임 리스트 가져오자
		ArrayList<String> gamePkgListInDb = new ArrayList<String>();
		// Map keys are package names and values categories; a package is kept only if its category
		// counts as a game and it is still installed.
		Iterator iter = AppCategoryDAO.getInstance().getCategoryList().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();

			// 유효한 게임 카테고리 넣자.
			if (PackageUtils.isGame((String) entry.getValue())) {
				String pkgName = (String) entry.getKey();
				// pkgName. 설치되어있지 않은 경우도 있음. 추가 예외처리를 해주자.
				if (PackageUtils.findApplicationInfo(pkgName) != null)
					gamePkgListInDb.add(pkgName);
			}
		}

		// config에 있는 설치된 게임 중 정보 얻자
		draggableGridView = ((DraggableGridView) viewGroup.findViewById(R.id.game_folder_gridview));
		ArrayList<String> gamePkgListInFile = new ArrayList<String>();
		// One entry per line, written by saveOrder; it may hold package names and NON_PKG entries.
		File inFile = new File(NCleaner.context.getFilesDir().getAbsolutePath() +"/apporder");
		if (inFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(inFile));

				String line = "";

				while ((line = reader.readLine()) != null) {
					gamePkgListInFile.add(line);
				}

				// close the file again
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 추가된 db 항목은 맨앞에 위치하도록 하자.
		// delta(db) + setting 설정 순
		orderedPkgList.addAll(gamePkgListInDb);
		// Keeps only games not in the file, i.e. newly seen ones; when a saved order exists they
		// are reversed so the last database entry comes first.
		orderedPkgList.removeAll(gamePkgListInFile);
		if (!gamePkgListInFile.isEmpty())
			Collections.reverse(orderedPkgList); // 역순으로 배치해야함. 맨뒤에 있는게 가장 신규로 설치된 것으로 간주
		
		// 파일 tag를 넣는다. 
		ArrayList<String> intersectionList = new ArrayList<String>(); 
		// Saved entries still installed, in saved order; NON_PKG lines drop out because they are
		// never in the database list. Example: database [a,b,c,d], file [b,NON_PKG_recomm0,a]
		// gives new [d,c] then [d,c,b,a].
		intersectionList.addAll(gamePkgListInFile);
		intersectionList.retainAll(gamePkgListInDb);
		orderedPkgList.addAll(intersectionList);

		// orderedPkgList 가 비어있으면 타이틀을 다른걸로 변경하자.
		if (orderedPkgList.isEmpty())
			titleTextView.setText(R.string.game_recommend_title);

		// 추천 게임에서 이미 사용자가 설치한 것은 당연히 빼주자.
		while (RecommendApp.getInstatnce().isParsing()) { // 처리중일때만 대기.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
		// Iterates a copy, so any removal removeUserGame makes from RecommendApp's list does not
		// disturb this loop.
		ArrayList<RecommendApp.GameData> tempList = new ArrayList<RecommendApp.GameData>(RecommendApp.getInstatnce().getGameList());
		for (RecommendApp.GameData recommGameData : tempList) {
			if (orderedPkgList.contains(recommGameData.getPkgNm())) {
				RecommendApp.getInstatnce().removeUserGame(recommGameData.getPkgNm());
			}
		}
		
		recommendList = RecommendApp.getInstatnce().getGameList();
		// Read again after removals, so installed games are never offered as recommendations.
		int list_maxNum = Math.min(recommendList.size(), RECOMM_MAX_NUM);
		// 목록에 8개 들어가도록 추천 정보를 넣는다. NON_PKG_recomm idx
		for (int i = 0; i < list_maxNum; i++) {
			orderedPkgList.add(nonPkgPrefix + "_recomm" + i);
		}

		// 더보기 view 넣자.
		if (recommendList.isEmpty()) { // 비어있을 때
			orderedPkgList.add(nonPkgPrefix + "_more_no");
		} else { // 추천 게임 있을 때
			orderedPkgList.add(nonPkgPrefix + "_more_exists");
		}

		// config 업데이트.
		saveOrder(inFile);

		// Each entry becomes one grid item whose tag is the entry string, which the click listener
		// reads back.
		iter = orderedPkgList.iterator();
		while (iter.hasNext()) {

			String pkgName = (String) iter.next();

			// grid item setting
			View gridItemView = NCleaner.inflater.inflate(R.layout.grid_item, null);
			gridItemView.setTag(pkgName);

			// image layout
			FrameLayout imageLayout = (FrameLayout) gridItemView.findViewById(R.id.image_layout);
			SizeUtils.setViewSize(imageLayout, R.dimen.game_folder_icon_layout_width, R.dimen.game_folder_icon_layout_height);
			
			// main image
			ImageView imageView = (ImageView) gridItemView.findViewById(R.id.gridImage);
			SizeUtils.setViewSize(imageView, R.dimen.game_folder_icon, R.dimen.game_folder_icon);
			
			// small image
			ImageView smallImageView = (ImageView) gridItemView.findViewById(R.id.smallImage);
			// INVISIBLE rather than GONE keeps its space in the layout.
			smallImageView.setVisibility(View.INVISIBLE); // layout 잡히도록 큰 이미지와 같은 형식으로 설정. default는 보이지 않도록.
			
			// title
			TextView textView = (TextView) gridItemView.findViewById(R.id.gridText);
			textView.setTextColor(android.graphics.Color.WHITE);
			SizeUtils.setViewSize(textView, SizeUtils.WIDTH, R.dimen.game_folder_icon_text_width);
			textView.startAnimation(textAnimation);

			// A package that vanished since the list was built throws NameNotFoundException; it is
			// swallowed and the item is still added without icon or label.
			try {
				int pkgNum;
				// The index after "NON_PKG_recomm" picks the recommendation; its icon number is
				// passed as text to RecommendApp's loader.
				if (pkgName.substring(nonPkgPrefix.length()).startsWith("_recomm")) {// 추천 앱
					pkgNum = Integer.parseInt(pkgName.substring((nonPkgPrefix+"_recomm").length()));
					RecommendApp.GameData recommGameData = recommendList.get(pkgNum);
					RecommendApp.getInstatnce().loadImage("LIST", recommGameData.getIconNum() + "", imageView);
					// The name is cut with an ellipsis at the label's adjusted width using the
					// label's own paint.
					String appName = TextUtils.ellipsize(recommGameData.getAppNm(), textView.getPaint(), SizeUtils.getAdjustedPxSize(R.dimen.game_folder_icon_text_width), TextUtils.TruncateAt.END).toString();
					textView.setText(appName);
				} else {// 더보기
					if (pkgName.substring(nonPkgPrefix.length()).startsWith("_more")) {
						Drawable drawable = NCleaner.res.getDrawable(R.drawable.btn_grid_more_selector);
						imageView.setImageDrawable(drawable);
						textView.setText(this.getString(R.string.game_folder_page_indicator_recomm_game));
					} else {// 일반 pkg
						PackageInfo packageInfo = NCleaner.pkgManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
						mImageFetcher.loadImage(ImageFetcher.TYPE_PKG_ICON, pkgName, imageView);
						CharSequence label = packageInfo.applicationInfo.loadLabel(NCleaner.pkgManager);
						String appName = TextUtils.ellipsize(label, textView.getPaint(), SizeUtils.getAdjustedPxSize(R.dimen.game_folder_icon_text_width), TextUtils.TruncateAt.END).toString();
						textView.setText(appName);
					}
				}

			} catch (PackageManager.NameNotFoundException e) { 
			}
			draggableGridView.addView(gridItemView);
		}

		// pagerIndicator
		pageIndicatorView = (PageIndicatorView)viewGroup.findViewById(R.id.page_indicator);
		// Page count is taken only after every item is added to the grid.
		pageIndicatorView.setPageNum(draggableGridView.getPageCnt()); 
		draggableGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String pkgName = (String) view.getTag();

				// "_more_exists" and "_more_no" both start with "_more", so each is matched by its
				// full suffix.
				if (pkgName.substring(nonPkgPrefix.length()).startsWith("_more_exists")) { 
					NClickSend.send("hmf.more");
					Intent intent = new Intent(NCleaner.context, GameRecommendActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if (pkgName.substring(nonPkgPrefix.length()).startsWith("_more_no")) { 
					NClickSend.send("hmf.more");
					GameDialog okCancelDialog = new GameDialog(getActivity());
					okCancelDialog.setNotView(true);
					okCancelDialog.setCategory(GameDialog.CATEGORY.OTHER);
					okCancelDialog.setText(NCleaner.res.getString(R.string.game_recomm_empty_dialog_msg));
					okCancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
					okCancelDialog.show();
				} else if (pkgName.substring(nonPkgPrefix.length()).startsWith("_recomm")) { 
					NClickSend.send("hmf.down");
					//플레이 스토어로 유도
					int idx = Integer.parseInt(pkgName.substring((nonPkgPrefix+"_recomm").length()));
					RecommendApp.GameData recommGameData = recommendList.get(idx);
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					// Opens the store page by package name; if no app handles market links the
					// exception is ignored and nothing happens.
					Uri uri = Uri.parse("market://details?id=" + recommGameData.getPkgNm());
					marketIntent.setData(uri);
					try {
						startActivity(marketIntent);
					} catch (ActivityNotFoundException e) {
					}
				} else { // 이 경우 NON_PKG가 아닌 pkgName만 존재함
					NClickSend.send("hmf.scmak");
					// Any entry without a NON_PKG suffix match is treated as an installed package
					// and launched.
					ShortcutActivity.startApp(getActivity(), pkgName, true);
				}

			}
		});
		draggableGridView.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Moves one entry, e.g. [a,b,c] with old 0 and new 2: removing a gives [b,c],
				// inserting at 2 gives [b,c,a]; the new order is saved at once.
				orderedPkgList.add(newIndex, orderedPkgList.remove(oldIndex));
				saveOrder(inFile);
			}
		});
		// ------------- GridView 처리 끝 ---------------//

		return viewGroup; 
	}

	/**
	 * Rewrites the file from scratch with one entry per line, NON_PKG entries included; on an
	 * IOException the order simply is not saved.
	 */
	private void saveOrder(File inFile) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(inFile));
			Iterator<String> iter = orderedPkgList.iterator();
			while (iter.hasNext()) {
				String pkgName = iter.next();
				writer.write(pkgName);
				writer.newLine();
			}
			writer.close();
		} catch (IOException e1) {
		}
	}
}
