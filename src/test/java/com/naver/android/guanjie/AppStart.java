package com.naver.android.guanjie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.naver.android.guanjie.ui.SplashActivity;
import com.naver.android.guanjie.ui.memory.WaveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): launches the app as the platform would and follows each screen it
 * opens, printing its class and saving a picture of it into target/screens/. Not a test: the
 * default test run leaves it out. -DreturningUser=true stores isAccessTerm first, as an earlier
 * run would have.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("returningUser")) {
            NCleaner.sharedPref.edit().putBoolean("isAccessTerm", true).commit();
        }
        File dir = new File("target/screens");
        dir.mkdirs();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(NCleaner.context, SplashActivity.class);
        Class<? extends Activity> screen = SplashActivity.class;
        ActivityController<? extends Activity> controller = null;
        for (int n = 1; screen != null && n <= 5; n++) {
            controller = Robolectric.buildActivity(screen, intent).setup();
            Activity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            String name = n + "-" + screen.getSimpleName();
            save(activity, new File(dir, name + ".png"));
            System.out.println("screen " + n + ": " + screen.getName() + " -> " + new File(dir, name + ".png"));

            intent = shadowOf(activity).getNextStartedActivity();
            screen = intent == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        // The user leaves the last screen, so its memory wave thread ends before the host goes away.
        controller.pause().stop().destroy();
        if (WaveView.mThread != null) {
            WaveView.mThread.join(2000);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
