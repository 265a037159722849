/*
 * Runs the weather refresh each time this receiver gets a broadcast. It builds a PelteraData over
 * the "data" store and calls Utils with the "Refresh" action. It also passes the result of
 * checking "weatherLastChecked" against a 45-minute window (2,700,000 ms).
 */
package com.peltera.watchface.roboxic.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.utils.Utils;

public class AlarmReceiver extends BroadcastReceiver {

    private final String TAG = "AlarmReceiver";

    private PelteraData pelteraData;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A new PelteraData is built on every broadcast; the field only ever holds the latest one.
        pelteraData = new PelteraData(context, "data", "PLACEHOLDER_DATA_KEY");
        // Start one time Weather Service
        Utils.weatherServiceAction(context, "Refresh", Utils.timeToCheck(pelteraData, "weatherLastChecked", 45 * 60 * 1000));
        Log.d(TAG, "WeatherService Started from AlarmReceiver");
    }
}
