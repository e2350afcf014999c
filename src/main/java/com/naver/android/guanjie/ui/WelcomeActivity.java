/*
 * Runs a six-page onboarding pager: five image pages built by WelcomeFragment, followed by an
 * AccessTermFragment. Each page change updates the page indicator and the skip/start button and
 * tells the terms fragment to load its page or a blank one. A tap in the pager's top-right corner
 * jumps straight to the terms page. Shortly after creation on first launch, it checks the
 * launcher's favorites provider for an existing shortcut and, if none is found, offers to add one
 * by broadcast.
 */
package com.naver.android.guanjie.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.util.SizeUtils;
import com.nhncorp.nstatlog.ace.Ace;
import com.nhncorp.nstatlog.ace.TimeSaveTask;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends FragmentActivity {

    public ViewPager mPager;
    /**
     * Built for each instance of this activity. The adapter replaces an entry with the fragment the
     * pager actually shows, which after a recreation is the one the fragment manager restored. The
     * last entry must stay the AccessTermFragment, because onPageSelected casts it.
     */
    ArrayList<Fragment> pageList = new ArrayList<Fragment>();

    {
        // This instance initializer runs at construction, before onCreate, so FragTest sees all
        // six entries when it reads the size.
        pageList.clear();
        pageList.add(WelcomeFragment.newInstance(R.drawable.img_welcome_01));
        pageList.add(WelcomeFragment.newInstance(R.drawable.img_welcome_02));
        pageList.add(WelcomeFragment.newInstance(R.drawable.img_welcome_03));
        pageList.add(WelcomeFragment.newInstance(R.drawable.img_welcome_04));
        pageList.add(WelcomeFragment.newInstance(R.drawable.img_welcome_05));
        pageList.add(AccessTermFragment.newInstance());
    }

    ImageView welcomeBtn;
    ImageView welcomeIndicator;

    /**
     * Raw screen coordinates of the last ACTION_DOWN inside the top-right hotspot. They are
     * compared against ACTION_UP to tell a tap from a swipe.
     */
    float buttonTouchX;
    float buttonTouchY;

    Handler mHandler = new Handler();

    /**
     * Scans the content providers of every installed package and returns the authority of the
     * first one whose read or write permission equals the given permission. Returns null when the
     * input is null or nothing matches. This finds the launcher's provider without knowing its
     * authority in advance.
     */
    private String getAuthorityFromPermission(String permission) {
        if (permission == null)
            return null;
        List<PackageInfo> packInfos = NCleaner.pkgManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos != null) {
            for (PackageInfo pInfo : packInfos) {
                ProviderInfo[] providers = pInfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission)) return provider.authority;
                        if (permission.equals(provider.writePermission)) return provider.authority;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks for a favorites row whose title equals the app name. Any exception from the lookup or
     * the query leaves the result false. When no authority is found, the string "null" ends up in
     * the URI.
     */
    private boolean isShortcutInstalled(int appNameResId) {
        boolean result = false;
        Cursor c = null;
        try {
            ContentResolver cr = NCleaner.context.getContentResolver();

            String strAuthority = getAuthorityFromPermission("com.android.launcher.permission.READ_SETTINGS");
            final Uri urlback = Uri.parse("content://" + strAuthority + "/favorites?notify=true");

            c = cr.query(urlback, new String[]{"title", "iconResource"}, "title=?", new String[]{NCleaner.context.getString(appNameResId)}, null);

            if (c != null && c.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) { }
        // Closed outside the try so the cursor is released even if counting rows threw.
        if (c != null) {
            c.close();
        }
        return result;
    }

    // 바로가기 만들기
    private void addShortcut(Context context) {
        // SplashActivity 를 실행하는 Intent 생성
        Intent shortcutIntent = new Intent(context, SplashActivity.class);
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut start SplashActivity the same way
        // the launcher icon does.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // 바로가기 아이콘을 만들기 위한 Intent 설정
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, NCleaner.res.getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        // Launchers that honor this extra skip adding a second icon with the same name.
        addIntent.putExtra("duplicate", false);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(addIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Runnable r = new TimeSaveTask(this, Ace.client());
        // Posted to the decor view so the task runs on the UI thread after onPause has returned.
        getWindow().getDecorView().post(r);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; called after it, the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        welcomeBtn = (ImageView) findViewById(R.id.welcome_btn);

        RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) welcomeBtn.getLayoutParams();
        btnLayoutParams.width = SizeUtils.getAdjustedPxSize(R.dimen.welcome_btn_width);
        // Margins scale with the adjusted sizes: a 100 px button gets a 40 px right margin, and a
        // 50 px indicator height gives a 35 px top margin.
        btnLayoutParams.rightMargin = (int) (SizeUtils.getAdjustedPxSize(R.dimen.welcome_btn_width) * 0.4);
        btnLayoutParams.topMargin = (int) (SizeUtils.getAdjustedPxSize(R.dimen.welcome_indicator_height) * 0.7);

        TextView tv = (TextView) findViewById(R.id.dummy_transparent);
        RelativeLayout.LayoutParams dummyLyoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        // The spacer height is 29% of the device height minus 1.8 indicator heights. A 1280 px
        // screen with a 50 px indicator gives 371.2 - 90 = 281 px after truncation.
        dummyLyoutParams.height = (int) (SizeUtils.getDeviceHeight(this) * 0.29 - SizeUtils.getAdjustedPxSize(R.dimen.welcome_indicator_height) * 1.8);

        welcomeIndicator = (ImageView) findViewById(R.id.welcome_indicator);

        RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams) welcomeIndicator.getLayoutParams();
        indicatorLayoutParams.width = SizeUtils.getAdjustedPxSize(R.dimen.welcome_indicator_width);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new FragTest(getSupportFragmentManager()));

        final WelcomeActivity activity = this;

        // Posted so the check runs after onCreate returns. The flag is cleared once the dialog is
        // shown, whatever the answer, so the question is asked at most once. If a shortcut already
        // exists, the flag stays true and the check repeats on later creations.
        mHandler.post(new Runnable() {
            public void run() {
                boolean isFirstLanch = NCleaner.sharedPref.getBoolean("isFirstLaunch", true);

                if (isFirstLanch && !isShortcutInstalled(R.string.app_name)) {

                    new AlertDialog.Builder(activity).setTitle(NCleaner.res.getString(R.string.welcome_popup_title)).setMessage(NCleaner.res.getString(R.string.welcome_popup_content)).setPositiveButton(NCleaner.res.getString(R.string.welcome_popup_yes), new DialogInterface.OnClickListener()

                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addShortcut(activity);
                        }
                    }).

                            setNegativeButton(NCleaner.res.getString(R.string.welcome_popup_no), null)

                            .

                                    show();

                    SharedPreferences.Editor editor = NCleaner.sharedPref.edit();
                    editor.putBoolean("isFirstLaunch", false);
                    editor.commit();
                }
            }
        });

        mPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int w = mPager.getWidth();
                int h = mPager.getWidth();

                // The hotspot is the right quarter of the width and the top sixth of h, which here
                // comes from getWidth. With a width of 720 it spans x 540 to 720 and y 0 to 120.
                RectF rect = new RectF(w - (w / 4), 0, w, h / 6);

                float x = event.getX();
                float y = event.getY();

                if (rect.left < x && rect.right > x && rect.top < y && rect.bottom > y) {
                    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        buttonTouchX = event.getRawX();
                        buttonTouchY = event.getRawY();
                    } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {

                        float diffX = event.getRawX() - buttonTouchX;
                        float diffY = event.getRawY() - buttonTouchY;
                        // Movement under 10 px on both axes counts as a tap; anything larger is
                        // treated as a swipe and ignored.
                        if (Math.abs(diffX) < 10 && Math.abs(diffY) < 10) {
                            goAccessTerm();
                        }
                    }
                }
                // Returning false leaves the event to the pager, so swipes still turn pages.
                return false;
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

                // Pages 0 to 4 each have an indicator image. The terms page falls to the default
                // case because the indicator is hidden there.
                switch (arg0) {
                    case 0:
                        welcomeIndicator.setImageResource(R.drawable.img_welcome_paging_01);
                        break;

                    case 1:
                        welcomeIndicator.setImageResource(R.drawable.img_welcome_paging_02);
                        break;

                    case 2:
                        welcomeIndicator.setImageResource(R.drawable.img_welcome_paging_03);
                        break;

                    case 3:
                        welcomeIndicator.setImageResource(R.drawable.img_welcome_paging_04);
                        break;

                    case 4:
                        welcomeIndicator.setImageResource(R.drawable.img_welcome_paging_05);
                        break;

                    default:
                        break;
                }

                // On the last page (the terms page), the button and indicator are hidden and the
                // terms URL is loaded. On the page just before it, the button shows the start
                // image and the terms fragment is given a blank page.
                if (arg0 == (pageList.size() - 1)) {
                    welcomeBtn.setVisibility(View.INVISIBLE);
                    welcomeIndicator.setVisibility(View.INVISIBLE);
                    ((AccessTermFragment) pageList.get(pageList.size() - 1)).loadUrl();
                } else {
                    welcomeBtn.setVisibility(View.VISIBLE);
                    welcomeIndicator.setVisibility(View.VISIBLE);
                    if (arg0 == (pageList.size() - 2)) {
                        welcomeBtn.setImageResource(R.drawable.btn_welcome_start);
                        ((AccessTermFragment) pageList.get(pageList.size() - 1)).loadBlankUrl();
                    } else {
                        welcomeBtn.setImageResource(R.drawable.btn_welcome_skip);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Changing pages through setCurrentItem fires onPageSelected, which hides the button and loads
     * the terms.
     */
    private void goAccessTerm() {
        if (mPager.getCurrentItem() != (pageList.size() - 1)) {
            mPager.setCurrentItem((pageList.size() - 1));
        }
    }

    /**
     * Static, with its image id kept in the arguments bundle, so the framework can recreate it
     * after a restore and still know which image to show.
     */
    public static class WelcomeFragment extends Fragment {
        public static final WelcomeFragment newInstance(int id) {
            WelcomeFragment f = new WelcomeFragment();
            Bundle bundle = new Bundle(2);
            bundle.putInt("redId", id);
            f.setArguments(bundle);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.welcome, container, false);

            ImageView welcomeImageView = (ImageView) rootView.findViewById(R.id.welcome_image);

            int id = getArguments().getInt("redId");

            welcomeImageView.setBackgroundResource(id);

            return rootView;
        }
    }

    private class FragTest extends FragmentPagerAdapter {

        /**
         * Read once when the adapter is built, which gives six pages.
         */
        private int NUM_ITEMS = pageList.size();

        public FragTest(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            return pageList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // tagged for this page, so after a restore super returns the restored fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pageList.set(position, fragment);
            return fragment;
        }
    }


}
