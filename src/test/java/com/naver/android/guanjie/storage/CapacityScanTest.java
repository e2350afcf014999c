package com.naver.android.guanjie.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CapacityScanTest {

    @After
    public void forgetPage() throws Exception {
        Storage.forgetPage();
    }

    @Test
    public void scanFillsCacheLeftoverAndLargeGroups() throws Exception {
        Storage.install("com.kakao.talk", "Kakao");
        Storage.file("Android/data/com.kakao.talk/cache/a.tmp", 3000);
        Storage.file("Android/data/com.kakao.talk/cache/sub/skipped.tmp", 7000);
        Storage.file("Android/data/com.tencent.mm/cache/b.tmp", 5000);
        long big = FileUtils.LARGE_FILE_SIZE + 1;
        Storage.file("DCIM/trip.jpg", big);
        Storage.file("Movies/film.mp4", big + 10);
        Storage.file("Download/report.pdf", big + 20);
        Storage.file("Download/small.pdf", 100);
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

        assertEquals(5, large.getChildrenCount());
        assertEquals("trip.jpg", ((CategoryChild) large.getChildItem(0)).getFileList().get(0).getTitle());
        assertEquals("film.mp4", ((CategoryChild) large.getChildItem(1)).getFileList().get(0).getTitle());
        assertEquals(0, large.getChildItem(2).getCapacity());
        assertEquals("report.pdf", ((CategoryChild) large.getChildItem(3)).getFileList().get(0).getTitle());
        assertEquals(3 * big + 30, large.getCapacity());

        long total = cache.getCapacity() + left.getCapacity() + large.getCapacity();
        assertEquals(FileUtils.getFileSizeStringWithUnit(cache.getSelectCapacity() + left.getSelectCapacity()),
                ((TextView) Storage.find(page, R.id.topText)).getText().toString());
        assertTrue(((TextView) Storage.find(page, R.id.topText2)).getText().toString()
                .startsWith(" (" + FileUtils.getFileSizeStringWithUnit(total) + ")"));
    }

    @Test
    public void largeFilesSortByExtensionDocumentsFirst() throws Exception {
        long big = FileUtils.LARGE_FILE_SIZE + 1;
        Storage.file("DCIM/UP.JPG", big);
        Storage.file("Music/song.mp3", big);
        Storage.file("Download/notes.txt", big);
        Storage.file("Download/slides.PPTX", big);
        Storage.file("Download/noext", big);
        Storage.file("Download/app.apk", big);
        Storage.openMain();

        Group large = CapacityFragment.groupList.get(2);
        String[][] expected = {{"UP.JPG"}, {}, {"song.mp3"}, {"notes.txt", "slides.PPTX"}, {"noext", "app.apk"}};
        for (int c = 0; c < 5; c++) {
            CategoryChild category = (CategoryChild) large.getChildItem(c);
            assertEquals(expected[c].length, category.getFileList().size());
            for (FileChild f : category.getFileList())
                assertTrue(f.getTitle(), java.util.Arrays.asList(expected[c]).contains(f.getTitle()));
            // Only empty categories start checked.
            assertEquals(expected[c].length == 0, category.getChecked());
        }
        assertEquals("jpg", ((CategoryChild) large.getChildItem(0)).getFileList().get(0).getExt());
    }
}
