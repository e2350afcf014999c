/*
 * Shows the app information screen, opened from SettingActivity with the installed version
 * ("appInfo") and an update version name ("updateVersionName") in its intent. onCreate sizes the
 * rows and picks a label saying whether the app is up to date. It wires one row to the store page
 * and another to WebViewActivity. Back or the close button just finishes the activity.
 */
package com.naver.android.guanjie.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.ui.WebViewActivity;
import com.naver.android.guanjie.util.SizeUtils;

public class SettingAppInfo extends NCleanerActivity {

    TextView settingAppInfoTextView;
    LinearLayout versionLayer;
    LinearLayout accessTermLayer;
    LinearLayout moveNaverLayer;
    LinearLayout veiwAppLayer;

    LinearLayout personalTermLayer;

    ImageView oneHourClick;
    ImageView thirtyMinuteClick;
    ImageView fifteenMinuteClick;
    ImageView tenMinuteClick;
    ImageView fiveMinuteClick;
    ImageView[] clickView;
    static final int CLICK_CNT = 6;

    TextView[] textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_info);

        super.setActionBar(R.string.setting_app_title, -1);

        //닫기버튼
        ImageButton backBtn = (ImageButton)findViewById(R.id.closeBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Uses the same scaled padding scheme as the settings screen, with no bottom padding on
        // the content blocks.
        int padding = SizeUtils.getAdjustedPxSize(R.dimen.setting_padding);
        LinearLayout appContentListlayout = (LinearLayout)findViewById(R.id.content1);
        appContentListlayout.setPadding(padding, padding, padding, 0);

        appContentListlayout = (LinearLayout)findViewById(R.id.content2);
        appContentListlayout.setPadding(padding, padding, padding, 0);

        ImageView image = (ImageView)findViewById(R.id.arrow1);
        SizeUtils.setViewSize(image, R.dimen.setting_arrow, R.dimen.setting_arrow);
        image.setPadding(0, 0, padding, 0);
        image = (ImageView)findViewById(R.id.arrow2);
        SizeUtils.setViewSize(image, R.dimen.setting_arrow, R.dimen.setting_arrow);
        image.setPadding(0, 0, padding, 0);

        textView = new TextView[2];
        textView[0] = (TextView)findViewById(R.id.text1);
        textView[1] = (TextView)findViewById(R.id.text2);

        // Both row labels share the large text size and full padding.
        for (int i = 0; i < 2; i++) {
            SizeUtils.setTextSize(textView[i], R.dimen.setting_big_text);
            textView[i].setPadding(padding, padding, padding, padding);
        }

        //앱 정보 표시
        settingAppInfoTextView = (TextView)findViewById(R.id.settingAppInfo);
        SizeUtils.setTextSize(settingAppInfoTextView, R.dimen.setting_small_text);
        settingAppInfoTextView.setPadding(padding, padding, padding, padding);

        // Both extras are set by SettingActivity when it opens this screen.
        Intent intent = getIntent();

        String updateVersionName = intent.getStringExtra("updateVersionName");
        String currentVersionName = intent.getStringExtra("appInfo");

        // A null or empty update name, or one equal to the current version, counts as up to date;
        // only a different, non-empty name shows the update text, so current "1.2" with update
        // "1.3" shows setting_app_info_update.
        if (updateVersionName == null) {
            settingAppInfoTextView.setText(getString(R.string.setting_app_info_new));
        } else {
            if (updateVersionName.equals("")) {
                settingAppInfoTextView.setText(getString(R.string.setting_app_info_new));
            } else if (currentVersionName.equals(updateVersionName)) {
                settingAppInfoTextView.setText(getString(R.string.setting_app_info_new));
            } else {
                settingAppInfoTextView.setText(getString(R.string.setting_app_info_update));
            }
        }

        //앱 업데이트 사이트로 연결
        versionLayer = (LinearLayout)findViewById(R.id.appVersion);
        versionLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme hands the URI to an installed store app that handles this
                // package's details page; without one, the tap does nothing.
                Uri uri = Uri.parse("market://details?id=com.naver.android.guanjie");
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        //사용권 계약
        accessTermLayer = (LinearLayout)findViewById(R.id.accessTerm);
        accessTermLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = null;
                // Opens WebViewActivity with no extras, so what it loads is decided there.
                intent = new Intent(SettingAppInfo.this, WebViewActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes without saving anything, since this screen only shows information and opens
        // other screens.
        finish();
    }
}
