package com.naver.android.guanjie.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.storage.ViewData;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.SizeUtils;

/**
 * The storage page's info screen. ExpandableAdapter's info button opens it with extra "value", a
 * ViewData of the group row: it repeats that row at the same place over a dimmed window, tells
 * what the group holds beside it, and closes on any tap.
 */
public class TopActivity extends NCleanerActivity {

    ViewData viewData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, 0.7f);
        setContentView(R.layout.activity_top);

        viewData = getIntent().getParcelableExtra("value");

        View root = findViewById(R.id.top_root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(viewData.getTitle());
        title.setTypeface(NCleaner.fontRobotoLight);
        SizeUtils.setTextSize(title, R.dimen.txt_capacity_list_title);

        ImageView arrow = (ImageView) findViewById(R.id.top_arrow);
        SizeUtils.setViewSize(arrow, R.dimen.capacity_arrow_width, R.dimen.capacity_arrow_height);
        // Check code 2: the group holds nothing, shown dimmed as in the list.
        if (viewData.getCheck() == 2) {
            arrow.setImageResource(R.drawable.btn_arrow_dimmed_down);
            title.setTextColor(0xFFACACAC);
        } else {
            arrow.setImageResource(viewData.isbExpanded() ? R.drawable.btn_arrow_up_normal : R.drawable.btn_arrow_down);
        }

        CheckBox check = (CheckBox) findViewById(R.id.top_check);
        check.setVisibility(viewData.getCheck() == 2 ? View.GONE : View.VISIBLE);
        check.setChecked(viewData.getCheck() == 1);

        TextView info = (TextView) findViewById(R.id.top_info);
        info.setText(getGroupInfo(viewData.getTitle()));
        info.setTypeface(NCleaner.fontRobotoLight);
        SizeUtils.setTextSize(info, R.dimen.txt_capacity_capacity);

        // The row: parentPos is where the list starts in the window, listTop/listBottom the row's
        // place inside the list.
        LinearLayout row = (LinearLayout) findViewById(R.id.top_row);
        int rowTop = viewData.getParentPos() + viewData.getListTop();
        int rowHeight = viewData.getListBottom() - viewData.getListTop();
        FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) row.getLayoutParams();
        rowParams.topMargin = Math.max(0, rowTop);
        rowParams.height = rowHeight;
        row.setLayoutParams(rowParams);

        // The text goes below a row in the upper half of the window and above one in the lower half.
        int windowHeight = SizeUtils.getDeviceHeight(this) - SizeUtils.getStatusBarSize();
        FrameLayout.LayoutParams infoParams = (FrameLayout.LayoutParams) info.getLayoutParams();
        if (rowTop + rowHeight / 2 < windowHeight / 2) {
            infoParams.gravity = Gravity.TOP;
            infoParams.topMargin = Math.max(0, rowTop) + rowHeight;
        } else {
            infoParams.gravity = Gravity.BOTTOM;
            infoParams.bottomMargin = Math.max(0, windowHeight - rowTop);
        }
        info.setLayoutParams(infoParams);
    }

    /** What the group with this title holds. */
    String getGroupInfo(String groupTitle) {
        if (getString(R.string.capacity_list_temp).equals(groupTitle))
            return getString(R.string.capacity_info_temp);
        if (getString(R.string.capacity_list_delete).equals(groupTitle))
            return getString(R.string.capacity_info_delete);
        if (getString(R.string.capacity_list_huge).equals(groupTitle))
            return String.format(getString(R.string.capacity_info_huge), FileUtils.getFileSizeStringWithUnit(FileUtils.LARGE_FILE_SIZE));
        return "";
    }
}
