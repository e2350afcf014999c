/*
 * Holds a parent position, top and bottom positions, a title, an image, an integer check value and
 * an expanded flag in one object that Android can parcel. writeToParcel and readFromParcel must
 * handle the fields in the same order, or values land in the wrong fields. A parcel-restored
 * instance has a null image.
 */
package com.naver.android.guanjie.ui.storage;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ViewData implements Parcelable  {
    int parentPos;

    int listTop;			//Top position
    int listBottom;		//Bottom position

    String           title;
    Drawable         image;

    int check;

    boolean          bExpanded;


    public boolean isbExpanded() {
        return bExpanded;
    }

    public void setbExpanded(boolean bExpanded) {
        this.bExpanded = bExpanded;
    }

    /**
     * Leaves every field at its Java default: zero ints, null title and image, and not expanded.
     */
    public ViewData() {
    }

    public ViewData(Parcel in) {
        readFromParcel(in);
    }

    public ViewData(int parentPos, int listTop, int listBottom, String title, int check, Drawable image, boolean bExpanded) {
        this.parentPos = parentPos;
        this.listTop = listTop;
        this.listBottom = listBottom ;
        this.title = title;
        this.check = check;
        this.image = image;
        this.bExpanded = bExpanded;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    public int getParentPos() {
        return parentPos;
    }

    public void setParentPos(int parentPos) {
        this.parentPos = parentPos;
    }

    public int getListTop() {
        return listTop;
    }

    public void setListTop(int listTop) {
        this.listTop = listTop;
    }

    public int getListBottom() {
        return listBottom;
    }

    public void setListBottom(int listBottom) {
        this.listBottom = listBottom;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(parentPos);
        dest.writeInt(listTop);
        dest.writeInt(listBottom);
        dest.writeString(title);
        dest.writeInt(check);
        // The boolean is written as a single byte, 1 or 0.
        dest.writeByte((byte) (bExpanded ? 0x01 : 0x00));
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds ViewData objects from a
     * parcel, so the name must not change.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public ViewData createFromParcel(Parcel in) {
            return new ViewData(in);
        }

        public ViewData[] newArray(int size) {

            return new ViewData[size];
        }

    };

    // reads the fields in the order writeToParcel writes them; the image is not parceled
    private void readFromParcel(Parcel in) {
        parentPos = in.readInt();
        listTop = in.readInt();
        listBottom = in.readInt();
        title = in.readString();
        check = in.readInt();

        // Any nonzero byte reads back as expanded.
        bExpanded = (in.readByte() != 0x00);
    }
}
