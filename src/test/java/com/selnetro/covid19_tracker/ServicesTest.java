/*
 * Drives the Bluetooth advertiser and scanner services, their restart receiver and the contact
 * upload under Robolectric, then checks what they leave behind: shadow advertiser and scanner
 * state, foreground notifications, started activities and services, and rows of the interaction
 * table. The static helpers are shared: startScanner gives the callback the scanner registered,
 * hear feeds it hand-built advertisement records, rows reads the table back, and idleFor advances
 * the shadowed clock so delayed main-looper work runs. Some steps also sleep in real time, because
 * looper idling does not move the wall clock.
 */
package com.selnetro.covid19_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.selnetro.covid19_tracker.data.InteractionDbHelper;
import com.selnetro.covid19_tracker.data.PersonalDbHelper;
import com.selnetro.covid19_tracker.services_related.AdvertiserService;
import com.selnetro.covid19_tracker.services_related.ScannerService;

import dataserver.DataServer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Advertising, scanning and contact recording, upload and restarts. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Gives each test a fresh file for the data server's figures.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Runs the main-looper tasks whose delay falls within the next millis of shadowed clock time,
     * such as the scanner's periodic work.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Opens a fresh helper only to read the personal key, and closes it again; the advertiser test
     * shows the key has the form TAG plus 16 hex digits.
     */
    static String ownKey() {
        try (PersonalDbHelper keys = new PersonalDbHelper(RuntimeEnvironment.getApplication())) {
            return keys.getPersonalKey();
        }
    }

    /**
     * Starts a scanner with all three GateTest flags set and returns the first callback in the
     * shadow scanner's set, so tests can push results straight into it.
     */
    static ScanCallback startScanner() {
        GateTest.setState(true, true, true);
        Robolectric.buildService(ScannerService.class, new Intent()).create().startCommand(0, 1);
        return shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    /** The scanner hears the advertisement `times` times. */
    static void hear(ScanCallback scanner, int times, int manufacturerId, String data) {
        byte[] payload = data.getBytes(StandardCharsets.UTF_8);
        // Builds one manufacturer-specific structure: a length byte covering the type, the two id
        // bytes and the payload, then type 0xFF, then the id in little-endian order with only its
        // low byte set, then the payload. For TAGother, 8 bytes, the record is 12 bytes long and
        // starts with 11.
        byte[] record = new byte[payload.length + 4];
        record[0] = (byte) (payload.length + 3);
        record[1] = (byte) 0xFF;
        record[2] = (byte) manufacturerId;
        System.arraycopy(payload, 0, record, 4, payload.length);
        for (int i = 0; i < times; i++) {
            // Every result has the same device address and RSSI -60, so only the payload tells the
            // advertisers apart.
            scanner.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                    adapter().getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(record), -60, 0));
        }
    }

    /** key, start and end of each interaction_table row. */
    static List<Object[]> rows() {
        List<Object[]> rows = new ArrayList<>();
        // Columns 1 to 3 are read as key, start and end; the cursor closes before the helper, in
        // the reverse order of opening.
        try (InteractionDbHelper db = new InteractionDbHelper(RuntimeEnvironment.getApplication());
             Cursor cursor = db.getAllInteractions()) {
            while (cursor.moveToNext()) {
                rows.add(new Object[]{cursor.getString(1), cursor.getLong(2), cursor.getLong(3)});
            }
        }
        return rows;
    }

    @Test
    public void advertiserSendsThePersonalKeyOnceInTheForegroundAndAsksForRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        // a start while Bluetooth is off advertises nothing; the next one after it is on does
        GateTest.setState(true, true, false);
        shadowOf(adapter()).setBleScanAlwaysAvailable(false);
        ServiceController<AdvertiserService> service = Robolectric.buildService(AdvertiserService.class, new Intent())
                .create().startCommand(0, 1);
        // No foreground notification shows that the start with Bluetooth off stopped before going
        // to the foreground.
        assertEquals(null, shadowOf(service.get()).getLastForegroundNotification());
        GateTest.setState(true, true, true);
        service.startCommand(0, 2);
        BluetoothLeAdvertiser advertiser = adapter().getBluetoothLeAdvertiser();
        String key = ownKey();
        assertTrue(key, key.matches("TAG[0-9a-f]{16}"));
        // The key travels as manufacturer data under id 1, the id the scanner tests accept.
        assertEquals(key, new String(shadowOf(advertiser).getLastAdvertisingData().getManufacturerSpecificData().get(1),
                StandardCharsets.UTF_8));
        assertEquals("Fighting against virus", shadowOf(service.get()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TEXT));
        // A third start while already advertising must not add a second advertisement, so the
        // request count stays at 1.
        service.startCommand(0, 3);
        assertEquals(1, shadowOf(advertiser).getAdvertisementRequestCount());

        // Clears earlier broadcasts so that only those sent by task removal and destroy are
        // counted; together they send two restarter broadcasts.
        shadowOf(app).clearBroadcastIntents();
        service.get().onTaskRemoved(new Intent());
        service.destroy();
        assertEquals(0, shadowOf(advertiser).getAdvertisementRequestCount());
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> "servicesRestarter".equals(i.getAction())).count());
        // a new instance advertises the same key
        Robolectric.buildService(AdvertiserService.class, new Intent()).create().startCommand(0, 1);
        // The key is kept in the personal database, so the new instance sends the same one.
        assertEquals(1, shadowOf(advertiser).getAdvertisementRequestCount());
        assertEquals(key, new String(shadowOf(advertiser).getLastAdvertisingData().getManufacturerSpecificData().get(1),
                StandardCharsets.UTF_8));
    }

    @Test
    public void steadyKeyBecomesOneExtendedRowLocationOffOpensTheHomeScreenAndDestroyStopsTheScan() throws Exception {
        ScanCallback scanner = startScanner();
        // Six samples make a contact; the row stores the key without its TAG prefix and starts
        // with equal start and end.
        hear(scanner, 6, 1, "TAGother");
        idleFor(5000);
        assertEquals(1, rows().size());
        assertEquals("other", rows().get(0)[0]);
        assertEquals(rows().get(0)[1], rows().get(0)[2]);
        // Waits 20 ms of real time so the next sample carries a later time; that one extra sample
        // then moves the same row's end instead of adding a row.
        Thread.sleep(20);
        hear(scanner, 1, 1, "TAGother");
        idleFor(5000);
        assertEquals(1, rows().size());
        assertTrue((long) rows().get(0)[2] > (long) rows().get(0)[1]);

        Application app = RuntimeEnvironment.getApplication();
        // Turning location off makes the scanner open the home screen.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        idleFor(5000);
        assertEquals(NewLandingPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a second instance that is destroyed stops its own scan and leaves the first one's
        Robolectric.buildService(ScannerService.class, new Intent()).create().startCommand(0, 1).destroy();
        assertEquals(Collections.singleton(scanner), shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks());
    }

    @Test
    public void onlyMoreThanFiveRecentSamplesOfAnotherTagCount() throws Exception {
        long now = System.currentTimeMillis();
        // A row for gone, two minutes old, used below to show that a key heard again after that
        // long starts a new row.
        CentrePagesTest.addContact("gone", now - 2 * 60 * 1000);
        ScanCallback scanner = startScanner();
        // Three samples, 11 s of real sleep, then three more: six in all, yet no row for old
        // follows, so the first three no longer count as recent.
        hear(scanner, 3, 1, "TAGold");
        Thread.sleep(11000);
        hear(scanner, 3, 1, "TAGold");
        // Each of these bursts is rejected: five samples are not more than five, id 2 is not the
        // accepted id, NOTAG lacks the prefix, and the device's own key is ignored, so only the
        // row for gone remains.
        hear(scanner, 5, 1, "TAGfive");
        hear(scanner, 6, 2, "TAGwrongid");
        hear(scanner, 6, 1, "NOTAG");
        hear(scanner, 6, 1, ownKey());
        idleFor(5000);
        assertEquals(1, rows().size());

        // a sixth sample makes a contact; a key last seen too long ago starts a new row
        hear(scanner, 1, 1, "TAGfive");
        hear(scanner, 6, 1, "TAGgone");
        idleFor(5000);
        Map<String, Integer> perKey = new TreeMap<>();
        for (Object[] row : rows()) {
            perKey.merge((String) row[0], 1, Integer::sum);
        }
        // five gets its first row, and gone gets a second row beside the old one.
        assertEquals("{five=1, gone=2}", perKey.toString());
    }

    /** contactKey and number of times of each contact in one upload entry. */
    static Map<String, Integer> uploaded(JSONObject entry) throws Exception {
        // TreeMap keeps the keys sorted, so the tests can compare the map's string form.
        Map<String, Integer> contacts = new TreeMap<>();
        JSONArray array = entry.getJSONArray("array");
        for (int i = 0; i < array.length(); i++) {
            contacts.put(array.getJSONObject(i).getString("contactKey"), array.getJSONObject(i).getJSONArray("arr").length());
        }
        return contacts;
    }

    @Test
    public void uploadsRecentRowsOncePerRunAndDropsOldOnes() throws Exception {
        // Serves the TopBarTest figures on the port of the app's data URL; the same server
        // collects the uploads in server.received.
        DataServer server = TestSupport.startServer(folder.newFile().toPath(), TopBarTest.FIGURES);
        try {
            // The service is only created, not started, yet it still schedules uploads; a minute
            // of looper time with an empty table must send nothing.
            Robolectric.buildService(ScannerService.class, new Intent()).create();
            idleFor(60 * 1000);
            // Gives any upload thread time to reach the server before the check.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, server.received.size());

            long now = System.currentTimeMillis();
            for (String key : new String[]{"A", "B", "A"}) {
                CentrePagesTest.addContact(key, now);
            }
            // OLD is 16 days old: it must be neither sent nor kept.
            CentrePagesTest.addContact("OLD", now - 16 * CentrePagesTest.DAY);
            int gap = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.DATA_SEND_SERVER_GAP);
            for (int upload = 1; upload <= 2; upload++) {
                idleFor(gap);
                // Copied into an effectively final local for the lambda; each gap of looper time
                // brings exactly one more upload.
                int expected = upload;
                TestSupport.waitFor(() -> server.received.size() == expected);
                JSONObject entry = server.received.get(upload - 1);
                // senderKey is the personal key without its three-letter TAG prefix.
                assertEquals(ownKey().substring(3), entry.getString("senderKey"));
                // Both uploads carry the same recent rows, A twice and B once, so sending does not
                // remove them.
                assertEquals("{A=2, B=1}", uploaded(entry).toString());
            }
            // Three of the four rows remain: the old one was deleted and the recent ones kept.
            assertEquals(3, rows().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void restarterOpensTheHomeScreenOnBluetoothOffAndStartsBothServices() {
        Application app = RuntimeEnvironment.getApplication();
        // A Bluetooth state change to off sends the user to the home screen.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewLandingPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The restarter action, limited to this package, starts the advertiser first and then the
        // scanner.
        app.sendBroadcast(new Intent("servicesRestarter").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdvertiserService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ScannerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
