/*
 * Exercises the image tiles through one shared routine. Each tile is built in a plain host
 * activity and points at a file URL in a temporary folder that starts empty, so the first load
 * fails. The routine then copies a real PNG there, taps to retry, waits for the loaded image and
 * taps again to open WebViewActivity. MiddleTile and ImageTileCard each run it with their own
 * image view id.
 */
package com.selnetro.covid19_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.selnetro.covid19_tracker.layout_utilities.WebViewActivity;
import com.selnetro.covid19_tracker.layout_utilities.tiles.ImageTileCard;
import com.selnetro.covid19_tracker.layout_utilities.tiles.MiddleTile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BiFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MiddleTile and ImageTileCard load their image, open the page once loaded and retry a failed load. */
@RunWith(RobolectricTestRunner.class)
public class ImageTilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void loadFailRetryOpen(BiFunction<Activity, String, android.view.View> makeTile, int imageId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(folder.getRoot(), "tile.png");
        String url = image.toURI().toString();
        android.view.View tile = makeTile.apply(host, url);
        ImageView view = tile.findViewById(imageId);
        // Until a load completes, the image view shows a progress drawable as its placeholder.
        assertTrue(view.getDrawable() instanceof CircularProgressDrawable);

        // the file is not there yet: the placeholder stays and a tap retries
        TestSupport.waitFor(tile::hasOnClickListeners);
        assertTrue(view.getDrawable() instanceof CircularProgressDrawable);
        Files.copy(Paths.get("src/main/res/drawable/tour1.png"), image.toPath());
        tile.performClick();
        // While the image is missing, a click only retries the load and starts no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
        // The loaded image arrives as a TransitionDrawable whose second layer must be the bitmap.
        TestSupport.waitFor(() -> view.getDrawable() instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) view.getDrawable()).getDrawable(1) instanceof BitmapDrawable);

        // Once the image is loaded, the same click opens WebViewActivity with the tile's URL as
        // the "URL" extra. Here that is the image's own file URL.
        tile.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("URL"));
    }

    @Test
    public void middleTileLoadsRetriesAndOpensItsPage() throws Exception {
        // Each tile type is checked through its own image view id, since the lookup runs on that
        // tile's layout.
        loadFailRetryOpen((host, url) -> new MiddleTile(host, "caption", url, 300, 200), R.id.mid_tile_image);
    }

    @Test
    public void imageTileCardLoadsRetriesAndOpensItsPage() throws Exception {
        loadFailRetryOpen((host, url) -> new ImageTileCard(host, url, 150, 100), R.id.bottom_left_tile_image);
    }
}
