/*
 * Starts the local data server on port 8765 with the figures stub. It resolves the launcher
 * activity from the package manager rather than naming a class, and runs that activity through its
 * full setup. It then collects and prints every text on the screen, renders the decor view into a
 * bitmap saved as target/screen.png, and checks the colour of the centre pixel.
 */
package com.selnetro.covid19_tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import dataserver.DataServer;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches the activity the manifest marks as launcher, with the data server
 * stand-in running, prints the texts on its screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void launcherShowsTheFirstTourPage() throws Exception {
        // The server is stopped in the finally block, so the port is freed even when an assertion
        // or the launch fails.
        DataServer server = DataServer.start(8765, Paths.get("stubs/figures.json"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Idling the main looper runs the work posted during setup before the screen is read
            // or drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            TestSupport.texts(screen, texts);
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ": " + texts);
            // The bitmap takes the decor view's laid-out size. Drawing real pixels into it relies
            // on the native graphics mode set on the class.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // the first tour placeholder fills the middle of the screen
            assertEquals(0xFF3949AB, picture.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
        } finally {
            server.stop();
        }
    }
}
