/*
 * Lists the installed games in a grid and keeps a second list of the other launchable apps. Both
 * lists are rebuilt from the stored app categories each time the screen resumes. The grid adapter
 * reads the activity's gameList directly, so loadAppList runs before the count text and
 * notifyDataSetChanged. The folder button rebuilds the home-screen shortcut from the current games
 * and passes a copy of them on, and the other button passes a copy of appList. A stored flag shows
 * the help screen on the first visit only.
 */
package com.naver.android.guanjie.ui.optimize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.db.AppCategoryDAO;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.PackageUtils;
import com.naver.android.guanjie.util.SizeUtils;
import com.naver.android.guanjie.util.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Game optimisation: the installed games, a button that makes the game-folder shortcut and shows
 * GameInfoActivity, and a button to OtherAppOptActivity with the installed apps that are not games.
 * The first visit shows GameHelpActivity.
 */
public class GameAppOptActivity extends NCleanerActivity {

    /**
     * Passed with the folder name when the existing game-folder shortcut is removed.
     */
    public static final String FOLDER_ACTION = "com.naver.android.guanjie.OPEN_GAME_FOLDER";

    ArrayList<UserAppInfo> gameList = new ArrayList<UserAppInfo>();
    ArrayList<UserAppInfo> appList = new ArrayList<UserAppInfo>();
    GridView gameGridView;
    TextView gameCountText;
    GameGridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_optimize);
        super.setActionBar(getString(R.string.game_opt_title));

        // A missing key reads as false, so help opens on the first visit. The flag is committed at
        // once, so help doesn't open again even if the user leaves it early.
        if (!NCleaner.sharedPref.getBoolean("isGameOptFirst", false)) {
            startActivity(new Intent(this, GameHelpActivity.class));
            SharedPreferences.Editor editor = NCleaner.sharedPref.edit();
            editor.putBoolean("isGameOptFirst", true);
            editor.commit();
        }

        gameCountText = (TextView) findViewById(R.id.gameCountText);
        SizeUtils.setTextSize(gameCountText, R.dimen.game_text_list);
        gameGridView = (GridView) findViewById(R.id.gameGridView);
        // With no games the grid is hidden and gameEmptyText shows instead.
        gameGridView.setEmptyView(findViewById(R.id.gameEmptyText));
        gridAdapter = new GameGridAdapter();
        gameGridView.setAdapter(gridAdapter);

        Button gameFolderBtn = (Button) findViewById(R.id.gameFolderBtn);
        gameFolderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeGameFolder();
            }
        });

        Button otherAppBtn = (Button) findViewById(R.id.otherAppBtn);
        otherAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameAppOptActivity.this, OtherAppOptActivity.class);
                // A new ArrayList is put in the intent, so a later loadAppList, which clears
                // appList, can't change the list the intent holds.
                intent.putParcelableArrayListExtra("appList", new ArrayList<UserAppInfo>(appList));
                startActivity(intent);
            }
        });

        // Runs after every view exists and walks the whole content tree, so each TextView and
        // button gets the regular font. The text sizes set above are kept.
        setTextViewFontRecursive((ViewGroup) findViewById(android.R.id.content), NCleaner.fontRobotoRegular);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up apps installed or removed while the screen was
        // hidden.
        loadAppList();
        gameCountText.setText(String.format(getString(R.string.game_opt_count_msg), gameList.size()));
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the installed apps that have a launcher entry into games (by their stored category)
     * and the others, each newest first.
     */
    void loadAppList() {
        // The category table is refreshed before it is read, and both lists are emptied, so each
        // resume starts from nothing.
        AppCategoryDAO.getInstance().updateCategoryList();
        gameList.clear();
        appList.clear();
        PackageManager pm = NCleaner.pkgManager;
        for (Map.Entry<String, String> entry : AppCategoryDAO.getInstance().getCategoryList().entrySet()) {
            String pkgName = entry.getKey();
            // This app itself is left out.
            if (pkgName.equals(getPackageName())) {
                continue;
            }
            ApplicationInfo appInfo = PackageUtils.findApplicationInfo(pkgName);
            // Packages that can't be found, or that have no launcher entry, are skipped.
            if (appInfo == null || pm.getLaunchIntentForPackage(pkgName) == null) {
                continue;
            }
            // date stays 0 if the package can't be found by getPackageInfo.
            long date = 0;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
                date = packageInfo.firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
            }
            String label = appInfo.loadLabel(pm).toString();
            UserAppInfo userApp = new UserAppInfo(pkgName, label, 0, entry.getValue(), date);
            // The stored category string alone decides the group: when isGame is true, the app
            // goes in the grid.
            if (PackageUtils.isGame(entry.getValue())) {
                gameList.add(userApp);
            } else {
                appList.add(userApp);
            }
        }
        // The lists are reversed, not sorted, so their order is the reverse of the order in which
        // the category map is iterated. The install date is carried but not compared here.
        Collections.reverse(gameList);
        Collections.reverse(appList);
    }

    /**
     * Replaces the game-folder shortcut (its icon shows up to four of the games) and opens
     * GameInfoActivity with the games.
     */
    void makeGameFolder() {
        // The existing shortcut is removed before the new one is added from the current gameList.
        SystemUtils.delExistShortcut(NCleaner.context, FOLDER_ACTION, getString(R.string.game_folder_name));
        SystemUtils.addGameFolderShortcut(NCleaner.context, gameList);

        Intent intent = new Intent(this, GameInfoActivity.class);
        // A copy, so later changes to gameList don't reach the list held by the intent.
        intent.putParcelableArrayListExtra("gameList", new ArrayList<UserAppInfo>(gameList));
        startActivity(intent);
    }

    class GameGridAdapter extends BaseAdapter {
        /**
         * Taken once, when the adapter is built in onCreate.
         */
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return gameList.size();
        }

        @Override
        public Object getItem(int position) {
            return gameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Icon size, the hidden small image and the text colour are set only on a new row. A
            // recycled row keeps them, so only the icon and label change below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item, parent, false);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.gridImage);
                SizeUtils.setViewSize(imageView, R.dimen.game_icon_size, R.dimen.game_icon_size);
                // INVISIBLE keeps the small image's space in the row layout.
                convertView.findViewById(R.id.smallImage).setVisibility(View.INVISIBLE);
                TextView textView = (TextView) convertView.findViewById(R.id.gridText);
                SizeUtils.setTextSize(textView, R.dimen.game_icon_text_size);
                textView.setTextColor(0xFF424242);
            }
            UserAppInfo userApp = gameList.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.gridImage);
            try {
                imageView.setImageDrawable(NCleaner.pkgManager.getApplicationIcon(userApp.getPkgNm()));
            } catch (PackageManager.NameNotFoundException e) {
                imageView.setImageResource(R.drawable.icon_game_s);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.gridText);
            textView.setText(userApp.getLabel());
            textView.setTypeface(NCleaner.fontRobotoRegular);
            return convertView;
        }
    }
}
