/*
 * Broadcasts this device's personal key over Bluetooth LE so that nearby devices running
 * ScannerService can detect it. onCreate loads the key from PersonalDbHelper. The first start
 * command that carries an intent gets the LE advertiser, moves the service to the foreground and
 * starts advertising the key as manufacturer data. When the service is destroyed or its task is
 * removed, it broadcasts the servicesRestarter action so ServicesRestarter starts both services
 * again.
 */
package com.selnetro.covid19_tracker.services_related;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.selnetro.covid19_tracker.data.PersonalDbHelper;
import com.selnetro.covid19_tracker.layout_utilities.NotificationHelper;

import java.util.concurrent.TimeUnit;

public class AdvertiserService extends Service {
    private static final String logTag = AdvertiserService.class.getSimpleName();
    /**
     * Static, so it can be read without binding to the service; it is set on each start command
     * that carries an intent.
     */
    public static boolean isRunning = false;

    private BluetoothLeAdvertiser advertiser;
    /**
     * Stays null until advertising has been started. Its non-null value stops a second start and
     * tells onDestroy that there is advertising to stop.
     */
    private AdvertiseCallback advertiseCallback;
    /**
     * Read once in onCreate and sent as it is. ScannerService accepts only payloads that begin
     * with "TAG" and compares the whole string with its own key.
     */
    private String senderKey;
    private Handler handler = new Handler();
    private long intervalMillis = TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES);
    PersonalDbHelper keyStore;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The key has to be loaded here, before any start command, because onStartCommand builds
        // the advertising payload from it.
        keyStore = new PersonalDbHelper(this);
        senderKey = keyStore.getPersonalKey();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e("DESTROY", "DESTROYED SERVICE");
        // advertiseCallback is only set after advertising has started with a non-null advertiser,
        // so this guard also keeps advertiser from being null here.
        if (advertiseCallback != null) {
            advertiser.stopAdvertising(advertiseCallback);
        }
        // Sending this broadcast just before teardown lets ServicesRestarter start this service
        // and ScannerService again.
        Intent restartServiceIntent = new Intent();
        restartServiceIntent.setAction("servicesRestarter");
        restartServiceIntent.setClass(this, ServicesRestarter.class);
        sendBroadcast(restartServiceIntent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may pass a null intent when it re-creates the service, and in that case the
        // service stays idle.
        if(intent != null) {
            isRunning = true;
            // The advertiser is fetched once and then reused. If there is no Bluetooth manager or
            // adapter it stays null, no advertising starts, and a later start command tries again.
            if (advertiser == null) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                    if (mBluetoothAdapter != null) {
                        advertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
                    } else
                        Log.e("Advertiser", "bt_null");
                } else
                    Log.e("Advertiser", "bt_null");
            }
            Log.d(logTag, "Service: Starting Advertising");
            // Advertising starts at most once per instance: once it has started, later start
            // commands skip this block. A timeout of 0 means no time limit, so it advertises until
            // stopped, at the latest in onDestroy.
            if (advertiseCallback == null) {
                AdvertiseSettings settings =
                        new AdvertiseSettings.Builder()
                                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                                .setTimeout(0)
                                .build();

                // The key is stored under manufacturer id 1 as bytes in the platform default
                // charset, and ScannerService reads the same id and decodes it as UTF-8. Leaving
                // out the device name keeps the payload to the key alone.
                AdvertiseData data = new AdvertiseData.Builder()
                        .addManufacturerData(1, senderKey.getBytes())
                        .setIncludeDeviceName(false)
                        .build();

                if (advertiser != null) {
                    advertiseCallback = new AdvertiseLogCallback();
                    // ScannerService uses the same notification id 2, so both services show a
                    // single notification.
                    startForeground(2,
                            NotificationHelper.buildNotification(this, "Fighting against virus"));
                    // The result arrives later through AdvertiseLogCallback.
                    advertiser.startAdvertising(settings, data, advertiseCallback);

                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task sends the same restart broadcast that onDestroy sends.
        Intent restartServiceIntent = new Intent();
        restartServiceIntent.setAction("servicesRestarter");
        restartServiceIntent.setClass(this, ServicesRestarter.class);
        sendBroadcast(restartServiceIntent);
        super.onTaskRemoved(rootIntent);
    }


    /**
     * Only logs the result and keeps no error code. advertiseCallback stays set in both cases, so
     * later start commands do not start advertising again.
     */
    final class AdvertiseLogCallback extends AdvertiseCallback {
        @Override
        public final void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Log.d(logTag, "Advertising failed");
        }

        @Override
        public final void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Log.d(logTag, "Advertising successfully started");
        }
    }


}
