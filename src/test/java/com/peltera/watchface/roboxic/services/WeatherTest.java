/*
 * Robolectric tests of weather: turning the weather switch on through the location permission
 * flow, manual refresh and provider choice, the 45-minute alarm, and set-up again after boot. A
 * local WeatherServer answers at a port written into the weatherBaseUrl preference, and the
 * network location is fixed in setUp so requests carry known coordinates. runStartedServices
 * drains the queued service starts, runs each WeatherService or AlarmService synchronously, and
 * returns their names and actions for comparison. Results are read from the PelteraData store,
 * preferences, scheduled alarms and the last watch item.
 */
package com.peltera.watchface.roboxic.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.wearable.WatchStandIn;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.TestSupport;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.standins.StandIns;
import com.peltera.watchface.roboxic.standins.WeatherServer;
import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J8 and J9: weather from the settings screen, the alarm and boot, against the weather stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTest {

    /**
     * One minute in milliseconds, the unit for the time-since-last-check values set and checked
     * below.
     */
    private static final long MINUTE = 60 * 1000;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private Application app;
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
        StandIns.setPaid(true); // weather is a premium row
        WatchStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        // Answered at first start, so no storage request is still open when location is asked.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Started on port 0, so the base URL below reads the real port back with getPort rather
        // than using a fixed number.
        server = new WeatherServer(0, new File("stubs/weather/places.csv")).start();
        // commit rather than apply, so the URL is written before the app reads it.
        TestSupport.prefs().edit().putString("weatherBaseUrl", "http://localhost:" + server.getPort() + "/").commit();
        // Near Seattle in the data file: 54°F, code 61.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(47.6);
        here.setLongitude(-122.3);
        here.setTime(System.currentTimeMillis());
        // These coordinates reappear with six decimals in the request paths the tests check.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // Stops the server after each test so the next test starts its own.
        server.stop();
    }

    private PelteraData data() {
        // Opens the PelteraData store where weather results and weatherLastChecked are kept.
        return new PelteraData(app, "data", "TEST");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs the IntentServices the app started, as Android does; returns "Service:action" of each started one. */
    private List<String> runStartedServices() throws InterruptedException {
        // Runs pending main-looper work first so that clicks have queued their service starts.
        ShadowLooper.idleMainLooper();
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // Keeps only the simple class name, e.g. WeatherService with action Start becomes
            // "WeatherService:Start".
            started.add(name.substring(name.lastIndexOf('.') + 1) + ":" + intent.getAction());
            // Only these two IntentServices are run; other started services such as SyncService
            // are listed but not run.
            if (name.equals(WeatherService.class.getName()))
                Robolectric.buildIntentService(WeatherService.class, intent).create().handleIntent().destroy();
            else if (name.equals(AlarmService.class.getName()))
                Robolectric.buildIntentService(AlarmService.class, intent).create().handleIntent().destroy();
        }
        // Lets results posted back to the main thread land before callers assert.
        TestSupport.idle(100);
        return started;
    }

    private IntentServiceController<AlarmService> alarmService(String action) {
        // Runs one action on the alarm service without destroying it, so callers can still inspect
        // its foreground notification.
        return Robolectric.buildIntentService(AlarmService.class, new Intent(app, AlarmService.class).setAction(action))
                .create().handleIntent();
    }

    private MainActivity startAppWithPreview() throws InterruptedException {
        MainActivity activity = TestSupport.startApp();
        // Reads the preview once so the face has been drawn before the test starts clicking.
        TestSupport.drawnFace((ImageView) activity.findViewById(R.id.watch_canvas_imageView));
        return activity;
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(AlertDialog dialog) {
        // The dialog's body text, compared with the permission string resources.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void weatherSwitchWithLocationGrantedFetchesAndFaceShowsTemperature() throws Exception {
        shadowOf(app).grantPermissions(FINE);
        // The face is marked active so that turning weather on also sets the alarm.
        TestSupport.prefs().edit().putBoolean("isWatchfaceActive", true).commit();
        MainActivity activity = startAppWithPreview();
        // Drains the starts made by opening the app, so the list after the click holds only what
        // the switch caused.
        runStartedServices();

        ((Switch) activity.findViewById(R.id.weather_switch)).performClick();
        List<String> started = runStartedServices();

        assertTrue(started.toString(), started.contains("AlarmService:SetWeatherAlarm"));
        assertTrue(started.toString(), started.contains("WeatherService:Start"));
        // The default provider asks for /current with latitude and longitude given to six
        // decimals.
        assertEquals("/current?lat=47.600000&lon=-122.300000", server.lastRequest());
        assertEquals(54, data().getInt("currentTemp", 0));
        assertEquals(61, data().getInt("weatherCondition", -1));
        long checked = data().getLong("weatherLastChecked");
        assertTrue(System.currentTimeMillis() - checked < MINUTE);
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The face's temperature in °C (the default), the label, the watch.
        assertEquals("12°", TestSupport.prefs().getString("temp", ""));
        // Above, 54°F gives (54 - 32) * 5 / 9 = 12.2, shown as 12°; here the label shows the check
        // time formatted by getDateForWeather.
        assertEquals(Utils.getDateForWeather(checked),
                ((TextView) activity.findViewById(R.id.weatherLastCheckedInfo_textView)).getText().toString());
        // The watch receives the raw values, 54 and the condition code, not the converted text.
        assertEquals(54, WatchStandIn.lastItemAt("/watch_face_config").getInt("currentTemp"));
        assertEquals(61, WatchStandIn.lastItemAt("/watch_face_config").getInt("weatherCondition"));

        activity.findViewById(R.id.fahrenheit_radioButton).performClick();
        // Fahrenheit shows the stored 54 unconverted.
        assertEquals("54°", TestSupport.prefs().getString("temp", ""));
    }

    @Test
    public void notAskedRequestsPermissionAndGrantTurnsWeatherOn() throws Exception {
        MainActivity activity = startAppWithPreview();
        runStartedServices();

        ((Switch) activity.findViewById(R.id.weather_switch)).performClick();
        // With no grant and no rationale, the switch requests FINE with request code 1 and stays
        // off until the result comes.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(FINE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(TestSupport.prefs().getBoolean("isWeatherSwitch", false));

        // Answers that request with the same code 1; the grant turns weather on and sets the
        // alarm.
        activity.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(TestSupport.prefs().getBoolean("isWeatherSwitch", false));
        assertTrue(runStartedServices().contains("AlarmService:SetWeatherAlarm"));
    }

    @Test
    public void rationaleNoShowsDeniedDialogAndOkTurnsWeatherOff() throws Exception {
        // With a rationale to show, the switch opens an explanation dialog instead of requesting
        // at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        MainActivity activity = startAppWithPreview();
        Switch weatherSwitch = activity.findViewById(R.id.weather_switch);

        weatherSwitch.performClick();
        assertEquals(app.getString(R.string.perm_gps_access_explination), message(latestDialog()));
        // Declining the explanation leads to the denied dialog.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.perm_gps_denied_explination), message(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(weatherSwitch.isChecked());
        assertFalse(TestSupport.prefs().getBoolean("isWeatherSwitch", true));
        // No intents were started: nothing was requested and no settings page was opened.
        assertEquals("[]", TestSupport.deliverStartedIntents().toString());
    }

    @Test
    public void rationaleYesRequestsAndDeniedChangeOpensAppSettings() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        MainActivity activity = startAppWithPreview();
        Switch weatherSwitch = activity.findViewById(R.id.weather_switch);

        weatherSwitch.performClick();
        // Accepting the explanation sends the permission request with code 1.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        TestSupport.deliverStartedIntents(); // the system's request screen

        activity.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.perm_gps_denied_explination), message(latestDialog()));
        // The neutral button of the denied dialog opens the app's page in system settings.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(weatherSwitch.isChecked());
        assertFalse(TestSupport.prefs().getBoolean("isWeatherSwitch", true));
        List<Intent> opened = TestSupport.deliverStartedIntents();
        assertEquals(1, opened.size());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.get(0).getAction());
        // The data URI names this package, so the settings page opened is the app's own.
        assertEquals("package:" + app.getPackageName(), opened.get(0).getDataString());
    }

    @Test
    public void refreshWithinFiveMinutesToastsAfterThemAsksChosenProvider() throws Exception {
        shadowOf(app).grantPermissions(FINE);
        TestSupport.prefs().edit().putBoolean("isWatchfaceActive", true).putBoolean("isWeatherSwitch", true).commit();
        // Last checked one minute ago, which is inside the five-minute window.
        data().putLong("weatherLastChecked", System.currentTimeMillis() - MINUTE);
        MainActivity activity = startAppWithPreview();
        runStartedServices();

        activity.findViewById(R.id.refresh_button).performClick();
        assertEquals(app.getString(R.string.manually_refresh_weather_5_min), ShadowToast.getTextOfLatestToast());
        // A refresh inside the window starts no service.
        assertTrue(runStartedServices().isEmpty());

        ((Spinner) activity.findViewById(R.id.weather_spinner)).setSelection(1);
        TestSupport.idle(100);
        // Spinner position 1 is stored as weatherProvider 1, and that changes the request path
        // used below.
        assertEquals(1, TestSupport.prefs().getInt("weatherProvider", 0));
        // Six minutes ago is past the window, so the next refresh goes ahead.
        data().putLong("weatherLastChecked", System.currentTimeMillis() - 6 * MINUTE);
        activity.findViewById(R.id.refresh_button).performClick();

        // A manual refresh runs only the Refresh action and sets no alarm.
        assertEquals("[WeatherService:Refresh]", runStartedServices().toString());
        // Provider 1 uses another path, with latlon given as one comma-separated pair.
        assertEquals("/v2/conditions?latlon=47.600000,-122.300000", server.lastRequest());
        assertTrue(System.currentTimeMillis() - data().getLong("weatherLastChecked") < MINUTE);
    }

    @Test
    public void weatherAlarmIsSetOnceAndCancelled() {
        TestSupport.prefs().edit().putBoolean("isWatchfaceActive", true).putBoolean("isWeatherSwitch", true)
                .putBoolean("isWeatherAlarm", true).commit();
        // Already marked as set: nothing is registered again.
        alarmService("SetWeatherAlarm");
        // Because isWeatherAlarm was true the set did nothing, so the flag decides whether an
        // alarm is registered.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        alarmService("CancelWeatherAlarm");
        // Cancel clears the flag even with no alarm scheduled, which lets the next set go through.
        assertFalse(TestSupport.prefs().getBoolean("isWeatherAlarm", true));
        AlarmService service = alarmService("SetWeatherAlarm").get();
        // Setting the alarm runs as a foreground service whose notification title is the
        // updating-weather string.
        assertEquals(app.getString(R.string.updating_weather),
                shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Repeats every 45 minutes, which is 2,700,000 ms.
        assertEquals(45 * MINUTE, alarms().getScheduledAlarms().get(0).interval);
        assertTrue(TestSupport.prefs().getBoolean("isWeatherAlarm", false));

        alarmService("CancelWeatherAlarm");
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(TestSupport.prefs().getBoolean("isWeatherAlarm", true));
    }

    @Test
    public void alarmRefreshesWeatherOnlyWhenFortyFiveMinutesPassed() throws Exception {
        TestSupport.prefs().edit().putBoolean("isWatchfaceActive", true).putBoolean("isWeatherSwitch", true).commit();
        // Schedules the repeating alarm that is fired twice below.
        alarmService("SetWeatherAlarm");

        data().putLong("weatherLastChecked", System.currentTimeMillis() - 44 * MINUTE);
        // At 44 minutes since the last check, firing the alarm starts nothing.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        assertTrue(runStartedServices().isEmpty());

        data().putLong("weatherLastChecked", System.currentTimeMillis() - 46 * MINUTE);
        // At 46 minutes the same alarm starts a refresh, and its result is stored.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        assertEquals("[WeatherService:Refresh]", runStartedServices().toString());
        assertEquals(54, data().getInt("currentTemp", 0));
        assertTrue(System.currentTimeMillis() - data().getLong("weatherLastChecked") < MINUTE);
    }

    @Test
    public void bootClearsAlarmFlagStartsSyncAndSetsAlarmAgain() throws Exception {
        TestSupport.prefs().edit().putBoolean("isWatchfaceActive", true).putBoolean("isWeatherSwitch", true)
                .putBoolean("isWeatherAlarm", true).commit();

        // Alarms do not survive a device restart, so boot clears the alarm flag before starting
        // sync and the alarm service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertFalse(TestSupport.prefs().getBoolean("isWeatherAlarm", true));

        // The order shows sync starting before the alarm is set again.
        assertEquals("[SyncService:Start, AlarmService:SetWeatherAlarm]", runStartedServices().toString());
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(TestSupport.prefs().getBoolean("isWeatherAlarm", false));
    }

    @Test
    public void bootWithFaceInactiveStartsNothing() throws Exception {
        // isWatchfaceActive is left unset, so the face counts as off.
        TestSupport.prefs().edit().putBoolean("isWeatherSwitch", true).putBoolean("isWeatherAlarm", true).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        // The flag is cleared even though nothing is started.
        assertFalse(TestSupport.prefs().getBoolean("isWeatherAlarm", true));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
