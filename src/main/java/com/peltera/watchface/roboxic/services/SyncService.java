/*
 * Foreground service that keeps two feeds in one place. A battery receiver fills "phoneBattery",
 * and a Wearable DataApi listener, added once GoogleApiClient connects, copies watch values into
 * Roboxic_Prefs. Each start command re-reads "isPhoneSwitch" to register or drop the receiver, so
 * the action name is only logged. onDestroy undoes both feeds.
 */
package com.peltera.watchface.roboxic.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.utils.Utils;

/**
 * Runs while the face is active: follows the phone's battery into "phoneBattery" while the phone
 * switch is on, and stores what the watch sends (its battery, heart rate and third-party
 * complications) under the keys DrawWatchFace reads. Actions: "Start", "UnRegisterBattery".
 */
public class SyncService extends Service implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "SyncService";
    /**
     * Suffixes for the watch's third-party keys: "Heart" gives the flag "isThirdPartyCompHeart"
     * and the data key "COMPLICATION_HEART_DATA".
     */
    private static final String[] COMPLICATIONS = {"Digital", "Date", "Watch", "Phone", "Weather", "Step", "Heart"};

    private SharedPreferences sharedPrefs;
    private GoogleApiClient googleApiClient;
    /**
     * Tracks the receiver's registration so it is never registered twice, and never unregistered
     * while absent, which would throw IllegalArgumentException.
     */
    private boolean batteryRegistered;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The scale defaults to 100. For example, level 45 on scale 50 stores "90" (integer
            // division truncates). A missing level (-1) or a zero scale is ignored, which also
            // avoids dividing by zero.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                sharedPrefs.edit().putString("phoneBattery", String.valueOf(level * 100 / scale)).commit();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Made foreground in onCreate, before any start command is handled.
        Utils.displayForegroundServiceNotification(this, 10008,
                Utils.createNotification(getApplicationContext(), "notificationChannelSync", getString(R.string.app_name),
                        getString(R.string.app_name), true, R.drawable.ic_nav_notifications));
        sharedPrefs = getSharedPreferences("Roboxic_Prefs", Context.MODE_PRIVATE);
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addApi(Wearable.API).build();
        // connect is asynchronous; the data listener is added only in onConnected.
        googleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts a sticky service, is treated as Start.
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "Start";
        Log.d(TAG, "onStartCommand: " + action);
        // Turning the phone or the step switch off both send UnRegisterBattery; the battery is
        // followed on as long as the phone switch stays on.
        if (sharedPrefs.getBoolean("isPhoneSwitch", false)) registerBattery();
        else unregisterBattery();
        return START_STICKY;
    }

    private void registerBattery() {
        if (!batteryRegistered) {
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryRegistered = true;
        }
    }

    private void unregisterBattery() {
        if (batteryRegistered) {
            unregisterReceiver(batteryReceiver);
            batteryRegistered = false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Added on each connection; after a suspension onConnectionSuspended only logs.
        Wearable.DataApi.addListener(googleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended: " + cause);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // One editor covers the whole buffer and is committed once at the end.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        for (DataEvent event : dataEvents) {
            // Deleted items are skipped, so stored values stay until the watch sends new ones.
            if (event.getType() != DataEvent.TYPE_CHANGED) continue;
            DataMap map = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
            // Kept as the plain integer string DrawWatchFace parses, whether the watch sends a string or an int.
            if (map.containsKey("watchBattery")) editor.putString("watchBattery", map.getString("watchBattery") != null
                    ? map.getString("watchBattery") : String.valueOf(map.getInt("watchBattery")));
            if (map.containsKey("heartRate")) editor.putInt("heartRate", map.getInt("heartRate"));
            for (String complication : COMPLICATIONS) {
                String flag = "isThirdPartyComp" + complication;
                String data = "COMPLICATION_" + complication.toUpperCase() + "_DATA";
                // Only keys present in the item are written; any key it lacks keeps its old prefs
                // value.
                if (map.containsKey(flag)) editor.putBoolean(flag, map.getBoolean(flag));
                if (map.containsKey(data)) editor.putString(data, map.getString(data));
            }
        }
        editor.commit();
    }

    @Override
    public void onDestroy() {
        // unregisterBattery checks the flag, so destroying works whether or not the receiver was
        // registered.
        unregisterBattery();
        Wearable.DataApi.removeListener(googleApiClient, this);
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
