/*
 * Drives the launch path under Robolectric with native graphics. It builds the splash and advances
 * the paused main looper past its delay, then builds whichever activity the splash started. It
 * reports that activity's tab count and renders its decor view into a bitmap.
 */
package com.peldevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.peldevia.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its launcher would (mvn -B test -Dtest=StartApp): App from the manifest, the
 * splash, then the screen it opens. Prints that screen and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts its next activity from a message due 3000 ms after creation; without
        // this idle getNextStartedActivity returns null and the next statement fails.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // The target is resolved from the started intent's class name, so the test follows
        // whatever activity the splash chose; asSubclass throws if that class is not an Activity.
        Activity main = Robolectric.buildActivity(
                Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class))
                .setup().get();
        // Twenty 50 ms steps give 1000 ms of looper time for posted frames and image loads to
        // settle before views are read.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        System.out.println("Reached " + main.getClass().getSimpleName() + " with " + tabs.getTabCount() + " tabs");

        View window = main.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out
        // by setup().
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist or the
        // stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
