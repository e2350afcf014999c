/*
 * Checks Wi-Fi state and creates, finds and removes home-screen shortcuts, both by broadcasting
 * launcher install or uninstall intents and by querying the home launcher's favorites content
 * provider. getAuthorityFromPermission fills the shared static priorityList with authorities of
 * the current home package's providers, and every query method loops over that list, so it must
 * run first or the queries find nothing. The lookup and delete helpers build LIKE selections on
 * the stored intent string and pass them to shortcutQueryExecute. reShortcutExecute rebuilds
 * shortcuts by parsing extras out of stored intent URIs and calling addOneAppShortcut or
 * addGameFolderShortcut, which draw a composite icon bitmap.
 */
package com.naver.android.guanjie.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.db.AppCategoryDAO;
import com.naver.android.guanjie.ui.optimize.GameFolderViewPager;
import com.naver.android.guanjie.ui.optimize.ShortcutActivity;
import com.naver.android.guanjie.ui.optimize.UserAppInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemUtils {

    /**
     * Authorities of the home app's providers guarded by the permission given to
     * getAuthorityFromPermission; null until that method runs and replaced on each call. An
     * authority whose read and write permissions both match is added twice, so it is queried
     * twice.
     */
    private static ArrayList<String> priorityList;
    /**
     * Action set on per-app shortcut intents; delReceiverShortcut looks for it as a substring of
     * stored intent URIs to find those shortcuts.
     */
    public static final String APP_ACTION = "StartOneApp";

    /**
     * 와이파이 연결 되어있는지 확인
     */
    public static boolean isWifi(Context ctx) {

        ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the CONNECTED state counts, so a Wi-Fi network that is still connecting or is
        // suspended gives false.
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  //wifi
        return wifi == NetworkInfo.State.CONNECTED; // true: 연결, false: 종료됨
    }

    /**
     * Broadcasts a launcher uninstall request for the shortcut with this title and target, parsing
     * the stored URI string back into an Intent so the launcher can match it.
     */
    public static void deleteShortcut(Context ctx, String appTitle, String strIntent) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);

        try {

            String oldShortcutUri = strIntent;
            // If parsing fails, both extras are skipped and the broadcast still goes out without
            // them.
            Intent altShortcutIntent = Intent.parseUri(oldShortcutUri, 0);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, altShortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appTitle);
        } catch (URISyntaxException e) {
        }

        // Replaces the MAIN action set above; the broadcast is sent through the application
        // context.
        intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        ctx.getApplicationContext().sendBroadcast(intent);
    }


    /**
     * Resolves the default HOME activity, then looks only at that package's providers and records
     * each provider authority whose readPermission or writePermission equals permission. A null
     * permission returns at once and leaves any earlier list in place.
     */
    public static void getAuthorityFromPermission(String permission) {
        if (permission == null)
            return;

        List<PackageInfo> packs;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = NCleaner.pkgManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHomePackage = resolveInfo.activityInfo.packageName;

        packs = NCleaner.pkgManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
        // A fresh list on each call, so authorities found for an earlier permission are dropped.
        priorityList = new ArrayList<String>();

        if (packs != null) {

            for (PackageInfo pack : packs) {

                ProviderInfo[] providers = pack.providers;

                if (pack.packageName.equals(currentHomePackage)) {

                    if (providers != null) {

                        for (ProviderInfo provider : providers) {

                            if (permission.equals(provider.readPermission))
                                priorityList.add(provider.authority);

                            if (permission.equals(provider.writePermission))
                                priorityList.add(provider.authority);
                        }
                    }
                }
            }
        }
    }


    /**
     * True when any favorites row contains pkgNm anywhere in its intent string; pkgNm "com.a"
     * builds the pattern %com.a%, which also matches a row for "com.ab".
     */
    public static boolean isFolderShortcutInstalled(Context ctx, String pkgNm) {

        boolean bExist;
        String strQuery = "intent like ?";

        bExist = shortcutQueryExecute(ctx, strQuery, new String[]{"%" + pkgNm + "%"}, false);
        return bExist;
    }


    /**
     * Both patterns must occur in the same intent string, so only shortcuts for this package that
     * also carry the given action match.
     */
    public static boolean isAppShortcutInstalled(Context ctx, String pkgNm, String action) {

        boolean bExist;
        String strQuery = "intent like ? AND " + "intent like ?";
        bExist = shortcutQueryExecute(ctx, strQuery, new String[]{"%" + pkgNm + "%", "%" + action + "%"}, false);

        return bExist;
    }


    /**
     * Matches the title exactly and the package by substring, and has shortcutQueryExecute
     * broadcast removal of the first match in each provider; returns whether any provider had one.
     */
    public static boolean delExistShortcut(Context ctx, String pkgNm, String appTitle) {

        boolean bExist;
        String strQuery = "title=? AND intent like ?";
        bExist = shortcutQueryExecute(ctx, strQuery, new String[]{appTitle, "%" + pkgNm + "%"}, true);

        return bExist;
    }


    /**
     * Targets shortcuts made by addOneAppShortcut, whose intent carries APP_ACTION plus the pkgNm
     * extra, removing the first match per provider.
     */
    public static boolean delReceiverShortcut(Context ctx, String pkgNm) {

        boolean bExist;
        String strQuery = "intent like ? AND intent like ?";
        bExist = shortcutQueryExecute(ctx, strQuery, new String[]{"%" + pkgNm + "%", "%" + APP_ACTION + "%"}, true);

        return bExist;
    }


    /**
     * Runs the selection on each authority's favorites table and reads only the first matching
     * row, broadcasting its removal through deleteShortcut when bDel is set. exist turns true once
     * any authority returns a row. An exception while querying one authority is swallowed and the
     * loop moves on to the next. Returns false when priorityList is null.
     */
    private static boolean shortcutQueryExecute(Context ctx, String query, String[] queryArgs, boolean bDel) {

        Cursor cursor = null;
        ContentResolver cr = ctx.getContentResolver();
        String title; //shortcut title
        String slotValue; //shortcut slot
        boolean exist = false;

        if (priorityList != null) {

            for (String pNm : priorityList) {

                try {
                    Uri contentUri = Uri.parse("content://" + pNm + "/favorites?notify=true");
                    cursor = cr.query(contentUri, null, query, queryArgs, null);
                    cursor.moveToFirst();

                    if (cursor != null && cursor.getCount() > 0) {

                        title = cursor.getString(cursor.getColumnIndex("title"));
                        slotValue = cursor.getString(cursor.getColumnIndex("intent"));

                        if (bDel) {

                            // The removal is broadcast with the global app context, not with ctx.
                            deleteShortcut(NCleaner.context, title, slotValue);
                        }

                        exist = true;
                        cursor.close();
                    }

                } catch (Exception e) {
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }

            if (cursor != null)
                cursor.close();
        }
        return exist;
    }


    /**
     * Walks the favorites rows whose intent contains action and re-adds the shortcut of each row
     * carrying the fixed title, removing the old one first when bDel is set. A game-folder action
     * rebuilds the folder icon and returns straight away, ending the whole scan. For other rows
     * the package and game flag are parsed from the intent URI, and a new one-app shortcut is
     * added if the package is still installed.
     */
    public static void reShortcutExecute(Context ctx, String action, boolean bDel) {

        Cursor cursor = null;
        ContentResolver cr = ctx.getContentResolver();
        String title; //shortcut title
        String slotValue; //shortcut slot

        if (priorityList != null) {

            for (String pNm : priorityList) {

                try {

                    Uri contentUri = Uri.parse("content://" + pNm + "/favorites?notify=true");
                    String query = "intent like ?";
                    cursor = cr.query(contentUri, null, query, new String[]{"%" + action + "%"}, null);

                    cursor.moveToFirst();

                    // runs until reading past the last row throws
                    while (cursor != null) {

                        title = cursor.getString(cursor.getColumnIndex("title"));
                        slotValue = cursor.getString(cursor.getColumnIndex("intent"));

                        // Only rows that have an intent and were created with this fixed title are
                        // rebuilt.
                        if (slotValue != null && title.equals("Cleaner Shortcut")) {

                            if (bDel)
                                deleteShortcut(NCleaner.context, title, slotValue);

                            // 게임폴더 바로가기만 처리시
                            if (action.equals("com.naver.android.guanjie.OPEN_GAME_FOLDER")) {

                                // A null list makes addGameFolderShortcut choose the games itself
                                // from the category table.
                                addGameFolderShortcut(ctx, null);
                                return;
                            }

                            // Takes the pkgNm value from the URI text, running from just past the
                            // name and its '=' up to the next ';'. For
                            // "...;S.pkgNm=com.a.b;B.bGame=true;end", tmp is
                            // "pkgNm=com.a.b;B.bGame=true;end", idx becomes 13 and substring(6,
                            // 13) gives "com.a.b".
                            int idx = slotValue.lastIndexOf("pkgNm");
                            String tmp = slotValue.substring(idx);
                            idx = tmp.indexOf(";");
                            String pkgIcon = tmp.substring("pkgNm".length() + 1, idx);

                            // Same parsing for bGame: in that example tmp becomes "bGame=true;end"
                            // and then "true", so isGame is true; any other text gives false.
                            idx = slotValue.lastIndexOf("bGame");
                            tmp = slotValue.substring(idx);
                            idx = tmp.indexOf(";");
                            tmp = tmp.substring("bGame".length() + 1, idx);

                            boolean isGame = false;
                            if (tmp.equals("true"))
                                isGame = true;

                            // add  Shortcut
                            ApplicationInfo appInfo = PackageUtils.findApplicationInfo(pkgIcon);
                            // Only packages that are still installed get a new shortcut, and its
                            // label is the package's current application label rather than the
                            // stored title.
                            if (appInfo != null) {

                                try {

                                    PackageInfo packageInfo = NCleaner.pkgManager.getPackageInfo(pkgIcon, PackageManager.GET_META_DATA);
                                    String appName = packageInfo.applicationInfo.loadLabel(NCleaner.pkgManager).toString();
                                    addOneAppShortcut(ctx, pkgIcon, appName, isGame);

                                } catch (PackageManager.NameNotFoundException e) {
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }

            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Broadcasts an install-shortcut request whose intent opens ShortcutActivity with the pkgNm
     * and bGame extras, the same ones reShortcutExecute parses back. The icon is a square of the
     * system app-icon size, with the app icon at 80% in the centre and the game badge in the
     * top-left corner.
     */
    public static void addOneAppShortcut(Context ctx, String pkgName, String label, boolean isGame) {

        Intent shortcutIntent = new Intent(NCleaner.context, ShortcutActivity.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shortcutIntent.setAction(APP_ACTION);

        shortcutIntent.putExtra("pkgNm", pkgName);
        shortcutIntent.putExtra("bGame", isGame);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);

        int size = (int) ctx.getResources().getDimension(android.R.dimen.app_icon_size);
        // Badge width: an icon size of 48 px gives (int)(48 / 2.25) = 21 px.
        int smallIconSize = (int) (size / 2.25);

        PackageManager packageManager = ctx.getPackageManager();
        Bitmap mainBit = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(mainBit);
        Drawable drawable = null;
        Bitmap bit;

        try {
            // An unknown package leaves drawable null, so the app's own launcher icon resource is
            // drawn instead.
            drawable = packageManager.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // draw app icon
        if (drawable == null) {

            bit = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
            // With size 48 the image is (int)(48 * 0.8) = 38 px square.
            bit = Bitmap.createScaledBitmap(bit, (int) (size * 0.8), (int) (size * 0.8), true);

        } else if (drawable instanceof BitmapDrawable) {
            bit = ((BitmapDrawable) drawable).getBitmap();
            bit = Bitmap.createScaledBitmap(bit, (int) (size * 0.8), (int) (size * 0.8), true);
        } else {
            // Adaptive and vector icons hold no bitmap, so they are drawn at the scaled size.
            bit = Bitmap.createBitmap((int) (size * 0.8), (int) (size * 0.8), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bit.getWidth(), bit.getHeight());
            drawable.draw(new Canvas(bit));
        }

        if (bit != null) {

            // Centres the square image: with size 48 and a 38 px image the offset is (48 - 38) / 2
            // = 5 on both axes, and since the image is square its width serves for y as well.
            localCanvas.drawBitmap(bit, (size - bit.getWidth()) / 2, (size - bit.getWidth()) / 2, null);

            // draw game icon
            bit = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_game_s);

            // The badge is drawn whatever isGame is, and its height keeps the resource's aspect
            // ratio: a resource 30 wide and 40 tall, scaled to width 21, gets height 40 * 21 / 30
            // = 28.
            int height = bit.getHeight();
            int width = bit.getWidth();
            int temp = height * smallIconSize / width;
            bit = Bitmap.createScaledBitmap(bit, smallIconSize, temp, true);
            localCanvas.drawBitmap(bit, 0, 0, null);
        }
        Bitmap adjustOpacity = Bitmap.createScaledBitmap(mainBit, size, size, true);

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, adjustOpacity);

        String action;
        action = "com.android.launcher.action.INSTALL_SHORTCUT";

        // "duplicate" set to false asks the launcher not to add a second shortcut with the same
        // name.
        addIntent.putExtra("duplicate", false);
        addIntent.setAction(action);
        ctx.sendBroadcast(addIntent);
    }


    /**
     * Broadcasts an install request for a shortcut that opens GameFolderViewPager. Its icon is the
     * folder background, with up to four game icons in a 2x2 grid and a centred game badge. With
     * appList null, the first four category-table entries, in map iteration order, that are games
     * and still installed are used; otherwise the first four apps of appList are used.
     */
    public static void addGameFolderShortcut(Context ctx, ArrayList<UserAppInfo> appList) {

        Intent shortcutIntent = new Intent(NCleaner.context, GameFolderViewPager.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shortcutIntent.setAction("com.naver.android.guanjie.OPEN_GAME_FOLDER");

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(R.string.game_folder_name));

        int size = (int) ctx.getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap mainBit = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(mainBit);
        Bitmap bit;
        int smallIconSize = (int) (size / 2.25);

        // draw folder bg icon
        bit = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gamefolder_bg);
        bit = Bitmap.createScaledBitmap(bit, size, size, true);
        localCanvas.drawBitmap(bit, 0, 0, null);

        // 게임 앱 4개 가져오기
        ArrayList<String> gamePkgListInDb = new ArrayList<>();
        int num = 0;
        if (appList == null) {
            // no list given: take installed games from the category table
            for (Map.Entry<String, String> entry : AppCategoryDAO.getInstance().getCategoryList().entrySet()) {
                if (PackageUtils.isGame(entry.getValue()) && PackageUtils.findApplicationInfo(entry.getKey()) != null) {
                    gamePkgListInDb.add(entry.getKey());
                    num++;
                    if (num == 4)
                        break;
                }
            }
        } else {
            for (UserAppInfo appInfo : appList) {
                gamePkgListInDb.add(appInfo.getPkgNm());
                num++;
                if (num == 4)
                    break;
            }
        }

        // With fewer than four packages, the remaining cells show only the background; a package
        // that can't be found is skipped and its cell stays empty.
        for (int i = 0; i < 4 && i < gamePkgListInDb.size(); i++) {
            if (!gamePkgListInDb.equals("null")) {
                String packageName = gamePkgListInDb.get(i);
                try {

                    Drawable drawable = NCleaner.pkgManager.getApplicationIcon(packageName);
                    if (drawable instanceof BitmapDrawable) {
                        bit = ((BitmapDrawable) drawable).getBitmap();
                        // Each tile is size / 2.25 square, so 21 px when size is 48.
                        bit = Bitmap.createScaledBitmap(bit, (int) (size / 2.25), (int) (size / 2.25), true);
                    } else {
                        // Adaptive and vector icons hold no bitmap, so they are drawn at the tile size.
                        bit = Bitmap.createBitmap((int) (size / 2.25), (int) (size / 2.25), Bitmap.Config.ARGB_8888);
                        drawable.setBounds(0, 0, bit.getWidth(), bit.getHeight());
                        drawable.draw(new Canvas(bit));
                    }

                    // The four tiles sit in the quadrants around the centre with a 2 px gap
                    // between them: for size 48 and 21 px tiles, cell 0 is at (2, 2), cell 1 at
                    // (25, 2), cell 2 at (2, 25) and cell 3 at (25, 25).
                    switch (i) {
                        case 0:
                            localCanvas.drawBitmap(bit, size / 2 - bit.getWidth() - 1, size / 2 - bit.getHeight() - 1, null);
                            break;
                        case 1:
                            localCanvas.drawBitmap(bit, size / 2 + 1, size / 2 - bit.getHeight() - 1, null);
                            break;
                        case 2:
                            localCanvas.drawBitmap(bit, size / 2 - bit.getWidth() - 1, size / 2 + 1, null);
                            break;
                        case 3:
                            localCanvas.drawBitmap(bit, size / 2 + 1, size / 2 + 1, null);
                            break;
                    }

                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }

        // draw game mark icon
        bit = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_game_s);
        int height = bit.getHeight();
        int width = bit.getWidth();
        int temp = height * smallIconSize / width;
        bit = Bitmap.createScaledBitmap(bit, smallIconSize, temp, true);
        // Centres the badge over the grid's gap: a 21 px wide badge sits at x = 24 - 10 = 14.
        localCanvas.drawBitmap(bit, size / 2 - bit.getWidth() / 2, size / 2 - bit.getHeight() / 2, null);

        Bitmap adjustOpacity = Bitmap.createScaledBitmap(mainBit, size, size, true);

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, adjustOpacity);

        String action = "com.android.launcher.action.INSTALL_SHORTCUT";
        addIntent.putExtra("duplicate", false);
        addIntent.setAction(action);
        ctx.sendBroadcast(addIntent);
    }

}
