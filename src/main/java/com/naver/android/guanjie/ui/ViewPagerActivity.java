/*
 * Hosts a two-page ViewPager (storage first, then memory) and a menu button that opens a drop-down
 * popup of three entries. After the pager's first layout, it tells the storage fragment to start
 * its check, reaching it through the static globalCF. Picking a menu entry closes the popup and
 * starts the matching activity.
 */
package com.naver.android.guanjie.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.memory.MemoryFragment;
import com.naver.android.guanjie.ui.optimize.GameAppOptActivity;
import com.naver.android.guanjie.ui.settings.SettingActivity;
import com.naver.android.guanjie.ui.storage.CapacityFragment;
import com.naver.android.guanjie.util.SizeUtils;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;

import java.util.ArrayList;

/**
 * The main screen: the storage page and the memory page. Its menu reaches settings, game
 * optimisation and the notices.
 */
public class ViewPagerActivity extends NCleanerActivity {

    /** Set by CapacityFragment when it is created. */
    public static CapacityFragment globalCF;

    ViewPager mPager;
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // -1 leaves the subtitle out and hides its view.
        setActionBar(R.string.app_name, -1);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        // The storage page's view exists once the pager has laid out its first pages.
        mPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes the check run once, on the first layout, and not on
                // every later relayout.
                mPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // If the storage fragment has not been created yet, globalCF is null and no check
                // starts here.
                if (globalCF != null) {
                    globalCF.startCheck();
                }
            }
        });

        findViewById(R.id.menuBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
    }

    private void showMenu(View anchor) {
        // The order of these names fixes the positions used in onItemClick: 0 is settings, 1 is
        // game optimisation and 2 is notices.
        ArrayList<String> name = new ArrayList<String>();
        name.add(getString(R.string.setting));
        name.add(getString(R.string.game_opt_title));
        name.add(getString(R.string.main_menu_notice));

        View contentView = View.inflate(this, R.layout.popup_setting, null);
        // Height is (row height + 1.25 dp) times the entry count, so three entries add 3.75 dp to
        // three row heights. The last argument makes the popup focusable.
        popupWindow = new PopupWindow(contentView, SizeUtils.getAdjustedPxSize(R.dimen.actionbar_submenu_width),
                (SizeUtils.getAdjustedPxSize(R.dimen.actionbar_submenu_height) + SizeUtils.getDpToPixel(1.25f)) * name.size(), true);

        ListView listView = (ListView) contentView.findViewById(R.id.menuListView);
        listView.setAdapter(new MenuListAdapter(this, name));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent.setClass(ViewPagerActivity.this, SettingActivity.class);
                        break;
                    case 1:
                        intent.setClass(ViewPagerActivity.this, GameAppOptActivity.class);
                        break;
                    // Every position other than 0 and 1 opens the notices, which covers the third
                    // entry.
                    default:
                        intent.setClass(ViewPagerActivity.this, NaverNoticeArchiveActivity.class);
                        break;
                }
                // Each tap on the menu button builds a new popup and overwrites this field, so it
                // refers to the popup built by the latest showMenu call.
                popupWindow.dismiss();
                startActivity(intent);
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages: 0 is storage and 1 is memory.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
            // position, so a page kept by the manager is not rebuilt.
            return position == 0 ? CapacityFragment.newInstance() : MemoryFragment.newInstance();
        }
    }
}
