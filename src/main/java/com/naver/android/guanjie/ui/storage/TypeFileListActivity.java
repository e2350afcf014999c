/*
 * Lists the files of one category within one group of CapacityFragment.groupList, where the user
 * can check them, sort them and open them in a viewer. Check marks are set directly on the list's
 * FileChild objects, and modifySize recomputes the selected and total sizes after each change. The
 * activity registers as the adapter's SizeCheckListener, so the adapter can trigger that recount.
 * OK returns category and group with RESULT_OK. Back and close instead restore the check marks
 * recorded when the screen opened, then finish.
 */
package com.naver.android.guanjie.ui.storage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.data.CategoryChild;
import com.naver.android.guanjie.data.FileChild;
import com.naver.android.guanjie.data.SizeCheckListener;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.ui.SpinnerAdapter;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.SizeUtils;
import com.naver.android.guanjie.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class TypeFileListActivity extends NCleanerActivity implements com.naver.android.guanjie.data.SizeCheckListener {
    ListView  fileListView;
    FilelistAdapter adapter = null;
    /**
     * Filled in getIntentData from the category child's getFileList; sorting reorders this list in
     * place and check changes are made on its elements.
     */
    ArrayList<FileChild> mList = null;
    CheckBox mChkall;
    TextView txtCapacity;
    long capacity;
    TextView btnOk;

    @Override
    public void onBackPressed() {
        backActivity();
    }

    int mCategory;
    int mGroup;
    long mTotal;

    TextView titleTextView;
    ImageButton btnClose;
    /**
     * Children that were already checked when the screen opened, kept so backActivity can put the
     * check marks back on cancel.
     */
    ArrayList<FileChild> arrCheckOpenState = null;
    TextView totalCapacityTextView;

    Spinner sortSpinner;

    private int margin;

    /**
     * Unchecks every item, then rechecks only the ones recorded at open time, which undoes any
     * edits made here; doing the steps in the other order would leave everything unchecked. No
     * setResult is called, so the caller sees Android's default canceled result.
     */
    private void backActivity() {
        Iterator<FileChild> iterator = mList.iterator();
        while(iterator.hasNext()){
            iterator.next().setChecked(false);
        }

        iterator = arrCheckOpenState.iterator();
        while(iterator.hasNext()) {
            iterator.next().setChecked(true);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_filelist);

        // One scaled margin is reused as the right margin of both the OK button and the select-all
        // checkbox.
        margin = SizeUtils.getAdjustedPxSize(R.dimen.btn_capacity_checkbox_margin);

        // Must exist before getIntentData runs, because that method adds the already-checked
        // children to it.
        arrCheckOpenState = new ArrayList<FileChild>();

        LinearLayout actionBar = (LinearLayout)findViewById(R.id.action_bar);
        // The same params object gives the action bar and the sorting title one shared scaled
        // height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.getAdjustedPxSize(R.dimen.actionbar_height));
        actionBar.setLayoutParams(params);

        LinearLayout sortingTitle = (LinearLayout)findViewById(R.id.sortingtitle);
        sortingTitle.setLayoutParams(params);

        btnOk = (TextView)findViewById(R.id.btnOk);
        btnOk.setTypeface(NCleaner.fontRobotoLight);
        SizeUtils.setTextSize(btnOk, R.dimen.btn_capacity_ok);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)btnOk.getLayoutParams();
        lp.setMargins(0, 0, margin, 0);
        btnOk.setLayoutParams(lp);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pass category and group back
                Intent resultIntent = new Intent();
                // The caller gets category and group back so it can tell which entry's selection
                // changed.
                resultIntent.putExtra("category", mCategory);
                resultIntent.putExtra("group", mGroup);
                setResult(CapacityFragment.RESULT_OK, resultIntent);

                finish();
            }
        });

        btnClose = (ImageButton)findViewById(R.id.btnClose);
        SizeUtils.setViewSize(btnClose, R.dimen.btn_capacity_cancel, R.dimen.btn_capacity_cancel);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)btnClose.getLayoutParams();
        int leftMargin = SizeUtils.getAdjustedPxSize(R.dimen.btn_type_file_list_close);
        lp1.setMargins(leftMargin, 0, 0, 0);
        btnClose.setLayoutParams(lp1);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backActivity();
            }
        });

        // Runs before initSpinner because the spinner listener sorts mList and notifies the
        // adapter, both of which are set up here.
        getIntentData();

        // spinner controller
        initSpinner();

        mChkall = (CheckBox)findViewById(R.id.group_chBox);
        SizeUtils.setViewSize(mChkall, R.dimen.btn_capacity_width_checkbox, R.dimen.btn_capacity_checkbox);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)mChkall.getLayoutParams();
        lp2.setMargins(0, 0, margin, 0);
        mChkall.setLayoutParams(lp2);
        mChkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's new state is copied to every item; modifySize then recounts and
                // re-syncs the box.
                boolean isCheck = mChkall.isChecked();
                for (FileChild child : mList) {
                    child.setChecked(isCheck);
                }

                modifySize();
                adapter.notifyDataSetChanged();
            }
        });

        txtCapacity = (TextView)findViewById(R.id.selectCapacity);
        txtCapacity.setTypeface(NCleaner.fontRobotoLight);
        SizeUtils.setTextSize(txtCapacity, R.dimen.txt_capacity_capacity);

        // Runs last, because it writes to mChkall and txtCapacity, which are only looked up above.
        modifySize();
    }

    private void getIntentData() {
        mList = new ArrayList<FileChild>();

        fileListView = (ListView)findViewById(R.id.filelistview);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getInt yields 0 for a missing key, so a missing extra selects category 0 and
        // group 0.
        mCategory = bundle.getInt("category");
        mGroup    = bundle.getInt("group");

        titleTextView = (TextView)findViewById(R.id.titleText);
        titleTextView.setTypeface(NCleaner.fontRobotoLight);
        SizeUtils.setTextSize(titleTextView, R.dimen.txt_capacity_title);
        // Categories 0 to 3 get their own title; any other value, negative ones included, shows
        // the generic title.
        switch(mCategory) {
            case 0: titleTextView.setText(getString(R.string.filelist_pic)); break;
            case 1: titleTextView.setText(getString(R.string.filelist_mov)); break;
            case 2: titleTextView.setText(getString(R.string.filelist_mus)); break;
            case 3: titleTextView.setText(getString(R.string.filelist_doc)); break;
            default: titleTextView.setText(getString(R.string.filelist_etc)); break;
        }

        // file list of the selected group and category
        mList = ((CategoryChild)CapacityFragment.groupList.get(mGroup).getChildItem(mCategory)).getFileList();

        // One pass sums the sizes and snapshots the checked items; for files of 1, 2 and 3 MB with
        // only the first checked, mTotal is 6 MB and the snapshot holds that first file.
        mTotal = 0;
        for(FileChild child : mList) {
            mTotal += child.getCapacity();

            if (child.getChecked())
                arrCheckOpenState.add(child);
        }

        totalCapacityTextView = (TextView)findViewById(R.id.totalCapacity);
        totalCapacityTextView.setText("(" + FileUtils.getFileSizeStringWithUnit(mTotal) + ")");
        totalCapacityTextView.setTypeface(NCleaner.fontRobotoLight);
        SizeUtils.setTextSize(totalCapacityTextView, R.dimen.txt_capacity_capacity);

        adapter = new FilelistAdapter(this, mList);
        // Lets the adapter call back into modifySize when a row's check box changes.
        adapter.SetOnCheckListener(this);
        fileListView.setAdapter(adapter);
        ViewUtils.disableOverscrollMode(fileListView);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileChild child = mList.get(position);
                Uri uri = Uri.fromFile(new File(child.getPath()));
                if (uri != null) {
                    // The viewer is chosen from the extension's MIME type; with no known mapping,
                    // the tap does nothing.
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(child.getExt());
                    if (mime != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, mime);
                            // If no installed app handles the type, the exception is caught and
                            // ignored, so the tap simply has no effect.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }
            }
        });
    }

    private void initSpinner() {
        sortSpinner = (Spinner)findViewById(R.id.sortSpinner);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)sortSpinner.getLayoutParams();
        int spinmargin = SizeUtils.getAdjustedPxSize(R.dimen.btn_capacity_spinner_margin);
        lp.setMargins(spinmargin, 0, 0, 0);
        sortSpinner.setLayoutParams(lp);

        // The entry order (name, size, type) must stay in step with positions 0, 1 and 2 in the
        // switch below.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, new String[]{getString(R.string.filelist_filter_name), getString(R.string.filelist_filter_size), getString(R.string.filelist_filter_type)});
        sortSpinner.setAdapter(spinnerAdapter);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0: Collections.sort(mList, new ByName()); break;
                    case 1: Collections.sort(mList, new BySize()); break;
                    case 2: Collections.sort(mList, new ByExt()); break;
                    default: break;
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sums the sizes of the checked items and of all items, and ticks the select-all box only when
     * every item is checked. For example, with files of 1, 2 and 3 MB where the first and third
     * are checked, the result is 4 MB selected, 6 MB total, and the box unticked.
     */
    @Override
    public void modifySize() {
        long selectCapacity = 0;
        boolean is_all = true;

        mTotal = 0;

        for(FileChild child : mList) {
            if(child.getChecked()) {
                selectCapacity += child.getCapacity();
            } else
                is_all = false;

            mTotal += child.getCapacity();
        }

        // On an empty list the loop never clears is_all, so it is forced false here to keep the
        // box unticked when there is nothing to select.
        if (mList.size() == 0)
            is_all = false;

        mChkall.setChecked(is_all);
        txtCapacity.setText(FileUtils.getFileSizeStringWithUnit(selectCapacity));
        totalCapacityTextView.setText("(" + FileUtils.getFileSizeStringWithUnit(mTotal) + ")");
    }

    class ByName implements Comparator<FileChild>{
        @Override
        public int compare(FileChild lhs, FileChild rhs) {
            // String.compareTo orders by UTF-16 code unit, so this sort is case-sensitive and puts
            // uppercase titles before lowercase ones.
            return lhs.getTitle().compareTo(rhs.getTitle());
        }
    }

    class ByExt implements Comparator<FileChild>{
        @Override
        public int compare(FileChild lhs, FileChild rhs) {
            return lhs.getExt().compareTo(rhs.getExt());
        }
    }

    // largest first
    class BySize implements Comparator<FileChild>{
        @Override
        public int compare(FileChild lhs, FileChild rhs) {
            // Compares the long sizes directly instead of subtracting and narrowing to int, which
            // could overflow. For 5 MB against 2 MB it returns -1, so the 5 MB file sorts first.
            return (lhs.getCapacity() < rhs.getCapacity()) ? 1 : (lhs.getCapacity() > rhs.getCapacity()) ? -1 : 0;
        }
    }
}
