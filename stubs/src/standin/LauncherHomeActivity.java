package standin;

import android.app.Activity;

/**
 * Stand-in for the device's home screen app (the launcher): the activity that answers
 * ACTION_MAIN / CATEGORY_HOME. Its shortcuts live in LauncherFavoritesProvider.
 */
public class LauncherHomeActivity extends Activity {
    public static final String PACKAGE = "com.android.launcher3";
}
