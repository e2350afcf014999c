package com.naver.android.guanjie.data;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A category of large files (photo, video, ...). Its size is the sum of its files; checking it
 * checks every file, and it counts as checked exactly when all its files are.
 */
public class CategoryChild extends Child {

    ArrayList<FileChild> fileList = new ArrayList<FileChild>();

    public CategoryChild(String title, long capacity, Drawable icon) {
        super(title, capacity, icon, null);
    }

    public void addFile(FileChild file) {
        fileList.add(file);
    }

    public ArrayList<FileChild> getFileList() {
        return fileList;
    }

    public void removeCategoryItem(int index) {
        fileList.remove(index);
    }

    @Override
    public long getCapacity() {
        long size = 0;
        for (FileChild file : fileList) {
            size += file.getCapacity();
        }
        return size;
    }

    /** Size of the checked files only. */
    public long getSelectCapacity() {
        long size = 0;
        for (FileChild file : fileList) {
            if (file.getChecked())
                size += file.getCapacity();
        }
        return size;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        for (FileChild file : fileList) {
            file.setChecked(checked);
        }
    }

    /** Checks the category exactly when all its files are checked, leaving the files as they are. */
    public void setAutoChecked() {
        boolean all = true;
        for (FileChild file : fileList) {
            if (!file.getChecked()) {
                all = false;
                break;
            }
        }
        super.setChecked(all);
    }
}
