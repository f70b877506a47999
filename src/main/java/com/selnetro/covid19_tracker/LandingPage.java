/*
 * Runs the app's home screen. It lays out three swipeable tile strips: a two-page statistics strip
 * filled from a JSON request, a full-width image carousel and a half-width image strip. The strips
 * rotate on a main-thread Handler while the screen moves through location permission, a location
 * settings check and Bluetooth enabling before it starts the scanner and advertiser services.
 * onCreate wires views and gesture listeners, then a one-shot global layout callback sizes the
 * tiles from the laid-out button height, builds them, schedules rotation and starts the permission
 * chain. Each strip has its own index, count and lock, shared by its swipe, tap and auto-scroll
 * code.
 */
package com.selnetro.covid19_tracker;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selnetro.covid19_tracker.data.InteractionDbHelper;
import com.selnetro.covid19_tracker.data.PersonalDbHelper;
import com.selnetro.covid19_tracker.layout_utilities.SwipeTouchListener;
import com.selnetro.covid19_tracker.layout_utilities.WebViewActivity;
import com.selnetro.covid19_tracker.layout_utilities.tiles.ErrorIconCard;
import com.selnetro.covid19_tracker.layout_utilities.tiles.ImageTileCard;
import com.selnetro.covid19_tracker.layout_utilities.tiles.LoadIconCard;
import com.selnetro.covid19_tracker.layout_utilities.tiles.MiddleTile;
import com.selnetro.covid19_tracker.layout_utilities.tiles.StatsTile;
import com.selnetro.covid19_tracker.services_related.AdvertiserService;
import com.selnetro.covid19_tracker.services_related.ScannerService;
import com.selnetro.covid19_tracker.services_related.ServicesRestarter;
import com.google.android.gms.common.api.h;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.d;
import com.google.android.gms.location.i;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the tile strips, the close-contacts button and the permission-to-services
 * chain; the work is split between onCreate, its layout callback and the result callbacks.
 */
public class LandingPage extends AppCompatActivity {

    /**
     * Read from PersonalDbHelper.getPersonalKey in onCreate.
     */
    private String deviceId;
    RequestQueue requestQueue;
    private d locationSettingsRequest;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Set only when the user accepts the Bluetooth enable prompt (request code 11); onDestroy
     * sends the restart broadcast only when it is true.
     */
    private boolean bluetoothEnabledByApp = false;
    /**
     * Guards the one-time creation of the carousel tiles and the scheduling of the auto-scroll
     * tasks in the layout callback.
     */
    private boolean tilesLoaded = false;
    /**
     * topIndex is the page of the statistics strip now shown; topCount is 2 because loadTopTile
     * adds exactly two StatsTile pages on success.
     */
    int topIndex=0, topCount=2;
    /**
     * midCount starts at 0 and is set to the carousel URL count in onCreate, before any gesture or
     * task can divide by it.
     */
    int midIndex=0, midCount=0;
    /**
     * Set to the bottom-left URL count in onCreate; every index update takes the value modulo this
     * count.
     */
    int bottomIndex=0, bottomCount=0;
    /**
     * One lock per strip, so a swipe, a tap and an auto-scroll step read and update the same index
     * under the same lock; the bottom task holds both topLock and bottomLock because it moves both
     * strips.
     */
    Lock topLock=new ReentrantLock();
    Lock midLock=new ReentrantLock();
    Lock bottomLock=new ReentrantLock();
    /**
     * Heights are filled in only by the global layout callback, so the tile builders and
     * loadTopTile must run after it; screenWidth is the page width for the top and middle strips
     * and twice the page width for the bottom-left strip.
     */
    int topTileHeight, midTileHeight, bottomTileHeight, screenWidth;
    /**
     * Both tasks repost themselves from their finally blocks and are removed in onDestroy.
     */
    Runnable bottomAutoScrollTask;
    Runnable midAutoScrollTask;
    Handler handler;

    LinearLayout topTile;
    LinearLayout midTile;
    LinearLayout bottomLeftTile;
    LinearLayout bottomRightTile;
    TextView topTileOverlapper;
    TextView midTileOverlapper;
    TextView bottomLeftOverlapper;
    HorizontalScrollView topTileScroll;
    HorizontalScrollView midTileScroll;
    HorizontalScrollView bottomLeftScroll;
    /**
     * False on the first resume, which is skipped because the layout callback already starts the
     * permission check; later resumes re-run the check.
     */
    boolean resumed;
    /**
     * Each object wraps one part of the response under its own key ("govData" or "worldData") and
     * is handed to a StatsTile.
     */
    JSONObject govJson, worldJson;

    PersonalDbHelper deviceIdProvider;
    InteractionDbHelper contactDatabase;
    private Button closeContactsButton;


    private int spareOffsetX=0, spareOffsetY=0;

    /**
     * One MiddleTile is built per entry, in this order, so the carousel index equals the array
     * position; the array length becomes midCount.
     */
    private String[] midTileUrls = { "https://media.example/public/mid/1.png",
                                    "https://media.example/public/mid/2.png"
                                    ,"https://media.example/public/mid/3.png"
                                    ,"https://media.example/public/mid/4.png"
                                    ,"https://media.example/public/mid/5.png"
                                    ,"https://media.example/public/mid/6.png"
                                    ,"https://media.example/public/mid/7.png"
                                    ,"https://media.example/public/mid/8.png"
                                    ,"https://media.example/public/mid/9.png"
                                    ,"https://media.example/public/mid/10.png"
                                    ,"https://media.example/public/mid/11.png"
                                    ,"https://media.example/public/mid/12.png"
                                    ,"https://media.example/public/mid/13.png"
                                    ,"https://media.example/public/mid/14.png"
            ,"https://media.example/public/mid/15.png"};


    private String worldometersUrl = "https://www.worldometers.info/coronavirus/";
    /**
     * Index 0 opens when the first statistics page is clicked and index 1 when the second is
     * clicked.
     */
    String[] govUrls = {"https://www.mygov.in/covid-19/", "https://www.worldometers.info/coronavirus/"};
    private String cdcUrl = "https://www.cdc.gov/coronavirus/2019-ncov/index.html";

    private String[] bottomLeftImageUrls = {"https://media.example/public/bottom_left/1.jpg"
                                            ,"https://media.example/public/bottom_left/2.jpg"
                                            ,"https://media.example/public/bottom_left/3.jpg"
                                            ,"https://media.example/public/bottom_left/4.jpg"
                                            ,"https://media.example/public/bottom_left/5.jpg"
                                            ,"https://media.example/public/bottom_left/6.jpg"
                                            ,"https://media.example/public/bottom_left/7.jpg"
                                            ,"https://media.example/public/bottom_left/8.jpg"
                                            ,"https://media.example/public/bottom_left/9.jpg"
                                            ,"https://media.example/public/bottom_left/10.jpg"};

    private String preventionUrl = "https://www.cdc.gov/coronavirus/2019-ncov/prepare/prevention.html";

    private int[] govStats = {164418, 156625, 7793};
    private int[] worldStats = {101790, 90603, 11187};

    /**
     * Becomes true once the JSON response has been parsed; the top tap handler and the auto-scroll
     * task use it to tell the two statistics pages apart from the single loading or error card.
     */
    boolean topDataLoaded = false;

    /**
     * Shows a loading card, then sends a non-cached JSON request whose success handler replaces it
     * with two statistics pages and whose error handler replaces it with an error card; tapping
     * that card calls this method again.
     */
    private void loadTopTile(){
        LoadIconCard top = new LoadIconCard(this, screenWidth, topTileHeight);
        topTile.removeAllViews();
        topTile.addView(top);
        // The request URL comes from a string resource, and the Volley callbacks run on the main
        // thread, so they can change topTile directly.
        Request topRequest = new JsonObjectRequest(getResources().getString(R.string.TOP_TILE_DATA_URL), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.w("response", response.toString());
                try {
                    govJson = new JSONObject();
                    govJson.put("govData", response.getJSONObject("govData"));
                    worldJson = new JSONObject();
                    worldJson.put("worldData", response.getJSONObject("wldData"));
                    // The flag is set before the tiles are built, so a tap arriving after this
                    // point goes to the page at topIndex rather than to child 0.
                    topDataLoaded = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If either key is missing, the handler stops here and the loading card stays
                    // in place; no error card or retry is offered on this path.
                    return;
                }
                // Each page is as wide as the screen, which matches the topIndex * screenWidth
                // scroll offsets used by the swipe and auto-scroll code.
                final StatsTile gov = new StatsTile(getApplicationContext(), govJson, screenWidth, topTileHeight);
                final StatsTile world = new StatsTile(getApplicationContext(), worldJson, screenWidth, topTileHeight);
                // These click listeners fire through performClick from the overlay's single-tap
                // handler, since the scroll view itself consumes touches.
                gov.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent webView = new Intent(getApplicationContext(), WebViewActivity.class);
                        webView.putExtra("URL", govUrls[0]);
                        startActivity(webView);
                    }
                });
                world.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent webView = new Intent(getApplicationContext(), WebViewActivity.class);
                        webView.putExtra("URL", govUrls[1]);
                        startActivity(webView);
                    }
                });

                // Removing the loading card first leaves exactly two children, so child indices 0
                // and 1 line up with topIndex.
                topTile.removeAllViews();
                topTile.addView(gov);
                topTile.addView(world);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error card fills the same screen-wide, topTileHeight-high slot as the
                // loading card, so it becomes child 0 for the tap handler.
                final ErrorIconCard err = new ErrorIconCard(getApplicationContext(), screenWidth, topTileHeight);
                topTile.removeAllViews();
                // A tap on the overlay before data has loaded clicks child 0, so this listener is
                // how the user retries the request.
                err.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadTopTile();
                    }
                });
                topTile.addView(err);
            }
        });
        // Uses an 8000 ms initial timeout; the retry count passed is -1.
        topRequest.setRetryPolicy(new DefaultRetryPolicy(8000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so that each load, including a retry from the error card, sends a
        // fresh network request.
        topRequest.setShouldCache(false);
        requestQueue.add(topRequest);
    }

    /**
     * First step of the chain: without coarse location the permission is requested, and
     * onRequestPermissionsResult handles the answer; with it granted, the chain moves straight to
     * the settings check.
     */
    private void checkLocationPermission(){
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if(result!=PackageManager.PERMISSION_GRANTED){
            androidx.core.app.a.a(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
        }
        else{
            checkLocationSettings();
        }
    }

    d.a settingsBuilder;
    private i settingsClient;
    /**
     * Builds a settings request around a LocationRequest and attaches three listeners to its
     * result: the first checks Bluetooth and starts services, the second handles failure by status
     * code, and the third runs this method again.
     */
    private void checkLocationSettings(){
        settingsBuilder = new d.a();
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.a = 104;
        settingsBuilder.a(locationRequest);
        settingsBuilder.a = true;
        locationSettingsRequest = settingsBuilder.a();
        settingsClient = com.google.android.gms.location.c.a(this);
        settingsClient.a(locationSettingsRequest).a(new com.google.android.gms.e.c<com.google.android.gms.location.e>() {
            @Override
            public void a() {
                // If Bluetooth is off, the services are not started here. After the prompt
                // returns, onActivityResult runs before onResume, and onResume calls
                // checkLocationPermission again, which reaches this branch with Bluetooth on.
                if (!bluetoothAdapter.isEnabled()) {
                    ///Ask to enable bluetooth!
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Request code 11 is matched in onActivityResult; a cancel there finishes the
                    // activity.
                    startActivityForResult(enableIntent, 11);
                } else {
                    //startScan
                    Log.w("ScanBroadCastActivity", "Starting services");
                    // Each service is stopped before it is started, so a running instance is
                    // stopped before being started again on every successful check, for example on
                    // each later resume.
                    stopService(new Intent(LandingPage.this, ScannerService.class));
                    stopService(new Intent(LandingPage.this, AdvertiserService.class));
                    startService(new Intent(LandingPage.this, ScannerService.class));
                    startService(new Intent(LandingPage.this, AdvertiserService.class));
                }
            }
        }).a(new com.google.android.gms.e.b() {
            @Override
            public void a(Exception e) {
                // Assumes the failure can be cast to read a status code; the switch below chooses
                // the handling by that code.
                int statusCode = ((com.google.android.gms.common.api.b)e).a();
                // Only codes 6 and 8502 are handled; for any other code this listener does
                // nothing.
                switch (statusCode){
                    // resolution required
                    case 6:
                        try{
                            h resolvable = (h) e;
                            resolvable.a(LandingPage.this);
                        }
                        catch (IntentSender.SendIntentException e1){
                            Log.e("GPS", "Unable to execute request.");
                        }
                        break;
                    // settings change unavailable
                    case 8502:
                        Log.e("GPS", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                        break;
                }
            }
        }).a(new com.google.android.gms.e.a() {
            @Override
            public void a() {
                Log.e("GPS","checkLocationSettings -> onCanceled");
                // Running the check again means a cancelled settings task is retried at once, with
                // no limit on how many times.
                checkLocationSettings();
            }
        });

    }

    /**
     * Returns how many distinct values column 1 holds across all interaction rows, using the map
     * keys as the set; the per-key counts are built but only the number of keys is returned.
     */
    private int countDistinctContacts(){
        Map<String, Integer> contact_related = new HashMap<>();
        Cursor cursor = contactDatabase.getAllInteractions();
        // An empty table returns 0 and closes the cursor before moveToLast, which would fail on an
        // empty cursor.
        if(cursor.getCount() == 0){
            cursor.close();
            return 0;
        }
        // Walks from the last row back to the first; do/while is safe here because the row count
        // is known to be at least one.
        cursor.moveToLast();
        do{
            String contact = cursor.getString(1);
            if(!contact_related.containsKey(contact))
                contact_related.put(contact,0);
            // Example: rows with contacts A, B, A give the map {A:2, B:1}, so the method returns
            // 2.
            contact_related.put(contact, contact_related.get(contact)+1);
        }while(cursor.moveToPrevious());
        cursor.close();
        return contact_related.values().size();
    }

    /**
     * Public with a View parameter, which suggests it is a layout onClick handler; it opens the
     * contacts list.
     */
    public void closeContactActivity(View view){
        Intent intent = new Intent(this, ContactsListActivity.class);
        startActivity(intent);
    }

    public void feedback(View view){
        Intent webView = new Intent(getApplicationContext(), WebViewActivity.class);
        webView.putExtra("URL", "https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform");
        startActivity(webView);
    }

    public void findMore(View view) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("URL", getResources().getString(R.string.FIND_MORE_URL));
        startActivity(intent);
    }

    public void info(View view){
        Intent intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
    }

    /**
     * Handles the Bluetooth prompt (code 11) and request code 214; a cancel in either case closes
     * the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 11) {
            switch (resultCode) {
                case RESULT_OK:
                    // Only records that the user accepted; the services start on the next settings
                    // check, which onResume triggers.
                    bluetoothEnabledByApp = true;
                    break;
                case RESULT_CANCELED:
                    // Returning right after finish skips any further handling for this result.
                    finish();
                    return;
            }
        }
        else if(requestCode == 214){
            switch (requestCode){
                case 214:
                    switch (resultCode){
                        case RESULT_CANCELED:
                            finish();
                    }
            }
        }
    }

    /**
     * Order matters: views, queue, Handler and counts are set up first, and everything that needs
     * measured sizes waits for the global layout callback registered at the end.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_page);

        topTile = findViewById(R.id.topTile);
        topTileScroll = findViewById(R.id.topTileScrollView);
        topTileOverlapper = findViewById(R.id.topTileOverlapper);

        midTileScroll = findViewById(R.id.midTileScrollView);
        midTile = findViewById(R.id.midTile);
        midTileOverlapper = findViewById(R.id.midTileOverlapper);

        bottomLeftScroll = findViewById(R.id.bottomLeftScrollView);
        bottomLeftTile = findViewById(R.id.bottomLeftTile);
        bottomLeftOverlapper = findViewById(R.id.bottomLeftTileOverlapper);

        bottomRightTile = findViewById(R.id.bottomRightTile);

        closeContactsButton = findViewById(R.id.closeContacts);
        // One Volley queue for this activity; loadTopTile adds every top-strip request to it.
        requestQueue = Volley.newRequestQueue(this);
        // Created on the main thread, so the auto-scroll tasks posted to it run on the UI thread
        // with the gesture handlers.
        handler = new Handler();

        // Set here so that the first onResume after creation does not run the permission check a
        // second time.
        resumed = false;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        deviceIdProvider = new PersonalDbHelper(LandingPage.this);
        deviceId = deviceIdProvider.getPersonalKey();

        contactDatabase = new InteractionDbHelper(LandingPage.this);
        // Counts are taken from the arrays that the layout callback turns into tiles, so each
        // count equals that strip's child count.
        midCount = midTileUrls.length;
        bottomCount = bottomLeftImageUrls.length;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        final int screenHeight = displaymetrics.heightPixels;
        // The label shows the distinct contact count read once at creation; it is not refreshed on
        // resume.
        closeContactsButton.setText("Close Contacts ("+countDistinctContacts()+")");

        // Returning true consumes every touch on the scroll view, so the user cannot drag it; all
        // movement comes from smoothScrollTo calls driven by the overlay above it.
        topTileScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        // The overlay gets swipe and tap callbacks and turns them into page steps or clicks on the
        // current page.
        topTileOverlapper.setOnTouchListener(new SwipeTouchListener(getApplicationContext()) {
            @Override
            public void onSwipeRight() {
                topLock.lock();
                try {
                    // Java's % keeps the sign, so stepping back from 0 with topCount 2 gives -1,
                    // and adding 2 wraps it to page 1 at offset 1 * screenWidth.
                    topIndex = (topIndex - 1) % topCount;
                    if(topIndex <0)
                        topIndex+=topCount;
                    topTileScroll.smoothScrollTo(topIndex * screenWidth,0);
                }
                catch (Exception ex){

                }
                finally {
                    topLock.unlock();
                }
            }

            @Override
            public void onSwipeLeft() {
                topLock.lock();
                try {
                    topIndex = (topIndex + 1) % topCount;
                    topTileScroll.smoothScrollTo(topIndex * screenWidth,0);
                }
                catch (Exception ex){

                }
                finally {
                    topLock.unlock();
                }
            }

            @Override
            public void onSingleTap() {
                topLock.lock();
                try {
                    // Before data arrives, the strip holds only the loading or error card at child
                    // 0, so the tap goes there whatever topIndex is.
                    if(topDataLoaded)
                        topTile.getChildAt(topIndex).performClick();
                    else
                        topTile.getChildAt(0).performClick();
                }
                catch (Exception ex){

                }
                finally {
                    topLock.unlock();
                }
            }
        });

        // Same touch blocking as the top strip: the carousel moves only through the overlay's
        // gestures and the 20-second task.
        midTileScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        // Same index logic as the top strip but over midCount pages; the tap clicks the MiddleTile
        // at midIndex.
        midTileOverlapper.setOnTouchListener(new SwipeTouchListener(getApplicationContext()) {
            @Override
            public void onSwipeRight() {
                midLock.lock();
                try {
                    // Example with 15 tiles: from index 0 this gives -1, which becomes 14, so a
                    // right swipe on the first image jumps to the last one.
                    midIndex = (midIndex - 1) % midCount;
                    if(midIndex <0)
                        midIndex+=midCount;
                    midTileScroll.smoothScrollTo(midIndex * screenWidth,0);
                }
                catch (Exception ex){

                }
                finally {
                    midLock.unlock();
                }
            }

            @Override
            public void onSwipeLeft() {
                midLock.lock();
                try {
                    midIndex = (midIndex + 1) % midCount;
                    midTileScroll.smoothScrollTo(midIndex * screenWidth,0);
                }
                catch (Exception ex){

                }
                finally {
                    midLock.unlock();
                }
            }

            @Override
            public void onSingleTap() {
                midLock.lock();
                try {
                    // Children are added in URL order, so midIndex selects the matching tile; an
                    // index with no child is absorbed by the empty catch.
                    midTile.getChildAt(midIndex).performClick();
                }
                catch (Exception ex){

                }
                finally {
                    midLock.unlock();
                }
            }
        });

        bottomLeftScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        // Bottom-left pages are half the screen wide, so the scroll offset is bottomIndex *
        // screenWidth / 2.
        bottomLeftOverlapper.setOnTouchListener(new SwipeTouchListener(getApplicationContext()) {
            @Override
            public void onSwipeRight() {
                bottomLock.lock();
                try {
                    bottomIndex = (bottomIndex - 1) % bottomCount;
                    if(bottomIndex <0)
                        bottomIndex+=bottomCount;
                    // The multiplication happens before the division. Example: with a width of
                    // 1080 and index 3, the offset is 3240 / 2 = 1620.
                    bottomLeftScroll.smoothScrollTo(bottomIndex * screenWidth/2,0);
                }
                catch (Exception ex){

                }
                finally {
                    bottomLock.unlock();
                }
            }

            @Override
            public void onSwipeLeft() {
                bottomLock.lock();
                try {
                    bottomIndex = (bottomIndex + 1) % bottomCount;
                    if(bottomIndex <0)
                        bottomIndex+=bottomCount;
                    bottomLeftScroll.smoothScrollTo(bottomIndex * screenWidth/2,0);
                }
                catch (Exception ex){

                }
                finally {
                    bottomLock.unlock();
                }
            }

            @Override
            public void onSingleTap() {
               bottomLock.lock();
                try {
                    bottomLeftTile.getChildAt(bottomIndex).performClick();
                }
                catch (Exception ex){

                }
                finally {
                    bottomLock.unlock();
                }
            }
        });

        // The button's height is known only after the first layout pass, so tile sizing waits for
        // this callback.
        closeContactsButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout(){
                // Removing the listener first makes the body run once, even though global layout
                // events keep firing.
                closeContactsButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Example: with a screen height of 2000 and a button height of 100, the margin is
                // 40 and the free space is 2000 - 100 - 40 - 12 = 1848. The top, middle and bottom
                // heights are then 277, 1016 and 554, with each fraction truncated.
                int displayFactor = (int)(screenHeight * 0.02);
                int allowedAreaForTiles = screenHeight - findViewById(R.id.closeContacts).getHeight() - displayFactor-12;
                topTileHeight = (int)(allowedAreaForTiles * 0.15);
                midTileHeight = (int)(allowedAreaForTiles * 0.55);
                bottomTileHeight = (int)(allowedAreaForTiles * 0.30);
                topTile.getLayoutParams().height = topTileHeight;
                midTile.getLayoutParams().height = midTileHeight;
                bottomLeftTile.getLayoutParams().height = bottomTileHeight;
                bottomRightTile.getLayoutParams().height = bottomTileHeight;
                bottomRightTile.getLayoutParams().width = screenWidth/2;
                findViewById(R.id.midTileContainer).setPadding(0,6,0,6);
                findViewById(R.id.bottomLeftTileContainer).setPadding(0,0,3,0);
                findViewById(R.id.bottomRightTileContainer).setPadding(3,0,0,0);
                // Runs here, not in onCreate, because loadTopTile sizes its cards with
                // topTileHeight, which was only just computed.
                loadTopTile();
                // The tiles and rotation tasks are created at most once, so a repeated call cannot
                // add duplicate tiles or a second chain of tasks.
                if(!tilesLoaded) {

                    findViewById(R.id.loadingView).setVisibility(View.GONE);

                    // Each tile gets the same placeholder text and its own image URL, at full
                    // screen width and the computed middle height.
                    for(String url: midTileUrls){
                        String dummyText = "ABRA KA DABRA THIS IS SOME LONG WEIRD TEXT. THIS IS JUST TO CHEKC WHETASID MARQUE WORKS OR NOT OR I AM WEIRD";
                        MiddleTile tempTile = new MiddleTile(LandingPage.this, dummyText, url, screenWidth, midTileHeight);
                        midTile.addView(tempTile);
                    }

                    for(String url: bottomLeftImageUrls){
                        ImageTileCard tempTile = new ImageTileCard(LandingPage.this, url, screenWidth/2, bottomTileHeight);
                        bottomLeftTile.addView(tempTile);
                    }
                    tilesLoaded = true;
                    // Steps the carousel back one page under midLock and reposts itself every 20
                    // seconds from finally, so the rotation continues even if a step throws.
                    midAutoScrollTask = new Runnable() {
                        @Override
                        public void run() {
                            midLock.lock();
                            try {
                                midIndex = (midIndex - 1) % midCount;
                                if(midIndex <0)
                                    midIndex+=midCount;
                                midTileScroll.smoothScrollTo(midIndex * screenWidth,0);
                            }
                            catch (Exception ex){

                            }
                            finally {
                                midLock.unlock();
                                // Posting from finally also happens when the lock was taken but
                                // the scroll failed, so the chain stops only when onDestroy
                                // removes the task.
                                handler.postDelayed(midAutoScrollTask, 20000);
                            }
                        }
                    };
                    // The first carousel step runs 3 seconds after layout, and later steps follow
                    // every 20 seconds.
                    handler.postDelayed(midAutoScrollTask, 3000);

                    // One task moves both the top strip and the bottom strip every 8 seconds, so
                    // it takes both locks.
                    bottomAutoScrollTask = new Runnable() {
                        @Override
                        public void run() {
                            // The top strip moves only after its data has loaded, so the single
                            // loading or error card is never scrolled away.
                            topLock.lock();
                            bottomLock.lock();
                            try {
                                if(topDataLoaded){
                                    topIndex = (topIndex - 1) % topCount;
                                    if(topIndex <0)
                                        topIndex+=topCount;
                                    topTileScroll.smoothScrollTo(topIndex * screenWidth,0);
                                }
                                bottomIndex = (bottomIndex - 1) % bottomCount;
                                if(bottomIndex <0)
                                    bottomIndex+=bottomCount;
                                // bottom-left tiles are half the screen wide
                                bottomLeftScroll.smoothScrollTo(bottomIndex * screenWidth/2,0);
                            }
                            catch (Exception ex){

                            }
                            finally {
                                topLock.unlock();
                                bottomLock.unlock();
                                // Reposting after unlocking keeps the 8-second cycle going; the
                                // first run was scheduled 3 seconds after layout.
                                handler.postDelayed(bottomAutoScrollTask, 8000);
                            }
                        }
                    };
                    handler.postDelayed(bottomAutoScrollTask, 3000);
                }

                // The permission chain starts only after layout, so the first call on each launch
                // comes from here rather than from onResume.
                checkLocationPermission();
            }
        });
    }
    /**
     * The first resume only sets the flag; each later resume, including the one after a permission
     * or Bluetooth prompt, re-runs the permission and settings chain.
     */
    @Override
    public void onResume() {
        if(resumed) {
            checkLocationPermission();
        }
        else{
            resumed = true;
        }
        super.onResume();
    }

    /**
     * Stops both self-reposting tasks so they stop running after the activity is gone; the try
     * absorbs failures when the tasks were never created.
     */
    @Override
    public void onDestroy() {
        try{
            handler.removeCallbacks(midAutoScrollTask);
            handler.removeCallbacks(bottomAutoScrollTask);
        }
        catch (Exception ex){

        }
        // The restart broadcast is sent only when Bluetooth was switched on through this screen's
        // prompt.
        if(bluetoothEnabledByApp) {
            Log.e("DESTROY", "DESTROYED scanbroadcastactivity");
            Intent restartServices = new Intent();
            restartServices.setAction("servicesRestarter");
            restartServices.setClass(this, ServicesRestarter.class);
            sendBroadcast(restartServices);
            Log.e("DESTROY", "Sent Broadcast");
        }
        super.onDestroy();
    }

    /**
     * Code 10: a grant continues to the settings check, and a denial closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // An empty result array matches neither branch, so nothing happens and the next
                // resume asks again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationSettings();
                } else if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    finish();
                }
            }
        }
    }

}
