/*
 * Handles two broadcasts. When Bluetooth switches off it brings NewLandingPage to the front. When
 * it gets the servicesRestarter action, which both services send on destruction or task removal,
 * it starts AdvertiserService and ScannerService again.
 */
package com.selnetro.covid19_tracker.services_related;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.selnetro.covid19_tracker.NewLandingPage;

public class ServicesRestarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // The default of -1 matches no Bluetooth state, so an intent without the extra does
            // nothing.
            final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if(bluetoothState == BluetoothAdapter.STATE_OFF) {
                Intent launchIntent = new Intent(context, NewLandingPage.class);
                // NEW_TASK is needed because the activity is started from a receiver context
                // rather than from an activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        } else if (intent.getAction().equals("servicesRestarter")) {
            Log.i(ServicesRestarter.class.getSimpleName(), "Advert Service Stopped " + intent.getAction());
            Intent advertiserService = new Intent(context, AdvertiserService.class);
            Intent scannerService = new Intent(context, ScannerService.class);
            // From Android O on, the services are started with startForegroundService. Each
            // service calls startForeground once it begins advertising or scanning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(advertiserService);
                context.startForegroundService(scannerService);
            } else {
                context.startService(advertiserService);
                context.startService(scannerService);
            }
        }

    }
}
