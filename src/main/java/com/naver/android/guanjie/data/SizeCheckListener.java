package com.naver.android.guanjie.data;

/** Told when a file's check changes so the screen can total the selected size again. */
public interface SizeCheckListener {
    void modifySize();
}
