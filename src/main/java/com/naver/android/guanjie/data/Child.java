package com.naver.android.guanjie.data;

import android.graphics.drawable.Drawable;

/**
 * One checkable row of a storage group: an app's cache, a leftover folder set, or (as a subclass)
 * a category or a file. path holds what the row deletes through: a package name, an encrypted
 * package key, or a file path.
 */
public class Child {

    String title;
    long capacity;
    Drawable drawable;
    String path;
    boolean checked;

    public Child(String title, long capacity, Drawable icon, String path) {
        this.title = title;
        this.capacity = capacity;
        this.drawable = icon;
        this.path = path;
        this.checked = false;
    }

    public String getTitle() {
        return title;
    }

    public long getCapacity() {
        return capacity;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getPath() {
        return path;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggle() {
        setChecked(!getChecked());
    }
}
