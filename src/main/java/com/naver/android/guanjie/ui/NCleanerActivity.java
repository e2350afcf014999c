/*
 * Gives the app's activities a title-less window, with an optional variant dimmed behind. Helpers
 * fill the layout's own title and subtitle views and apply one typeface through a whole view tree.
 * A subclass calls one of the onCreate forms, then setContentView, and only after that
 * setActionBar, because those text views are looked up in the inflated layout.
 */
package com.naver.android.guanjie.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;

/**
 * Base of the app's screens. The window has no system title bar: a screen's layout holds its own
 * action-bar row (action_bar_title, action_bar_sub), which setActionBar fills.
 */
public class NCleanerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which subclasses call after this
        // returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * A title-less window dimmed behind by dim, for help and info screens.
     */
    protected void onCreate(Bundle savedInstanceState, float dim) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Adds the dim flag to the flags already set. dimAmount runs from 0 (no dimming) to 1
        // (black); TopActivity passes 0.7.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = dim;
        getWindow().setAttributes(lp);
    }

    /**
     * -1 for either resource leaves that text out.
     */
    public void setActionBar(int titleRes, int subRes) {
        setActionBar(titleRes == -1 ? null : getString(titleRes), subRes == -1 ? null : getString(subRes));
    }

    public void setActionBar(String title) {
        setActionBar(title, null);
    }

    public void setActionBar(String title, String sub) {
        setActionBarText(R.id.action_bar_title, title);
        setActionBarText(R.id.action_bar_sub, sub);
    }

    private void setActionBarText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        // A layout without this view is skipped without error, so a screen may leave out the
        // subtitle.
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setTypeface(NCleaner.fontRobotoRegular);
        // GONE takes the empty view out of the layout; for example,
        // setActionBar(R.string.app_name, -1) leaves the subtitle hidden.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setTextViewFontRecursive(ViewGroup group, android.graphics.Typeface typeface) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Groups are tested first and walked into. Any other TextView, including subclasses
            // such as Button and CheckBox, gets the typeface.
            if (child instanceof ViewGroup) {
                setTextViewFontRecursive((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
