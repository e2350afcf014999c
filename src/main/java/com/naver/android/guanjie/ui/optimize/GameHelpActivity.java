/*
 * Shows a help overlay for game optimization, sizing the button area and text box with
 * device-adjusted dimensions and setting bold title and confirm texts; tapping the confirm text
 * logs the click and closes the screen without an exit animation.
 */
package com.naver.android.guanjie.ui.optimize;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.SizeUtils;
import com.nhn.android.navernotice.NClickSend;

public class GameHelpActivity extends NCleanerActivity {

	LinearLayout gameBtnLayout, txtLayout;
	ImageView gameOptBtn;
	TextView mainTxt, subTxt, okTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes 0.8f to the base class's two-argument onCreate.
		super.onCreate(savedInstanceState, 0.8f);
		setContentView(R.layout.activity_game_opt_help);
		// The regular font is handed down from the content root before sizes are set for each text
		// view below.
		setTextViewFontRecursive((ViewGroup)findViewById(android.R.id.content), NCleaner.fontRobotoRegular);

		// 여기에 게임 최적화 헬프 띄운다.
		
		// 게임버튼 부분 root layout
		gameBtnLayout = (LinearLayout) findViewById(R.id.gameBtnLayout);
		int btnLayoutMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_open_btn_padding);
		// Same padding on all four sides.
		gameBtnLayout.setPadding(btnLayoutMargin ,btnLayoutMargin, btnLayoutMargin, btnLayoutMargin);
		
		// 게임 버튼
		gameOptBtn = (ImageView) findViewById(R.id.gameOptBtn);
		SizeUtils.setViewSize(gameOptBtn, R.dimen.game_open_btn, R.dimen.game_open_btn);
		
		// 텍스트 layout
		txtLayout = (LinearLayout)findViewById(R.id.txtLayout);
 		RelativeLayout.LayoutParams txtLayoutParams = (RelativeLayout.LayoutParams) txtLayout.getLayoutParams();
		txtLayoutParams.leftMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_help_layer_left);
		txtLayoutParams.rightMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_help_layer_right);
		// Margins are set on the fetched params and then applied again so the layout picks up the
		// change.
		txtLayout.setLayoutParams(txtLayoutParams);
		int paddingMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_help_padding);
		txtLayout.setPadding(paddingMargin, paddingMargin, paddingMargin, paddingMargin);
		
		// 텍스트 메인
		mainTxt = (TextView)findViewById(R.id.mainTxt);
		LinearLayout.LayoutParams mainTxtParams = (LinearLayout.LayoutParams)mainTxt.getLayoutParams();
		mainTxtParams.bottomMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_help_diff1);
		mainTxt.setLayoutParams(mainTxtParams);
		// The resource string is wrapped in a bold tag and parsed as HTML, so any markup inside it
		// is parsed too.
		mainTxt.setText(Html.fromHtml("<b>" + this.getString(R.string.game_opt_title) + "</b>"));
		SizeUtils.setTextSize(mainTxt, R.dimen.game_text_info_title);
		
		// 텍스트 sub
		subTxt = (TextView)findViewById(R.id.subTxt);
		LinearLayout.LayoutParams subTxtParams = (LinearLayout.LayoutParams)subTxt.getLayoutParams();
		subTxtParams.bottomMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_help_diff2);
		subTxt.setLayoutParams(subTxtParams);
		// The sub text takes the same size as the title; its text comes from the layout.
		SizeUtils.setTextSize(subTxt, R.dimen.game_text_info_title);
		
		// 확인
		okTxt = (TextView)findViewById(R.id.okTxt);
		SizeUtils.setTextSize(okTxt, R.dimen.game_text_info_title);
		okTxt.setText(Html.fromHtml("<b>" + this.getString(R.string.capacity_yes) + "</b>"));
		okTxt.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				NClickSend.send("als.ook");
				finish();
				// Called right after finish, so the screen closes with no transition animation.
				overridePendingTransition(0, 0);
			}
		});
	}
}
