package com.peltera.watchface.roboxic.services;

import android.app.IntentService;
import android.content.Intent;

/** Fetches the current weather; written in the weather issue. */
public class WeatherService extends IntentService {

    public WeatherService() {
        super("WeatherService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
