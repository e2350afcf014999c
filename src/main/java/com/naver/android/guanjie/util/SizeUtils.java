package com.naver.android.guanjie.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;

/**
 * Sizes for the screens. Dimens are laid out for a device BASE_WIDTH_DP wide; an adjusted size
 * scales a dimen to the width of this device.
 */
public class SizeUtils {

    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;

    private static final float BASE_WIDTH_DP = 360f;

    public static int getAdjustedPxSize(int dimenRes) {
        DisplayMetrics metrics = NCleaner.res.getDisplayMetrics();
        float widthDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        return Math.round(NCleaner.res.getDimension(dimenRes) * widthDp / BASE_WIDTH_DP);
    }

    public static void setTextSize(TextView view, int dimenRes) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getAdjustedPxSize(dimenRes));
    }

    /**
     * Sets both sides from two dimens, or, called as setViewSize(view, WIDTH or HEIGHT, dimen), only
     * that side. WIDTH and HEIGHT are never resource ids, so the two forms cannot be confused.
     */
    public static void setViewSize(View view, int first, int second) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (first == WIDTH) {
            params.width = getAdjustedPxSize(second);
        } else if (first == HEIGHT) {
            params.height = getAdjustedPxSize(second);
        } else {
            params.width = getAdjustedPxSize(first);
            params.height = getAdjustedPxSize(second);
        }
        view.setLayoutParams(params);
    }

    public static int getDeviceWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getDeviceHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarSize() {
        int id = NCleaner.res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? NCleaner.res.getDimensionPixelSize(id) : 0;
    }

    public static int getDpToPixel(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, NCleaner.res.getDisplayMetrics()));
    }
}
