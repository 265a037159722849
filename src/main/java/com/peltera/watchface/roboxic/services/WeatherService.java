/*
 * Work-queue service that runs one weather update per "Start" or "Refresh" intent on its worker
 * thread. It takes the newest last-known fix, builds the provider URL, downloads and parses the
 * JSON, and writes results only on success. Any failure, whether no fix, an HTTP error or bad
 * JSON, is logged and leaves stored values untouched. The watch gets the values through a
 * short-lived GoogleApiClient that disconnects once the put result arrives.
 */
package com.peltera.watchface.roboxic.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.utils.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Fetches the current weather for the last known location from the chosen provider
 * ("weatherProvider", index into weather_array) at the base URL ("weatherBaseUrl"), stores
 * currentTemp (°F), weatherCondition (WMO code) and weatherLastChecked in PelteraData, then hands
 * the new values to the preview ("weatherUpdated"), the widgets and the watch.
 * Actions: "Start", "Refresh".
 */
public class WeatherService extends IntentService {

    private static final String TAG = "WeatherService";

    /** The path and query of each provider in weather_array, filled with latitude and longitude. */
    private static final String[] PROVIDER_QUERIES = {"current?lat=%f&lon=%f", "v2/conditions?latlon=%f,%f"};

    public WeatherService() {
        super("WeatherService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Shown when the service is created; IntentService stops itself once its queue is empty.
        Utils.displayForegroundServiceNotification(this, 10009,
                Utils.createNotification(getApplicationContext(), "notificationChannelWeather", getString(R.string.updating_weather),
                        getString(R.string.updating_weather_conditions), false, R.drawable.ic_nav_notifications));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        // Any other action, or none, does nothing.
        if (!action.equals("Start") && !action.equals("Refresh")) return;

        Location location = lastKnownLocation();
        if (location == null) {
            Log.w(TAG, "No last known location");
            return;
        }
        SharedPreferences sharedPrefs = getSharedPreferences("Roboxic_Prefs", Context.MODE_PRIVATE);
        // Clamps a stale saved index: 5 becomes 1 and -3 becomes 0.
        int provider = Math.max(0, Math.min(PROVIDER_QUERIES.length - 1, sharedPrefs.getInt("weatherProvider", 0)));
        String baseUrl = sharedPrefs.getString("weatherBaseUrl", getString(R.string.weather_base_url));
        // A base without a trailing slash gets one, so the query is appended as a path below it.
        if (!baseUrl.endsWith("/")) baseUrl += "/";
        // Locale.US keeps a decimal point in %f, which otherwise becomes a comma in some locales
        // and breaks the query; %f writes six decimals, for example 52.520008.
        String url = baseUrl + String.format(Locale.US, PROVIDER_QUERIES[provider], location.getLatitude(), location.getLongitude());

        int currentTemp, weatherCondition;
        try {
            // Expects a flat object with a numeric tempF and an integer code; a tempF of 71.5
            // rounds to 72.
            JSONObject current = new JSONObject(get(url));
            currentTemp = (int) Math.round(current.getDouble("tempF"));
            weatherCondition = current.getInt("code");
        } catch (Exception e) {
            Log.w(TAG, "Weather from " + url + " failed: " + e);
            return;
        }
        Log.d(TAG, "Weather from " + url + ": " + currentTemp + "°F, code " + weatherCondition);

        PelteraData pelteraData = new PelteraData(this, "data", "WEATHER_DATA_KEY");
        // Reached only when both fields parsed, so the two values are always written together.
        pelteraData.putInt("currentTemp", currentTemp);
        pelteraData.putInt("weatherCondition", weatherCondition);
        long now = System.currentTimeMillis();
        // The same timestamp is stored as weatherLastChecked here and as weatherUpdated below.
        pelteraData.putLong("weatherLastChecked", now);

        // The open settings screen listens for this key: its preview and "last checked" label update.
        sharedPrefs.edit().putLong("weatherUpdated", now).commit();
        Utils.updateWidgets(this, sharedPrefs);
        sendToWatch(currentTemp, weatherCondition);
    }

    /** The newest fix any location provider has; null when none has one or location is refused. */
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        try {
            // getAllProviders includes disabled providers; the fix with the latest time wins,
            // whatever its accuracy.
            for (String name : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(name);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            // A refused permission ends the search with whatever was found so far, possibly null.
            Log.w(TAG, "Location refused: " + e);
        }
        return best;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second connect and read timeouts stop a stalled server from holding the worker
        // thread indefinitely.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200 throws, so onHandleIntent returns with the old values
            // kept.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }

    /** The weather keys SettingsFragment.syncSettings sends, at the same path. */
    private void sendToWatch(int currentTemp, int weatherCondition) {
        // setUrgent is applied both to this request and to the PutDataRequest built from it below.
        final PutDataMapRequest request = PutDataMapRequest.create("/watch_face_config").setUrgent();
        request.getDataMap().putInt("type", 0);
        request.getDataMap().putBoolean("connectedToPhone", true);
        request.getDataMap().putInt("weatherCondition", weatherCondition);
        request.getDataMap().putInt("currentTemp", currentTemp);
        // A one-element array, so the anonymous callbacks can refer to a client that is assigned
        // only after they are built.
        final GoogleApiClient[] client = new GoogleApiClient[1];
        client[0] = new GoogleApiClient.Builder(this).addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Wearable.DataApi.putDataItem(client[0], request.asPutDataRequest().setUrgent())
                                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(DataApi.DataItemResult result) {
                                        Log.d(TAG, "sent to watch: " + result.getStatus());
                                        // Disconnects after the put completes, whether or not it
                                        // succeeded.
                                        client[0].disconnect();
                                    }
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.d(TAG, "onConnectionSuspended: " + cause);
                    }
                }).build();
        client[0].connect();
    }
}
