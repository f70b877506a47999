/*
 * Drives NewLandingPage, opened through TopBarTest, by clicking its tiles and buttons. Each check
 * looks at the view the click leaves last in the centre container tagged "CENTER_FRAG". The tests
 * cover the web pages and their offline error page, the wrapping bulletin carousel, the
 * close-contacts list with its alert image, and the back button. Contact rows are inserted
 * straight into interaction_table, so the list and the alert read data the tests control.
 */
package com.selnetro.covid19_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selnetro.covid19_tracker.data.InteractionDbHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The centre pages of NewLandingPage, opened from its icon tiles and buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CentrePagesTest {
    /**
     * One day in milliseconds, used to place a row 16 days back, outside the 15-day recent window.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    static ViewGroup centre(NewLandingPage page) {
        return page.getWindow().getDecorView().findViewWithTag("CENTER_FRAG");
    }

    /** Taps icon tile `index` of a tile bar and returns the page it put in the centre. */
    static View openTile(NewLandingPage page, int bar, int index) {
        LinearLayout tiles = page.findViewById(bar);
        tiles.getChildAt(index).findViewById(R.id.iconImage).performClick();
        // Idling after the click lets posted work finish. Only then is the centre's last child,
        // the newly shown page, returned.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup centre = centre(page);
        return centre.getChildAt(centre.getChildCount() - 1);
    }

    /**
     * Start and end are the same instant, so each row is a zero-length contact ending at `end`.
     * The helper is closed after every insert by try-with-resources.
     */
    static void addContact(String key, long end) {
        ContentValues row = new ContentValues();
        row.put("key_string", key);
        row.put("contact_time_start", end);
        row.put("contact_time_end", end);
        try (InteractionDbHelper db = new InteractionDbHelper(RuntimeEnvironment.getApplication())) {
            db.getWritableDatabase().insert("interaction_table", null, row);
        }
    }

    @Test
    public void webPagesLoadTheirUrlOrTheErrorPageAndReloadOnPull() {
        NewLandingPage page = TopBarTest.open();
        int childrenBefore = centre(page).getChildCount();
        // Tile 0 of the first bar is the live page. Once a page is shown, the back button must be
        // visible.
        View live = openTile(page, R.id.firstTileBar, 0);
        WebView web = live.findViewById(R.id.webview1);
        assertEquals(page.getString(R.string.live_stats_url), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.backButton).getVisibility());
        // Reporting 100% progress to the page's chrome client must hide its progress bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, live.findViewById(R.id.progressBar).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next page loads the bundled error page instead of its own
        // URL.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View centres = openTile(page, R.id.secondTileBar, 1);
        // Two pages have been opened, yet the count is only one child more than before. The second
        // page takes the place of the first rather than stacking on it.
        assertEquals(childrenBefore + 1, centre(page).getChildCount());
        web = centres.findViewById(R.id.webview1);
        assertEquals("file:///android_asset/error_page.html", shadowOf(web).getLastLoadedUrl());

        View pull = centres.findViewById(R.id.swipeContainer);
        long now = android.os.SystemClock.uptimeMillis();
        // Down at y 10, move to 200, up at 300, all at x 50: a pull-down on the refresh container.
        // It reloads the page's own URL even though the network is still absent.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 300}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 50, step[1], 0));
        }
        assertEquals(page.getString(R.string.test_centres_url), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bulletinSwipesWrapAtBothEndsAndTapClicksTheShownPage() {
        NewLandingPage page = TopBarTest.open();
        View bulletin = openTile(page, R.id.firstTileBar, 1);
        LinearLayout pages = bulletin.findViewById(R.id.bulletinFragTile);
        // Fifteen pages sit side by side, so the strip is fifteen page widths wide.
        assertEquals(15, pages.getChildCount());
        assertEquals(15 * page.fragWidth, pages.getLayoutParams().width);
        View overlay = bulletin.findViewById(R.id.bulletinFragTileOverlapper);
        View scroll = bulletin.findViewById(R.id.bulletinScrollView);
        // Swiping right on the first page wraps to the last one, page 14. The half-second idle
        // lets the smooth scroll finish before the offset is read.
        TestSupport.swipe(overlay, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(14 * page.fragWidth, scroll.getScrollX());
        TestSupport.swipe(overlay, -200);
        // Two left swipes go from page 14 to 0, wrapping, and then to 1, so the offset is one page
        // width.
        TestSupport.swipe(overlay, -200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(page.fragWidth, scroll.getScrollX());

        boolean[] clicked = new boolean[1];
        // The listener is set on page 1, the one now shown, so the overlay tap must reach the
        // visible page.
        pages.getChildAt(1).setOnClickListener(v -> clicked[0] = true);
        TestSupport.tap(overlay);
        assertTrue(clicked[0]);
    }

    /**
     * Flattens each adapter item to "name:count" so whole lists can be compared.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Dictionary person = (Dictionary) list.getAdapter().getItem(i);
            rows.add(person.get("name") + ":" + person.get("contact_count"));
        }
        return rows;
    }

    @Test
    public void contactsListCountsRowsPerKeyAndRefreshes() {
        NewLandingPage page = TopBarTest.open();
        View contacts = openTile(page, R.id.secondTileBar, 0);
        ListView list = contacts.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());

        long now = System.currentTimeMillis();
        // Keys A, A, B, A give counts 3 and 1. Which key becomes Person 1 is not fixed, so both
        // orders pass.
        for (String key : new String[]{"A", "A", "B", "A"}) {
            addContact(key, now);
        }
        // Rows added after the page opened appear once refresh is clicked.
        contacts.findViewById(R.id.refreshContacts).performClick();
        assertTrue(rows(list).equals(Arrays.asList("Person 1:3", "Person 2:1"))
                || rows(list).equals(Arrays.asList("Person 1:1", "Person 2:3")));
        addContact("B", now);
        contacts.findViewById(R.id.refreshContacts).performClick();
        // One more B row makes the counts 3 and 2. Comparing as sets again ignores which person
        // comes first.
        assertEquals(new HashSet<>(Arrays.asList("Person 1:3", "Person 2:2")), new HashSet<>(rows(list)));
    }

    static int alertColor(View contacts) {
        // Samples pixel (1, 1) of the alert bitmap, so the check reads the colour actually shown
        // rather than a resource id.
        return ((BitmapDrawable) ((ImageView) contacts.findViewById(R.id.alertImage)).getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void alertTurnsToDangerAtSixRecentContacts() {
        long now = System.currentTimeMillis();
        // Keys A to E are five distinct recent keys, with E twice. OLD ended 16 days ago and falls
        // outside the window. Five counted contacts keep the first colour.
        for (String key : new String[]{"A", "B", "C", "D", "E", "E"}) {
            addContact(key, now);
        }
        addContact("OLD", now - 16 * DAY);
        NewLandingPage page = TopBarTest.open();
        View contacts = openTile(page, R.id.secondTileBar, 0);
        assertEquals(0xFF43A047, alertColor(contacts));
        // F is a sixth distinct recent key, so after a refresh the alert switches to the second
        // colour.
        addContact("F", now);
        contacts.findViewById(R.id.refreshContacts).performClick();
        assertEquals(0xFFE53935, alertColor(contacts));
    }

    @Test
    public void backShowsTheEmptyPageAndHidesItself() {
        NewLandingPage page = TopBarTest.open();
        page.howitworks(null);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup centre = centre(page);
        View back = page.findViewById(R.id.backButton);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The how-it-works page is recognised by its first text.
        assertTrue(TopBarTest.texts(centre.getChildAt(centre.getChildCount() - 1)).get(0).startsWith("Keep Bluetooth"));

        // Back replaces the page with an empty view group that holds no web view, and hides the
        // back button again.
        back.performClick();
        View empty = centre.getChildAt(centre.getChildCount() - 1);
        assertEquals(0, ((ViewGroup) empty).getChildCount());
        assertNull(empty.findViewById(R.id.webview1));
        assertEquals(View.GONE, back.getVisibility());
    }
}
