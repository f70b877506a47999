/*
 * Builds one of several screens chosen by the activity string read from p: a swipeable strip of
 * bulletin image tiles, a list of recorded contacts counted from the interaction database, a
 * WebView showing a given URL, or a static or empty layout. a(LayoutInflater, ViewGroup) picks and
 * sizes the layout from that string, and a(View, Bundle) later repeats the same string checks to
 * decide which views to wire up. Because of this, both chains must list the same names, and each
 * branch may only look up ids that exist in its layout. The bulletin strip keeps currentPage as
 * shared state, guarded by pageLock, which the swipe and tap handlers read and update. The contact
 * list is rebuilt by loadContacts on first setup and on each refresh button press.
 */
package com.selnetro.covid19_tracker;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.d;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnetro.covid19_tracker.data.InteractionDbHelper;
import com.selnetro.covid19_tracker.layout_utilities.PersonListAdapter;
import com.selnetro.covid19_tracker.layout_utilities.SwipeTouchListener;
import com.selnetro.covid19_tracker.layout_utilities.tiles.MiddleTile;
import com.marcok.stepprogressbar.StepProgressBar;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class InfoPageFragment extends d {

    /**
     * Page order of the bulletin strip. The array's length sets pageCount, the number of progress
     * dots and the container width, and one tile is built per entry.
     */
    private String[] imageUrls = {"https://bulletin.example/public/mid/1.png",
            "https://bulletin.example/public/mid/2.png",
            "https://bulletin.example/public/mid/3.png",
            "https://bulletin.example/public/mid/4.png",
            "https://bulletin.example/public/mid/5.png",
            "https://bulletin.example/public/mid/6.png",
            "https://bulletin.example/public/mid/7.png",
            "https://bulletin.example/public/mid/8.png",
            "https://bulletin.example/public/mid/9.png",
            "https://bulletin.example/public/mid/10.png",
            "https://bulletin.example/public/mid/11.png",
            "https://bulletin.example/public/mid/12.png",
            "https://bulletin.example/public/mid/13.png",
            "https://bulletin.example/public/mid/14.png",
            "https://bulletin.example/public/mid/15.png"};
    private String activityName;
    TextView tileOverlay;
    ScrollView pageScroll;
    LinearLayout tileContainer;
    /**
     * Index of the bulletin page in view. The swipe handlers keep it in 0..pageCount-1, and
     * onSingleTap uses it to pick the child to click.
     */
    int currentPage = 0;
    int pageCount = 0;
    /**
     * Created only in the covid_bulletin branch, so it is null in every other mode. Each swipe or
     * tap handler holds it across the whole read, update and animate step on currentPage.
     */
    Lock pageLock;
    FragmentActivity hostActivity;
    /**
     * Read from p. The inflated root is forced to this size, and each bulletin page is exactly
     * fragWidth wide.
     */
    private int fragHeight;
    private int fragWidth;

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
    }

    /**
     * Counts recorded interactions per value in column 1 of the cursor and shows one row per
     * distinct value. contacts is cleared first so that a refresh rebuilds the counts instead of
     * adding to those from the previous call.
     */
    private void loadContacts(Map<String, Integer> contacts, InteractionDbHelper dbHelper, ListView listView) {
        contacts.clear();
        Cursor passedContacts = dbHelper.getAllInteractions();
        ArrayList<Dictionary> users = new ArrayList<>();
        ImageView alertImage = P.findViewById(R.id.alertImage);
        // Tapping the alert sets it to GONE, removing it from the layout.
        alertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        int passedCount = dbHelper.countRecentContacts();
        // Threshold on countRecentContacts: 0 to 5 shows the thank-you alert, and 6 or more shows
        // the danger alert.
        if (passedCount <= 5) {
            alertImage.setImageDrawable(l().getDrawable(R.drawable.thank_you_alert));
        } else {
            alertImage.setImageDrawable(l().getDrawable(R.drawable.danger_alert));
        }
        // An empty cursor skips both loops, leaving users empty, so the adapter shows an empty
        // list.
        if (!(passedContacts.getCount() == 0)) {
            com.b.a.a_2 cryptoLib = com.b.a.b.a_2.a().a().a("AES_KEY_PLACEHLD".getBytes()).a().a();
            // Walks from the last row back to the first; moveToPrevious returns false after the
            // first row, which ends the loop.
            passedContacts.moveToLast();
            do {
                String encryptedKey = passedContacts.getString(1);
                // A first sighting seeds the count at 0 so the increment below yields 1; for
                // example, rows A, B, A give A=2 and B=1.
                if (!contacts.containsKey(encryptedKey))
                    contacts.put(encryptedKey, 0);
                contacts.put(encryptedKey, contacts.get(encryptedKey) + 1);
            } while (passedContacts.moveToPrevious());

            // Names are numbered in HashMap key order, which is unspecified, so "Person 1" is not
            // necessarily the most recent or most frequent contact.
            int counter = 1;
            for (String key : contacts.keySet()) {
                Dictionary user = new Hashtable();
                String keyToPass = cryptoLib.a(key, "IV_PLCHD".getBytes());
                String[] keySplitted = keyToPass.split("xxx");
                // The raw cursor value is stored under "key", which is what the list's item click
                // handler reads back.
                user.put("key", key);
                user.put("name", "Person " + counter);
                user.put("contact_count", String.valueOf(contacts.get(key)));
                users.add(user);
                counter += 1;
            }
        }
        // Closed on every path, including the empty one, before the adapter is built.
        passedContacts.close();
        // Each call replaces the list's adapter with a new one built from this call's users.
        PersonListAdapter myList = new PersonListAdapter(l(), R.layout.list_view_item, users);

        listView.setAdapter(myList);
        listView.setTextFilterEnabled(true);
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        fragHeight = p.getInt("fragheight");
        fragWidth = p.getInt("fragwidth");
        activityName = p.getString("activity");
        View rootView;
        // feedback, live_stats, top_tile_click and test_centres all share the WebView layout, and
        // any unrecognised name gets the empty layout.
        if (activityName.equals("covid_bulletin")) {
            rootView = inflater.inflate(R.layout.bulletin_fragment, container, false);
        } else if (activityName.equals("track_connections")) { /*This case will apply to my contacts*/
            rootView = inflater.inflate(R.layout.list_layout, container, false);
        } else if (activityName.equals("feedback") || activityName.equals("live_stats") || activityName.equals("top_tile_click")|| activityName.equals("test_centres")) {
            rootView = inflater.inflate(R.layout.webview, container, false);
        } else if (activityName.equals("howitworks")) {
            rootView = inflater.inflate(R.layout.info_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.empty_frag, container, false);
        }
        // Overrides whatever size the layout file declares with the values read from p.
        rootView.getLayoutParams().height = fragHeight;
        rootView.getLayoutParams().width = fragWidth;
        return rootView;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // hostActivity is assigned only when the context is an Activity; otherwise it keeps its
        // previous value.
        if (context instanceof Activity){
            this.hostActivity = (FragmentActivity)context;
        }
    }



    @Override
    public void a(View view, Bundle bundle) {
        if (activityName.equals("covid_bulletin")) {
            pageLock = new ReentrantLock();
            pageCount = imageUrls.length;
            tileContainer = view.findViewById(R.id.bulletinFragTile);
            tileOverlay = view.findViewById(R.id.bulletinFragTileOverlapper);
            pageScroll = view.findViewById(R.id.bulletinScrollView);
            // The scroll view is one page wide, so one tile shows at a time.
            pageScroll.getLayoutParams().width = fragWidth;
            // Tiles sit side by side, so page n starts at scrollX n*fragWidth; for example, 15
            // pages at 1080 px make a 16200 px strip, and page 3 begins at 3240.
            tileContainer.getLayoutParams().width = imageUrls.length*fragWidth;
            StepProgressBar progressBar = view.findViewById(R.id.bulletinProgress);
            progressBar.setNumDots(imageUrls.length);
            progressBar.setCumulativeDots(true);
            progressBar.setActiveColor(Color.parseColor("#FF00A6"));
            progressBar.setInactiveColor(Color.parseColor("#FFFFFF"));
            // Touches go to the overlay rather than to the scroll view, and the handlers below
            // turn them into page moves.
            tileOverlay.setOnTouchListener(new SwipeTouchListener(l()){
                @Override
                public void onSwipeLeft() {
                    pageLock.lock();
                    try{
                        // Wraps forward: with 15 pages, a left swipe on page 14 gives (14+1)%15 =
                        // 0, the first page.
                        currentPage = (currentPage + 1) % pageCount;
                        // Animates from the strip's present offset, so a swipe during a running
                        // animation starts from wherever the strip currently is.
                        ObjectAnimator anim = ObjectAnimator.ofInt(pageScroll, "scrollX", pageScroll.getScrollX(), currentPage*fragWidth);
                        anim.setDuration(300);
                        anim.start();
                        progressBar.setCurrentProgressDot(currentPage);
                    }
                    catch(Exception e){
                    }
                    finally {
                        pageLock.unlock();
                    }


                }

                @Override
                public void onSwipeRight() {
                    pageLock.lock();
                    try{
                        // Java's % keeps the dividend's sign, so from page 0 this gives -1 % 15 =
                        // -1, and the next line adds 15 to land on page 14.
                        currentPage = (currentPage - 1) % pageCount;
                        if(currentPage < 0)
                            currentPage += pageCount;
                        ObjectAnimator anim = ObjectAnimator.ofInt(pageScroll, "scrollX", pageScroll.getScrollX(), currentPage*fragWidth);
                        anim.setDuration(300);
                        anim.start();
                        progressBar.setCurrentProgressDot(currentPage);
                    }
                    catch(Exception e){
                    }
                    finally {
                        pageLock.unlock();
                    }
                }

                @Override
                public void onSingleTap() {
                    pageLock.lock();
                    try{
                        // Child index equals page index because tiles are added in imageUrls
                        // order.
                        tileContainer.getChildAt(currentPage).performClick();
                    }
                    catch(Exception e){
                        // Child view not instantiated yet
                    }
                    finally {
                        pageLock.unlock();
                    }
                }
            });



            // Runs later on the UI thread rather than during this call. Each tile gets the full
            // fragment size, matching the fragWidth step used for scrolling.
            tileContainer.post(new Runnable() {
                @Override
                public void run() {
                    for(String url: imageUrls){
                        final MiddleTile midTile = new MiddleTile(l(), "ABRA KA DABRA THIS IS SOME LONG WEIRD TEXT. THIS IS JUST TO CHEKC WHETASID MARQUE WORKS OR NOT OR I AM WEIRD",
                                url, fragWidth, fragHeight);
                        tileContainer.addView(midTile);
                    }
                }
            });
        } else if (activityName.equals("track_connections")) {
            final ListView listView = view.findViewById(R.id.listView);
            final InteractionDbHelper dbHelper = new InteractionDbHelper(l());
            // The refresh button captures this same map, helper and list view, so each press
            // reuses them through loadContacts.
            final Map<String, Integer> contacts = new HashMap<>();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Dictionary person = (Dictionary) adapterView.getItemAtPosition(i);
                    Log.e("clickedKey", (String) person.get("key"));
                }
            });

            FrameLayout listContainer = view.findViewById(R.id.listContainer);
            // Returning true marks every touch this listener receives as consumed, so those
            // touches are not passed further up the view hierarchy.
            listContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            loadContacts(contacts, dbHelper, listView);

            Button refreshContacts = view.findViewById(R.id.refreshContacts);
            refreshContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadContacts(contacts, dbHelper, listView);
                }
            });
        } else if (activityName.equals("feedback") || activityName.equals("live_stats") || activityName.equals("top_tile_click") || activityName.equals("test_centres")) {
            // Read once; pull-to-refresh reloads this same address rather than whatever page is
            // currently shown.
            String url = p.getString("URL");
            final WebView myWebView = view.findViewById(R.id.webview1);
            myWebView.getSettings().setJavaScriptEnabled(true);
            // A wide viewport with the smallest initial scale starts the page zoomed out. Pinch
            // zoom stays on while the on-screen zoom buttons are hidden.
            myWebView.getSettings().setUseWideViewPort(true);
            myWebView.setInitialScale(1);
            myWebView.getSettings().setBuiltInZoomControls(true);
            myWebView.getSettings().setDisplayZoomControls(false);
            myWebView.getSettings().setDomStorageEnabled(true);


            final SwipeRefreshLayout swipeContainer = view.findViewById(R.id.swipeContainer);

            final ProgressBar progressBar = view.findViewById(R.id.progressBar);

            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // A full load hides the spinner and ends the pull-to-refresh indicator; any
                    // lower value shows the spinner again, including during a refresh.
                    if (progress == 100) {
                        progressBar.setVisibility(ProgressBar.GONE);
                        swipeContainer.setRefreshing(false);
                    } else {
                        progressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                }
            });

            myWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // This older callback leaves the page as it is for unsupported-scheme and
                    // host-lookup failures, and loads the bundled error page for any other error
                    // code.
                    switch (errorCode) {
                        case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        case WebViewClient.ERROR_HOST_LOOKUP:
                            break;
                        default:
                            view.loadUrl("file:///android_asset/error_page.html");
                    }
                }

                @Override
                @SuppressLint("NewApi")
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    // Only failures of the top-level document swap in the error page; a failed
                    // image or script inside a page leaves that page displayed.
                    if(req.isForMainFrame() && rerr != null)  {
                        view.loadUrl("file:///android_asset/error_page.html");
                    }

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    view.loadUrl(request.getUrl().toString());
                    return false;
                }
            });

            ConnectivityManager cm = (ConnectivityManager)l().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // With no active network, no request is made and the bundled error page is shown; a
            // later pull-to-refresh still loads url directly.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if(!isConnected)
                myWebView.loadUrl("file:///android_asset/error_page.html");
            else
                myWebView.loadUrl(url);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    myWebView.loadUrl(url);
                }
            });
        } else if (activityName.equals("howitworks")) {
            // the info layout needs no further setup
        }
        // Every branch, including howitworks and unrecognised names, reaches this call after its
        // own setup.
        super.a(view, bundle);
    }

    @Override
    public void c() {
        super.c();
        // Drops the reference stored by a(Context).
        this.hostActivity = null;
    }

    @Override
    public void c(Bundle bundle) {
        super.c(bundle);
    }

}
