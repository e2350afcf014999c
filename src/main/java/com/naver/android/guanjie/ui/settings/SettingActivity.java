/*
 * Shows the settings screen. onCreate sizes and pads the views, then calls getSetting to load
 * stored preferences and to count excluded launcher apps. It fills the summary texts and wires
 * each row to a sub-screen. The interval row and the two app-exclusion rows start activities for
 * result, and onActivityResult updates the matching field and text when one returns RESULT_OK; the
 * interval is also saved and broadcast at once. The two checkboxes and the large-file size are
 * written to shared preferences only in onBackPressed, which the close button also calls, while
 * ExpandCollapseAnimation slides the toast row in or out by animating its bottom margin.
 */
package com.naver.android.guanjie.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.PackageUtils;
import com.naver.android.guanjie.util.SizeUtils;
import com.nhn.android.navernotice.NClickSend;
import com.nhncorp.nstatlog.ace.Ace;

import java.util.List;

/**
 * 설정 화면을 표시한다.
 *
 */
public class SettingActivity extends NCleanerActivity {
    /**
     * Loaded from the "ScreenOnClean" preference, default true; sets the first state of the
     * auto-clean checkbox and whether the toast row starts visible.
     */
    boolean isSetScreenOffClean;
    /**
     * Loaded from "ToastOnClean", default true, and used only to set the toast checkbox when the
     * screen opens.
     */
    boolean isSetToastView;
    LinearLayout screenOnLayer;
    /**
     * Row holding the toast checkbox; it is expanded or collapsed as settingAutoCleanBtn changes.
     */
    LinearLayout toastLayout;
    CheckBox settingAutoCleanBtn;
    /**
     * Its checked state is saved under "ToastOnClean" in onBackPressed.
     */
    CheckBox settinToastOnOffBtn;
    LinearLayout settingAutoClean;
    TextView autoTextView;
    TextView userAppCntTextView;
    TextView systemAppCntTextView;
    LinearLayout userRemoveApp;
    LinearLayout systemRemoveApp;
    LinearLayout appInfo;
    TextView appInfoTextView;

    LinearLayout testLayout;

    /**
     * 0 means periodic clean is off; any other value is minutes, with 60 shown as one hour.
     */
    int autoCleanCode;                          //오토클린 설정값
    /**
     * Written before each sub-screen launch; onActivityResult switches on its own parameter of the
     * same name, not on this field.
     */
    int requestCode;                            //Activity 호출시 사용할 코드
    int removeUserApp;                          //사용자앱 제외 설정값
    int removeSystemApp;                        //시스템앱 제외 설정값
    String appVersion;                          //앱 버전
    String updateVersionName;                   //업데이트 버전이름
    /**
     * Read in getSetting and written back unchanged in onBackPressed; nothing on this screen edits
     * it.
     */
    long capacitySize;                          //대용량 용량 설정값

    /**
     * Six large labels that share one text size and padding, set together in onCreate.
     */
    TextView[] textViewBig;
    TextView[] textViewSmall;

    String capacitySizeText;                    //대용량 문자열

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Ace.client().site("settingPage");

        super.setActionBar(R.string.setting, -1);

        //닫기버튼
        ImageButton closeBtn = (ImageButton)findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // One scaled padding value is shared by the content blocks, arrows, labels and checkbox
        // rows so they line up; the content blocks get no bottom padding.
        int padding = SizeUtils.getAdjustedPxSize(R.dimen.setting_padding);
        LinearLayout appContentListlayout = (LinearLayout)findViewById(R.id.content1);
        appContentListlayout.setPadding(padding, padding, padding, 0);

        appContentListlayout = (LinearLayout)findViewById(R.id.content2);
        appContentListlayout.setPadding(padding, padding, padding, 0);

        appContentListlayout = (LinearLayout)findViewById(R.id.content3);
        appContentListlayout.setPadding(padding, padding, padding, 0);

        appContentListlayout = (LinearLayout)findViewById(R.id.content4);
        appContentListlayout.setPadding(padding, padding, padding, 0);

        screenOnLayer = (LinearLayout)findViewById(R.id.screenOnLayer);
        toastLayout = (LinearLayout)findViewById(R.id.toastLayout);

        ImageView image = (ImageView)findViewById(R.id.arrow1);
        SizeUtils.setViewSize(image, R.dimen.setting_arrow, R.dimen.setting_arrow);
        image.setPadding(0, 0, padding, 0);
        image = (ImageView)findViewById(R.id.arrow2);
        SizeUtils.setViewSize(image, R.dimen.setting_arrow, R.dimen.setting_arrow);
        image.setPadding(0, 0, padding, 0);
        image = (ImageView)findViewById(R.id.arrow3);
        SizeUtils.setViewSize(image, R.dimen.setting_arrow, R.dimen.setting_arrow);
        image.setPadding(0, 0, padding, 0);
        image = (ImageView)findViewById(R.id.arrow4);
        SizeUtils.setViewSize(image, R.dimen.setting_arrow, R.dimen.setting_arrow);
        image.setPadding(0, 0, padding, 0);

        textViewBig = new TextView[6];
        textViewBig[0] = (TextView)findViewById(R.id.text1);
        textViewBig[1] = (TextView)findViewById(R.id.text3);
        textViewBig[2] = (TextView)findViewById(R.id.text5);
        textViewBig[3] = (TextView)findViewById(R.id.text6);
        textViewBig[4] = (TextView)findViewById(R.id.text7);
        textViewBig[5] = (TextView)findViewById(R.id.text8);

        for (int i = 0; i < textViewBig.length; i++) {
            SizeUtils.setTextSize(textViewBig[i], R.dimen.setting_big_text);
            textViewBig[i].setPadding(padding, padding, padding, padding);
        }

        textViewSmall = new TextView[2];
        textViewSmall[0] = (TextView)findViewById(R.id.text2);
        textViewSmall[1] = (TextView)findViewById(R.id.text4);

        for (int i = 0; i < 2; i++) {
            SizeUtils.setTextSize(textViewSmall[i], R.dimen.setting_small_text);
            textViewSmall[i].setPadding(padding, padding, padding, padding);
        }

        //쓰레기 자동정리 설정
        int size = SizeUtils.getAdjustedPxSize(R.dimen.setting_check);
        LinearLayout checkLayer = (LinearLayout)findViewById(R.id.checkLayer);
        checkLayer.setPadding(padding, padding, padding, padding);

        settingAutoCleanBtn = (CheckBox)findViewById(R.id.settingAutoCleanBtn);
        // The checkbox is twice as wide as tall, built from the scaled setting_check size, so a
        // size of 30px gives a 60x30 box.
        settingAutoCleanBtn.setLayoutParams(new LinearLayout.LayoutParams(size * 2, size));
        // Animates the toast row rather than saving anything; the checked state is persisted only
        // when the screen is closed.
        settingAutoCleanBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // Expands only a row that is not already visible, so a repeated true does not
                    // restart the slide.
                    if (toastLayout.getVisibility() != View.VISIBLE) {
                        ExpandCollapseAnimation ani = new ExpandCollapseAnimation(toastLayout, ExpandCollapseAnimation.EXPAND);
                        ani.setDuration(200);
                        toastLayout.startAnimation(ani);
                    }
                } else {
                    // Collapses only a visible row; the animation sets it to GONE when it
                    // finishes.
                    if (toastLayout.getVisibility() == View.VISIBLE) {
                        ExpandCollapseAnimation ani = new ExpandCollapseAnimation(toastLayout, ExpandCollapseAnimation.COLLAPSE);
                        ani.setDuration(200);
                        toastLayout.startAnimation(ani);
                    }
                }
            }
        });

        LinearLayout checkLayer2 = (LinearLayout)findViewById(R.id.checkLayer2);
        checkLayer2.setPadding(padding, padding, padding, padding);

        settinToastOnOffBtn = (CheckBox)findViewById(R.id.settinToastOnOffBtn);
        settinToastOnOffBtn.setLayoutParams(new LinearLayout.LayoutParams(size * 2, size));

        //앱 버전정보
        updateVersionName = getIntent().getStringExtra("updateVersionName");

        //설정값 가져오기
        getSetting();

        //쓰레기 자동정리 설정 버튼
        if (isSetScreenOffClean) {
            // The row is shown directly, before the checkbox is set further down, so if setChecked
            // then fires the listener with true it finds the row visible and skips the animation.
            toastLayout.setVisibility(View.VISIBLE);
        }
        settinToastOnOffBtn.setChecked(isSetToastView);

        //자동정리 시간 표시
        autoTextView = (TextView) findViewById(R.id.settingAutoTime);
        SizeUtils.setTextSize(autoTextView, R.dimen.setting_small_text);

        //사용자 앱 제외 정보
        userAppCntTextView = (TextView) findViewById(R.id.settingUserAppCnt);
        SizeUtils.setTextSize(userAppCntTextView, R.dimen.setting_small_text);

        //시스템 앱 제외 정보
        systemAppCntTextView = (TextView) findViewById(R.id.settingSystemAppCnt);
        SizeUtils.setTextSize(systemAppCntTextView, R.dimen.setting_small_text);

        //앱 정보
        appInfoTextView = (TextView) findViewById(R.id.settingAppInfo);
        SizeUtils.setTextSize(appInfoTextView, R.dimen.setting_small_text);

        //자동정리 시간 표시
        if (autoCleanCode == 0) {
            autoTextView.setText(getString(R.string.setting_clean_no));
        } else if(autoCleanCode == 60) {
            autoTextView.setText(getString(R.string.setting_clean_one_hour));
        } else {
            // Any other interval is shown as number plus unit, so 15 reads as "15" followed by the
            // setting_minute text.
            autoTextView.setText(autoCleanCode + getString(R.string.setting_minute));
        }

        //사용자 앱 제외 정보
        userAppCntTextView.setText(removeUserApp + getString(R.string.setting_count));

        //시스템 앱 제외 정보
        systemAppCntTextView.setText(removeSystemApp + getString(R.string.setting_count));

        //자동정리 버튼
        settingAutoCleanBtn.setChecked(isSetScreenOffClean);

        //앱 정보
        appInfoTextView.setText(appVersion);

        //자동정리 시간 선택
        settingAutoClean = (LinearLayout)findViewById(R.id.settingAutoClean);
        settingAutoClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 0 sends the result to the interval case of onActivityResult; the current
                // minutes go out as "time".
                requestCode = 0;
                Intent intent = new Intent(SettingActivity.this, SettingAutoCleanActivity.class);
                intent.putExtra("time", autoCleanCode);
                startActivityForResult(intent, requestCode);
            }
        });

        //사용자 제외 선택
        userRemoveApp = (LinearLayout)findViewById(R.id.userRemoveApp); //사용자 설치 어플을 선택적으로 제외
        userRemoveApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NClickSend.send("set.userexcept");

                // Code 1 brings back the new user-app count under "returnCnt".
                requestCode = 1;
                Intent intent = new Intent(SettingActivity.this, RemoveUserAppActivity.class);
                intent.putExtra("appCnt", removeUserApp);
                startActivityForResult(intent, requestCode);
            }
        });

        //시스템앱 제외 선택
        systemRemoveApp = (LinearLayout)findViewById(R.id.systemRemoveApp); //시스템 설치 어플을 선택적으로 제외
        systemRemoveApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NClickSend.send("set.systemexcept");

                // Code 2 brings back the new system-app count the same way.
                requestCode = 2;
                Intent intent = new Intent(SettingActivity.this, RemoveSystemAppActivity.class);
                intent.putExtra("appCnt", removeSystemApp);
                startActivityForResult(intent, requestCode);
            }
        });

        //앱 정보 선택
        appInfo = (LinearLayout)findViewById(R.id.appInfo);
        appInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NClickSend.send("set.appinfo");

                // Code 3 is stored, but this screen opens with startActivity, so no result comes
                // back for it.
                requestCode = 3;
                Intent intent = new Intent(SettingActivity.this, SettingAppInfo.class);
                // Forwards the installed version and the update version name this screen got in
                // its own intent; SettingAppInfo compares the two to choose its label.
                intent.putExtra("appInfo", appVersion);
                intent.putExtra("updateVersionName", updateVersionName);
                startActivity(intent);
            }
        });
    }

    /**
     * 설정값을 가져온다.
     */
    private void getSetting() {
        isSetScreenOffClean = NCleaner.sharedPref.getBoolean("ScreenOnClean", true);
        isSetToastView = NCleaner.sharedPref.getBoolean("ToastOnClean", true);

        // When periodic clean is off the stored time is ignored and 0 stands for off; otherwise
        // the stored minutes are used, 5 when none was saved.
        boolean isSetPeriodicClean = NCleaner.sharedPref.getBoolean("PeriodicClean", true);
        if (!isSetPeriodicClean) {
            autoCleanCode = 0;
        } else {
            autoCleanCode = NCleaner.sharedPref.getInt("PeriodicCleanTime", 5);
        }

        int countUser = 0;
        int countSystem = 0;

        // Walks every launcher activity the package manager reports and skips this app's own
        // package.
        PackageManager manager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = manager.queryIntentActivities(i, 0);
        for (ResolveInfo resolveInfo : list) {
            String pkgNm = resolveInfo.activityInfo.packageName;

            boolean isTargetUser = PackageUtils.IsUserExcludePkg(resolveInfo.activityInfo.packageName, false);
            boolean isTargetSystem = PackageUtils.IsExcludePkg(resolveInfo.activityInfo.packageName, false);
            if (!pkgNm.equals(NCleaner.context.getPackageName())) {
                // A non-system package adds to the user total when PackageUtils.IsUserExcludePkg
                // returns true; a package with the FLAG_SYSTEM bit adds to the system total when
                // IsExcludePkg returns true, so each entry adds to at most one total.
                if( !((resolveInfo.activityInfo.applicationInfo.flags& ApplicationInfo.FLAG_SYSTEM)==1) &&  isTargetUser) {
                    countUser++;
                }
                if (((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) && isTargetSystem) {
                    countSystem ++;
                }
            }
        }

        // These counts fill the two exclusion rows and are passed to the sub-screens as "appCnt".
        removeUserApp = countUser;
        removeSystemApp = countSystem;

        try {
            // The version name fills the app info row and is forwarded to SettingAppInfo.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "1.0.0";
        }

        //대용량 검색 용량 설정값
        capacitySize = NCleaner.sharedPref.getLong("LargeFileSize", 10485760); //초기값은 10M
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case acts only on RESULT_OK, so a cancelled sub-screen leaves the field, its text
        // and the preferences as they were.
        switch (requestCode) {
            case 0: //Activity 자동 정리
                if (resultCode == RESULT_OK) {
                    // A missing "returnTime" extra reads as 0, which turns periodic clean off.
                    autoCleanCode = data.getIntExtra("returnTime", 0);
                    if (autoCleanCode == 0) {
                        NClickSend.send("stc.off");
                        autoTextView.setText(getString(R.string.setting_clean_no));
                    } else if(autoCleanCode == 60) {
                        NClickSend.send("stc.1h");
                        autoTextView.setText(getString(R.string.setting_clean_one_hour));
                    } else {
                        // Only 5, 10 and 15 get their own tags; any other minute value is reported
                        // as stc.30m.
                        if (autoCleanCode == 5) {
                            NClickSend.send("stc.5m");
                        } else if (autoCleanCode == 10) {
                            NClickSend.send("stc.10m");
                        } else if (autoCleanCode == 15) {
                            NClickSend.send("stc.15m");
                        } else {
                            NClickSend.send("stc.30m");
                        }
                        autoTextView.setText(autoCleanCode + getString(R.string.setting_minute));
                    }

                    // Turning off keeps the old PeriodicCleanTime, and getSetting still shows 0
                    // because it checks PeriodicClean first.
                    if (autoCleanCode == 0) {
                        SharedPreferences.Editor edit;
                        edit = NCleaner.sharedPref.edit();
                        edit.putBoolean("PeriodicClean", false);
                        edit.commit();
                    } else {
                        SharedPreferences.Editor edit;
                        edit = NCleaner.sharedPref.edit();
                        edit.putBoolean("PeriodicClean", true);
                        edit.putInt("PeriodicCleanTime", autoCleanCode);
                        edit.commit();
                    }
                    // The SETTING_CHANGED action goes out only after the new values are committed,
                    // so anything listening for it finds the saved state.
                    Intent intent = new Intent("com.naver.android.guanjie.receiver.SETTING_CHANGED");
                    sendBroadcast(intent);
                }
                break;
            case 1: //Activity 사용자설치 어플 제외 선택
                if (resultCode == RESULT_OK) {
                    // The count comes back from the sub-screen instead of being recounted here,
                    // and is 0 if the extra is missing.
                    removeUserApp = data.getIntExtra("returnCnt", 0);
                    userAppCntTextView.setText(removeUserApp + getString(R.string.setting_count));
                }
                 break;
            case 2: //Activity 시스템설치 어플 제외 선택
                if (resultCode == RESULT_OK) {
                    removeSystemApp = data.getIntExtra("returnCnt", 0);
                    systemAppCntTextView.setText(removeSystemApp + getString(R.string.setting_count));
                }
                 break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Reports the final auto-clean state as one of two tags on each exit.
        if (settingAutoCleanBtn.isChecked()) {
            NClickSend.send("set.screenautoon");
        } else {
            NClickSend.send("set.screenautooff");
        }


        // Both checkbox states are persisted only here; commit completes the write before finish
        // is called.
        SharedPreferences.Editor edit;
        edit = NCleaner.sharedPref.edit();
        edit.putBoolean("ScreenOnClean", settingAutoCleanBtn.isChecked());
        edit.putBoolean("ToastOnClean", settinToastOnOffBtn.isChecked());

        edit.putLong("LargeFileSize", capacitySize);

        edit.commit();

        finish();
    }

    /**
     * Animation효과를 추가하기 위한 클래스
     * 레이어가 보여지거나 사라지게 만든다.
     *
     */
    public class ExpandCollapseAnimation extends Animation
    {
        /**
         * The row being animated; its LayoutParams are changed in place on every frame.
         */
        private View mAnimatedView;
        /**
         * Travel distance in pixels: the scaled setting_layer_size minus 2dp.
         */
        private int mEndHeight;
        private LinearLayout.LayoutParams mLayoutParams;

        /**
         * Any type other than EXPAND behaves as COLLAPSE.
         */
        public static final int EXPAND = 0;
        public static final int COLLAPSE = 1;

        private int mType;

        /**
         * Puts the margin at its start value and makes the view visible at once, so a collapsing
         * row stays on screen until the last frame hides it.
         */
        public ExpandCollapseAnimation(View view, int type)
        {
            mAnimatedView = view;

            mEndHeight = SizeUtils.getAdjustedPxSize(R.dimen.setting_layer_size) - SizeUtils.getDpToPixel(2.0f);
            // The view must carry LinearLayout.LayoutParams, or this cast throws
            // ClassCastException.
            mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

            mType = type;
            if (mType == EXPAND) {
                mLayoutParams.bottomMargin = -mEndHeight;
            } else {
                mLayoutParams.bottomMargin = 0;
            }

            view.setVisibility(View.VISIBLE);
        }

        /**
         * A negative bottom margin pulls later siblings up over the row; expanding moves it from
         * -mEndHeight to 0 and collapsing from 0 to -mEndHeight. With mEndHeight 100 and
         * interpolatedTime 0.25, expanding gives -75 and collapsing gives -25.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation trans) {
            super.applyTransformation(interpolatedTime, trans);
            if (interpolatedTime < 1.0f) {
                if (mType == EXPAND) {
                    mLayoutParams.bottomMargin = - mEndHeight + (int) (mEndHeight * interpolatedTime);
                } else {
                    mLayoutParams.bottomMargin = - (int) (mEndHeight * interpolatedTime);
                }

                mAnimatedView.requestLayout();

            } else {
                // The last frame sets exact end values so the int rounding cannot leave a gap; a
                // collapsed row then goes GONE, which is what the checkbox listener checks.
                if (mType == EXPAND) {
                    mLayoutParams.bottomMargin = 0;
                    mAnimatedView.requestLayout();
                } else {
                    mLayoutParams.bottomMargin = - mEndHeight;
                    mAnimatedView.requestLayout();
                    mAnimatedView.setVisibility(View.GONE);
                }
            }
        }
    }
}
