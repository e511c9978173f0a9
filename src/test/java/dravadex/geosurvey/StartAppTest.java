/*
 * Launches the app the way the launcher does and follows StartActivity's routing on a fresh
 * install. It asks the package manager for the launch intent, builds StartActivity with it and
 * advances the main looper so that delayed routing runs. It then builds the screen that was
 * started, draws it into a bitmap and writes the bitmap as a PNG.
 */
package dravadex.geosurvey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dravadex.geosurvey.Activities.Dashboard.StartActivity;
import dravadex.geosurvey.Activities.Login.PhoneNoActivity;

/**
 * The start: launches the app as Android does (the manifest's MAIN/LAUNCHER intent), lets
 * StartActivity route, prints the activity that comes up and writes target/start.png of its
 * screen. On a fresh install that is the phone number screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOnFreshInstallShowsPhoneNumberScreen() throws Exception {
        // Standin.start() runs before any activity is built, the same way TestSupport.register and
        // signIn call it first.
        Standin.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // idleFor advances the looper's clock by two seconds, so work posted with a delay up to
        // that long also runs. A plain idle() would only run tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // getNextStartedActivity returns null when nothing was started, so a routing failure shows
        // up as a NullPointerException on the next line.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(PhoneNoActivity.class.getName(), next.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(PhoneNoActivity.class, next).setup().get();
        System.out.println("Started: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView().getRootView();
        // EXACTLY specs force the decor view to the full 1080 by 1920 size. Measure and layout
        // must both come before draw, or every view keeps a zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
