package com.tortetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.CameraStandIn;

/**
 * The app's start, not a test: runs the camera stand-in at the device.ip address over a media
 * folder (-Dstart.media, default target/camera-media), opens the launcher under Robolectric,
 * prints what the screen shows and saves a screenshot (-Dstart.shot, default target/start.png;
 * drawn only where Robolectric's native graphics run, which -Dstart turns on for x86-64).
 * Run: mvn -q test -Dstart -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File media = new File(System.getProperty("start.media", "target/camera-media"));
        media.mkdirs();
        CameraStandIn camera = new CameraStandIn(media, Util.getDeciceIP());
        camera.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            // the launcher looks for the camera on a thread of its own
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
            }
            System.out.println("Camera stand-in at " + Util.getDeciceIP() + ", media in " + media.getAbsolutePath());
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            print(screen.getWindow().getDecorView(), "  ");

            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File shot = new File(System.getProperty("start.shot", "target/start.png"));
            FileOutputStream out = new FileOutputStream(shot);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + shot.getAbsolutePath() + " (graphics: "
                    + System.getProperty("robolectric.graphicsMode", "LEGACY, so blank") + ")");
        } finally {
            camera.stop();
        }
    }

    /** The texts of the visible views, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
