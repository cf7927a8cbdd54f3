/*
 * Starts the app under Robolectric the way the launcher does and saves a PNG of each activity it
 * passes through. The launcher activity is found by resolving a MAIN/LAUNCHER intent limited to
 * this package, then built with that intent and set up. Each loop runs the main looper through
 * Driver.settle and draws the window's decor view into a bitmap. When the screen started another
 * activity, the loop moves on to it through Driver.next, which also ends the earlier screen if it
 * is finishing.
 */
package com.welrario;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app (README: mvn -B test -Dtest=AppStart): starts the
 * manifest's launcher activity as Android does, runs the main looper past the splash delay, and
 * writes a PNG of each screen shown to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; with no launcher activity for the package this throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), launch)
                .setup().get();
        File folder = new File("target/screens");
        folder.mkdirs();
        // i numbers the files in the order the screens appear, so each name is the count, a dash
        // and the activity's class name.
        for (int i = 1; screen != null; i++) {
            Driver.settle(4000);
            View decor = screen.getWindow().getDecorView();
            // The decor view must have a size by now, since createBitmap rejects a zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(folder, i + "-" + screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen shown: " + png);
            // peek leaves the intent queued for Driver.next to take; the loop ends on the first
            // screen that started nothing.
            screen = org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() == null ? null : Driver.next(screen);
        }
    }
}
