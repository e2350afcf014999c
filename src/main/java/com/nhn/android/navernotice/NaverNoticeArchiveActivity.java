/*
 * Shows the archive of notices as a list of expandable cards. onCreate sets up the title bar and
 * asks NaverNoticeArchiveManager for notices while a cancelable progress dialog runs. The manager
 * answers through onCompletedNaverNotice, which either fills the list or shows an error alert
 * whose click finishes the activity. NoticeListAdapter binds each notice to a card with a type
 * label, a title that may carry a NEW icon, a date, a body and an optional action button. Which
 * cards are expanded is kept in mOpenedNoticeList so the state survives view recycling, and a
 * successful load saves the current time as the new reference for NEW marks.
 */
package com.nhn.android.navernotice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.minibrowser.AppBaseActivity;
import com.nhn.android.searchserviceapi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NaverNoticeArchiveActivity extends AppBaseActivity implements NaverNoticeArchiveManager.CompletedNaverNoticeArchive, DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {
    private final static float LIST_HEADER_HEIGHT_IN_DP = 7;
    private final static float LIST_FOOTER_HEIGHT_IN_DP = 4;
    /**
     * Only this many entries from the head of the loaded list are considered; invalid ones among
     * them are then dropped, so fewer rows may show.
     */
    private final static int NOTICE_MAX_SIZE = 30;
    private ProgressDialog mProgressDialog;
    private List<NaverNoticeData> mNoticeList;
    /**
     * Notices whose body area is expanded. The list lives in the activity rather than in row
     * views, so expansion follows the notice when rows are recycled; contains and remove match
     * through NaverNoticeData.equals.
     */
    private List<NaverNoticeData> mOpenedNoticeList;
    private static final int COLOR_BACKGROUND = Color.rgb(220, 220, 221);
    private static final int COLOR_BUTTON_TEXT_ENABLED = Color.rgb(46, 46, 46);
    private static final int COLOR_BUTTON_TEXT_DISABLED = Color.rgb(171, 171, 171);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.naver_notice_archive_activity);
        // Created before init, because adapter binding reads and writes it as soon as a list is
        // shown.
        mOpenedNoticeList = new ArrayList<NaverNoticeData>();
        initTitleArea();
        init();
    }

    private void initTitleArea() {
        // The back button in the title area finishes the activity through mFinishListener.
        Button backButton = (Button) findViewById(R.id.naver_notice_title_back_button);
        backButton.setOnClickListener(mFinishListener);
    }

    private void init() {
        try {
            NaverNoticeArchiveManager manager = NaverNoticeArchiveManager.getInstance();
            manager.setCompletedNaverNoticeHandler(this);
            // The dialog is shown after the request call, so if requestNaverNotice throws, the
            // catch leaves the screen with neither a dialog nor a list.
            manager.requestNaverNotice(this);
            showLoadingDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.notice_msg_please_wait));
        mProgressDialog.setIndeterminate(true);
        // Cancelling the dialog, for example with the back key, finishes the activity through
        // onCancel.
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.show();
    }

    private void hideLoadingDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            System.out.println("dialog exception:" + e.toString());
            mProgressDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onCompletedNaverNotice(Long result, List<NaverNoticeData> noticeLists) {
        // The dialog is hidden before the finishing check, so it is dismissed in both cases; a
        // finishing activity draws nothing else.
        hideLoadingDialog();
        if (isFinishing()) {
            return;
        }

        // A non-null list, even an empty one, counts as success and also saves a new update time.
        // A null list with a result code other than the two below shows no alert at all.
        if (noticeLists != null) {
            processLayout(noticeLists);
            setNewNoticeCountUpdateTime();
        } else {
            // 1: network error, 2: server API error
            if (result == NaverNoticeArchiveManager.RESULT_NETWORK_ERROR) {
                NaverNoticeUtil.showAlertDialog(getResources().getString(R.string.notice_popup_error_network), this, this);
            } else if (result == NaverNoticeArchiveManager.RESULT_SERVER_API_ERROR) {
                NaverNoticeUtil.showAlertDialog(getResources().getString(R.string.notice_popup_error_server_api), this, this);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        finish();
    }

    private void processLayout(List<NaverNoticeData> noticeLists) {
        mNoticeList = new ArrayList<NaverNoticeData>();
        TextView emptyNotiMsg = (TextView) findViewById(R.id.naver_notice_empty_msg);
        ListView listView = (ListView) findViewById(R.id.naver_notice_listview);

        boolean hasNotice = false;
        if (noticeLists != null && noticeLists.size() > 0) {
            hasNotice = true;
        }

        // hasNotice looks at the raw list, so if every one of the first 30 entries is invalid, the
        // list is still shown with only its header and footer, and the empty message stays hidden.
        if (hasNotice) {
            emptyNotiMsg.setVisibility(View.GONE);
            // Read here, before onCompletedNaverNotice saves the current time, so the adapter
            // compares notices against the time stored on the previous successful load rather than
            // against now.
            long lastNoticeCountUpdateTime = NaverNoticeUtil.getNewNoticeCountUpdateTime(this);
            // For example, 45 loaded notices with 3 invalid ones among the first 30 leave 27 rows.
            int size = Math.min(noticeLists.size(), NOTICE_MAX_SIZE);
            for (int i = 0; i < size; i++) {
                NaverNoticeData notice = noticeLists.get(i);
                if (notice.getValidNotice()) {
                    mNoticeList.add(notice);
                }
            }
            View header = new View(this);
            int headerHeight = NaverNoticeUtil.dp2px(this, LIST_HEADER_HEIGHT_IN_DP);
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
            header.setBackgroundColor(COLOR_BACKGROUND);
            // Passing false makes the spacer unselectable, so tapping it does nothing.
            listView.addHeaderView(header, null, false);

            View footer = new View(this);
            int footerHeight = NaverNoticeUtil.dp2px(this, LIST_FOOTER_HEIGHT_IN_DP);
            footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
            footer.setBackgroundColor(COLOR_BACKGROUND);
            listView.addFooterView(footer, null, false);

            NoticeListAdapter adapter = new NoticeListAdapter(this, R.layout.naver_notice_archive_list_item, mNoticeList, lastNoticeCountUpdateTime);            
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            emptyNotiMsg.setText(getResources().getString(R.string.notice_msg_no_items));
            emptyNotiMsg.setVisibility(View.VISIBLE);            
        }
    }

    /**
     * Stores the current time in milliseconds as the new reference for NEW marks, then tells
     * NaverNoticeManager on the UI thread that the check is finished; runOnUiThread runs the task
     * at once when already on that thread.
     */
    private void setNewNoticeCountUpdateTime() {
        Calendar savedUpdate = Calendar.getInstance();
        Date currentDate = savedUpdate.getTime();
        long currentTime = currentDate.getTime();
        NaverNoticeUtil.setNewNoticeCountUpdateTime(this, currentTime);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NaverNoticeManager.getInstance().checkNewNoticeCountFinished();
            }
        });
    }

    /**
     * Binds mNoticeItems, the activity's filtered mNoticeList, to rows built from mLayout.
     * Expansion state is read from and written to the outer mOpenedNoticeList.
     */
    private class NoticeListAdapter extends BaseAdapter {
        private Context mContext;
        private int mLayout;
        private List<NaverNoticeData> mNoticeItems;
        private LayoutInflater mInflater;
        private long lastNoticeCountUpdateTime;

        private NoticeListAdapter(Context context, int layout, List<NaverNoticeData> noticeItems, long lastNoticeCountUpdateTime) {
            mContext = context;
            mLayout = layout;
            mNoticeItems = noticeItems;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.lastNoticeCountUpdateTime = lastNoticeCountUpdateTime;
        }

        @Override
        public int getCount() {
            return (mNoticeItems != null) ? mNoticeItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the title string, not the NaverNoticeData object.
            return mNoticeItems.get(position).getTitle();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A given convertView is reused as is, so bindView must reset every part of the row it
            // fills.
            if (convertView == null) {
                convertView = mInflater.inflate(mLayout, parent, false);
            }
            bindView(convertView, position);

            return convertView;
        }

        public void bindView(View view, int position) {
            // Out-of-range positions and null entries leave the row unchanged.
            if ((mNoticeItems == null) || (position >= mNoticeItems.size())) {
                return;
            }
            NaverNoticeData notice = mNoticeItems.get(position);

            if (notice == null) {
                return;
            }

            // set type string
            TextView typeText = (TextView) view.findViewById(R.id.naver_notice_type);
            String noticeType = getNoticeTypeString(notice.getType());
            if (noticeType != null) {
                typeText.setText(noticeType);
            } else {
                // An unknown type clears the label so a recycled row does not keep an old one.
                typeText.setText("");
            }

            // set title
            TextView titleText = (TextView) view.findViewById(R.id.naver_notice_title);
            // NaverNoticeUtil.isNewNotice decides, against the time read before this load, whether
            // the title gets the NEW icon.
            if (NaverNoticeUtil.isNewNotice(mContext, notice, lastNoticeCountUpdateTime)) {
                titleText.setText(makeTitleTextWithNEW(notice.getTitle()));
            } else {
                titleText.setText(notice.getTitle());
            }

            // set date
            TextView dateText = (TextView) view.findViewById(R.id.naver_notice_date);
            String date = notice.getExpsStartDate();            
            if (date != null) {
                // Each dash becomes a dot, so a dash-separated date shows dot-separated; a missing
                // date clears the field.
                date = date.replace('-', '.');
            } else {
                date = "";
            }
            dateText.setText(date);

            setNoticeBody(view, notice);
            
            // set opened value
            boolean isOpened = mOpenedNoticeList.contains(notice);
            CheckBox showButton = (CheckBox) view.findViewById(R.id.naver_notice_show_button);
            ViewGroup bodyViewGroup = (ViewGroup) view.findViewById(R.id.naver_notice_body_area);            
            showButton.setChecked(isOpened);
            setShowButton(isOpened, bodyViewGroup, notice);
            
            // set Item event listener
            ViewGroup noticeTitleCard = (ViewGroup) view.findViewById(R.id.naver_notice_title_card);
            // The title card carries its row's body view and notice as keyed tags, and the one
            // shared mItemClickListener reads them back instead of holding per-row state. Android
            // requires tag keys to be resource ids, so R.string ids serve as keys.
            noticeTitleCard.setTag(R.string.key_body_view, view.findViewById(R.id.naver_notice_body_area));
            noticeTitleCard.setTag(R.string.key_notice_data, notice);
            noticeTitleCard.setOnClickListener(mItemClickListener);
        }
        
        /**
         * With show true, adds the notice to the opened list without duplicates and shows the
         * body; otherwise removes the notice and hides the body. A null body view or notice
         * changes nothing.
         */
        private void setShowButton(boolean show, final ViewGroup bodyViewGroup, final NaverNoticeData notice) {
            if (bodyViewGroup != null && notice != null) {
                if (show) {
                    if (!mOpenedNoticeList.contains(notice)) {
                        mOpenedNoticeList.add(notice);
                    }
                    bodyViewGroup.setVisibility(View.VISIBLE);
                } else {
                    mOpenedNoticeList.remove(notice);
                    bodyViewGroup.setVisibility(View.GONE);
                }
            }
        }

        View.OnClickListener mItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view != null) {
                    NaverNoticeData notice = (NaverNoticeData) view.getTag(R.string.key_notice_data);
                    ViewGroup bodyViewGroup = (ViewGroup) view.getTag(R.string.key_body_view);
                    if (notice != null && bodyViewGroup != null) {
                        // The checkbox is looked up under the clicked title card, so it must sit
                        // inside that card in the layout. Its state is flipped first and then read
                        // back to choose between expanding and collapsing.
                        CheckBox cbox = (CheckBox)view.findViewById(R.id.naver_notice_show_button);
                        cbox.setChecked(!(cbox.isChecked()));
                        setShowButton(cbox.isChecked(), bodyViewGroup, notice);
                    }
                }
            }
        };

        private void setNoticeBody(View view, NaverNoticeData notice) {
            if (view == null || notice == null) {
                return;
            }
            
            int noticeType = notice.getType();

            // set body text
            TextView bodyText = (TextView) view.findViewById(R.id.naver_notice_body_text);
            // Type 4 always shows a fixed prompt to use the button. Other types show the body, or
            // the content when the body is empty.
            if (noticeType == 4) {
                bodyText.setText(mContext.getResources().getString(R.string.notice_list_check_details_by_button));
            } else {
                String body = notice.getBody();
                String content = notice.getContent();

                if (!TextUtils.isEmpty(body)) {
                    bodyText.setText(body);
                } else {
                    bodyText.setText(content);
                }
            }
            
            // set button
            Button button = (Button) view.findViewById(R.id.naver_notice_body_button);
            String linkUrl = notice.getLinkURL();

            // With an empty link or the literal text null, no button shows at all, whatever the
            // type, including the update button of type 2.
            if (!TextUtils.isEmpty(linkUrl) && !"null".equalsIgnoreCase(linkUrl)) {
                switch (noticeType) {
                case 1:
                    boolean showMoreDetailButton = true;

                    if (TextUtils.isEmpty(linkUrl)) {
                        showMoreDetailButton = false;
                    }
                    // For type 1, the button is hidden only when provide is Y and
                    // NaverNoticeUtil.isValidNotice rejects the notice.
                    if (!TextUtils.isEmpty(linkUrl) && "Y".equalsIgnoreCase(notice.getProvide())) {
                        if (!NaverNoticeUtil.isValidNotice(notice)) {
                            showMoreDetailButton = false;
                        }
                    }

                    if (showMoreDetailButton) {
                        setShowMoreButton(button, linkUrl);            
                    } else {
                        button.setTag(null);
                        button.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    boolean updateEnable = true;
                    
                    // The update button stays enabled unless NaverNoticeUtil.isLatestVersion
                    // reports the installed app as current; when enabled, its tag holds the notice
                    // that updateApp receives on click.
                    if (NaverNoticeUtil.isLatestVersion(mContext, notice)) {
                        updateEnable = false;
                    }                    
                    button.setEnabled(updateEnable);
                    
                    if (updateEnable) {
                        button.setText(mContext.getResources().getString(R.string.notice_list_upadte_latest_version));
                        button.setEnabled(true);
                        button.setTextColor(COLOR_BUTTON_TEXT_ENABLED);
                        button.setTag(notice);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NaverNoticeData noticeData = (NaverNoticeData) v.getTag();
                                NaverNoticeUtil.updateApp(NaverNoticeArchiveActivity.this, noticeData);
                            }
                        });
                    } else {
                        button.setText(mContext.getResources().getString(R.string.notice_list_using_latest_version));
                        button.setEnabled(false);
                        button.setTextColor(COLOR_BUTTON_TEXT_DISABLED);
                        // The tag is cleared so no earlier notice stays attached to a reused
                        // button.
                        button.setTag(null);
                    }
                    button.setVisibility(View.VISIBLE);
                    
                    break;
                default:
                    if (!TextUtils.isEmpty(linkUrl)) {
                        setShowMoreButton(button, linkUrl);
                    } else {
                        button.setTag(null);
                        button.setVisibility(View.GONE);
                    }
                    break;
                }
            } else {
                button.setVisibility(View.GONE);
            }            
        }

        /**
         * Types 3 and 4 share the event label; any other type, or a null context, returns null.
         */
        public String getNoticeTypeString(int type) {
            String s = null;
            if (mContext != null) {
                Resources res = mContext.getResources();
                switch (type) {
                case 1:
                    s = res.getString(R.string.notice_type_normal);
                    break;
                case 2:
                    s = res.getString(R.string.notice_type_update);
                    break;
                case 3:
                case 4:
                    s = res.getString(R.string.notice_type_event);    
                    break;
                }
            }
            return s;
        }

        public SpannableStringBuilder makeTitleTextWithNEW(String titleText) {
            SpannableStringBuilder ssb = null;
            if (TextUtils.isEmpty(titleText)) {
                return null;
            }
            ssb = new SpannableStringBuilder();
            ssb.append(titleText);
            // Three spaces are appended and the image covers only the last one, leaving two spaces
            // between the title and the icon. For the title Hello, the span covers index 7 of the
            // eight-character result. An empty or null title returns null.
            SpannableString newString = new SpannableString("   ");
            newString.setSpan(new ImageSpan(mContext, R.drawable.ic_new4), newString.length() - 1, newString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(newString);
            return ssb;
        }

        public void setShowMoreButton(Button button, String linkUrl) {
            if (button != null && !TextUtils.isEmpty(linkUrl)) {
                button.setText(mContext.getResources().getString(R.string.notice_list_show_details));
                button.setEnabled(true);
                button.setTextColor(COLOR_BUTTON_TEXT_ENABLED);
                // The link is carried in the tag so the same listener code serves every row;
                // setting a new listener replaces the one left from the row's previous binding.
                button.setTag(linkUrl);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String link = (String) v.getTag();
                        NaverNoticeUtil.showLink(NaverNoticeArchiveActivity.this, link);
                    }
                });
                button.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Besides the default state, NaverNoticeUtil writes its own values into the bundle here
        // and reads them back in onRestoreInstanceState.
        NaverNoticeUtil.saveImportantBundleState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        NaverNoticeUtil.restoreImportantBundleState(savedInstanceState);
    }

    private View.OnClickListener mFinishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards against calling finish again when the button is tapped while the activity is
            // already closing.
            if (!isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Empties the expansion list before the activity is destroyed.
        if (mOpenedNoticeList != null) {
            mOpenedNoticeList.clear();            
        }
        super.onDestroy();
    }
}
