package com.naver.android.guanjie.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.naver.android.guanjie.data.CategoryChild;
import com.naver.android.guanjie.data.Child;
import com.naver.android.guanjie.data.FileChild;
import com.naver.android.guanjie.data.Group;
import com.naver.android.guanjie.util.StringCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    @Test
    public void cryptoIsDeterministicAndReversible() {
        String enc = StringCrypto.encrypt("com.kakao.talk");
        assertEquals(enc, StringCrypto.encrypt("com.kakao.talk"));
        assertNotEquals("com.kakao.talk", enc);
        assertNotEquals(enc, StringCrypto.encrypt("com.kakao.talk2"));
        assertEquals("com.kakao.talk", StringCrypto.decrypt(enc));
        assertEquals("Android/data/한글 앱/cache", StringCrypto.decrypt(StringCrypto.encrypt("Android/data/한글 앱/cache")));
    }

    @Test
    public void selectedSizesFollowChecksAndCategoriesAutoCheck() {
        FileChild a = new FileChild("a.jpg", 100, null, "/a.jpg", "jpg");
        FileChild b = new FileChild("b.jpg", 40, null, "/b.jpg", "jpg");
        CategoryChild photos = new CategoryChild("Photos", 0, null);
        photos.addFile(a);
        photos.addFile(b);
        CategoryChild empty = new CategoryChild("Music", 0, null);
        Child app = new Child("App", 7, null, "pkg");

        Group group = new Group("Large", 0);
        group.addChildrenItem(app);
        group.addChildrenItem(photos);
        group.addChildrenItem(empty);
        assertEquals(147, group.getCapacity());
        assertEquals(0, group.getSelectCapacity());

        // A file checked on its own counts, its category stays unchecked.
        b.toggle();
        photos.setAutoChecked();
        assertFalse(photos.getChecked());
        assertEquals(40, photos.getSelectCapacity());
        assertEquals(40, group.getSelectCapacity());

        // Checking the category checks every file; all files checked auto-checks it.
        photos.setChecked(true);
        assertTrue(a.getChecked());
        app.toggle();
        assertEquals(147, group.getSelectCapacity());
        a.setChecked(false);
        photos.setAutoChecked();
        assertFalse(photos.getChecked());
        a.setChecked(true);
        photos.setAutoChecked();
        assertTrue(photos.getChecked());
        empty.setAutoChecked();
        assertTrue(empty.getChecked());

        // Removing a file shrinks both sizes; Sort puts the largest first.
        photos.removeCategoryItem(0);
        assertEquals(47, group.getCapacity());
        assertEquals(47, group.getSelectCapacity());
        group.Sort();
        assertEquals(photos, group.getChildItem(0));
        assertEquals(empty, group.getChildItem(2));
    }
}
