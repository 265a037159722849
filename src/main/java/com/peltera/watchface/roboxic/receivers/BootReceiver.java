/*
 * Handles the boot broadcast by resetting the weather-alarm flag in "Roboxic_Prefs" and then, only
 * while Utils reports the face active, starts the sync service. When "isWeatherSwitch" is on, it
 * also starts AlarmService in the foreground with the "SetWeatherAlarm" action.
 */
package com.peltera.watchface.roboxic.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.peltera.watchface.roboxic.services.AlarmService;
import com.peltera.watchface.roboxic.utils.Utils;

/**
 * This receiver receives the broadcasts from the boot
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    /**
     * Static, so every instance shares the preferences object and editor set by the latest
     * onReceive.
     */
    private static SharedPreferences sharedPrefs;

    private final String SHARED_PREF_NAME = "Roboxic_Prefs";

    private static SharedPreferences.Editor prefEditor;

    @Override
    public void onReceive(final Context context, Intent intent) {

        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // AlarmService sets a new repeating alarm only while "isWeatherAlarm" is false, so the
        // flag is cleared here. commit() writes synchronously, so the value is stored before the
        // service is started below.
        prefEditor.putBoolean("isWeatherAlarm", false).commit();

        // Only when the watch face is active
        if(Utils.isFaceActive(sharedPrefs)) {

            // Launch SyncService
            Utils.refreshServiceAction(context, "Start");
            Log.d(TAG, "SyncService Started from BootReceiver");

            // Launch AlarmService for Weather
            if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
                Intent i = new Intent(context, AlarmService.class);
                i.setAction("SetWeatherAlarm");
                // The foreground start lets a receiver launch the service; AlarmService's onCreate
                // posts the notification a foreground service needs.
                ContextCompat.startForegroundService(context, i);
                Log.d(TAG, "AlarmService Started from BootReceiver");
            }
        }
    }
}
