/*
 * Handles taps on a home-screen shortcut whose intent carries a package name and a game flag. If
 * the package is installed, startApp launches it, sends a start event and the activity finishes;
 * otherwise a dialog reports that the icon is stale and removes the shortcut on OK. startApp also
 * frees memory in the background and shows the amount in a toast. For games, it waits for the
 * launched process to appear and then schedules a repeating broadcast that carries its pid.
 */
package com.naver.android.guanjie.ui.optimize;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.MemoryUtils;
import com.naver.android.guanjie.util.PackageUtils;
import com.naver.android.guanjie.util.SizeUtils;
import com.naver.android.guanjie.util.SystemUtils;
import com.nhn.android.navernotice.NClickSend;

public class ShortcutActivity extends NCleanerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NClickSend.send("hms.gstart");

        // 인텐트를 읽어 실행하고자 하는 어플리케이션 패키지명을 읽어온다.
        Intent intent = getIntent();
        final String packageName = intent.getStringExtra("pkgNm");
        // The flag defaults to true when the extra is absent, so shortcuts without it are handled
        // as games.
        final boolean bGame = intent.getBooleanExtra("bGame", true);
        if (PackageUtils.findApplicationInfo(packageName) != null) {
            startApp(getApplicationContext(), packageName, bGame);
            if (bGame) {
                NClickSend.send("hms.gstart");
            } else {
                NClickSend.send("hms.astart");
            }
            finish();
        } else {
            GameDialog dialog = new GameDialog(ShortcutActivity.this);
            dialog.setNotView(true);
            dialog.setCategory(GameDialog.CATEGORY.OTHER);
            dialog.setText(NCleaner.res.getString(R.string.game_icon_delete_msg));
            dialog.setImageView(false);
            // The dialog cannot be cancelled, so the only way out is OK, which deletes the
            // shortcut and closes the activity.
            dialog.setCancelable(false);
            dialog.setOnClickListener(new GameDialog.DialogListener() {

                @Override
                public void onOk() {
                    SystemUtils.delReceiverShortcut(NCleaner.context, packageName);
                    finish();
                }
            });
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, so the memory cleanup and the toast run
     * on that thread, not on the worker thread started here.
     */
    public static void startApp(final Context ctx, final String pkgNm, final boolean bGame) {
        Intent run = ctx.getPackageManager().getLaunchIntentForPackage(pkgNm);
        ctx.startActivity(run);

        final Handler mHandler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        long cleanedMemory = MemoryUtils.killAllBackgroundProcess(true);

                        GameToast toast = new GameToast(ctx.getApplicationContext());
                        String msg = String.format(ctx.getString(R.string.game_toast_msg),
                                FileUtils.toReadableFileSize(cleanedMemory, 0, true));
                        toast.init(msg, SizeUtils.getAdjustedPxSize(R.dimen.game_toast_center_diff));

                        toast.show();
                    }
                });

                if (bGame) {
                    // 실행한 게임의 pid를 얻을 때까지 대기
                    // Gives up after a minute (the game did not start or has already ended) or
                    // when interrupted.
                    int pid = 0;
                    int tries = 0;
                    // The pid is checked up to 30 times, 2 seconds apart. The sleep runs even when
                    // a pid is found, so the broadcast is scheduled at least 2 seconds after
                    // launch.
                    do {
                        pid = PackageUtils.getPid(pkgNm);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    } while (pid == 0 && ++tries < 30);
                    if (pid == 0) {
                        return;
                    }

                    final Intent i = new Intent();
                    i.setAction("com.naver.android.guanjie.receiver.INSTRUMENT");
                    i.putExtra("com.naver.android.guanjie.startTimeMillis", System.currentTimeMillis());
                    i.putExtra("com.naver.android.guanjie.package", pkgNm);
                    i.putExtra("com.naver.android.guanjie.pid", pid);
                    // With request code 0 and FLAG_UPDATE_CURRENT, a later game launch updates the
                    // extras of this same PendingIntent, so the repeating alarm carries the newest
                    // package and pid.
                    final PendingIntent senderSurfaceFlinger = PendingIntent.getBroadcast(NCleaner.context, 0, i,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // Elapsed-realtime alarm starting now and repeating about every 50 seconds; as
                    // an inexact alarm, the system may shift its firing times.
                    NCleaner.alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime(),
                            50000L,
                            senderSurfaceFlinger);
                }
            }
        }).start();
    }
}
