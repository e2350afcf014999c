/*
 * Holds one group of checkable storage rows and derives its sizes from them on every call, so
 * adding, removing or checking a child needs no bookkeeping here. The group's own checked flag is
 * separate: setChecked and toggle change only the group, never its children.
 */
package com.naver.android.guanjie.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A group of the storage list (temporary files, leftovers, large files). Its size is its
 * children's; its selected size is the checked children's plus the checked files of each
 * category.
 */
public class Group {

    String title;
    boolean checked;
    ArrayList<Child> children = new ArrayList<Child>();

    public Group(String title, long capacity) {
        this.title = title;
        this.checked = false;
    }

    public String getTitle() {
        return title;
    }

    public long getCapacity() {
        long size = 0;
        for (Child child : children) {
            size += child.getCapacity();
        }
        return size;
    }

    public long getSelectCapacity() {
        long size = 0;
        for (Child child : children) {
            // A category counts by its checked files, whatever its own flag: with files of 4 MB
            // and 6 MB and only the first checked, it adds 4 MB.
            if (child instanceof CategoryChild)
                size += ((CategoryChild) child).getSelectCapacity();
            else if (child.getChecked())
                size += child.getCapacity();
        }
        return size;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggle() {
        checked = !checked;
    }

    public Child getChildItem(int index) {
        return children.get(index);
    }

    public List<Child> getChildren() {
        return children;
    }

    public int getChildrenCount() {
        return children.size();
    }

    public void addChildrenItem(Child child) {
        children.add(child);
    }

    public void removeChildItem(int index) {
        children.remove(index);
    }

    public void clear() {
        children.clear();
    }

    /** Largest first. */
    public void Sort() {
        Collections.sort(children, new Comparator<Child>() {
            @Override
            public int compare(Child lhs, Child rhs) {
                long l = lhs.getCapacity();
                long r = rhs.getCapacity();
                // Compares instead of subtracting, since a long difference cast to int could flip
                // sign. Sizes 5, 10, 3 sort to 10, 5, 3, and equal sizes keep their order because
                // Collections.sort is stable.
                return l < r ? 1 : (l > r ? -1 : 0);
            }
        });
    }
}
