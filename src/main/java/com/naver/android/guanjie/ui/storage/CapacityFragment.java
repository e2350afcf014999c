/*
 * Scans storage for space that can be freed and lets the user delete it, under a panel that can be
 * dragged above an expandable list. startCheck starts a background run that first sums the cache
 * folders of apps listed in a database, putting installed apps in group 0 and leftovers of
 * uninstalled apps in group 1, then sorts large files into five categories in group 2. The runs
 * pass ThreadArg values to Post, and Progress turns them into size text, a MyView capacity and a
 * closing color fade. The static groupList is shared by the worker runs, the adapter and results
 * from TypeFileListActivity, and the runs post list changes to the main thread through mHandler.
 * Touch handlers and the DownScroll and UpScroll threads move capacityViewlayout by its top
 * margin, while bTouchScroll makes touches be ignored during those animations.
 */
package com.naver.android.guanjie.ui.storage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.data.CategoryChild;
import com.naver.android.guanjie.data.Child;
import com.naver.android.guanjie.data.FileChild;
import com.naver.android.guanjie.data.Group;
import com.naver.android.guanjie.db.NCPKGSQLiteDAO;
import com.naver.android.guanjie.thread.ThreadFragment;
import com.naver.android.guanjie.ui.ViewPagerActivity;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.SizeUtils;
import com.naver.android.guanjie.util.StringCrypto;
import com.naver.android.guanjie.util.ViewUtils;
import com.nhn.android.navernotice.NClickSend;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CapacityFragment extends ThreadFragment {

    /**
     * Single instance handed out by newInstance, kept static so later calls get the same fragment.
     */
    static CapacityFragment fragmentFirst = null;

    /**
     * Index 0 holds cache folders of installed apps, 1 leftovers of uninstalled apps and 2 the
     * large-file categories. It is rebuilt on each onCreateView, and the child click handler and
     * onActivityResult address it by these indices.
     */
    public static ArrayList<Group> groupList;
    public static Group gLargeGroup;
    /**
     * RESULT_OK is this class's own value (1002), not the platform Activity.RESULT_OK, so
     * onActivityResult acts only when the file list activity returns exactly 1002 together with
     * REQUEST_CODE.
     */
    public static final int REQUEST_CODE = 1001;
    public static final int RESULT_OK = 1002;

    /**
     * Start and target colors of the fade after a delete; Progress sets both before the fade
     * thread reads them.
     */
    ColorStatus currentColor;
    ColorStatus nextColor;

    /**
     * Set true in onDestroyView and back to false in onCreateView; Progress checks it before
     * touching views, because scans keep running after the view is gone.
     */
    private boolean mThreadQuit;
    
    ExpandableAdapter expandAdapter;
    ExpandableListView expandlistView;

    ViewGroup viewGroup;

    MyView myView;
    LinearLayout capacityViewlayout;
    RelativeLayout topLayout;

    /**
     * Raw screen position of the last accepted press; moves are measured against it for the 10 px
     * slop and the horizontal check.
     */
    float firstTouchY;
    float firstTouchX;
    /**
     * Raw Y already applied to the panel margin, so each move shifts the panel only by the
     * distance since the previous move.
     */
    float eventY;

    float parentX;
    float parentY;

    /**
     * Raw press position inside the round button; the release must land within 20 px of it on both
     * axes to count as a tap.
     */
    float buttonTouchX;
    float buttonTouchY;

    /**
     * Latest raw pointer position, written by both touch listeners and read by the scroll
     * direction checks on release.
     */
    float touchX;
    float touchY;

    /**
     * Panel height set in onCreateView; DownScroll skips its animation when the panel bottom
     * already equals it.
     */
    int viewFirstHeight;
    int screenWidth;
    int screenHeight;

    TextView topText;
    TextView topText2;
    VelocityTracker mVelocityTracker;

    /**
     * True while DownScroll or UpScroll runs; both touch listeners return false at once while it
     * is set.
     */
    boolean bTouchScroll;
    /**
     * Records which end the last animation reached: true after DownScroll, false after UpScroll
     * reveals the top bar.
     */
    boolean bCurrentExpandDown;
    /**
     * Set by an accepted press; without it a move does not drag and a release does not snap the
     * panel.
     */
    boolean bTouch;
    boolean isDrag; //뷰를 이동한 상황인지 찾기위한 변수

    /**
     * Incremented by the expand listener, decremented by the collapse listener, and reset to 0 by
     * DownScroll after it collapses every group.
     */
    int mCount; //펼쳐진 그룹 수
    static Rect hiddenRect;

    ArrayList<File> mDownFilelist;
    ArrayList<File> mLargeFilelist;

    /**
     * Keys are lowercased cache folder paths found to hold data, with null values; the large-file
     * scan receives the map.
     */
    HashMap<String, Object> mHashPath;

    /**
     * Database paths are relative to external storage, so each decrypted path is appended to this
     * root, which ends in a slash.
     */
    final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getPath() + "/";

    /**
     * Handler() binds to the looper of the thread that creates the fragment; the worker runs post
     * every list and view change through it so they run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Filled with the known document extensions on the first isDocument call.
     */
    private HashSet<String> documentSet = null;

    int hiddenRectClickCnt = 0;
    Handler mHandlerAdapter = new Handler();

    /**
     * Only the first call creates the fragment and gives it an empty argument Bundle; every later
     * call returns the same object at once, arguments untouched.
     */
    public static CapacityFragment newInstance() {

        if (fragmentFirst == null) {
            fragmentFirst = new CapacityFragment();
        } else {
            return fragmentFirst;
        }

        Bundle args = new Bundle();

        if (fragmentFirst != null) {
            fragmentFirst.setArguments(args);
        }

        return fragmentFirst;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this instance in a static field of ViewPagerActivity.
        ViewPagerActivity.globalCF = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewGroup = (ViewGroup) inflater.inflate(R.layout.activity_capacity, container, false);

        // onDestroyView leaves this true, and the same instance can get a new view, so it is
        // cleared here.
        mThreadQuit = false;

        mCount = 0;
        bTouchScroll = false;
        bCurrentExpandDown = true;

        myView = (MyView) viewGroup.findViewById(R.id.view);

        //레이아웃
        capacityViewlayout = (LinearLayout) viewGroup.findViewById(R.id.viewLayout);
        topLayout    = (RelativeLayout) viewGroup.findViewById(R.id.topLayout); //원래 statusbar 밑에 있는 레이아웃
        topLayout.setBackgroundColor(0xFFFD6590);
        topLayout.setVisibility(View.INVISIBLE);

        topText = (TextView)viewGroup.findViewById(R.id.topText);
        topText2 = (TextView)viewGroup.findViewById(R.id.topText2);

        bTouch = false;

        expandlistView  = (ExpandableListView) viewGroup.findViewById(R.id.expandListView);

        // The order of the three adds fixes group indices 0, 1 and 2, which the scans, delete run
        // and click handlers use directly.
        groupList = new ArrayList<>(); // ArrayList ListitInfo 초기화

        //그룹 아이템 그리기
        groupList.add(new Group(getString(R.string.capacity_list_temp), 0));
        groupList.add(new Group(getString(R.string.capacity_list_delete), 0));
        groupList.add(new Group(getString(R.string.capacity_list_huge), 0));

        expandAdapter = new ExpandableAdapter(getActivity(), groupList);
        expandlistView.setAdapter(expandAdapter); //그룹과 차이들 모두 보여주는 리스트 형태를 갖춤

        ViewUtils.disableOverscrollMode(expandlistView);


        final int statusBarHeight = SizeUtils.getStatusBarSize();
        screenWidth = SizeUtils.getDeviceWidth(getActivity());
        screenHeight = SizeUtils.getDeviceHeight(getActivity());

        final int groupListSize = SizeUtils.getAdjustedPxSize(R.dimen.capacity_content_height2);

        ViewGroup.LayoutParams params = capacityViewlayout.getLayoutParams();//레이아웃 높이 설정

        // The panel takes the screen minus three group header rows, the status bar and the action
        // bar. Example: 1920 - 3*150 - 75 - 168 = 1227 px, leaving the three collapsed headers
        // visible below it.
        params.height = screenHeight-groupListSize*3-statusBarHeight- SizeUtils.getAdjustedPxSize(R.dimen.actionbar_height);

        // Kept so DownScroll can tell the panel is already fully open.
        viewFirstHeight = params.height;

        capacityViewlayout.setLayoutParams(params);
        capacityViewlayout.invalidate();

        mHashPath = new HashMap<>();

        isDrag = false;


        // A square one action bar high at the top left corner.
        hiddenRect = new Rect(0, 0, SizeUtils.getAdjustedPxSize(R.dimen.actionbar_height), SizeUtils.getAdjustedPxSize(R.dimen.actionbar_height));
        // Handles a tap on MyView's round button and a vertical drag of the panel; a drag ends
        // with a snap to fully open or to collapsed.
        myView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                touchY = event.getRawY();
                touchX = event.getRawX();


                // Multi-touch gestures and any touch during a scroll animation go to other
                // handlers.
                if (event.getPointerCount() != 1 ) {
                    return false;
                }else{
                    if(bTouchScroll)
                        return false;
                }

                int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    float x = event.getX();
                    float y = event.getY();

                    if(view != null) {

                        // Without a drawn round rect the press is not tracked at all, so the
                        // following move and release do nothing.
                        RectF roundRect = ((MyView) view).getRoundRect();

                        if (roundRect == null)
                            return false;

                        // The bounds are strict, so a press exactly on the rect edge counts as
                        // outside.
                        boolean isRoundTouch = roundRect.left< x && roundRect.right>x && roundRect.top<y && roundRect.bottom>y;

                        if(isRoundTouch){
                            buttonTouchX    = event.getRawX();
                            buttonTouchY    = event.getRawY();
                        }else{
                            // A press outside the button leaves no position a release can match.
                            buttonTouchX    = Float.NaN;
                            buttonTouchY    = Float.NaN;
                        }

                        // Recorded for any press on the view, inside the button or not, so a drag
                        // may start anywhere on it.
                        firstTouchY = event.getRawY();
                        firstTouchX = event.getRawX();
                        eventY    = event.getRawY();

                        bTouch = true;
                    }

                } else if (action == MotionEvent.ACTION_MOVE) {

                    // A gesture more horizontal than vertical is left to the parent pager for page
                    // swipes. Example: dx 30, dy 12 returns false.
                    float firstDiffX    = Math.abs(firstTouchX - touchX);
                    float firstDiffY    = Math.abs(firstTouchY - touchY);

                    if (firstDiffX>firstDiffY)//수직, 수평방향 설정
                        return false;

                    // Without an accepted press there is no drag; a small move also clears isDrag.
                    if(!bTouch) {
                        if ( Math.abs(firstTouchY - touchY) < 10)
                             isDrag = false;

                        return false;
                    }

                    // Moves under 10 px from the press are not treated as drags.
                    if(Math.abs(firstTouchY - touchY) < 10)
                        return false;

                    // Upward moves stop before the bottom reaches a third of the measured height,
                    // downward moves before it reaches the full height. Example: height 1227,
                    // third 409, bottom 420, 15 px upward: 420 <= 424, so it is refused.
                    if (eventY > event.getRawY() && capacityViewlayout.getBottom() <= capacityViewlayout.getMeasuredHeight()/3 + Math.abs(eventY - event.getRawY())) {//이동시 바닥에 닫는거 방지.....
                        return false;
                    } else if (eventY < event.getRawY() && capacityViewlayout.getBottom() + Math.abs(eventY - event.getRawY()) >= capacityViewlayout.getMeasuredHeight()) {//이동시 위로 올라가 상태바를 삐져나오는 것 방지.
                        return false;
                    }
                    isDrag = true;

                    // Relies on the ViewPager being exactly four parents above the list; a change
                    // in layout nesting breaks this cast.
                    final ViewPager pager = ((ViewPager) expandlistView.getParent().getParent().getParent().getParent()); //viewPager 안으로!!

                    // Keeps the pager from taking over the gesture once the panel is being
                    // dragged.
                    pager.requestDisallowInterceptTouchEvent(true);

                    //그룹별로 depth를 나타낼 그룹
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) capacityViewlayout.getLayoutParams();

                    // diff is positive when the finger moves up, so the top margin drops by it and
                    // the panel follows. Example: eventY 800, touchY 780 gives diff 20 and a
                    // margin of top - 20.
                    final int diff = ((int) (eventY - touchY));
                    params.setMargins(0, capacityViewlayout.getTop() - diff, 0, 0);
                    capacityViewlayout.setLayoutParams(params);

                    topLayout.setVisibility(View.INVISIBLE);

                    // Later moves then add only the change since this one.
                    eventY = touchY;
                } else if (action == MotionEvent.ACTION_UP) {

                    // A release inside the button within 20 px of a press inside it is a tap; a
                    // press outside left NaN, which fails both distance checks.
                    float x = event.getX();
                    float y = event.getY();

                    RectF roundRect = ((MyView) view).getRoundRect();

                    if (roundRect == null)
                        return false;

                    boolean isRoundTouch = roundRect.left< x && roundRect.right>x && roundRect.top<y && roundRect.bottom>y;

                    if(isRoundTouch) {
                        if(Math.abs(event.getRawX()-buttonTouchX)<20 && Math.abs(event.getRawY()-buttonTouchY)<20) {
                            // When MyView reports its button active, the tap collapses the list,
                            // starts the DELETE run and turns the button off; otherwise a dialog
                            // with only a close button appears.
                            if (myView.getTouchStatus()) {

                                NClickSend.send("sct.clear");
                                new DownScroll().start(); //접었다 폈다 없애는 thread start

                                // ThreadRun receives THREAD_TYPE.DELETE and calls DeleteThread.
                                ThreadStart(THREAD_TYPE.DELETE);
                                myView.setButtonStatus(false);


                            } else {
                                //콘텐츠에 없다는 표시를 처리하는 과정
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setMessage(R.string.capacity_popup_content);
                                dialog.setPositiveButton(R.string.capacity_popup_close, null);
                                dialog.show();

                            }
                        }
                    }

                    // The tap is handled before this check, so it works even when the press was
                    // not accepted for dragging.
                    if(!bTouch)
                        return false;

                    bTouch = false;

                    if(isDrag){

                        isDrag = false;

                        // A release below the press opens the panel fully; a release above it
                        // collapses it to a third of its height.
                        if(firstTouchY < touchY) {
                            new DownScroll().start(); //드래그하고 전체 열어주는 thread시작
                        } else {
                            new UpScroll().start();
                        }
                    }else{
                        isDrag = false;
                        return false;
                    }
                }

                // Returning true consumes the event so the parent does not act on it too.
                return true;
            }
        });

        // Lets a drag on the list move the panel, but only when the list is scrolled to its first
        // group and no group is open.
        expandlistView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if(bTouchScroll)
                    return false;

                touchY = event.getRawY();
                touchX = event.getRawX();

                int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {

                    firstTouchY = event.getRawY();
                    firstTouchX = event.getRawX();
                    eventY    = event.getRawY();

                    // getListTopRect gives 0 only when the temp group header is the first row and
                    // its top is visible; otherwise the press is not taken.
                    int top = getListTopRect();

                    if (top == 0)
                        bTouch = true;
                    else
                        return false;

                } else if (action == MotionEvent.ACTION_MOVE) {

                    float firstDiffX    = Math.abs(firstTouchX - touchX);
                    float firstDiffY    = Math.abs(firstTouchY - touchY);

                    if (firstDiffX>firstDiffY)//수직, 수평방향 설정
                        return false;


                    // While a group is open the list scrolls normally, yet the move is noted as a
                    // drag so a release below the press can run DownScroll; moves under 10 px
                    // clear it.
                    if(!bTouch || mCount>0) {

                        if(mCount>0)
                            isDrag = true;

                        if (Math.abs(firstTouchY - touchY) < 10)
                            isDrag = false;

                        return false;
                    }

                    if(Math.abs(firstTouchY - touchY) < 10)
                        return false;

                    if (eventY > event.getRawY() && capacityViewlayout.getBottom() <= capacityViewlayout.getMeasuredHeight()/3 + Math.abs(eventY - event.getRawY())) {//이동시 바닥에 닫는거 방지.....
                        return false;
                    } else if (eventY < event.getRawY() && capacityViewlayout.getBottom() + Math.abs(eventY - event.getRawY()) >= capacityViewlayout.getMeasuredHeight()) {//이동시 위로 올라가 상태바를 삐져나오는 것 방지.
                        return false;
                    }

                    isDrag = true;

                    final ViewPager pager = ((ViewPager) expandlistView.getParent().getParent().getParent().getParent()); //viewPager 안으로!!
                    pager.requestDisallowInterceptTouchEvent(true);

                    //그룹별로 depth를 나타낼 그룹
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) capacityViewlayout.getLayoutParams();

                    final int diff = ((int) (eventY - touchY));
                    params.setMargins(0, capacityViewlayout.getTop() - diff, 0, 0);
                    capacityViewlayout.setLayoutParams(params);

                    topLayout.setVisibility(View.INVISIBLE);

                    eventY = touchY;
                } else if (action == MotionEvent.ACTION_UP) {

                    // Releases are acted on only after a press this listener accepted.
                    if (bTouch) {

                        bTouch = false;

                        if(isDrag){

                            isDrag = false;

                            if(firstTouchY < touchY) {
                                new DownScroll().start(); //드래그하고 전체 열어주는 thread시작
                            } else{
                                // With a group open an upward release does nothing, since the
                                // panel is already collapsed.
                                if(mCount>0)
                                    return false;
                                new UpScroll().start();
                            }
                        }else{
                            isDrag = false;
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

                return true;
            }
        });

        //그룹 아이템 클릭시 이벤트 발생되면 열리면서
        expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so a group with zero capacity never expands.
                return groupList.get(groupPosition).getCapacity() == 0;
            }
        });

        //열었을때
        expandlistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Opening any group collapses the panel so the list gets the space.
                mCount++;

                if(mCount>0)
                    new UpScroll().start();

            }
        });

        //닫히았을때
        expandlistView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                mCount--;

                // Only closing the last open group opens the panel again.
                if(mCount==0)
                    new DownScroll().start();

            }
        });

        //차일드 클릭시 나타나는 액션
        expandlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                //큰 항목, 지울 항목에만 적용(차일드가 있기때문에!)
                if( groupPosition == 2 || groupPosition == 3 ){

                    CategoryChild child = (CategoryChild)groupList.get(groupPosition).getChildItem(childPosition);

                    if(child.getFileList().size()<1)
                        return false;

                    Intent intent = new Intent(getActivity(), TypeFileListActivity.class);
                    // The extras name the category and group; onActivityResult reads the same keys
                    // from the returned intent to find the CategoryChild again.
                    intent.putExtra("category", childPosition);
                    intent.putExtra("group", groupPosition);

                    // childPosition follows the order MakeCategoryGroup adds categories: photo,
                    // video, music, document, other.
                    switch(childPosition) {
                        case 0: //사진
                            NClickSend.send("sbg.photo");
                            break;
                        case 1: //비디오
                            NClickSend.send("sbg.video");
                            break;
                        case 2: //오디오
                            NClickSend.send("sbg.music");
                            break;
                        case 3: //문서
                            NClickSend.send("sbg.document");
                            break;
                        case 4: //etc
                            NClickSend.send("sbg.other");
                            break;
                        default:
                            break;
                    }

                    // Started from the fragment so the result comes back to this fragment's
                    // onActivityResult.
                    CapacityFragment.this.startActivityForResult(intent, REQUEST_CODE);
                }
                return false;
            }
        });

        return viewGroup;
    }

    //첫 그룹(임시 파일)이 맨 위에 보이면 그 top 값, 아니면 -1
    private int getListTopRect() {

        boolean bGroupFinded = true;
        Rect firstRect = new Rect();

        View view = expandlistView.getChildAt(0);

        if(view != null){
             view = ((ViewGroup) view).getChildAt(0);

            if(view != null){
                 view = ((ViewGroup) view).getChildAt(0);

                if(view != null){
                     view = ((ViewGroup) view).getChildAt(1);
                }else{
                    bGroupFinded = false;
                }
            }else{
                bGroupFinded = false;
            }
        }else{
            bGroupFinded = false;
        }

        // Any missing view on the path means the first group cannot be found, so -1 is returned.
        if (view == null || !bGroupFinded) {
            firstRect.top = -1;
        } else {

            // The title is compared with the temp group label, so only the group at index 0
            // qualifies; its visible rect top is 0 when its top edge is on screen.
            if (((TextView) view).getText().toString().equals(getString(R.string.capacity_list_temp)))
                expandlistView.getChildAt(0).getLocalVisibleRect(firstRect);
            else
                firstRect.top = -1;
        }
        return firstRect.top;
    }


    /**
     * Returns false before onCreateView has created myView; otherwise it starts MyView drawing and
     * a run with a null argument, which ThreadRun treats as a full scan.
     */
    public boolean startCheck(){
        if(myView == null)
            return false;

        myView.startDraw();
        ThreadStart(null);
        return true;
    }


    @Override
    public void onActivityResult(int requetCode, int resultCode, Intent data) {
        super.onActivityResult(requetCode, resultCode, data);

        // A matching result must carry extras; the group and category indices sent by the child
        // click handler come back in them.
        if(requetCode == REQUEST_CODE && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();

            int category = bundle.getInt("category");
            int groupIdx = bundle.getInt("group");

            Group group = groupList.get(groupIdx);
            CategoryChild cateChild = (CategoryChild)group.getChildItem(category);

            // After the category is updated, the group counts as checked only if every one of its
            // categories is checked.
            cateChild.setAutoChecked();

            boolean isAllChecked = true;

            for(Child child : group.getChildren()) {

                CategoryChild cate = (CategoryChild)child;

                if(!cate.getChecked()){
                    isAllChecked = false;
                }
            }

            if(isAllChecked){
                group.setChecked(true);
            }else{
                group.setChecked(false);
            }

            // The group index is passed to the adapter's SetGroupCapacity, then the list is
            // redrawn.
            expandAdapter.SetGroupCapacity(groupIdx, true);
            expandAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null argument runs the cache scan and then the large-file scan in sequence; DELETE runs
     * the delete, and other types do nothing.
     */
    @Override
    public void ThreadRun(Object ThreadArgument) {
        if(ThreadArgument!=null) {
            THREAD_TYPE type = (THREAD_TYPE) ThreadArgument;

            if(type == THREAD_TYPE.DELETE) {
                DeleteThread();
            }
        }else{
            CacheThread();
            LargeFileThread();
        }
    }

    private void CacheThread() {

        // The list reads groupList on the main thread, so every change to it is posted there, in
        // order, ahead of the Post that shows it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                groupList.get(0).clear();
                groupList.get(1).clear();
            }
        });

        // pkgList holds encrypted names of packages with known cache folders; each installed
        // package found is removed, so what remains afterwards belongs to apps no longer
        // installed.
        NCPKGSQLiteDAO datasource = NCPKGSQLiteDAO.getInstance();
        // The application context, as the activity is gone once the user leaves mid-scan.
        PackageManager pm       = NCleaner.context.getPackageManager();

        List<String> pkgList    = datasource.getCachePkgList();

        final List<ApplicationInfo> appInfoList = pm.getInstalledApplications(0);

        long totalBytes = 0;
        for (ApplicationInfo appInfo : appInfoList) {

            // The database keys packages by encrypted name, so the installed name is encrypted
            // before the lookup.
            final String enc_pkg = StringCrypto.encrypt(appInfo.packageName);


            if(pkgList.contains(enc_pkg)) { // 설치된 패키지는 남은 목록에서 제외

                pkgList.remove(enc_pkg);

                List<String> pathList = datasource.getCacheFolder(enc_pkg);

                // Packages with no stored folders add nothing.
                if(pathList.size()<1)
                    continue;

                long size = 0;
                String dec_str;

                for (String str : pathList) {

                    dec_str = StringCrypto.decrypt(str);
                    dec_str = EXTERNAL_ROOT+dec_str;

                    File file = new File(dec_str);

                    // Only folders reporting a size above 0 are recorded in mHashPath and added to
                    // the app's total.
                    final long dirSize = FileUtils.getDirSizeExcludeSubFolder(file);

                    if(dirSize>0) {
                        // Stored lowercased, with a null value, as a set of known cache paths for
                        // the large-file scan.
                        mHashPath.put(dec_str.toLowerCase(), null);
                        size+=dirSize;
                    }
                }

                if(size>0){

                    totalBytes+=size;

                    // A running total is posted after each app with data, with finish false.
                    // Example: apps of 3 MB and 2 MB post 3 MB and then 5 MB.
                    ThreadArg arg = new ThreadArg(THREAD_TYPE.CACHE, totalBytes, false);
                    Post(arg);

                    PackageInfo packageInfo;

                    try {
                        // The label and icon come from the package manager; the child's path field
                        // holds the plain package name, which DeleteThread encrypts again.
                        packageInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_META_DATA);
                        final String label =  packageInfo.applicationInfo.loadLabel(pm).toString();
                        Drawable ico = packageInfo.applicationInfo.loadIcon(pm);

                        // If the package info cannot be read, the app gets no row, but its size is
                        // already counted in totalBytes.
                        final Child child = new Child(label, size, ico, appInfo.packageName);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                groupList.get(0).addChildrenItem(child);
                            }
                        });
                    }
                    catch (final PackageManager.NameNotFoundException e) {

                    }
                }
            }
        }

        // Second pass over packages no longer installed: name from the database, no icon, and the
        // path field keeps the encrypted package name.
        Iterator<String> iterator = pkgList.iterator();

        while (iterator.hasNext()) {

            final String pkg = iterator.next();

            List<String> pathList = datasource.getCacheFolder(pkg);

            if(pathList.size()<1)
                continue;

            String dec_str;
            long size = 0;

            for (String str : pathList) {

                dec_str = StringCrypto.decrypt(str);
                dec_str = EXTERNAL_ROOT+dec_str;

                File file = new File(dec_str);

                final long dirSize = FileUtils.getDirSizeExcludeSubFolder(file);

                if(dirSize>0) {
                    mHashPath.put(dec_str.toLowerCase(), null);
                    size+=dirSize;
                }
            }

            // Leftover folders add to the same running total as installed apps, so the progress
            // text covers both groups.
            if(size>0){

                totalBytes+=size;

                ThreadArg arg = new ThreadArg(THREAD_TYPE.CACHE, totalBytes, false);
                Post(arg);

                String appName = datasource.getAppName(pkg);
                appName = StringCrypto.decrypt(appName);

                Drawable ico = null;

                final Child child = new Child(appName, size, ico, pkg);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        groupList.get(1).addChildrenItem(child);
                    }
                });
            }
        }

        //차일드 컨펙션들의 정렬이 필요함.

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                groupList.get(0).Sort();
                groupList.get(1).Sort();
            }
        });

        // The final post carries the grand total with finish set, which makes Progress check every
        // cache entry.
        ThreadArg arg = new ThreadArg(THREAD_TYPE.CACHE, totalBytes, true);
        Post(arg);

    }

    /**
     * Collects large files from the SD root into mLargeFilelist, then sorts them into categories
     * that replace group 2. With no root the list stays empty and group 2 ends up with no
     * categories.
     */
    private void LargeFileThread(){
        mLargeFilelist = new ArrayList<>();

        File root = FileUtils.getSdRoot();

        if(root != null){
            // Below API 11 the scan uses GetLargeAndApk; from 11 on it uses GetLargeUri with the
            // application context.
            if(Build.VERSION.SDK_INT < 11)
                FileUtils.GetLargeAndApk(root, mLargeFilelist, mHashPath);
            else
                FileUtils.GetLargeUri(NCleaner.context, root, mLargeFilelist, mHashPath);
        }

        // The categories are made in a group of the worker's own, then take the place of the
        // shown ones on the main thread, where the list reads them.
        final Group largeGroup = new Group(null, 0);
        MakeCategoryGroup(largeGroup, mLargeFilelist);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                groupList.get(2).clear();
                groupList.get(2).getChildren().addAll(largeGroup.getChildren());
            }
        });

        // -1 means no running total for this type. Progress does not read totalBytes for large files.
        ThreadArg arg = new ThreadArg(THREAD_TYPE.LARGE_FILES, -1, false);
        Post(arg);

    }

    /**
     * Extensions are compared as given, so callers pass them lowercased, as MakeCategoryGroup
     * does.
     */
    private boolean isDocument(String extension){

        if(documentSet == null){
            documentSet = new HashSet<>();
        }

        // The set is filled only while it is empty, so the 13 extensions are added once.
        if(documentSet.size()<1){

            documentSet.add("pdf");
            documentSet.add("docx");
            documentSet.add("doc");
            documentSet.add("ppt");
            documentSet.add("pptx");
            documentSet.add("ndoc");
            documentSet.add("nppt");
            documentSet.add("xls");
            documentSet.add("xlsx");
            documentSet.add("hwp");
            documentSet.add("txt");
            documentSet.add("rtf");
            documentSet.add("nfrm");
        }

        boolean isDocument = false;

        if(documentSet.contains(extension)){
            isDocument = true;
        }

        return isDocument;
    }

    /**
     * A null or empty list returns before any category is added, so the group stays empty.
     * Otherwise exactly five categories are added in a fixed order that the child click handler
     * relies on.
     */
    private void MakeCategoryGroup(Group groupTemp, ArrayList<File> files){

        if(files == null || files.size()<1)
            return;

        CategoryChild photo = new CategoryChild(NCleaner.res.getString(R.string.capacity_photo), 0, null);
        CategoryChild video = new CategoryChild(NCleaner.res.getString(R.string.capacity_video), 0, null);
        CategoryChild music = new CategoryChild(NCleaner.res.getString(R.string.capacity_music), 0, null);
        CategoryChild doc = new CategoryChild(NCleaner.res.getString(R.string.capacity_doc), 0, null);
        CategoryChild etc = new CategoryChild(NCleaner.res.getString(R.string.capacity_etc), 0, null);

        Iterator<File> iterator = files.iterator();

        while (iterator.hasNext()) {
            File file = iterator.next();
            String tempStr = file.toString();

            // The file name is what follows the last slash, or the whole path when there is none.
            int filenamePos = tempStr.lastIndexOf('/');
            String filename = 0 <= filenamePos ? tempStr.substring(filenamePos + 1): tempStr;

            String ext      = "";
            String type     = "";

            // The extension follows the last dot: "a.tar.gz" gives "gz", and a name without a dot
            // gives "".
            int index = filename.lastIndexOf('.');

            if (index != -1) {  //확장자명을 가져옴
                ext = filename.substring(index + 1);
            }

            ext = ext.toLowerCase();

            if (!(ext == null)) {
                // The MIME major type picks the category, e.g. "jpg" maps to "image/jpeg" and so
                // to "image"; an unknown extension leaves type empty and the file lands in other.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (mime != null && mime.contains("/")) {
                    final int pos = mime.indexOf('/');
                    type = mime.substring(0, pos);
                }


                Drawable ico = FileUtils.getIcon(NCleaner.context, ext, type);

                // The document check comes first, so "txt", whose MIME type is text, goes to
                // documents and not to other.
                if(isDocument(ext)){
                    FileChild child = new FileChild(file.getName(), file.length(), ico, file.getPath(), ext);
                    doc.addFile(child);
                }else {
                    if (type.equals("image")) {
                        // Photo and video entries get no icon; the other categories use the icon
                        // from FileUtils.getIcon.
                        FileChild child = new FileChild(file.getName(), file.length(), null, file.getPath(), ext);
                        photo.addFile(child);
                    } else if (type.equals("video")) {
                        FileChild child = new FileChild(file.getName(), file.length(), null, file.getPath(), ext);
                        video.addFile(child);
                    } else if (type.equals("audio")) {
                        FileChild child = new FileChild(file.getName(), file.length(), ico, file.getPath(), ext);
                        music.addFile(child);
                    } else {
                        FileChild child = new FileChild(file.getName(), file.length(), ico, file.getPath(), ext);
                        etc.addFile(child);
                    }
                }
            }
        }

        groupTemp.addChildrenItem(photo);
        groupTemp.addChildrenItem(video);
        groupTemp.addChildrenItem(music);
        groupTemp.addChildrenItem(doc);
        groupTemp.addChildrenItem(etc);

        List<Child> children = groupTemp.getChildren();

        // A category with capacity 0 starts checked.
        for(Child child : children){

            if(child.getCapacity() == 0)
                child.setChecked(true);
        }
    }

    /**
     * Deletes checked entries in the order cache group, leftover group, large-file group, removing
     * each deleted entry from its list, then posts a DELETE update with -1.
     */
    private void DeleteThread() {

        NCPKGSQLiteDAO datasource = NCPKGSQLiteDAO.getInstance();

        Group cacheGroup = groupList.get(0);
        for(int i=0; i<cacheGroup.getChildrenCount(); i++) {

            Child child = cacheGroup.getChildItem(i);
            if(child.getChecked()){

                String path = child.getPath();
                // Group 0 children hold the plain package name, so it is encrypted again to look
                // up the folders.
                List<String> pathList = datasource.getCacheFolder(StringCrypto.encrypt(path));

                String dec_str;

                for (String str : pathList) {

                    dec_str = StringCrypto.decrypt(str);
                    dec_str = EXTERNAL_ROOT+dec_str;

                    File dir = new File(dec_str);

                    // Only existing directories are emptied with DelSubFiles; a missing path is
                    // passed over, and the entry is removed from the list regardless.
                    if(dir != null)
                        if(dir.isDirectory())
                            FileUtils.DelSubFiles(dir);
                }
                // Stepping i back after a removal makes the next child, now shifted to i, get
                // checked too. Example: [A checked, B checked, C]: A is removed, B moves to 0, i
                // returns to 0 and B is handled.
                cacheGroup.removeChildItem(i);
                i--;
            }
        }

        Group remainGroup = groupList.get(1);
        for(int i=0; i<remainGroup.getChildrenCount(); i++) {

            Child child = remainGroup.getChildItem(i);

            if(child.getChecked()){

                String path = child.getPath();
                // Group 1 children already hold the encrypted package name, so it is passed
                // unchanged.
                List<String> pathList = datasource.getCacheFolder(path);
                String dec_str;

                for (String str : pathList) {
                    dec_str = StringCrypto.decrypt(str);
                    dec_str = EXTERNAL_ROOT+dec_str;

                    File dir = new File(dec_str);

                    if(dir != null)
                        if(dir.isDirectory())
                            FileUtils.DelSubFiles(dir);
                }
                remainGroup.removeChildItem(i);
                i--;
            }
        }

        Group largeGroup = groupList.get(2);

        File file;
        long totalLargeCapacity = 0;

        //그룹과 차일드를 제거해야함.
        for(Child child : largeGroup.getChildren()) {

            CategoryChild cateChild = (CategoryChild)child;

            // The same step back keeps the index in line with the shrinking file list after each
            // successful delete.
            for(int i=0; i<cateChild.getFileList().size(); i++) {

                FileChild fileChild = cateChild.getFileList().get(i);

                if( fileChild.getChecked() ){

                    file = new File(fileChild.getPath());

                    if(file.isFile()) {
                        // Above API 17 the file is removed through MediaStore, on older versions
                        // with File.delete. Either way the entry leaves the list only if the
                        // delete succeeds. Paths that are not regular files always stay.
                        if (Build.VERSION.SDK_INT > 17) {
                            if (MediaFileFunctions.deleteViaContentProvider(NCleaner.context, file.getPath())) {
                                cateChild.removeCategoryItem(i);
                                i--;
                            }
                        } else {
                            if (file.delete()) {
                                cateChild.removeCategoryItem(i);
                                i--;
                            }
                        }
                    }
                }

            }

            totalLargeCapacity+=cateChild.getCapacity();
        }

        // Only the File.delete path (API 17 and below) is followed by an ACTION_MEDIA_MOUNTED
        // broadcast for the external storage root.
        if(Build.VERSION.SDK_INT<18){

            NCleaner.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

        // -1 stands for no byte total; Progress reads only the type for a delete update.
        ThreadArg arg = new ThreadArg(THREAD_TYPE.DELETE, -1, true);
        Post(arg);
    }

    @Override
    public void Progress(Object Obj) {

        // CACHE updates refresh the cache total, LARGE_FILES ends the scan, and DELETE starts the
        // color fade.
        ThreadArg arg = (ThreadArg) Obj;

        if(arg.type == THREAD_TYPE.CACHE) {

            // On the final cache update every cache and leftover entry is checked, even after the
            // view is gone, since groupList outlives the view.
            if (arg.finish) {

                for (int i = 0; i < groupList.get(0).getChildrenCount(); i++)
                    groupList.get(0).getChildItem(i).setChecked(true);

                for (int i = 0; i < groupList.get(1).getChildrenCount(); i++)
                    groupList.get(1).getChildItem(i).setChecked(true);

                if (mThreadQuit) {
                    return;
                }

                expandAdapter.SetGroupCapacity(0, false);
                expandAdapter.SetGroupCapacity(1, false);
            }

            // topText shows the cache total from the update, while topText2 shows the sum of all
            // three groups.
            long total = 0;

            for (int i = 0; i < groupList.size(); i++) {
                total += groupList.get(i).getCapacity();
            }

            if (!mThreadQuit) {
                myView.setCapacity(arg.totalBytes, false);

                String tempText = FileUtils.getFileSizeStringWithUnit(arg.totalBytes);
                topText.setText(tempText);

                tempText = FileUtils.getFileSizeStringWithUnit(total);
                topText2.setText(" (" + tempText + ") " + getString(R.string.capacity_trash_ok));
            }
        }  else if(arg.type == THREAD_TYPE.LARGE_FILES) {

            // Called before the mThreadQuit check, so it runs even after the view is gone.
            myView.setCapacity(-1, true);

            if (!mThreadQuit) {

                long total = 0;

                for (int i = 0; i < groupList.size(); i++) {
                    total += groupList.get(i).getCapacity();
                }

                String tempText = FileUtils.getFileSizeStringWithUnit(total);
                topText2.setText(" (" + tempText + ") " + getString(R.string.capacity_trash_ok));

                expandAdapter.notifyDataSetChanged();
            }
        }else if (arg.type == THREAD_TYPE.DELETE) {

            // The capacity is read before the fade and handed back to MyView through setCapacity
            // just before the fade thread starts.
            long tempCapacity = myView.getCurrentCapacity();
            int currentRed = Color.red(myView.getCurrentColor());
            int currentGreen = Color.green(myView.getCurrentColor());
            int currentBlue = Color.blue(myView.getCurrentColor());

            currentColor = new ColorStatus(currentRed, currentGreen, currentBlue);

            // The fade ends on dark blue, or on light blue when nothing is left in group 0.
            int color = NCleaner.res.getColor(R.color.dark_blue);

            if(groupList.get(0).getCapacity() == 0)
                color = NCleaner.res.getColor(R.color.light_blue);

            int nextRed = Color.red(color);
            int nextGreen = Color.green(color);
            int nextBlue = Color.blue(color);

            nextColor = new ColorStatus(nextRed, nextGreen, nextBlue);

            Thread tempThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int curRed = currentColor.getRed();
                    int curGreen = currentColor.getGreen();
                    int curBlue = currentColor.getBlue();

                    int redDiff;
                    int greenDiff;
                    int blueDiff;

                    // Each step moves every channel a tenth of its remaining distance, truncated,
                    // and the loop ends once all three steps truncate to 0. Example: red 200
                    // toward 20 steps by -18 to 182, then by -16 to 166, and stops changing within
                    // 9 of the target.
                    while (curRed >= nextColor.getRed() ||
                            curGreen >= nextColor.getGreen() ||
                            curBlue >= nextColor.getBlue()) {

                        redDiff = (int) ((nextColor.getRed() - curRed) * 0.1);
                        greenDiff = (int) ((nextColor.getGreen() - curGreen) * 0.1);
                        blueDiff = (int) ((nextColor.getBlue() - curBlue) * 0.1);

                        if (redDiff == 0 && greenDiff == 0 && blueDiff == 0)
                            break;

                        // A step that would push a channel outside 0 to 255 is skipped for that
                        // channel.
                        if (curRed + redDiff <= 255 && curRed + redDiff >= 0) {
                            curRed += redDiff;
                        }

                        if (curGreen + greenDiff <= 255 && curGreen + greenDiff >= 0)
                            curGreen += greenDiff;

                        if (curBlue + blueDiff <= 255 && curBlue + blueDiff >= 0)
                            curBlue += blueDiff;

                        final int colorTemp = Color.rgb(curRed, curGreen, curBlue);

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                myView.setBgColor(colorTemp);
                                topLayout.setBackgroundColor(colorTemp);
                            }
                        });

                        try {
                            // About 50 ms between steps sets the pace of the fade.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                    }

                    // The exact target color is set at the end, since the truncated steps stop
                    // short of it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            myView.setBgColor(nextColor.getColor());
                            topLayout.setBackgroundColor(nextColor.getColor());
                        }
                    });

                    // Only after the fade does MyView get setTaskFinish and group 2 get
                    // SetGroupCapacity, both on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            myView.setTaskFinish(true);
                            expandAdapter.SetGroupCapacity(2, false);
                        }
                    });
                }
            });

            myView.setCapacity(tempCapacity);
            tempThread.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scan and fade threads keep running; the flag only makes Progress skip most view
        // updates.
        mThreadQuit = true;
    }

    /**
     * RGB triple used by the delete fade; getColor packs it into an opaque color.
     */
    public class ColorStatus{

        int red;
        int green;
        int blue;

        public ColorStatus(int colorRed, int colorGreen, int colorBlue) {
            this.red = colorRed;
            this.green = colorGreen;
            this.blue = colorBlue;
        }

        public int getRed() {
            return red;
        }

        public void setRed(int red) {
            this.red = red;
        }

        public int getBlue() {
            return blue;
        }

        public void setBlue(int blue) {
            this.blue = blue;
        }

        public int getGreen() {
            return green;
        }

        public void setGreen(int green) {
            this.green = green;
        }

        public int getColor(){
            return Color.rgb(red, green, blue);
        }
    }

    public static class MediaFileFunctions{

        /**
         * Deletes through the media store row for the path; true only when the delete removes at
         * least one row, and any exception gives false.
         */
        public static boolean deleteViaContentProvider(Context context, String fullname) {

            boolean bSuccess = false;

            Uri uri = getFileUri(context, fullname);

            if (uri != null) {
                try {
                    ContentResolver resolver = context.getContentResolver();

                    /*
                     * Set the entry's media type to image before deleting it.
                     */
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                    resolver.update(uri, contentValues, null, null);
                    int nRows = resolver.delete(uri, null, null);
                    if (nRows > 0)
                        bSuccess = true;

                } catch (Throwable e) {
                    // 실패
                }
            }

            return bSuccess;
        }

        @SuppressLint("NewApi")
        private static Uri getFileUri(Context context, String fullname) {
            Uri fileUri = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    fileUri = null;
                } else {
                    Uri uri;

                    uri = MediaStore.Files.getContentUri("external");

                    String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA};

                    String selection = MediaStore.Files.FileColumns.DATA + " = ? ";
                    String[] selectionValue = new String[]{fullname};
                    String sortOrder = MediaStore.Files.FileColumns._ID;

                    Cursor cursor = contentResolver.query(uri, projection,
                            selection, selectionValue, sortOrder);

                    if(cursor != null) {

                        try {

                            if (cursor.getCount() > 0) {

                                cursor.moveToFirst();

                                int idx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                                String value = cursor.getString(idx);

                                //value is fullName
                                if (value.equals(fullname)) {

                                    String columnName = MediaStore.Files.FileColumns._ID;
                                    int columnIndex = cursor.getColumnIndex(columnName);
                                    long id = cursor.getLong(columnIndex);


                                    fileUri = MediaStore.Files.getContentUri("external", id);
                                }

                            } else {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.Files.FileColumns.DATA, fullname);

                                uri = MediaStore.Files.getContentUri("external");
                                uri = contentResolver.insert(uri, contentValues);
                                fileUri = uri;
                            }
                        } catch (Throwable e) {
                            fileUri = null;
                        } finally{
                            cursor.close();
                        }
                    } else {
                        fileUri = null;
                    }

                }
            } catch (Throwable e) {
                fileUri = null;
            }
            return fileUri;
        }

    }

    /**
     * Update passed from a run to Progress: its type, a running byte total or -1, and whether the
     * run has finished.
     */
    class ThreadArg {
        THREAD_TYPE type;
        long totalBytes;
        boolean finish;

        ThreadArg(THREAD_TYPE type, long capacity, boolean finish) {
            this.type = type;
            this.totalBytes = capacity;
            this.finish = finish;
        }
    }
    /**
     * Tags both the argument of a run and each progress update.
     */
    enum THREAD_TYPE {
        CACHE, LARGE_FILES, LEGACY, DOWN_FILE, DELETE };

    /**
     * Collapses all groups and slides the panel back to a top margin of 0, halving the remaining
     * offset every 5 ms. Example: -800, -400, -200 down to -1, where -1 - (-0.5) truncates to 0.
     */
    class DownScroll extends Thread{
        @Override
        public void run() {
            // Set on the worker before anything is posted, so touches are ignored from the start.
            bTouchScroll = true;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    topLayout.setVisibility(View.INVISIBLE);

                    for(int i =0; i<groupList.size(); i++){
                        expandlistView.collapseGroup(i);
                    }
                    mCount = 0;
                }
            });

            // A panel whose bottom already equals viewFirstHeight needs no animation.
            if(capacityViewlayout.getBottom() == viewFirstHeight){
                bTouchScroll = false;
                return;
            }

            // The top is read on the worker while each posted step halves whatever top the panel
            // has when it runs.
            while(capacityViewlayout.getTop()!=0){
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        //그룹별로 depth를 나타낼 그룹
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) capacityViewlayout.getLayoutParams();

                        int temp = capacityViewlayout.getTop();

                        temp = (int) ((temp - temp * 0.5));
                        params.setMargins(0, temp, 0, 0);
                        capacityViewlayout.setLayoutParams(params);


                    }
                });
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
            }

            // The final post sets the margin to exactly 0 whatever the steps reached.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    //그룹별로 depth를 나타낼 그룹
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) capacityViewlayout.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    capacityViewlayout.setLayoutParams(params);

                    bCurrentExpandDown = true;
                }
            });

            bTouchScroll = false;
        }
    }

    /**
     * Slides the panel up until its bottom sits at a third of its measured height, then reveals
     * topLayout just below.
     */
    class UpScroll extends Thread{
        @Override
        public void run() {
            bTouchScroll = true;

            // Each step moves half the remaining distance to the target; the loop stops once that
            // half truncates to 0, within 1 px. Example: bottom 1227, target 409: 818, 613, then
            // closer each step.
            final int targetBottom = capacityViewlayout.getMeasuredHeight()/3;

            while((int)((capacityViewlayout.getBottom() - targetBottom)*0.5) != 0){
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        //그룹별로 depth를 나타낼 그룹
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) capacityViewlayout.getLayoutParams();

                        int temp = capacityViewlayout.getBottom();

                        final int diff = (int) ((temp - targetBottom)*0.5);
                        params.setMargins(0, capacityViewlayout.getTop() - diff, 0, 0);
                        capacityViewlayout.setLayoutParams(params);
                    }
                });

                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //그룹별로 depth를 나타낼 그룹
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) capacityViewlayout.getLayoutParams();
                    // The exact collapsed position: with height 1227, the margin -818 leaves the
                    // bottom at 409.
                    params.setMargins(0, -(capacityViewlayout.getHeight()-capacityViewlayout.getMeasuredHeight()/3), 0, 0);
                    capacityViewlayout.setLayoutParams(params);

                    //들어오는 부분
                    //그룹별로 depth를 나타낼 그룹
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                    // topLayout gets the offset of the panel's hidden part as its top margin.
                    params2.setMargins(0, capacityViewlayout.getHeight()-capacityViewlayout.getMeasuredHeight()/3, 0, 0);
                    topLayout.setLayoutParams(params2);


                    // The slide-in runs only when the bar is not already visible; it moves down
                    // from one bar height above over 100 ms.
                    if(topLayout.getVisibility() != View.VISIBLE) {


                        topLayout.setVisibility(View.VISIBLE);

                        TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                        ani.setDuration(100);
                        ani.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                        });

                        topLayout.startAnimation(ani);

                        bCurrentExpandDown = false;
                    }

                }
            });
            bTouchScroll = false;
        }
    }
}
