/*
 * Checks what a storage scan puts into the three static groups and how the page then lays out and
 * answers drags. It also checks that a scan run on a worker thread changes the shown groups only
 * once the main looper runs, and that a scan still finishes without throwing after the activity is
 * destroyed. Storage supplies the apps, files, page and settling, and forgetPage clears the shared
 * state after each test.
 */
package com.naver.android.guanjie.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.naver.android.guanjie.R;
import com.naver.android.guanjie.data.CategoryChild;
import com.naver.android.guanjie.data.FileChild;
import com.naver.android.guanjie.data.Group;
import com.naver.android.guanjie.ui.storage.CapacityFragment;
import com.naver.android.guanjie.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CapacityScanTest {

    @After
    public void forgetPage() throws Exception {
        Storage.forgetPage();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanFillsCacheLeftoverAndLargeGroups() throws Exception {
        Storage.install("com.kakao.talk", "Kakao");
        Storage.file("Android/data/com.kakao.talk/cache/a.tmp", 3000);
        // A file in a cache subfolder is skipped, so the cache group below totals 3000 + big, not
        // 10000 + big.
        Storage.file("Android/data/com.kakao.talk/cache/sub/skipped.tmp", 7000);
        // The package is not installed, so its cache goes to the leftovers group, where it is
        // titled "WeChat".
        Storage.file("Android/data/com.tencent.mm/cache/b.tmp", 5000);
        long big = FileUtils.LARGE_FILE_SIZE + 1;
        Storage.file("DCIM/TRIP.JPG", big);
        Storage.file("Movies/film.mp4", big + 10);
        Storage.file("Download/report.pdf", big + 20);
        Storage.file("Download/notes.txt", big);
        Storage.file("Download/small.pdf", 100);
        Storage.file("Download/noext", big + 30);
        // A large file inside an app's cache is counted with that cache, not with the large files.
        Storage.file("Android/data/com.kakao.talk/cache/huge.bin", big);

        CapacityFragment page = Storage.openMain();
        Group cache = CapacityFragment.groupList.get(0);
        Group left = CapacityFragment.groupList.get(1);
        Group large = CapacityFragment.groupList.get(2);

        assertEquals(1, cache.getChildrenCount());
        assertEquals("Kakao", cache.getChildItem(0).getTitle());
        assertEquals(3000 + big, cache.getCapacity());
        assertEquals(1, left.getChildrenCount());
        assertEquals("WeChat", left.getChildItem(0).getTitle());
        assertEquals(5000, left.getCapacity());

        // There are five categories in a fixed order: photos, videos, an empty one at index 2,
        // documents and a category for files without an extension.
        assertEquals(5, large.getChildrenCount());
        FileChild photo = ((CategoryChild) large.getChildItem(0)).getFileList().get(0);
        assertEquals("TRIP.JPG", photo.getTitle());
        // The extension is stored in lower case although the file name keeps "JPG".
        assertEquals("jpg", photo.getExt());
        assertEquals("film.mp4", ((CategoryChild) large.getChildItem(1)).getFileList().get(0).getTitle());
        assertEquals(0, large.getChildItem(2).getCapacity());
        // Documents hold report.pdf and notes.txt, ordered with the larger one first; small.pdf is
        // under the threshold and is not listed.
        assertEquals(2, ((CategoryChild) large.getChildItem(3)).getFileList().size());
        assertEquals("report.pdf", ((CategoryChild) large.getChildItem(3)).getFileList().get(0).getTitle());
        assertEquals("noext", ((CategoryChild) large.getChildItem(4)).getFileList().get(0).getTitle());
        // big + (big + 10) + (big + 20) + big + (big + 30) = 5 * big + 60; huge.bin is counted in
        // the cache group instead.
        assertEquals(5 * big + 60, large.getCapacity());
        // Only empty categories start checked.
        for (int c = 0; c < 5; c++)
            assertEquals(c == 2, large.getChildItem(c).getChecked());

        long total = cache.getCapacity() + left.getCapacity() + large.getCapacity();
        // The top total counts only what is selected in the cache and leftover groups, since large
        // files start unchecked.
        assertEquals(FileUtils.getFileSizeStringWithUnit(cache.getSelectCapacity() + left.getSelectCapacity()),
                ((TextView) Storage.find(page, R.id.topText)).getText().toString());
        // The second line starts with the size of all three groups together, in parentheses.
        assertTrue(((TextView) Storage.find(page, R.id.topText2)).getText().toString()
                .startsWith(" (" + FileUtils.getFileSizeStringWithUnit(total) + ")"));

        // The long title of the leftovers row gives way, so its info button shows whole.
        View info = Storage.row(Storage.find(page, R.id.expandListView), 1).findViewById(R.id.group_info_btn);
        // The info button's right edge must fit inside its parent row.
        assertTrue(info.getRight() <= ((View) info.getParent()).getWidth());

        // A drag up on the panel pushes it up and shows the header; a drag down on the list brings it back.
        View panel = Storage.find(page, R.id.viewLayout);
        View header = Storage.find(page, R.id.topLayout);
        View ring = Storage.find(page, R.id.view);
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        Storage.drag(ring, 300, 200);
        assertTrue(panel.getTop() < 0);
        assertEquals(View.VISIBLE, header.getVisibility());
        Storage.drag(Storage.find(page, R.id.expandListView), 100, 200);
        assertEquals(0, panel.getTop());
        assertEquals(View.INVISIBLE, header.getVisibility());
    }

    /** The scan as its worker thread runs it; what it threw, if anything. */
    private static Throwable scanOnWorker(CapacityFragment page) throws Exception {
        // A one-element array lets the lambda record what the worker threw.
        Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                // Runs the scan on a plain thread rather than the main thread, as its worker does.
                page.ThreadRun(null);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        worker.start();
        // join waits for the scan to end and makes the worker's write to thrown visible here
        // before it is read.
        worker.join();
        return thrown[0];
    }

    @Test
    public void scanChangesShownGroupsOnMainThreadAndOutlivesTheScreen() throws Exception {
        // The page opens before the files exist, so the groups start empty and only the scan below
        // can fill them.
        CapacityFragment page = Storage.openMain();
        Storage.install("com.kakao.talk", "Kakao");
        Storage.file("Android/data/com.kakao.talk/cache/a.tmp", 3000);
        Storage.file("DCIM/a.jpg", FileUtils.LARGE_FILE_SIZE + 1);

        // What the worker finds reaches the groups the list shows only on the main thread.
        assertNull(scanOnWorker(page));
        assertEquals(0, CapacityFragment.groupList.get(0).getChildrenCount());
        // Right after the worker finishes, the groups the list shows are still empty.
        assertEquals(0, CapacityFragment.groupList.get(2).getChildrenCount());
        Storage.settle();
        assertEquals(1, CapacityFragment.groupList.get(0).getChildrenCount());
        // Once main-looper work runs, the cache app appears and the large group fills in all five
        // categories, even with one file.
        assertEquals(5, CapacityFragment.groupList.get(2).getChildrenCount());

        // A scan still running when the user leaves the screen ends without failing.
        Storage.main.pause().stop().destroy();
        assertNull(scanOnWorker(page));
    }
}
