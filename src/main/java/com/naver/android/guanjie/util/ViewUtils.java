/*
 * On builds older than Honeycomb made by one manufacturer, turns off the excess-scroll stretch of
 * a ListView by calling a manufacturer method through reflection; any failure, such as the method
 * being absent, is ignored.
 */
package com.naver.android.guanjie.util;

import android.os.Build;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Method;

public class ViewUtils {

    ViewUtils() {
    }

    /**
     * overscroll과 상관없이 셀이 늘어남. Samsung Overscroll 꺼 줌(Honeycomb 이상 부터는 효과 없음)
     */
    public static void disableOverscrollMode(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && view instanceof ListView) {
            try {
                String manufacturer = Build.MANUFACTURER;
                if ("samsung".equalsIgnoreCase(manufacturer)) {
                    ListView absListView = (ListView) view;
                    // When the method is absent, getMethod throws NoSuchMethodException, which the
                    // catch below swallows.
                    Method m = ListView.class.getMethod("setEnableExcessScroll", new Class[]{boolean.class});
                    if (m != null) {
                        m.invoke(absListView, false);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
