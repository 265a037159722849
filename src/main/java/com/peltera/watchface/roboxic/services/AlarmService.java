package com.peltera.watchface.roboxic.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.receivers.AlarmReceiver;
import com.peltera.watchface.roboxic.utils.Utils;

/**
 * IntentService that registers or cancels the repeating weather alarm. Intents are handled one at
 * a time on a worker thread.
 */
public class AlarmService extends IntentService {

    private final String TAG = "AlarmService";

    private final long TWO_MINUTES = 2 * 60 * 1000;

    private AlarmManager alarmManager;

    private PendingIntent alarmPendingIntent;

    private final String SHARED_PREF_NAME = "Roboxic_Prefs";

    private static SharedPreferences sharedPrefs;

    private static SharedPreferences.Editor prefEditor;

    /**
     * A constructor is required, and must call the super <code>IntentService(String)</code>
     * constructor with a name for the worker thread.
     */
    public AlarmService() {
        super(AlarmService.class.getName());
    }


    /**
     * The foreground notification must be posted here, before any intent is handled, because
     * callers start this service with startForegroundService.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Run as a foreground service
        Utils.displayForegroundServiceNotification(this, 10007,
            Utils.createNotification(getApplicationContext(), "notificationChannelWeather", getString(R.string.updating_weather),getString(R.string.updating_weather_conditions),
                false, R.drawable.ic_nav_notifications));
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor=sharedPrefs.edit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent gives an empty action, which matches neither branch, so nothing happens.
        String action = intent != null ? intent.getAction() : "";

        if (action.equals("SetWeatherAlarm")) {
            setWeatherAlarm();
        } else if (action.equals("CancelWeatherAlarm")) {
            cancelWeatherAlarm();
        }
    }

    /**
     * Method to set weather alarm
     */
    public void setWeatherAlarm() {
        Log.d(TAG, "setWeatherAlarm()");

        // The alarm is set only when the weather switch is on and the face is active.
        // isWeatherAlarm stops a second registration; BootReceiver clears it after a reboot.
        if (sharedPrefs.getBoolean("isWeatherSwitch", false) && Utils.isFaceActive(sharedPrefs) && !sharedPrefs.getBoolean("isWeatherAlarm", false)) {

            //AlarmManager for alarm function
            alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

            //  Perform this main function which is a weather update broadcast
            Intent startIntent = new Intent(this, AlarmReceiver.class);
            startIntent.setAction("");
            // Cancelling needs a PendingIntent that matches this one: the AlarmReceiver target,
            // the empty action and request code 0.
            alarmPendingIntent = PendingIntent.getBroadcast(this, 0, startIntent, 0);

            // AlarmManager to set Repeating Alarm
            // First param is type, It have below options for AlarmManager type
            //  ELAPSED_REALTIME: Fires the pending intent based on the amount of time since the device was booted,
            //      but doesn't wake the device.
            //  ELAPSED_REALTIME_WAKEUP: Wakes up the device and fires the pending intent after a specified length of time has elapsed since device boot.
            //  RTC: Fires the pending intent at the specific time you specify, but doesn't wake up the device.
            //  RTC_WAKEUP: Wakes up the device to fire the pending intent at the specified time.

            alarmManager.setRepeating(AlarmManager.RTC,45 * 60 * 1000,45 * 60 * 1000, alarmPendingIntent);

                // With RTC the first argument is wall-clock time. 2,700,000 ms after the epoch is
                // long past, so the alarm fires at once and then every 45 minutes. RTC does not
                // wake the device.
                prefEditor.putBoolean("isWeatherAlarm", true).commit();
            Log.d(TAG, "AlarmService: Alarm Set");
        }
        // Reached whether or not an alarm was set.
        shutdown();
    }

    /**
     * Method to cancel weather alarm
     */
    public void cancelWeatherAlarm() {
        Log.d(TAG, "cancelWeatherAlarm()");
        Utils.cancelWeatherAlarm(getApplicationContext());
        shutdown();
    }

    private void shutdown() {
        Log.d(TAG, "shutdown()");
        // IntentService stops itself once no intent is left queued, which ends the foreground
        // state and removes its notification; stopSelf() here would drop a queued intent.
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }
}
