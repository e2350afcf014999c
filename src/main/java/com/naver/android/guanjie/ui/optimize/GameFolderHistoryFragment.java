/*
 * Shows the recorded game plays as a list. onCreateView reads the whole history from
 * GameHistoryDAO into historyList once, then gives the ListView an inner adapter that reads that
 * list directly, with the empty text standing in when it has no rows. Each row looks its package
 * up through PackageUtils. An installed game shows its own label and icon; a package that is not
 * found shows its raw package name and a stock game icon.
 */
package com.naver.android.guanjie.ui.optimize;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.db.GameHistoryDAO;
import com.naver.android.guanjie.ui.NCleanerFragment;
import com.naver.android.guanjie.util.PackageUtils;
import com.naver.android.guanjie.util.SizeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Page 0 of the game folder: the recorded game plays, newest first.
 */
public class GameFolderHistoryFragment extends NCleanerFragment {

    /**
     * Filled in onCreateView before the adapter is attached. The adapter's count, items and rows
     * all read this field, so it must not be asked for rows before that.
     */
    private ArrayList<GameHistoryDAO.GameHistory> historyList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_game_history, container, false);

        TextView titleTextView = (TextView) viewGroup.findViewById(R.id.history_title);
        // Scaled through SizeUtils to this device's width rather than taken as the raw dimen.
        SizeUtils.setTextSize(titleTextView, R.dimen.game_folder_title_font);
        titleTextView.setTypeface(NCleaner.fontRobotoRegular);

        historyList = GameHistoryDAO.getInstance().getHistoryList();

        ListView listView = (ListView) viewGroup.findViewById(R.id.historyListView);
        TextView emptyView = (TextView) viewGroup.findViewById(R.id.history_empty);
        emptyView.setTypeface(NCleaner.fontRobotoRegular);
        // ListView shows this text in place of the rows whenever getCount returns 0.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new HistoryAdapter(inflater));

        return viewGroup;
    }

    class HistoryAdapter extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * One formatter per adapter, used only from getView on the main thread. It formats in
         * NCleaner.locale, for example a start shown as year.month.day hour:minute.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", NCleaner.locale);

        HistoryAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order, not a particular play.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old views. Name, icon and time are all set below in every
            // case, so nothing from the previous item shows through.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.game_history_item, parent, false);
            }
            GameHistoryDAO.GameHistory history = historyList.get(position);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.historyIcon);
            TextView nameView = (TextView) convertView.findViewById(R.id.historyName);
            TextView timeView = (TextView) convertView.findViewById(R.id.historyTime);

            // an uninstalled game keeps its package name and the game mark
            ApplicationInfo appInfo = PackageUtils.findApplicationInfo(history.getPkgName());
            if (appInfo != null) {
                nameView.setText(appInfo.loadLabel(NCleaner.pkgManager));
                iconView.setImageDrawable(appInfo.loadIcon(NCleaner.pkgManager));
            } else {
                nameView.setText(history.getPkgName());
                iconView.setImageResource(R.drawable.icon_game_s);
            }

            // Whole minutes, truncated: a start at 1,000,000 ms and an end at 1,150,000 ms gives
            // 150,000 / 60,000 = 2. An end before the start is clamped to 0 minutes.
            long minutes = Math.max(0, history.getEndTime() - history.getStartTime()) / 60000L;
            // The string resource receives two arguments: the formatted start time and the minute
            // count.
            timeView.setText(getString(R.string.game_history_time,
                    dateFormat.format(new Date(history.getStartTime())), minutes));
            nameView.setTypeface(NCleaner.fontRobotoRegular);
            timeView.setTypeface(NCleaner.fontRobotoRegular);
            return convertView;
        }
    }
}
