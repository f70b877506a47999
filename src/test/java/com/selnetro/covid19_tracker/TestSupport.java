package com.selnetro.covid19_tracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import dataserver.DataServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers the screen and service tests share: the data server, waiting, touches and texts. */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts the data server stand-in on the port of the app's URL, serving the given figures. */
    static DataServer startServer(Path figures, String json) throws Exception {
        Files.write(figures, json.getBytes("UTF-8"));
        String url = RuntimeEnvironment.getApplication().getString(R.string.TOP_TILE_DATA_URL);
        return DataServer.start(Uri.parse(url).getPort(), figures);
    }

    /** Runs the main looper until the condition holds, waiting for worker threads in between. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** A horizontal fling over the view, leftwards when dx is negative. */
    static void swipe(View view, int dx) {
        float y = view.getHeight() / 2f, x = view.getWidth() / 2f - dx / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        touch(view, down, down + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y);
        touch(view, down, down + 100, MotionEvent.ACTION_UP, x + dx, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, down, down + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Every shown text under the view, in layout order. */
    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
