/*
 * Checks the start-up gate shared by NewLandingPage and LandingPage, running every case on both
 * screens. setState sets the coarse-location permission, the system location mode and the
 * Bluetooth adapter before a screen is opened. services drains the queue of started or of stopped
 * service intents. With all three granted, the scanner and advertiser services are stopped and
 * then started, both on creation and on resume. A denied permission, a cancelled location-settings
 * screen and a cancelled Bluetooth prompt each finish the screen.
 */
package com.selnetro.covid19_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The permission, location-settings and Bluetooth gate of both home screens. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {
    /**
     * Both tests repeat their checks for the two home screens, in this order.
     */
    private static final List<Class<? extends Activity>> SCREENS = List.of(NewLandingPage.class, LandingPage.class);

    static void setState(boolean permission, boolean location, boolean bluetooth) {
        Application app = RuntimeEnvironment.getApplication();
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // High accuracy stands for location on, and LOCATION_MODE_OFF for off.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                location ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
    }

    static ActivityController<? extends Activity> open(Class<? extends Activity> screen) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        // Idling lets the work posted during setup run before the test inspects the screen or the
        // service queues.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static List<String> services(boolean started) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<>();
        // Each getNext call removes the intent it returns, so the loop empties the queue and the
        // next check sees only new intents. Names are short, relative to the app package.
        for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getShortClassName());
        }
        return names;
    }

    @Test
    public void grantedLocationAndBluetoothRestartBothServicesOnEveryResume() {
        List<String> both = List.of(".services_related.ScannerService", ".services_related.AdvertiserService");
        for (Class<? extends Activity> screen : SCREENS) {
            setState(true, true, true);
            ActivityController<? extends Activity> controller = open(screen);
            // Both services are stopped and then both started again, scanner before advertiser in
            // each list.
            assertEquals(both, services(false));
            assertEquals(both, services(true));
            // A pause and resume must repeat the same stop-then-start on the same screen.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(both, services(false));
            assertEquals(both, services(true));
        }
    }

    @Test
    public void denialLocationOffAndBluetoothCancelCloseTheScreen() {
        for (Class<? extends Activity> screen : SCREENS) {
            // no permission: asked with code 10, a denial closes the screen
            setState(false, true, true);
            Activity page = open(screen).get();
            assertEquals(10, shadowOf(page).getLastRequestedPermission().requestCode);
            page.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(page.isFinishing());

            // a grant runs the settings check; location off opens its settings for 214, cancel closes
            setState(false, false, true);
            page = open(screen).get();
            page.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idle();
            // The grant triggers a location check. With location off, the location settings screen
            // is opened for a result.
            ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
            assertEquals(214, settings.requestCode);
            shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertTrue(page.isFinishing());

            // Bluetooth off: the enable prompt for 11; cancel closes, OK makes destroy restart the services
            setState(true, true, false);
            for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
                ActivityController<? extends Activity> controller = open(screen);
                ShadowActivity.IntentForResult enable = shadowOf(controller.get()).getNextStartedActivityForResult();
                assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
                assertEquals(11, enable.requestCode);
                shadowOf(controller.get()).receiveResult(enable.intent, result, null);
                // Cancel finishes the screen at once, while OK leaves it open.
                assertEquals(result == Activity.RESULT_CANCELED, controller.get().isFinishing());
                // Broadcasts are cleared just before destroy, so the check sees only what destroy
                // sends. Only after OK must it send "servicesRestarter".
                shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
                controller.destroy();
                assertEquals(result == Activity.RESULT_OK, shadowOf(RuntimeEnvironment.getApplication())
                        .getBroadcastIntents().stream().anyMatch(b -> "servicesRestarter".equals(b.getAction())));
            }
        }
    }
}
