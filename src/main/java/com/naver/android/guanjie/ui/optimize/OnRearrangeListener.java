/*
 * Callback that reports an item moving from oldIndex to newIndex.
 */
package com.naver.android.guanjie.ui.optimize;

public interface OnRearrangeListener {
    public abstract void onRearrange(int oldIndex, int newIndex);
}
