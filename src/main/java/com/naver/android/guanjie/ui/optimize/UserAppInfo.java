/*
 * Holds one installed app's package name, label, run count, category and install time, and carries
 * it between components as a Parcelable. writeToParcel and readFromParcel must handle the fields
 * in the same order: package name, run count, category, date, label. CREATOR rebuilds an instance
 * through the Parcel constructor. Adding a field means changing both methods at the same position.
 */
package com.naver.android.guanjie.ui.optimize;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 어플리케이션 정보
 */
public class UserAppInfo implements Parcelable {

    String pkgNm; // 패키지명
    int runCnt; // 어플리케이션 구동 횟수
    String category; // 어플리케이션 카테고리
    long date; // 어플 설치 시간
    String label;

    /**
     * An empty instance uses empty strings and zeros, not null, so string getters on a fresh
     * object return "".
     */
    public UserAppInfo() {
        this.pkgNm = "";
        this.runCnt = 0;
        this.category = "";
        this.date = 0;
        this.label = "";
    }

    /**
     * The argument order differs from the parcel order: label comes second here but last in the
     * parcel.
     */
    public UserAppInfo(String pkgNm, String label, int runCnt, String category, long date) {
        this.pkgNm = pkgNm;
        this.label = label;
        this.runCnt = runCnt;
        this.category = category;
        this.date = date;
    }

    public String getPkgNm() {
        return pkgNm;
    }

    public void setPkgNm(String pkgNm) {
        this.pkgNm = pkgNm;
    }

    public int getRunCnt() {
        return runCnt;
    }

    public void setRunCnt(int runCnt) {
        this.runCnt = runCnt;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgNm);
        dest.writeInt(runCnt);
        dest.writeString(category);
        dest.writeLong(date);
        dest.writeString(label);
    }

    /**
     * The reads must mirror writeToParcel exactly, because a Parcel has no field names and a
     * shifted read takes the wrong value.
     */
    private void readFromParcel(Parcel in) {
        pkgNm = in.readString();
        runCnt = in.readInt();
        category = in.readString();
        date = in.readLong();
        label = in.readString();

    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public UserAppInfo createFromParcel(Parcel in) {
            return new UserAppInfo(in);
        }

        public UserAppInfo[] newArray(int size) {
            return new UserAppInfo[size];
        }
    };

    public UserAppInfo(Parcel in) {
        readFromParcel(in);
    }

}
