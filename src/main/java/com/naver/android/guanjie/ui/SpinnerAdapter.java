/*
 * Styles the base ArrayAdapter's views for a spinner of string labels, giving both the closed view
 * and each drop-down row the light font and a dimen-based text size.
 */
package com.naver.android.guanjie.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.util.SizeUtils;

/**
 * Spinner of fixed labels in the app's light font, for sort choices such as TypeFileListActivity's.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
        // Drop-down rows use the platform's standard item layout, while the closed view uses the
        // resource passed in.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return style(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return style(super.getDropDownView(position, convertView, parent));
    }

    private View style(View view) {
        // Both layouts must have a TextView as their root, because the view from ArrayAdapter is
        // cast directly.
        TextView text = (TextView) view;
        text.setTypeface(NCleaner.fontRobotoLight);
        SizeUtils.setTextSize(text, R.dimen.txt_capacity_capacity);
        return view;
    }
}
