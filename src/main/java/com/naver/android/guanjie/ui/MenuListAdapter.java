/*
 * Builds plain TextView rows for the settings drop-down menu from a list of strings. Height,
 * padding, colour and font are set once when a row is first made, and only the text changes when a
 * row is reused.
 */
package com.naver.android.guanjie.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.util.SizeUtils;

import java.util.ArrayList;

/**
 * Rows of the popup_setting menu: one line of text per entry.
 */
public class MenuListAdapter extends ArrayAdapter<String> {

    public MenuListAdapter(Context context, ArrayList<String> items) {
        // Resource 0 is never inflated, because getView below builds every row itself instead of
        // calling the base version.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are the TextViews this method made, so the cast holds.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(getContext());
            // Height uses the same dimen that ViewPagerActivity multiplies by the entry count to
            // size the popup, so rows and popup size stay in step.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    SizeUtils.getAdjustedPxSize(R.dimen.actionbar_submenu_height)));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(SizeUtils.getDpToPixel(12), 0, SizeUtils.getDpToPixel(12), 0);
            row.setTextColor(NCleaner.colorDarkGray);
            row.setTypeface(NCleaner.fontRobotoRegular);
        }
        row.setText(getItem(position));
        return row;
    }
}
