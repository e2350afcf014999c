package standin;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the launcher's shortcut receivers: com.android.launcher.action.INSTALL_SHORTCUT
 * adds a favorites row (title and the shortcut intent's toUri string), unless "duplicate"
 * is false and the same title and intent are already there; UNINSTALL_SHORTCUT removes the rows
 * with that title and intent.
 */
public class LauncherShortcutReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    @Override
    public void onReceive(Context context, Intent data) {
        Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (shortcut == null || title == null) {
            return;
        }
        String intentUri = shortcut.toUri(0);
        Uri uri = Uri.parse("content://" + LauncherFavoritesProvider.AUTHORITY + "/" + LauncherFavoritesProvider.TABLE);
        String where = "title=? AND intent=?";
        String[] args = new String[]{title, intentUri};

        if (ACTION_INSTALL.equals(data.getAction())) {
            if (!data.getBooleanExtra("duplicate", true)) {
                Cursor c = context.getContentResolver().query(uri, new String[]{"_id"}, where, args, null);
                boolean exists = c.getCount() > 0;
                c.close();
                if (exists) {
                    return;
                }
            }
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("intent", intentUri);
            context.getContentResolver().insert(uri, values);
        } else if (ACTION_UNINSTALL.equals(data.getAction())) {
            context.getContentResolver().delete(uri, where, args);
        }
    }
}
