/*
 * Shows the help screen for app optimization, which the optimization screen opens on its first
 * visit. It sizes a bubble arrow and a centered text box from the device width and sets bold title
 * and confirm text. It closes without a transition when the confirm text is tapped.
 */
package com.naver.android.guanjie.ui.optimize;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.SizeUtils;
import com.nhn.android.navernotice.NClickSend;

public class OtherHelpActivity extends NCleanerActivity{
	TextView mainTxt;
	TextView subTxt;
	TextView okTxt;
	ImageView bubbleArrow;
	LinearLayout txtLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 0.8f);
		setContentView(R.layout.activity_other_app_opt_help);
		
		 //init top layout
		super.setActionBar(getString(R.string.app_opt_title),  "");
		
		SizeUtils.getAdjustedPxSize(R.dimen.game_padding);
		int width = SizeUtils.getDeviceWidth(this);
		
		bubbleArrow = (ImageView) findViewById(R.id.bubble_arrow);
		LinearLayout.LayoutParams parameter = (LinearLayout.LayoutParams) bubbleArrow.getLayoutParams();
		parameter.width = SizeUtils.getAdjustedPxSize(R.dimen.game_help_bubble_arrow_width);
		bubbleArrow.setLayoutParams(parameter);
		
		txtLayout = (LinearLayout) findViewById(R.id.txtLayout);
		LinearLayout.LayoutParams txtLayoutParam = (LinearLayout.LayoutParams) txtLayout.getLayoutParams();
		// The side margins leave the text box width/1.5 wide and centered. On a 1080px screen,
		// 1080/1.5 = 720, so each margin is (1080 - 720) / 2 = 180.
		txtLayoutParam.leftMargin = (int)((width - width / 1.5d) / 2);
		txtLayoutParam.rightMargin = (int)((width - width / 1.5d) / 2);
		// A negative top margin moves the box up by the game_help_bubble_top_margin dimension, so
		// it overlaps the view above it.
		txtLayoutParam.topMargin = -SizeUtils.getAdjustedPxSize(R.dimen.game_help_bubble_top_margin);
		txtLayout.setLayoutParams(txtLayoutParam);
		
		int padding = SizeUtils.getAdjustedPxSize(R.dimen.game_help_padding);
		txtLayout.setPadding(padding, padding, padding, padding);
		
		mainTxt = (TextView) findViewById(R.id.mainTxt);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainTxt.getLayoutParams();
		lp.bottomMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_help_diff1);
		mainTxt.setLayoutParams(lp);
		
		// Bold text is made by wrapping the string in <b> and parsing it with Html.fromHtml; okTxt
		// below is styled the same way.
		mainTxt.setText(Html.fromHtml("<b>" + getString(R.string.app_opt_help_title) + "</b>"));
		SizeUtils.setTextSize(mainTxt, R.dimen.game_text_info_title);
		
		subTxt = (TextView) findViewById(R.id.subTxt);
		lp = (LinearLayout.LayoutParams) subTxt.getLayoutParams();
		lp.bottomMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_help_diff2);
		subTxt.setLayoutParams(lp);
		SizeUtils.setTextSize(subTxt, R.dimen.game_text_info_title);
		
		okTxt = (TextView) findViewById(R.id.okTxt);
		SizeUtils.setTextSize(okTxt, R.dimen.game_text_info_title);
		okTxt.setText(Html.fromHtml("<b>" + getString(R.string.capacity_yes) + "</b>"));
		
		// Tapping confirm logs the click and closes the screen. Passing zero animation ids skips
		// the exit transition.
		okTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickSend.send("asu.lok");
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
}
