/*
 * Robolectric tests of the storage page and the jobs a user runs on it: reviewing and checking
 * groups, opening the large-file list, and cleaning. Storage installs apps, writes files to
 * external storage, opens the page and settles pending work. The tests then drive the expandable
 * list and read the static CapacityFragment.groupList, where group 0 holds app caches, group 1
 * leftover folders and group 2 large files by category. Because that list is static and shared by
 * every test, forgetPage runs after each one. The fixed screen qualifiers keep layout sizes the
 * same from run to run, which the width and height checks rely on.
 */
package com.naver.android.guanjie.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.naver.android.guanjie.R;
import com.naver.android.guanjie.data.CategoryChild;
import com.naver.android.guanjie.data.FileChild;
import com.naver.android.guanjie.data.Group;
import com.naver.android.guanjie.ui.TopActivity;
import com.naver.android.guanjie.ui.storage.CapacityFragment;
import com.naver.android.guanjie.ui.storage.TypeFileListActivity;
import com.naver.android.guanjie.ui.storage.ViewData;
import com.naver.android.guanjie.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MediaStoreProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CapacityJobsTest {

    @After
    public void forgetPage() throws Exception {
        // Runs after every test, so the next test starts without the groups and page this one left
        // in the static state.
        Storage.forgetPage();
    }

    /**
     * One byte over the large-file threshold; the tests expect files of this size to be listed as
     * large.
     */
    static final long BIG = FileUtils.LARGE_FILE_SIZE + 1;

    /**
     * Index 0 is the cache group, 1 the leftovers and 2 the large files.
     */
    private static Group group(int i) {
        return CapacityFragment.groupList.get(i);
    }

    private static String text(CapacityFragment page, int id) {
        return ((TextView) Storage.find(page, id)).getText().toString();
    }

    @Test
    public void reviewDimsEmptyGroupsSumsChecksAndOpensInfo() throws Exception {
        Storage.install("com.kakao.talk", "Kakao");
        Storage.install("jp.naver.line.android", "Line");
        Storage.file("Android/data/com.kakao.talk/cache/a.tmp", 3000);
        Storage.file("Android/data/jp.naver.line.android/cache/b.tmp", 8000);
        Storage.file("DCIM/a.jpg", BIG);
        CapacityFragment page = Storage.openMain();
        ExpandableListView list = Storage.find(page, R.id.expandListView);
        // Only the two caches start selected: 3000 + 8000 = 11000 bytes, shown as "11KB". The
        // large photo is not counted.
        assertEquals("11KB", text(page, R.id.topText));

        // The leftover group holds nothing: dimmed, and a tap does not open it.
        TextView leftTitle = Storage.row(list, 1).findViewById(R.id.group_title);
        // An empty group's title is drawn in the grey 0xFFACACAC.
        assertEquals(0xFFACACAC, leftTitle.getCurrentTextColor());
        Storage.clickRow(list, 1);
        assertFalse(list.isGroupExpanded(1));

        // Unchecking the cache group unchecks its apps and empties the selection.
        Storage.row(list, 0).findViewById(R.id.group_chBox).performClick();
        Storage.settle();
        assertFalse(group(0).getChildItem(0).getChecked());
        // Unchecking the group clears every app in it, so the selected total falls to 0B.
        assertEquals("0B", text(page, R.id.topText));

        // Checking one app back selects its size and leaves the group unchecked.
        Storage.clickRow(list, 0);
        assertTrue(list.isGroupExpanded(0));
        // With group 0 expanded, row 1 is its first app; group(0).getChildItem(0) on the next
        // lines shows that this is Line.
        Storage.row(list, 1).findViewById(R.id.child_chBox).performClick();
        Storage.settle();
        assertEquals("Line", group(0).getChildItem(0).getTitle());
        // Only Line's 8000 bytes are selected now, shown as "8KB" at the top and on the group row.
        assertEquals("8KB", text(page, R.id.topText));
        View icon = Storage.row(list, 1).findViewById(R.id.child_image);
        // The icon is laid out square.
        assertEquals(icon.getWidth(), icon.getHeight());
        assertEquals("8KB", ((TextView) Storage.row(list, 0).findViewById(R.id.group_select_capacity)).getText().toString());
        // With one of the two apps checked, the group itself stays unchecked.
        assertFalse(group(0).getChecked());

        // The info button opens the info screen for that group; a tap closes it.
        Storage.row(list, 0).findViewById(R.id.group_info_btn).performClick();
        Intent info = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), info.getComponent().getClassName());
        // The screen that opens receives the group's title through a ViewData parcel under
        // "value".
        ViewData data = info.getParcelableExtra("value");
        assertEquals(page.getString(R.string.capacity_list_temp), data.getTitle());
        TopActivity top = Robolectric.buildActivity(TopActivity.class, info).setup().get();
        assertEquals(top.getString(R.string.capacity_info_temp), ((TextView) top.findViewById(R.id.top_info)).getText().toString());
        top.findViewById(R.id.top_root).performClick();
        assertTrue(top.isFinishing());
    }

    @Test
    public void largeFilesOpenSortCheckViewAndReturn() throws Exception {
        Storage.file("DCIM/b.jpg", BIG + 500);
        Storage.file("DCIM/c.png", BIG + 100);
        Storage.file("DCIM/a.gif", BIG);
        CapacityFragment page = Storage.openMain();
        ExpandableListView list = Storage.find(page, R.id.expandListView);
        Activity main = page.getActivity();

        Storage.clickRow(list, 2);
        // Expanding the large group at row 2 puts its categories from row 3 on, and photos comes
        // first.
        Storage.clickRow(list, 3);  // photos
        // Opened for a result, so the list screen can later hand its checks back with
        // receiveResult.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        TypeFileListActivity screen = Robolectric.buildActivity(TypeFileListActivity.class, open).setup().get();
        ListView files = screen.findViewById(R.id.filelistview);
        Spinner sort = screen.findViewById(R.id.sortSpinner);

        Storage.settle();
        // Index 0 puts a.gif first, the smallest file and also the first by name.
        assertEquals("a.gif", ((FileChild) files.getAdapter().getItem(0)).getTitle());
        sort.setSelection(1);
        Storage.settle();
        // Index 1 puts b.jpg, the largest, first.
        assertEquals("b.jpg", ((FileChild) files.getAdapter().getItem(0)).getTitle());
        sort.setSelection(2);
        Storage.settle();
        assertEquals("a.gif", ((FileChild) files.getAdapter().getItem(0)).getTitle());
        // Index 2 gives a.gif, b.jpg, c.png in that order.
        assertEquals("c.png", ((FileChild) files.getAdapter().getItem(2)).getTitle());

        // A file opens in a viewer.
        files.performItemClick(files.getChildAt(1), 1, 1);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(Storage.ext(), "DCIM/b.jpg")), view.getData());
        // The MIME type follows the .jpg extension.
        assertEquals("image/jpeg", view.getType());

        // Check all, then back: the checks it opened with come back.
        CheckBox all = screen.findViewById(R.id.group_chBox);
        all.performClick();
        // Checking all selects (BIG + 500) + (BIG + 100) + BIG = 3 * BIG + 600 bytes.
        assertEquals(FileUtils.getFileSizeStringWithUnit(3 * BIG + 600), ((TextView) screen.findViewById(R.id.selectCapacity)).getText().toString());
        screen.onBackPressed();
        // Back throws away the checks made on this screen, so the large group again has nothing
        // selected.
        assertEquals(0, group(2).getSelectCapacity());

        // Again, then OK: the checks stay and the storage page counts them.
        screen = Robolectric.buildActivity(TypeFileListActivity.class, open).setup().get();
        ((CheckBox) screen.findViewById(R.id.group_chBox)).performClick();
        screen.findViewById(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());
        // The OK result is passed back to the main activity, which updates the large group and the
        // top total.
        shadowOf(main).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Storage.settle();
        assertTrue(group(2).getChildItem(0).getChecked());
        assertTrue(group(2).getChecked());
        assertEquals(FileUtils.getFileSizeStringWithUnit(3 * BIG + 600), text(page, R.id.topText));
    }

    /** A media store that hands the app no cursor, as a busy one may. */
    public static class NoCursorMediaStore extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            super.query(uri, projection, selection, args, order).close();
            return null;
        }
    }

    @Test
    public void cleanWithNoMediaCursorKeepsUncheckedFiles() throws Exception {
        Storage.install("com.kakao.talk", "Kakao");
        Storage.file("Android/data/com.kakao.talk/cache/a.tmp", 3000);
        Storage.file("Movies/a.mp4", BIG);
        File photo = Storage.file("DCIM/b.jpg", BIG);
        CapacityFragment page = Storage.openMain();
        ((CategoryChild) group(2).getChildItem(1)).getFileList().get(0).toggle();
        // Registered after the scan and before the clean, so only the clean's media store queries
        // get null.
        Robolectric.setupContentProvider(NoCursorMediaStore.class, MediaStore.AUTHORITY);
        Storage.tapCleanButton(page);
        // Even with no cursor, the unchecked photo must survive the clean.
        assertTrue(photo.exists());
    }

    @Test
    public void cleanDeletesCheckedKeepsUncheckedAndShowsFreed() throws Exception {
        Storage.install("com.kakao.talk", "Kakao");
        Storage.install("jp.naver.line.android", "Line");
        File kakao = Storage.file("Android/data/com.kakao.talk/cache/a.tmp", 3000);
        // A file in a subfolder of a cache folder is left out of the selection and is not deleted
        // by the clean.
        File kakaoSub = Storage.file("Android/data/com.kakao.talk/cache/keep/k.tmp", 10);
        File line = Storage.file("Android/data/jp.naver.line.android/cache/b.tmp", 8000);
        // These caches belong to packages that are not installed, so they land in the leftovers
        // group and start checked.
        File left = Storage.file("Android/data/com.tencent.mm/cache/c.tmp", 5000);
        File left2 = Storage.file("Android/data/com.tencent.mobileqq/cache/d.tmp", 4000);
        File left3 = Storage.file("Android/data/com.sina.weibo/cache/e.tmp", 2000);
        File bigA = Storage.file("Movies/a.mp4", BIG + 9);
        File bigB = Storage.file("Movies/b.mp4", BIG);
        CapacityFragment page = Storage.openMain();

        // One of the two videos checked (as its file list does), then Line's cache unchecked in the list.
        FileChild video = ((CategoryChild) group(2).getChildItem(1)).getFileList().get(0);
        video.toggle();
        ExpandableListView list = Storage.find(page, R.id.expandListView);
        Storage.clickRow(list, 0);
        assertEquals("Line", group(0).getChildItem(0).getTitle());
        Storage.row(list, 1).findViewById(R.id.child_chBox).performClick();
        Storage.settle();
        // What the clean must report as freed: Kakao's cache, the three leftovers (5000 + 4000 +
        // 2000) and the checked video. Line's 8000 bytes are unchecked.
        long selected = 3000 + 5000 + 4000 + 2000 + video.getCapacity();
        Storage.tapCleanButton(page);

        assertFalse(kakao.exists());
        assertTrue(kakaoSub.exists());
        assertTrue(line.exists());
        assertFalse(left.exists() || left2.exists() || left3.exists());
        assertFalse(new File(video.getPath()).exists());
        // Exactly one of the two videos is gone: whichever was first in the list.
        assertTrue(bigA.exists() != bigB.exists());
        assertEquals(1, group(0).getChildrenCount());
        assertEquals("Line", group(0).getChildItem(0).getTitle());
        assertEquals(0, group(1).getChildrenCount());
        // The groups are rebuilt after the clean: Kakao's emptied cache and the leftovers drop
        // out, and one video remains.
        assertEquals(1, ((CategoryChild) group(2).getChildItem(1)).getFileList().size());
        // The ring tells what was freed.
        View ring = Storage.find(page, R.id.view);
        // The ring is drawn onto a bitmap-backed canvas so that Robolectric's canvas shadow
        // records each text it draws.
        Canvas shown = new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888));
        ring.draw(shown);
        List<String> drawn = new ArrayList<String>();
        for (int t = 0; t < shadowOf(shown).getTextHistoryCount(); t++)
            drawn.add(shadowOf(shown).getDrawnTextEvent(t).text);
        // The freed size must be among the drawn texts; on failure the message lists all of them.
        assertTrue(drawn.toString(), drawn.contains(FileUtils.getFileSizeStringWithUnit(selected)));

        // Nothing selected now: the button shows its dialog instead.
        Storage.tapCleanButton(page);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // With nothing checked, the button shows the capacity_popup_content dialog and deletes
        // nothing; line.exists() below confirms Line's file is still there.
        assertEquals(page.getString(R.string.capacity_popup_content), shadowOf(dialog).getMessage().toString());
        assertTrue(line.exists());
        // A cache folder that is gone is reported, not crashed on.
        assertFalse(FileUtils.DelSubFiles(new File(kakao.getParentFile(), "gone")));
    }
}
