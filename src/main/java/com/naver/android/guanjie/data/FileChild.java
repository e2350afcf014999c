package com.naver.android.guanjie.data;

import android.graphics.drawable.Drawable;

/**
 * A large file inside a CategoryChild. ext is the lowercased extension, used for sorting and to
 * pick the viewer's MIME type.
 */
public class FileChild extends Child {

    String ext;

    public FileChild(String name, long size, Drawable icon, String path, String ext) {
        super(name, size, icon, path);
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }
}
