/*
 * Covers LandingPage, opened with a full setup and an idle main looper. One test walks the three
 * tile rows: their sizes and counts, the top row's failed figures load and its retry against a
 * local data server, swipes that wrap at both ends, taps that open WebViewActivity, and the timed
 * auto-scroll. The others check the bottom-right buttons, the contacts list opened from Close
 * Contacts, and the button's count of distinct keys.
 */
package com.selnetro.covid19_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selnetro.covid19_tracker.layout_utilities.tiles.ErrorIconCard;
import com.selnetro.covid19_tracker.layout_utilities.tiles.ImageTileCard;
import com.selnetro.covid19_tracker.layout_utilities.tiles.MiddleTile;
import com.selnetro.covid19_tracker.layout_utilities.tiles.StatsTile;

import dataserver.DataServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LandingPage, the older home screen. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static LandingPage open() {
        LandingPage page = Robolectric.buildActivity(LandingPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Advances the main looper's clock, running every delayed post that falls due in that time.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reports the next started activity as its short class name plus its "URL" extra. The extra
     * prints as "null" when it is absent.
     */
    static String started(LandingPage page) {
        Intent next = shadowOf(page).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " " + next.getStringExtra("URL");
    }

    @Test
    public void rowsLoadSwipeWrapTapAndAutoScroll() throws Exception {
        LandingPage page = open();
        // After setup the loading view is gone, and the middle row is taller than the top row.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.loadingView).getVisibility());
        assertTrue(page.topTileHeight > 0 && page.midTileHeight > page.topTileHeight && page.bottomTileHeight > 0);
        LinearLayout top = page.findViewById(R.id.topTile), mid = page.findViewById(R.id.midTile),
                bottom = page.findViewById(R.id.bottomLeftTile);
        // The middle row holds 15 tiles and the bottom row 10. Each bottom image is half the
        // screen wide.
        assertEquals(15, mid.getChildCount());
        assertTrue(mid.getChildAt(14) instanceof MiddleTile);
        assertEquals(10, bottom.getChildCount());
        assertTrue(bottom.getChildAt(9) instanceof ImageTileCard);
        assertEquals(page.screenWidth / 2, bottom.getChildAt(0).findViewById(R.id.bottom_left_tile_image).getLayoutParams().width);

        // before the figures arrive, a tap on the row retries the load
        TestSupport.waitFor(() -> top.getChildAt(0) instanceof ErrorIconCard);
        DataServer server = TestSupport.startServer(folder.newFile().toPath(), TopBarTest.FIGURES);
        try {
            TestSupport.tap(page.findViewById(R.id.topTileOverlapper));
            // Once the figures arrive, the top row holds two children, with a StatsTile first.
            TestSupport.waitFor(() -> top.getChildCount() == 2 && top.getChildAt(0) instanceof StatsTile);
        } finally {
            server.stop();
        }
        // A tap on the loaded top row opens its source page in WebViewActivity.
        TestSupport.tap(page.findViewById(R.id.topTileOverlapper));
        assertEquals(".layout_utilities.WebViewActivity https://www.mygov.in/covid-19/", started(page));

        // A right swipe steps a row back one tile, so the middle row wraps from 0 to 14, and a
        // left swipe returns it to 0. Left swipes move the bottom and top rows from 0 to 1.
        TestSupport.swipe(page.findViewById(R.id.midTileOverlapper), 200);
        assertEquals(14, page.midIndex);
        TestSupport.swipe(page.findViewById(R.id.midTileOverlapper), -200);
        TestSupport.swipe(page.findViewById(R.id.bottomLeftTileOverlapper), -200);
        assertEquals(0, page.midIndex);
        assertEquals(1, page.bottomIndex);
        TestSupport.swipe(page.findViewById(R.id.topTileOverlapper), -200);
        assertEquals(1, page.topIndex);

        // After 3 s each row has stepped back one tile: middle 0 to 14, bottom 1 to 0, top 1 to 0.
        idleFor(3);
        assertEquals(14, page.midIndex);
        assertEquals(0, page.bottomIndex);
        assertEquals(0, page.topIndex);
        // After 8 s more, the bottom row wraps from 0 to 9 and the two-tile top row from 0 to 1.
        // The middle row stays at 14.
        idleFor(8);
        assertEquals(9, page.bottomIndex);
        assertEquals(1, page.topIndex);
        assertEquals(14, page.midIndex);
        // Only after 12 s more does the middle row step on, from 14 to 13.
        idleFor(12);
        assertEquals(13, page.midIndex);
    }

    @Test
    public void buttonsOpenTheirScreensAndTheContactsList() {
        long now = System.currentTimeMillis();
        // Keys A, B, A, A give two distinct keys for the button. The list shows counts 3 and 1,
        // with either key as Person 1.
        for (String key : new String[]{"A", "B", "A", "A"}) {
            CentrePagesTest.addContact(key, now);
        }
        LandingPage page = open();
        Button closeContacts = page.findViewById(R.id.closeContacts);
        assertEquals("Close Contacts (2)", closeContacts.getText().toString());
        closeContacts.performClick();
        // The activity is built from the intent the button started, so the list is read on
        // ContactsListActivity's own screen.
        ContactsListActivity contacts = Robolectric.buildActivity(ContactsListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        List<String> rows = CentrePagesTest.rows(contacts.findViewById(R.id.listView));
        assertTrue(rows.equals(Arrays.asList("Person 1:3", "Person 2:1")) || rows.equals(Arrays.asList("Person 1:1", "Person 2:3")));

        LinearLayout buttons = page.findViewById(R.id.bottomRightTile);
        // The three bottom-right buttons open, in order, the form page, the find-more page and
        // InfoActivity, which gets no URL extra.
        buttons.getChildAt(0).performClick();
        assertEquals(".layout_utilities.WebViewActivity https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform", started(page));
        buttons.getChildAt(1).performClick();
        assertEquals(".layout_utilities.WebViewActivity " + page.getString(R.string.FIND_MORE_URL), started(page));
        buttons.getChildAt(2).performClick();
        assertEquals(".InfoActivity null", started(page));
    }

    @Test
    public void closeContactsCountsDistinctKeys() {
        // With an empty table the button reads 0.
        assertEquals("Close Contacts (0)", ((Button) open().findViewById(R.id.closeContacts)).getText().toString());
        // All six rows end 1000 ms after the epoch, long before now, yet the button counts the
        // three distinct keys A, B and C.
        for (String key : new String[]{"A", "A", "B", "C", "A", "C"}) {
            CentrePagesTest.addContact(key, 1000);
        }
        assertEquals("Close Contacts (3)", ((Button) open().findViewById(R.id.closeContacts)).getText().toString());
    }
}
