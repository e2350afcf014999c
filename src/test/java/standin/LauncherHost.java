package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs the launcher stand-in of stubs/: its package with the home activity and the favorites
 * provider, the provider itself, and the shortcut receiver on the app context.
 */
public class LauncherHost {
    /** The favorites provider's authority. */
    public static final String AUTHORITY = LauncherFavoritesProvider.AUTHORITY;

    public static void install(Application app) {
        ShadowPackageManager spm = shadowOf(app.getPackageManager());

        ProviderInfo provider = new ProviderInfo();
        provider.authority = LauncherFavoritesProvider.AUTHORITY;
        provider.readPermission = LauncherFavoritesProvider.READ_PERMISSION;
        provider.name = LauncherFavoritesProvider.class.getName();
        provider.packageName = LauncherHomeActivity.PACKAGE;
        provider.exported = true;

        PackageInfo pack = new PackageInfo();
        pack.packageName = LauncherHomeActivity.PACKAGE;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = LauncherHomeActivity.PACKAGE;
        pack.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
        pack.applicationInfo.enabled = true;
        provider.applicationInfo = pack.applicationInfo;
        pack.providers = new ProviderInfo[]{provider};
        spm.installPackage(pack);

        ComponentName homeComponent = new ComponentName(LauncherHomeActivity.PACKAGE, LauncherHomeActivity.class.getName());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        spm.addActivityIfNotPresent(homeComponent);
        spm.addIntentFilterForActivity(homeComponent, filter);

        Robolectric.buildContentProvider(LauncherFavoritesProvider.class).create(provider);

        IntentFilter shortcuts = new IntentFilter();
        shortcuts.addAction(LauncherShortcutReceiver.ACTION_INSTALL);
        shortcuts.addAction(LauncherShortcutReceiver.ACTION_UNINSTALL);
        app.registerReceiver(new LauncherShortcutReceiver(), shortcuts);

        // the launcher shows the icons of the games the app recommends: image bodies come as
        // streams, as on a device
        AndroidContentHandlers.install();
    }
}
