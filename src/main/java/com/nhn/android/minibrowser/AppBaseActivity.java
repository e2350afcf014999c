package com.nhn.android.minibrowser;

import android.app.Activity;

/**
 * Base screen of the library's activities. The screens add their own title area, so this only
 * gives them the platform Activity (the back key finishes the screen as usual).
 */
public class AppBaseActivity extends Activity {
}
