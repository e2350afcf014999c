/*
 * Adapts a list of AppItem to recycled row views, showing or hiding the package icon according to
 * showIcon. Each row's check box is bound to its item, so every change is written straight back
 * through setDefaultCheck.
 */
package com.naver.android.guanjie.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.util.SizeUtils;

import java.util.ArrayList;

/**
 * Rows of the exclusion lists: the app's icon (when showIcon), its name and a check box bound to
 * the AppItem; a tap on the row toggles the box.
 */
public class RemoveAppListAdapter extends ArrayAdapter<AppItem> {

	private final int layoutRes;
	private final boolean showIcon;
	private final LayoutInflater inflater;

	public RemoveAppListAdapter(Context context, int layoutRes, ArrayList<AppItem> list, boolean showIcon) {
		super(context, layoutRes, list);
		this.layoutRes = layoutRes;
		this.showIcon = showIcon;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(layoutRes, parent, false);
			// Text size is set only when a row is first inflated; a recycled row keeps it.
			SizeUtils.setTextSize((TextView) row.findViewById(R.id.appName), R.dimen.setting_small_text);
		}
		final AppItem item = getItem(position);

		ImageView icon = (ImageView) row.findViewById(R.id.appIcon);
		if (showIcon) {
			Drawable drawable = null;
			try {
				drawable = NCleaner.pkgManager.getApplicationIcon(item.getPkgName());
			} catch (Exception e) {
				// getApplicationIcon throws NameNotFoundException for a package that is not
				// installed, so the row falls back to the default activity icon.
				drawable = NCleaner.pkgManager.getDefaultActivityIcon();
			}
			icon.setImageDrawable(drawable);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}

		((TextView) row.findViewById(R.id.appName)).setText(item.getTitle());

		final CheckBox check = (CheckBox) row.findViewById(R.id.appCheck);
		// A recycled row still carries the listener of the item it showed before; clearing it
		// first keeps setChecked below from writing this item's state into that old item.
		check.setOnCheckedChangeListener(null);
		check.setChecked(item.isDefaultCheck());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setDefaultCheck(isChecked);
			}
		});
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling fires the check-change listener, so a tap on the row updates the item
				// the same way a tap on the box does.
				check.toggle();
			}
		});
		return row;
	}
}
