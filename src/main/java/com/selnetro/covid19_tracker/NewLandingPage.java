/*
 * Runs the app's home screen: a top bar that fetches live statistics and cycles between two stat
 * tiles, four icon tiles and a back button that load an InfoPageFragment into the centre area, and
 * a start-up chain that checks location permission, location settings and Bluetooth before
 * restarting the scanner and advertiser services. onCreate defers all sizing to a runnable posted
 * on a view, and only that runnable calls refreshTopBar and checkLocationPermission, so every size
 * field is set before any tile or fragment reads it. refreshTopBar, the scroll runnable and the
 * refresh runnable share the handler, dataLoaded and currentPage on the main thread. The
 * permission, settings, Bluetooth-enable and activity-result callbacks lead into each other,
 * several refusals finish the activity, and onResume reruns the chain after the first resume.
 */
package com.selnetro.covid19_tracker;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selnetro.covid19_tracker.layout_utilities.tiles.ErrorIconCard;
import com.selnetro.covid19_tracker.layout_utilities.tiles.IconTile;
import com.selnetro.covid19_tracker.layout_utilities.tiles.LoadIconCard;
import com.selnetro.covid19_tracker.layout_utilities.tiles.StatsTile;
import com.selnetro.covid19_tracker.services_related.AdvertiserService;
import com.selnetro.covid19_tracker.services_related.ScannerService;
import com.selnetro.covid19_tracker.services_related.ServicesRestarter;
import com.google.android.gms.common.api.h;
import com.google.android.gms.e.b;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.d;
import com.google.android.gms.location.i;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLandingPage extends AppCompatActivity {
    /**
     * urls[0] is the page the government stats tile opens; the world tile passes its URL as a
     * literal instead.
     */
    private String[] urls = {"https://www.mygov.in/covid-19/", "https://www.worldometers.info/coronavirus/"};
    /**
     * Set true only after a response has been parsed and both tiles built, and reset to false at
     * the start of every refresh; the scroll runnable moves the bar only while it is true.
     */
    boolean dataLoaded = false;
    /**
     * resumedOnce lets onResume skip the first resume, whose permission check the runnable posted
     * in onCreate already makes; bluetoothEnabledByApp decides whether onDestroy broadcasts to
     * ServicesRestarter.
     */
    private boolean resumedOnce = false, bluetoothEnabledByApp = false;
    HorizontalScrollView topBarScroll;
    LinearLayout topBarTile;
    Handler handler;
    RequestQueue requestQueue;
    JSONObject govData, worldData;
    /**
     * Created in the response listener of refreshTopBar, so both stay null until the first
     * successful response; each one reschedules itself on handler.
     */
    Runnable scrollRunnable, refreshRunnable;
    /**
     * Held by the scroll runnable while it updates currentPage and scrolls, and released in a
     * finally block even when scrolling throws.
     */
    Lock scrollLock;
    ImageButton backButton;
    /**
     * currentPage is the index of the stats tile in view; pageCount matches the two tiles the
     * response listener adds to the top bar.
     */
    int currentPage = 0, pageCount = 2;
    /**
     * screenWidth comes from display metrics in onCreate; the other three are set inside the
     * runnable posted on bottomBar and stay zero until it runs.
     */
    int screenWidth, tileHeight, fragHeight, fragWidth;
    private int screenHeight;
    private BluetoothAdapter bluetoothAdapter;
    private ImageView centreLogo;
    /**
     * These three are created and used only inside checkLocationSettings.
     */
    private d locationSettingsRequest;
    private d.a locationSettingsBuilder;
    private i settingsClient;

    /**
     * Static and handed the activity explicitly, so the anonymous listeners and runnables reach
     * its fields through landingPage. Shows a loading card, sends one uncached request, and on
     * success fills the bar with two stat tiles and starts the scroll and one-minute refresh
     * cycles; on failure it shows an error card whose tap calls this method again.
     */
    static void refreshTopBar(NewLandingPage landingPage) {
        // Cleared first so any scroll that still runs while the loading card is shown leaves the
        // bar alone.
        landingPage.dataLoaded = false;
        try {
            // Both runnables are null before the first successful response; any exception from a
            // removal is ignored so the loading card is still shown.
            landingPage.handler.removeCallbacks(landingPage.refreshRunnable);
        } catch (Exception ignored) {
        }
        try {
            landingPage.handler.removeCallbacks(landingPage.scrollRunnable);
        } catch (Exception ignored) {
        }
        final LoadIconCard loadCard = new LoadIconCard(landingPage, landingPage.screenWidth, landingPage.tileHeight);
        // Drops the stat or error tiles left by the previous call before the loading card is
        // added.
        landingPage.topBarTile.removeAllViews();
        landingPage.topBarTile.addView(loadCard);
        Request liveStatsRequest = new JsonObjectRequest(landingPage.getResources().getString(R.string.TOP_TILE_DATA_URL), new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                Log.w("response", response.toString());
                try {
                    landingPage.govData = new JSONObject();
                    // The response must hold objects under govData and wldData, and each tile gets
                    // a fresh object with its section under a single key. If either key is
                    // missing, getJSONObject throws, the catch below prints it, dataLoaded stays
                    // false, no timer is scheduled here and the loading card stays.
                    landingPage.govData.put("govData", response.getJSONObject("govData"));
                    landingPage.worldData = new JSONObject();
                    landingPage.worldData.put("worldData", response.getJSONObject("wldData"));
                    landingPage.dataLoaded = true;
                    // Both tiles are a full screen width wide, so the horizontal scroll view shows
                    // one tile per page and page n starts at n * screenWidth.
                    StatsTile govTile = new StatsTile(landingPage.getApplicationContext(), landingPage.govData, landingPage.screenWidth, landingPage.tileHeight), worldTile = new StatsTile(landingPage.getApplicationContext(), landingPage.worldData, landingPage.screenWidth, landingPage.tileHeight);
                    govTile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // The fragment work is posted to handler, so it runs on a later pass
                            // of the main loop instead of inside the click dispatch.
                            landingPage.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // Builds the centre fragment with the saved centre size, the
                                    // top_tile_click mode and urls[0], tags it CENTER_FRAG, and
                                    // shows the back button so goBack can load the mode none
                                    // fragment again.
                                    InfoPageFragment frag = new InfoPageFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("fragheight", landingPage.fragHeight);
                                    bundle.putInt("fragwidth", landingPage.fragWidth);
                                    bundle.putString("activity", "top_tile_click");
                                    bundle.putString("URL", landingPage.urls[0]);
                                    frag.e(bundle);
                                    androidx.fragment.app.o transaction = landingPage.h().a();
                                    transaction.a(R.anim.slide_in_top, R.anim.slide_out_center);
                                    transaction.b(frag, "CENTER_FRAG");
                                    transaction.b();
                                    landingPage.backButton.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    });
                    worldTile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            landingPage.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // Same steps as the government tile, with the world statistics
                                    // page as the URL.
                                    InfoPageFragment frag = new InfoPageFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("fragheight", landingPage.fragHeight);
                                    bundle.putInt("fragwidth", landingPage.fragWidth);
                                    bundle.putString("activity", "top_tile_click");
                                    bundle.putString("URL", "https://www.worldometers.info/coronavirus/");
                                    frag.e(bundle);
                                    androidx.fragment.app.o transaction = landingPage.h().a();
                                    transaction.a(R.anim.slide_in_top, R.anim.slide_out_center);
                                    transaction.b(frag, "CENTER_FRAG");
                                    transaction.b();
                                    landingPage.backButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                    // Tile order fixes the page index: the government tile is page 0, the world
                    // tile page 1.
                    landingPage.topBarTile.removeAllViews();
                    landingPage.topBarTile.addView(govTile);
                    landingPage.topBarTile.addView(worldTile);
                    // Reposts itself every 8 seconds whether or not data is loaded; only
                    // removeCallbacks in refreshTopBar or onDestroy stops the cycle.
                    landingPage.scrollRunnable = new Runnable() {
                        @Override
                        public final void run() {
                            landingPage.scrollLock.lock();
                            try {
                                if (landingPage.dataLoaded) {
                                    // Steps back one page modulo pageCount. With pageCount 2: from
                                    // 0, (0 - 1) % 2 is -1 in Java and the correction below makes
                                    // it 1; from 1, 0 % 2 is 0, so the bar alternates. On a
                                    // 1080-pixel-wide screen page 1 scrolls to x = 1080.
                                    landingPage.currentPage = (landingPage.currentPage - 1) % landingPage.pageCount;
                                    if (landingPage.currentPage < 0) {
                                        landingPage.currentPage += landingPage.pageCount;
                                    }
                                    landingPage.topBarScroll.smoothScrollTo(landingPage.currentPage * landingPage.screenWidth, 0);
                                }
                            } catch (Exception e) {
                            } finally {
                                landingPage.scrollLock.unlock();
                            }
                            // Reposted after the lock is released, so the cycle goes on even when
                            // the scroll throws.
                            landingPage.handler.postDelayed(landingPage.scrollRunnable, 8000);
                        }
                    };
                    // The first scroll comes 6 seconds after the tiles appear, later ones 8
                    // seconds apart.
                    landingPage.handler.postDelayed(landingPage.scrollRunnable, 6000);
                    // Reloads the bar once a minute: refreshTopBar removes pending runnables and
                    // sends a new request, then this runnable reposts itself 60 seconds later.
                    landingPage.refreshRunnable = new Runnable() {
                        @Override
                        public final void run() {
                            refreshTopBar(landingPage);
                            landingPage.handler.postDelayed(landingPage.refreshRunnable, 60000);
                        }
                    };
                    landingPage.handler.postDelayed(landingPage.refreshRunnable, 60000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // On any Volley error the bar holds only this card, and tapping it sends the
                // request again through refreshTopBar.
                ErrorIconCard errorCard = new ErrorIconCard(landingPage.getApplicationContext(), landingPage.screenWidth, landingPage.tileHeight);
                landingPage.topBarTile.removeAllViews();
                errorCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        refreshTopBar(landingPage);
                    }
                });
                landingPage.topBarTile.addView(errorCard);
            }
        });
        // Eight-second timeout; with caching off, each refresh reaches the server instead of
        // reusing an earlier response.
        liveStatsRequest.setRetryPolicy(new DefaultRetryPolicy(8000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        liveStatsRequest.setShouldCache(false);
        landingPage.requestQueue.add(liveStatsRequest);
    }

    /**
     * Location permission gates the rest of start-up: when it is already granted the chain goes
     * straight to checkLocationSettings; otherwise the permission array is passed to the
     * androidx.core.app.a call, and onRequestPermissionsResult calls checkLocationSettings only on
     * a grant for request code 10.
     */
    private void checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.a.a(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION});
        } else {
            checkLocationSettings();
        }
    }

    /**
     * Builds a location settings request from a LocationRequest, asks the settings client to check
     * it, and attaches three listeners to the result: one runs the Bluetooth step, one handles an
     * Exception by its status code, and one logs onCanceled and finishes the activity.
     */
    private void checkLocationSettings() {
        // setup location request
        locationSettingsBuilder = new d.a();
        LocationRequest request = new LocationRequest();
        request.a = 104;
        locationSettingsBuilder.a(request);
        locationSettingsBuilder.a = true;
        locationSettingsRequest = locationSettingsBuilder.a();
        settingsClient = com.google.android.gms.location.c.a(this);

        settingsClient.a(locationSettingsRequest)
                .a(new com.google.android.gms.e.c<com.google.android.gms.location.e>() {
                    @Override
                    public final void a() {
                        // The services are started only with Bluetooth on. When it is off, the
                        // user is asked to enable it under request code 11 and nothing starts
                        // here; after the user agrees, onActivityResult sets bluetoothEnabledByApp
                        // and the next onResume reruns this chain, which then reaches the else
                        // branch.
                        if (!bluetoothAdapter.isEnabled()) {
                            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 11);
                        } else {
                            Log.w("ScanBroadCastActivity", "Starting services");
                            // Each service is stopped before it is started, so a repeated check
                            // (every later onResume runs one) stops any running instance first
                            // instead of only starting another.
                            stopService(new Intent(NewLandingPage.this, ScannerService.class));
                            stopService(new Intent(NewLandingPage.this, AdvertiserService.class));
                            startService(new Intent(NewLandingPage.this, ScannerService.class));
                            startService(new Intent(NewLandingPage.this, AdvertiserService.class));
                        }
                    }
                })
                .a(new b() {
                    public final void a(Exception e) {
                        // The exception is cast to read its status code; only the two codes below
                        // are handled, and any other code leads to no action.
                        int statusCode = ((com.google.android.gms.common.api.b) e).a();
                        switch (statusCode) {
                            case 6:
                                // location settings are not satisfied, but this can be fixed by showing the user a dialog.
                                try {
                                    // show the dialog
                                    h resolvable = (h) e;
                                    resolvable.a(NewLandingPage.this);
                                } catch (IntentSender.SendIntentException sendEx) {
                                    Log.e("GPS", "Unable to execute request.");
                                }
                                break;
                            case 8502:
                                // location settings are not satisfied and cannot be fixed here, so no dialog is shown.
                                Log.e("GPS", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");

                                break;
                        }
                    }
                }).a(new com.google.android.gms.e.a() {
            // A cancelled check ends the home screen.
            public final void a() {
                Log.e("GPS", "checkLocationSettings -> onCanceled");
                finish();
            }
        });

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    public void callHelpline(View view) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:+911123978046"));
        startActivity(callIntent);
    }

    /**
     * The extra is the string true, not a boolean, so UiTourActivity has to read it as a string.
     */
    public void feedback(View view) {
        Intent intent = new Intent(getApplicationContext(), UiTourActivity.class);
        intent.putExtra("passed_from_landing_page", "true");
        startActivity(intent);
    }

    /**
     * Loads the default centre fragment with mode none and no URL, without posting to handler,
     * then hides the clicked view; the tile handlers make the back button visible again.
     */
    public void goBack(View view) {
        InfoPageFragment frag = new InfoPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragheight", fragHeight);
        bundle.putInt("fragwidth", fragWidth);
        bundle.putString("activity", "none");
        frag.e(bundle);
        androidx.fragment.app.o transaction = h().a();
        transaction.a(R.anim.slide_in_top, R.anim.slide_out_center);
        transaction.b(frag, "CENTER_FRAG");
        transaction.b();
        view.setVisibility(View.GONE);
    }

    /**
     * Same pattern as the tile handlers: posted to handler, mode howitworks, no URL, sliding in
     * from the bottom.
     */
    public void howitworks(View view) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                InfoPageFragment frag = new InfoPageFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("fragheight", fragHeight);
                bundle.putInt("fragwidth", fragWidth);
                bundle.putString("activity", "howitworks");
                frag.e(bundle);
                androidx.fragment.app.o transaction = h().a();
                transaction.a(R.anim.slide_in_bottom, R.anim.slide_out_center);
                transaction.b(frag, "CENTER_FRAG");
                transaction.b();
                backButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the Bluetooth-enable prompt started in checkLocationSettings;
        // declining it finishes the activity.
        if (requestCode == 11) {
            switch (resultCode) {
                case RESULT_OK:
                    // bluetoothEnabledByApp is set only here, after the user turns Bluetooth on. When
                    // Bluetooth was already on, it stays false and onDestroy sends no restart
                    // broadcast.
                    bluetoothEnabledByApp = true;
                    break;
                case RESULT_CANCELED:
                    finish();
                    break;
            }
        } else if (requestCode == 214) {
            // For request code 214 only a cancel does anything, and it finishes the activity.
            if (requestCode == 214) {
                switch (resultCode) {
                    case RESULT_OK:
                        break;
                    case RESULT_CANCELED:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * All size-dependent work is posted on bottomBar so it runs on the main thread once the view
     * is attached; refreshTopBar and checkLocationPermission are called at the end of that
     * runnable, after every size field is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.new_landing_page);
        super.onCreate(savedInstanceState);
        // Queue, handler and lock are created before the posted runnable can run, since
        // refreshTopBar and the runnables it creates use all three.
        requestQueue = Volley.newRequestQueue(this);
        handler = new Handler();
        scrollLock = new ReentrantLock();
        topBarScroll = findViewById(R.id.topBarScrollView);
        // Kept for the isEnabled check in checkLocationSettings.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Raw display size in pixels; every height set below is a fraction of screenHeight.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        topBarTile = findViewById(R.id.topBarTile);
        backButton = findViewById(R.id.backButton);
        centreLogo = findViewById(R.id.centreLogoImage);
        final LinearLayout bottomBar = findViewById(R.id.bottomBar), centerContainer = findViewById(R.id.centerContainer), firstTileBar = findViewById(R.id.firstTileBar), secondTileBar = findViewById(R.id.secondTileBar);
        bottomBar.post(new Runnable() {
            @Override
            public final void run() {
                // Example for a 1080 x 2000 screen: width 1040, top bar 324, bottom bar 400,
                // centre container and logo 1200 high; each icon tile is 520 wide and 600 high, so
                // two rows of two tiles are 1200 high, the same as the centre container.
                final int height = screenHeight, width = screenWidth - 40;
                tileHeight = (int) (0.162 * height);
                topBarTile.getLayoutParams().height = tileHeight;
                bottomBar.getLayoutParams().height = (int) (0.2 * height);
                centerContainer.getLayoutParams().height = (int) (0.6 * height);
                centreLogo.getLayoutParams().height = (int) (0.6 * height);
                centreLogo.getLayoutParams().width = width;
                // Saved for every InfoPageFragment built later, which receives them as fragheight
                // and fragwidth.
                fragHeight = (int) (0.6 * height);
                fragWidth = width;
                // Each of the four tiles posts the same fragment build as the top tiles and
                // differs only in mode string, optional URL and animation; Live Statistics and
                // Test Centres pass a URL from string resources, Covid Bulletin and Track
                // Connections pass none.
                IconTile liveStatsTile = new IconTile(NewLandingPage.this, getDrawable(R.drawable.live_statistics_icon), "Live Statistics", width / 2, (int) (0.3 * height), new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                InfoPageFragment frag = new InfoPageFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("fragheight", fragHeight);
                                bundle.putInt("fragwidth", fragWidth);
                                bundle.putString("activity", "live_stats");
                                androidx.fragment.app.o transaction = h().a();
                                bundle.putString("URL", getResources().getString(R.string.live_stats_url));
                                transaction.a(R.anim.slide_in_left_top, R.anim.slide_in_left_top);
                                frag.e(bundle);
                                transaction.b(frag, "CENTER_FRAG");
                                transaction.b();
                                backButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                firstTileBar.addView(liveStatsTile);
                IconTile covidBulletin = new IconTile(NewLandingPage.this, getDrawable(R.drawable.covid_bulletin_icon), "Covid Bulletin", width / 2, (int) (0.3 * height), new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                InfoPageFragment frag = new InfoPageFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("fragheight", fragHeight);
                                bundle.putInt("fragwidth", fragWidth);
                                bundle.putString("activity", "covid_bulletin");
                                androidx.fragment.app.o transaction = h().a();
                                transaction.a(R.anim.slide_in_right_top, R.anim.slide_in_right_top);
                                frag.e(bundle);
                                transaction.b(frag, "CENTER_FRAG");
                                transaction.b();
                                backButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                firstTileBar.addView(covidBulletin);
                // No URL goes into the bundle for this mode.
                IconTile trackConnections = new IconTile(NewLandingPage.this, getDrawable(R.drawable.track_connections_icon), "Track Connections", width / 2, (int) (0.3 * height), new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                InfoPageFragment frag = new InfoPageFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("fragheight", fragHeight);
                                bundle.putInt("fragwidth", fragWidth);
                                bundle.putString("activity", "track_connections");
                                androidx.fragment.app.o transaction = h().a();
                                transaction.a(R.anim.slide_in_left_bottom, R.anim.slide_in_left_bottom);
                                frag.e(bundle);
                                transaction.b(frag, "CENTER_FRAG");
                                transaction.b();
                                backButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                secondTileBar.addView(trackConnections);
                IconTile testCentres = new IconTile(NewLandingPage.this, getDrawable(R.drawable.test_centres_icon), "Test Centres", width / 2, (int) (0.3 * height), new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                InfoPageFragment frag = new InfoPageFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("fragheight", fragHeight);
                                bundle.putInt("fragwidth", fragWidth);
                                bundle.putString("activity", "test_centres");
                                androidx.fragment.app.o transaction = h().a();
                                bundle.putString("URL", getResources().getString(R.string.test_centres_url));
                                transaction.a(R.anim.slide_in_right_bottom, R.anim.slide_in_right_bottom);
                                frag.e(bundle);
                                transaction.b(frag, "CENTER_FRAG");
                                transaction.b();
                                backButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                secondTileBar.addView(testCentres);
                // The top bar load starts only here, once tileHeight and the fragment sizes are
                // known.
                refreshTopBar(NewLandingPage.this);
                checkLocationPermission();
            }
        });
    }

    /**
     * Stops the scroll and refresh cycles so neither runnable reposts itself after the activity is
     * gone; either one may still be null if no response ever arrived.
     */
    @Override
    public void onDestroy() {
        try {
            handler.removeCallbacks(scrollRunnable);
        } catch (Exception ignored) {
        }
        try {
            handler.removeCallbacks(refreshRunnable);
        } catch (Exception ignored) {
        }
        // The broadcast goes out only when bluetoothEnabledByApp is set. setClass sends it explicitly to
        // ServicesRestarter.
        if (bluetoothEnabledByApp) {
            Log.e("DESTROY", "DESTROYED scanbroadcastactivity");
            Intent intent = new Intent();
            intent.setAction("servicesRestarter");
            intent.setClass(this, ServicesRestarter.class);
            sendBroadcast(intent);
            Log.e("DESTROY", "Sent Broadcast");
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 10 is handled; a denial finishes the activity, and an empty result, as
        // on a cancelled request, does nothing.
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationSettings();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The first resume is skipped because the runnable posted in onCreate already runs the
        // permission check; each later resume, such as the one after the Bluetooth prompt, repeats
        // the whole chain and so restarts the services once every check passes.
        if (resumedOnce) {
            checkLocationPermission();
        } else {
            resumedOnce = true;
        }
        super.onResume();
    }


}
