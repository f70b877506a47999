/*
 * Scans for Bluetooth LE advertisements and turns sustained sightings into timed contact rows in a
 * local SQLite table, which it uploads to a server. Scan callbacks add RSSI samples for each
 * detected key to contacts. A task that runs every 5 seconds prunes old samples and records or
 * extends a contact when enough samples remain. Scan callbacks and the handler tasks both use
 * contacts, so every access goes through the shared lock. Further tasks watch the location
 * setting, empty contacts once, and upload grouped interactions. Destruction sends a restart
 * broadcast.
 */
package com.selnetro.covid19_tracker.services_related;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.selnetro.covid19_tracker.NewLandingPage;
import com.selnetro.covid19_tracker.R;
import com.selnetro.covid19_tracker.data.InteractionDbHelper;
import com.selnetro.covid19_tracker.data.PersonalDbHelper;
import com.selnetro.covid19_tracker.data.SignalHistory;
import com.selnetro.covid19_tracker.layout_utilities.NotificationHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScannerService extends Service {
    private static final String logTag = ScannerService.class.getSimpleName();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private String ownKey;
    private PersonalDbHelper keyStore;
    public static final String closeContactsAction = ScannerService.class.getName() + "closeContactsBroadcast";

    public static boolean isRunning = false;
    /**
     * The tasks are fields so that each one can repost itself and onDestroy can remove it from the
     * handler.
     */
    Runnable contactCheckTask;
    Runnable locationCheckTask;
    Runnable sendTask;
    Runnable clearTask;
    /**
     * Created in onCreate on the main thread, so all four tasks run one at a time on the main
     * looper.
     */
    Handler handler;
    /**
     * Guards contacts, which scan callbacks fill and which the check and clear tasks read and
     * empty.
     */
    Lock lock;
    InteractionDbHelper dbHelper;
    RequestQueue requestQueue;
    /**
     * Keyed by the detected tag without its "TAG" prefix. Each SignalHistory holds timed RSSI
     * samples.
     */
    private Map<String, SignalHistory> contacts = new HashMap<>();
    /**
     * Working map for sendTask; each run clears it and builds it again.
     */
    private Map<String, JSONArray> interactionsByKey = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        keyStore = new PersonalDbHelper(this);
        lock = new ReentrantLock();
        ownKey = keyStore.getPersonalKey();
        dbHelper = new InteractionDbHelper(this);
        requestQueue = Volley.newRequestQueue(this);

        handler = new Handler();
        // Turns sample density into contact rows in interaction_table and holds the lock for the
        // whole pass over contacts.
        contactCheckTask = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    for (String contactKey : contacts.keySet()) {
                        SignalHistory signalHistory = contacts.get(contactKey);

                        // Age is compared in whole seconds after integer division. A sample 10,999
                        // ms old gives 10 and stays, while one 11,000 ms old gives 11 and is
                        // dropped. The loop treats the head of samples as the oldest sample and
                        // stops at the first one that is young enough.
                        long nowMillis = System.currentTimeMillis();

                        // drop samples older than 10 seconds
                        while (signalHistory.samples.size() > 0 && (nowMillis - signalHistory.samples.peek().timeMillis) / 1000 > 10) {
                            signalHistory.samples.poll();
                        }

                        // More than 5 samples means at least 6 sightings of this tag within
                        // roughly the last 11 seconds.
                        if (signalHistory.samples.size() > 5) {
                            // contact detected
                            long currentTime = System.currentTimeMillis();
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            // Looks for a row for this key whose end falls within the last
                            // contactDurationMillis. A row that ended earlier counts as finished,
                            // so the next detection starts a new row. The key is bound as a
                            // parameter, and the time is concatenated as a number.
                            String getSQLQuery = "SELECT * FROM interaction_table where key_string = ?"
                                    + " AND contact_time_end > " + (currentTime - dbHelper.contactDurationMillis);

                            Cursor cursor = db.rawQuery(getSQLQuery, new String[]{contactKey});
                            // With no match, the new row starts and ends now, and later passes
                            // move its end forward.
                            if (cursor.getCount() <= 0) {
                                // valid start of contact
                                cursor.close();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("key_string", contactKey);
                                contentValues.put("contact_time_start", currentTime);
                                contentValues.put("contact_time_end", currentTime);
                                db.insert("interaction_table", null, contentValues);
                            } else {
                                // extend the ongoing contact
                                cursor.moveToFirst();
                                // Columns 2 and 3 are read as start and end. The start is kept so
                                // that the update below can find this exact row by key and start.
                                final long startTime = cursor.getLong(2);
                                cursor.getLong(3);
                                cursor.close();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("key_string", contactKey);
                                contentValues.put("contact_time_start", startTime);
                                contentValues.put("contact_time_end", currentTime);
                                // Only contact_time_end actually changes, because key and start
                                // are written back with the values they already hold.
                                db.update("interaction_table", contentValues,
                                        "key_string = ? and " +
                                        "contact_time_start=" + startTime, new String[]{contactKey});
                            }
                        }
                    }
                } catch (Exception e) {

                } finally {
                    lock.unlock();
                }
                // The task is reposted outside the try, so the check keeps running every 5 seconds
                // even after an exception.
                handler.postDelayed(contactCheckTask, 5000);
            }
        };
        // Posted at once, so the first check runs as soon as the main looper is free.
        handler.post(contactCheckTask);
        locationCheckTask = new Runnable() {
            @Override
            public void run() {
                // When location is off, the task opens NewLandingPage as a new task and does not
                // repost itself, so the checks stop until the service is created again.
                if (!isLocationEnabled(getApplicationContext())) {
                    Intent intent = new Intent(getApplicationContext(), NewLandingPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    handler.postDelayed(locationCheckTask, 5000);
                }
            }
        };
        handler.post(locationCheckTask);

        // Posted once below and never reposted, so contacts is emptied a single time, ten minutes
        // after creation, and all sample histories are lost.
        clearTask = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    contacts.clear();
                } catch(Exception e) {

                } finally {
                    lock.unlock();
                }
            }
        };

        handler.postDelayed(clearTask, 10 * 60 * 1000);

        // Prunes old rows, groups the remaining rows by contact key, posts them as JSON, and then
        // schedules itself again.
        sendTask = new Runnable() {
            @Override
            public void run() {
                interactionsByKey.clear();
                // drop interactions older than 15 days
                long cutoffTime = System.currentTimeMillis() - 15 * 24 * 60 * 60 * 1000;
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // Deleting before reading keeps the expired rows out of the upload.
                String deleteQuery = "delete from interaction_table where contact_time_end<" + cutoffTime;
                db.execSQL(deleteQuery);

                JSONArray sendData = new JSONArray();
                Cursor results = dbHelper.getAllInteractions();
                // Rows are read from last to first, so each key's array lists its interactions in
                // reverse cursor order. With no rows, moveToLast fails and the count check below
                // skips the upload.
                results.moveToLast();
                if(results.getCount() > 0) {
                    do {
                        try {
                            // Start and end are read as strings, so they are sent as JSON strings
                            // rather than numbers.
                            String contactKey = results.getString(1);
                            String contactTimeStart = results.getString(2);
                            String contactTimeEnd = results.getString(3);
                            JSONObject interaction = new JSONObject();
                            interaction.put("startTime", contactTimeStart);
                            interaction.put("endTime", contactTimeEnd);
                            if (!interactionsByKey.containsKey(contactKey)) {
                                interactionsByKey.put(contactKey, new JSONArray());
                            }
                            interactionsByKey.get(contactKey).put(interaction);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON error stops the reading of further rows, but the interactions
                            // gathered so far are still sent.
                            break;
                        }
                    } while(results.moveToPrevious());
                    try {
                        // The body is a one-element array: [{senderKey, array: [{contactKey: k,
                        // arr: [{startTime, endTime}, ...]}, ...]}], with one entry for each
                        // distinct contact key.
                        JSONArray innerData = new JSONArray();
                        for(String k : interactionsByKey.keySet()) {
                            JSONObject entry = new JSONObject();
                            entry.put("contactKey", k);
                            entry.put("arr", interactionsByKey.get(k));
                            innerData.put(entry);
                        }
                        JSONObject mainObject = new JSONObject();
                        // Drops the first three characters of the own key, in the same way that
                        // detected tags lose their "TAG" prefix before they are stored.
                        mainObject.put("senderKey", ownKey.substring(3));
                        mainObject.put("array", innerData);
                        sendData.put(mainObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Responses and errors are only logged. No rows are deleted after a successful
                    // upload, so each run sends them again until they pass the age cutoff.
                    Request uploadRequest = new JsonArrayRequest(getResources().getString(R.string.DATA_SERVER_URL), sendData,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    Log.w("response", response.toString());
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.w("error", error.toString());
                                }
                            });
                    // With a maximum retry count of -1, Volley makes no retry after a failed
                    // attempt.
                    uploadRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    uploadRequest.setShouldCache(false);
                    requestQueue.add(uploadRequest);
                }
                // The cursor is closed and the next run is scheduled whether or not anything was
                // sent.
                results.close();
                // The first run comes one minute after creation, and later runs follow at the
                // DATA_SEND_SERVER_GAP resource value in milliseconds.
                handler.postDelayed(sendTask, getResources().getInteger(R.integer.DATA_SEND_SERVER_GAP));
            }
        };
        handler.postDelayed(sendTask, 1 * 60 * 1000);
        super.onCreate();
    }

    /**
     * Returns whether any location provider is enabled. The check depends on the platform version.
     */
    private static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A missing setting is treated as location being off.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        }else{
            // Before KitKat, location counts as on when the list of allowed providers is not
            // empty.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }


    }

    /**
     * Removes all four tasks so none fires after destruction and stops the scan, then asks
     * ServicesRestarter to start both services again.
     */
    @Override
    public void onDestroy() {
        // Each removal and the scan stop sit in their own try, so one failure does not skip the
        // rest. stopScan throws when scanner is still null because no start command reached it.
        try {
            handler.removeCallbacks(contactCheckTask);
        } catch (Exception e) {

        }
        try {
            handler.removeCallbacks(locationCheckTask);
        } catch (Exception e) {

        }
        try {
            handler.removeCallbacks(sendTask);
        } catch (Exception e) {
        }
        try {
            handler.removeCallbacks(clearTask);
        } catch (Exception e) {
        }
        try {
            scanner.stopScan(scanCallback);
        } catch (Exception e) {
        }
        Intent restartServiceIntent = new Intent();
        restartServiceIntent.setAction("servicesRestarter");
        restartServiceIntent.setClass(this, ServicesRestarter.class);
        sendBroadcast(restartServiceIntent);
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            isRunning = true;
            // Read again on every start command that carries an intent. Scanning starts at most
            // once, because a non-null scanCallback marks an active scan.
            bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
            if (bluetoothAdapter != null) {
                scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null) {
                    if (scanCallback == null) {
                        Log.w(logTag, "Starting Scanning");

                        // Kick off a new scan.
                        startForeground(2,
                                NotificationHelper.buildNotification(this, "Fighting against virus"));
                        scanCallback = new ContactScanCallback();
                        // The empty filter sets no conditions, so every advertisement reaches the
                        // callback, and handleScanResult does the selecting.
                        scanner.startScan(
                                Arrays.asList(new ScanFilter.Builder().build()),
                                new ScanSettings.Builder()
                                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                                        .build(),
                                scanCallback);
                    } else {
                        Log.w("ScannerService", "service already running");
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task sends the same restart request that onDestroy sends.
        Intent restartServiceIntent = new Intent();
        restartServiceIntent.setAction("servicesRestarter");
        restartServiceIntent.setClass(this, ServicesRestarter.class);
        sendBroadcast(restartServiceIntent);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Sends both single and batched results through handleScanResult. Scan failures only reach the
     * base class.
     */
    final class ContactScanCallback extends ScanCallback {
        @Override
        public final void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }

        @Override
        public final void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public final void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            handleScanResult(result);
        }

        private void handleScanResult(ScanResult result) {
            if(result.getScanRecord() != null) {
                // Id 1 is the manufacturer id that AdvertiserService puts its key under.
                byte[] tagBytes = result.getScanRecord().getManufacturerSpecificData(1);
                if (tagBytes != null) {
                    String encodedTag = new String(tagBytes, java.nio.charset.StandardCharsets.UTF_8);
                    // Only payloads that start with "TAG" count, and the rest of the string
                    // becomes the map key.
                    if(encodedTag.startsWith("TAG")) {
                        String detectedTag = encodedTag.substring(3);
                        // The whole decoded string, prefix included, is compared with the own key,
                        // and a match is ignored.
                        if(encodedTag.equals(ownKey)) {
                            return;
                        }
                        int currentRssi = result.getRssi();
                        lock.lock();
                        try {
                            // The first sighting creates a history that starts with this RSSI, and
                            // later sightings add samples to it.
                            if (!contacts.containsKey(detectedTag)) {
                                SignalHistory signalHistory = new SignalHistory(detectedTag);
                                signalHistory.addSample(currentRssi);
                                contacts.put(detectedTag, signalHistory);
                            } else {
                                contacts.get(detectedTag).addSample(currentRssi);
                            }
                        } catch (Exception e) {

                        } finally {
                            lock.unlock();
                        }
                    }
                }
            }
        }
    }


}
