package com.peltera.watchface.roboxic.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Store for data the app fetches (weather), kept apart from the settings in SharedPreferences
 * named by the caller. The key argument is accepted and not used: the data is not encrypted.
 */
public class PelteraData {

    private final SharedPreferences preferences;

    public PelteraData(Context context, String name, String key) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /** 0 when the key was never written. */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
