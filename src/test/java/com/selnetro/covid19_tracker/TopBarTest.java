/*
 * Checks the figures strip on the home screen against a local data server. The strip builds an
 * Indian and a world tile from one JSON reply, flips between them on a timer, reloads every
 * minute, and opens a web page when tapped. When the fetch fails it shows an error card that
 * retries when clicked, and when the reply is partial it keeps a loading card. StatsTile is also
 * built directly to check its number grouping and percentages.
 */
package com.selnetro.covid19_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selnetro.covid19_tracker.layout_utilities.tiles.ErrorIconCard;
import com.selnetro.covid19_tracker.layout_utilities.tiles.LoadIconCard;
import com.selnetro.covid19_tracker.layout_utilities.tiles.StatsTile;

import dataserver.DataServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live figures strip of NewLandingPage, and the StatsTile rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TopBarTest {
    /**
     * One reply with both blocks: govData uses confirmCases and cured, and wldData uses cases and
     * recovered.
     */
    static final String FIGURES = "{\"govData\":{\"confirmCases\":\"1234567\",\"cured\":\"1000000\",\"death\":\"34567\"},"
            + "\"wldData\":{\"cases\":\"2000000\",\"recovered\":\"1500000\",\"death\":\"100000\"}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        TestSupport.texts(view, texts);
        return texts;
    }

    /**
     * Builds the home screen through its full lifecycle and runs the pending main-looper work.
     */
    static NewLandingPage open() {
        NewLandingPage page = Robolectric.buildActivity(NewLandingPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void stripLoadsBothTilesScrollsRefreshesAndOpensThePage() throws Exception {
        Path figures = folder.newFile().toPath();
        DataServer server = TestSupport.startServer(figures, FIGURES);
        try {
            NewLandingPage page = open();
            LinearLayout strip = page.findViewById(R.id.topBarTile);
            // Figures arrive from another thread, so the test polls until both tiles are added.
            TestSupport.waitFor(() -> strip.getChildCount() == 2);
            // Indian grouping puts a comma before the last three digits and then after every two:
            // 1234567 gives 12,34,567. Percentages are of the confirmed cases: 1000000 of 1234567
            // is 81.0 %, and 34567 of 1234567 is 2.8 %, shown as 3 %.
            assertEquals(Arrays.asList("INDIAN STATISTICS", "CONFIRMED\n12,34,567", "CURED\n10,00,000(81%)",
                    "DEATH\n34,567(3%)"), texts(strip.getChildAt(0)));
            assertEquals(Arrays.asList("WORLD STATISTICS", "CONFIRMED\n20,00,000", "CURED\n15,00,000(75%)",
                    "DEATH\n1,00,000(5%)"), texts(strip.getChildAt(1)));

            // The strip moves to page 1 by 6 s and back to page 0 by 14 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(1, page.currentPage);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertEquals(0, page.currentPage);
            // the reload at 60 s brings the new figures and keeps one scroll cycle
            Files.write(figures, FIGURES.replace("1234567", "2345678").getBytes("UTF-8"));
            // 6 + 8 + 46 = 60 s of looper time reaches the reload, which reads the rewritten file.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
            TestSupport.waitFor(() -> texts(strip.getChildAt(0)).contains("CONFIRMED\n23,45,678"));
            int before = page.currentPage;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // Another 6 s still flips the page from wherever the reload left it.
            assertEquals(1 - before, page.currentPage);

            // Tapping a tile shows the government page in the WebView and reveals the back button.
            strip.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = page.findViewById(R.id.webview1);
            assertEquals("https://www.mygov.in/covid-19/", shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, page.findViewById(R.id.backButton).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownShowsAnErrorCardThatRetriesAndAReplyWithoutWorldDataKeepsLoading() throws Exception {
        // No server runs yet, so the first fetch fails and the strip shows an error card.
        NewLandingPage page = open();
        LinearLayout strip = page.findViewById(R.id.topBarTile);
        TestSupport.waitFor(() -> strip.getChildAt(0) instanceof ErrorIconCard);

        DataServer server = TestSupport.startServer(folder.newFile().toPath(), FIGURES);
        try {
            // Clicking the error card fetches again; this time the server answers and both tiles
            // appear.
            strip.getChildAt(0).performClick();
            TestSupport.waitFor(() -> strip.getChildCount() == 2 && strip.getChildAt(1) instanceof StatsTile);
        } finally {
            server.stop();
        }

        server = TestSupport.startServer(folder.newFile().toPath(), "{\"govData\":{\"confirmCases\":\"10\",\"cured\":\"5\",\"death\":\"1\"}}");
        try {
            // Forces a reload of a reply with govData alone; after a second of real time the strip
            // holds only the loading card, so the partial reply adds no tiles.
            NewLandingPage.refreshTopBar(page);
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, strip.getChildCount());
            assertTrue(strip.getChildAt(0) instanceof LoadIconCard);
        } finally {
            server.stop();
        }
    }

    static StatsTile tile(String key, String cases, String cured, String deaths) throws Exception {
        // Picks the field names of each block: confirmCases and cured for govData, cases and
        // recovered for any other key.
        boolean gov = key.equals("govData");
        JSONObject figures = new JSONObject().put(gov ? "confirmCases" : "cases", cases)
                .put(gov ? "cured" : "recovered", cured).put("death", deaths);
        return new StatsTile(RuntimeEnvironment.getApplication(), new JSONObject().put(key, figures), 300, 100);
    }

    @Test
    public void statsTileGroupsIndianStyleAndRoundsPercentages() throws Exception {
        // 1234567890 groups as 1,23,45,67,890; 999 and 123456 of it are far below 0.5 % and show 0
        // %; a value that already holds commas is read and shown the same way.
        assertEquals(Arrays.asList("INDIAN STATISTICS", "CONFIRMED\n1,23,45,67,890", "CURED\n999(0%)", "DEATH\n1,23,456(0%)"),
                texts(tile("govData", "1234567890", "999", "1,23,456")));
        // 3/8 = 37.5 % and 1/8 = 12.5 % round up
        assertEquals(Arrays.asList("WORLD STATISTICS", "CONFIRMED\n8", "CURED\n3(38%)", "DEATH\n1(13%)"),
                texts(tile("worldData", "8", "3", "1")));
    }
}
