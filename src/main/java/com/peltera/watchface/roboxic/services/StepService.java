/*
 * Started service that registers once for the step-counter sensor and commits every reading to
 * prefs. Without that sensor it stops itself and asks not to be restarted. Later start commands
 * find sensorManager set and only return START_STICKY.
 */
package com.peltera.watchface.roboxic.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * Keeps the phone's step count, from its step-counter sensor, in "stepsTotal" while the step
 * switch is on (action "getSteps").
 */
public class StepService extends Service implements SensorEventListener {

    private SensorManager sensorManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // sensorManager doubles as the registered flag, so repeated starts never add a second
        // listener.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (stepCounter == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            sensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        }
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The counter reports a float total since the device last rebooted; it is cast to int and
        // committed on every event.
        getSharedPreferences("Roboxic_Prefs", Context.MODE_PRIVATE).edit().putInt("stepsTotal", (int) event.values[0]).commit();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
