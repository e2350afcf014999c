/*
 * Lets the user pick one auto-clean interval from six fixed minute values and returns the choice
 * to the calling activity as a result. The starting value comes from the "time" extra. Each of the
 * six row layouts overwrites returnTime with its matchTime entry and calls imageVisible to move
 * the check mark. onBackPressed, reached by the back key or the close button, sends returnTime
 * back under "returnTime".
 */
package com.naver.android.guanjie.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.SizeUtils;

public class SettingAutoCleanActivity extends NCleanerActivity {
	/**
	 * Number of options: textView, clickView and matchTime all have this length and share the same
	 * index order, so adding an option means growing all three and adding a row listener.
	 */
	static final int CLICK_CNT = 6; 
	LinearLayout noLayer, fiveMinutesLayer, tenMinutesLayer, fifteenMinutesLayer, thirtyMinutesLayer, oneHourLayer;
	ImageView clickView[], fiveMinuteClick, tenMinuteClick, fifteenMinuteClick, thirtyMinuteClick, oneHourClick;
	TextView textView[];
	/**
	 * Interval in minutes for each option index: index 0 is the "no" row with value 0, and index 5
	 * is the one-hour row with 60.
	 */
	private int [] matchTime = {0, 5, 10, 15, 30, 60};
	/**
	 * Currently selected minutes, starting from the caller's extra and sent back when the screen
	 * closes.
	 */
	private int returnTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_clean);

		super.setActionBar(R.string.setting_app_title_auto_clean, -1);

		ImageButton backBtn = (ImageButton) findViewById(R.id.closeBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Routes the close button through onBackPressed so the result is set the same way
				// as for the hardware back key.
				onBackPressed();
			}
		});
		
		textView = new TextView[CLICK_CNT];
		textView[0] = (TextView) findViewById(R.id.text1);
		textView[1] = (TextView) findViewById(R.id.text2);
		textView[2] = (TextView) findViewById(R.id.text3);
		textView[3] = (TextView) findViewById(R.id.text4);
		textView[4] = (TextView) findViewById(R.id.text5);
		textView[5] = (TextView) findViewById(R.id.text6);
		
		int padding = SizeUtils.getAdjustedPxSize(R.dimen.setting_padding);
		for(int i = 0; i < CLICK_CNT; i++) {
			SizeUtils.setTextSize(textView[i], R.dimen.setting_big_text);
			textView[i].setPadding(padding, padding, padding, padding);
		}
		
		clickView = new ImageView[CLICK_CNT];
		clickView[0] = (ImageView) findViewById(R.id.noClick);
		clickView[1] = (ImageView) findViewById(R.id.fiveMinuteClick);
		clickView[2] = (ImageView) findViewById(R.id.tenMinuteClick);
		clickView[3] = (ImageView) findViewById(R.id.fifteenMinuteClick);
		clickView[4] = (ImageView) findViewById(R.id.thirtyMinuteClick);
		clickView[5] = (ImageView) findViewById(R.id.oneHourClick);
		
		padding = SizeUtils.getAdjustedPxSize(R.dimen.setting_image_padding);
		for(int i=0; i<CLICK_CNT; i++) {
			SizeUtils.setViewSize(clickView[i], R.dimen.setting_check, R.dimen.setting_check);
			// The right side gets 10 extra pixels on top of the adjusted padding.
			clickView[i].setPadding(padding, padding, padding+10, padding);
		}
		
		// Without a "time" extra this is 0, which checks the "no" row. It must run after clickView
		// is filled, because imageVisible touches every check view.
		returnTime = getIntent().getIntExtra("time", 0);
		imageVisible(returnTime);
		
		noLayer = (LinearLayout) findViewById(R.id.no);
		noLayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnTime = matchTime[0];
				imageVisible(returnTime);
			}
		});
		
		fiveMinutesLayer = (LinearLayout) findViewById(R.id.fiveMinute);
		fiveMinutesLayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnTime = matchTime[1];
				imageVisible(returnTime);
			}
		});
		
		tenMinutesLayer = (LinearLayout) findViewById(R.id.tenMinute);
		tenMinutesLayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnTime = matchTime[2];
				imageVisible(returnTime);
			}
		});
		
		fifteenMinutesLayer = (LinearLayout) findViewById(R.id.fifteenMinute);
		fifteenMinutesLayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnTime = matchTime[3];
				imageVisible(returnTime);
			}
		});
		
		thirtyMinutesLayer = (LinearLayout) findViewById(R.id.thirtyMinute);
		thirtyMinutesLayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnTime = matchTime[4];
				imageVisible(returnTime);
			}
		});

		oneHourLayer = (LinearLayout) findViewById(R.id.oneHour);
		oneHourLayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnTime = matchTime[5];
				imageVisible(returnTime);
			}
		});
	}
	
	/**
	 * Shows the check image of each option whose matchTime equals time and hides the rest. A value
	 * not in matchTime, such as 20 from the caller, leaves all six unchecked.
	 */
	private void imageVisible(int time) {
		for(int i=0; i< CLICK_CNT; i++) {
			if(matchTime[i] == time) clickView[i].setVisibility(View.VISIBLE);
			else clickView[i].setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK with the current returnTime, even when the user changed
		// nothing.
		Intent reIntent = new Intent();
		reIntent.putExtra("returnTime", returnTime);
		setResult(RESULT_OK, reIntent);
		finish();
	}

}
