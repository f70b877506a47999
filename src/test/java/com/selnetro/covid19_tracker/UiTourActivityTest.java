/*
 * Checks the tour screen. Horizontal swipes on its overlay move the image scroll view one screen
 * width per page and stop at pages 0 and 4, and the dot bar highlights the current page. The
 * finish button always closes the tour, but it opens the home screen only when the tour was not
 * started from there.
 */
package com.selnetro.covid19_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode lets the dot bar be drawn into a real bitmap, so dotColor reads actual
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiTourActivityTest {
    private static UiTourActivity start(Intent intent) {
        UiTourActivity tour = Robolectric.buildActivity(UiTourActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tour;
    }

    /**
     * Swipes the overlay and gives the page scroll 500 ms of looper time to settle.
     */
    private static void swipeAndSettle(UiTourActivity tour, int dx) {
        TestSupport.swipe(tour.findViewById(R.id.uiTourOverlapper), dx);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The colour of each dot, read from the drawn dots bar. */
    private static int dotColor(View dots, int dot) {
        Bitmap picture = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(picture));
        // Samples the vertical middle at (2 × dot + 1) / 10 of the width, the centre of that dot's
        // fifth of the bar; dot 4 is read at 9/10.
        return picture.getPixel(dots.getWidth() * (2 * dot + 1) / 10, dots.getHeight() / 2);
    }

    @Test
    public void swipesMoveOnePageAndStopAtBothEnds() {
        UiTourActivity tour = start(new Intent());
        HorizontalScrollView scroll = tour.findViewById(R.id.uiTourImageScrollView);
        View dots = tour.findViewById(R.id.tourProgressBar);
        int width = tour.getResources().getDisplayMetrics().widthPixels;

        // One leftward swipe moves one page, scrolled to exactly one screen width.
        swipeAndSettle(tour, -200);
        assertEquals(1, tour.currentIndex);
        assertEquals(width, scroll.getScrollX());
        // Four more swipes, but only three pages remain, so the last one leaves the tour at page
        // 4.
        for (int i = 0; i < 4; i++) {
            swipeAndSettle(tour, -200);
        }
        assertEquals(4, tour.currentIndex);
        assertEquals(4 * width, scroll.getScrollX());
        // The current dot is 0xFF4C98AF and the others are white.
        assertEquals(0xFF4C98AF, dotColor(dots, 4));
        assertEquals(0xFFFFFFFF, dotColor(dots, 3));

        // Five rightward swipes from page 4 reach page 0 after four, and the fifth leaves it
        // there.
        for (int i = 0; i < 5; i++) {
            swipeAndSettle(tour, 200);
        }
        assertEquals(0, tour.currentIndex);
        assertEquals(0, scroll.getScrollX());
        assertEquals(0xFF4C98AF, dotColor(dots, 0));
        assertEquals(0xFFFFFFFF, dotColor(dots, 1));
    }

    @Test
    public void finishOpensTheHomeScreenUnlessOpenedFromIt() {
        UiTourActivity launched = start(new Intent());
        launched.findViewById(R.id.finishTourButton).performClick();
        assertEquals(NewLandingPage.class.getName(),
                shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launched.isFinishing());

        // The extra is the string true; with it, finishing starts no activity.
        UiTourActivity fromHome = start(new Intent().putExtra("passed_from_landing_page", "true"));
        fromHome.findViewById(R.id.finishTourButton).performClick();
        assertNull(shadowOf(fromHome).getNextStartedActivity());
        assertTrue(fromHome.isFinishing());
    }
}
