/*
 * Hosts two game-folder pages in a dimmed, untitled window: a history page at position 0 and the
 * my-game page at position 1. Every onResume creates new fragments and a new adapter and opens on
 * page 1, while onPause hides the pager, so the pages are rebuilt on each return. Static fields
 * expose the activity and pager to other classes.
 */
package com.naver.android.guanjie.ui.optimize;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.naver.android.guanjie.R;
import com.naver.android.guanjie.util.SizeUtils;
import com.nhn.android.navernotice.NClickSend;
import com.nhncorp.nstatlog.ace.Ace;

public class GameFolderViewPager extends FragmentActivity {

    /**
     * Set in onCreate to this activity and its pager.
     */
    public static Activity mGameFolderViewPager;
    public static ViewPager mPager;
    GameFolderHistoryFragment gameFolderHistoryFragment;
    GameFolderMyGameFragment gameFolderMyGameFragment;

    private class PagerAdapterClass extends FragmentStatePagerAdapter {

        private static final int NUM_ITEMS = 2;

        public PagerAdapterClass(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
            case 0:
                return gameFolderHistoryFragment;

            case 1:
                return gameFolderMyGameFragment;

            default:
                return null;
            }
        }

        @Override
        public float getPageWidth(int position) {
            // Page 0 is narrowed by the margin's share of the screen, e.g. a 60 px margin on a
            // 1080 px screen gives 1 - 60/1080 ≈ 0.944; page 1 keeps full width.
            return (position == 0) ? (float) (1 - ((double)SizeUtils.getAdjustedPxSize(R.dimen.game_viewpager_margin)/(double)SizeUtils.getDeviceWidth(GameFolderViewPager.this))) : 1;
        }
    }

    boolean isDragging = false;
    boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Dims what lies behind the window to 0.9.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;

        getWindow().setAttributes(lp);
        setContentView(R.layout.activity_game_viewpager);

        // Ace Tracker site start
        Ace.client().site("gameFolderPage");

        NClickSend.send("hms.folder");

        mPager = (ViewPager) findViewById(R.id.pager);
        // Same margin that getPageWidth subtracts for page 0.
        mPager.setPageMargin(SizeUtils.getAdjustedPxSize(R.dimen.game_viewpager_margin));

        mGameFolderViewPager = this;

    }

    @Override
    public void onPause() {
        // Hidden while paused; shown again in onResume only after the new adapter is in place.
        mPager.setVisibility(View.INVISIBLE);

        super.onPause();
    }

    @Override
    public void onResume() {
        // New fragment instances each time, so the adapter never hands back ones from an earlier
        // resume.
        gameFolderHistoryFragment = new GameFolderHistoryFragment();
        gameFolderMyGameFragment = new GameFolderMyGameFragment();

        PagerAdapterClass mPagerAdapter = new PagerAdapterClass(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(1);

        mPager.setVisibility(View.VISIBLE);
        super.onResume();
    } 

}
