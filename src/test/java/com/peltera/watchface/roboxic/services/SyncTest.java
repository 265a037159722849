/*
 * Robolectric tests that drive MainActivity and the app's services, then check what reaches the
 * watch data layer, the shared preferences and the drawn preview. setUp resets billing, ads and
 * watch state before each test. Each test then clicks views, delivers the intents or services the
 * app queued, and asserts on the last DataMap put at the config path, on preference values, or on
 * pixel differences between two preview bitmaps. Services are not run on their own: runStarted
 * pulls a queued start intent and builds the matching service, so a test must trigger that start
 * before calling it.
 */
package com.peltera.watchface.roboxic.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WatchStandIn;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.TestSupport;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.standins.AdsStandIn;
import com.peltera.watchface.roboxic.standins.StandIns;
import com.peltera.watchface.roboxic.utils.Utils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Sync with the watch (J6, J12), the face on/off (J7), phone battery (J10) and steps (J11). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncTest {

    /**
     * The data-layer path the phone's settings are put at; lastItemAt reads only the most recent
     * put here, so each assertion sees just the latest send.
     */
    private static final String PATH = "/watch_face_config";

    /**
     * Read when JUnit builds the test object, which happens once per test; shadowOf(app) then
     * exposes the services and broadcasts the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Sets the billing paid and sale flags back to false and drops the pending rewarded-ad
        // listener, so one test's purchase or reward does not carry into the next.
        StandIns.reset();
        // Resets WatchStandIn so items put in an earlier test are not read as this test's.
        WatchStandIn.reset();
    }

    /** Creates and starts the next service of that class the app started, as Android would. */
    private <T extends Service> ServiceController<T> runStarted(Class<T> service) {
        // Consumes queued start intents in order; intents for other services are dropped on the
        // way, so a later call cannot find them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Matches on the component's class name, so every queued intent is expected to name
            // its component explicitly.
            if (intent.getComponent().getClassName().equals(service.getName()))
                return Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        // Reached when the queue runs out without a match; the test fails with the service's short
        // name.
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** The preview after its next full redraw (it repaints when the shown second changes). */
    private static Bitmap face(Activity activity) throws InterruptedException {
        // 1100 is just over one second, so the shown second changes at least once and a full
        // redraw happens before the preview is read.
        TestSupport.idle(1100);
        Bitmap drawn = TestSupport.drawnFace((ImageView) activity.findViewById(R.id.watch_canvas_imageView));
        // Takes an immutable copy so later redraws cannot change the returned pixels; the before
        // and after comparisons rely on this.
        return drawn.copy(drawn.getConfig(), false);
    }

    /**
     * Counts differing pixels in the half-open box [left, right) by [top, bottom), and both
     * bitmaps must cover that box. Example: 195..250 by 160..245 checks 55 * 85 = 4675 pixels.
     */
    private static int changedPixels(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
        int changed = 0;
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (a.getPixel(x, y) != b.getPixel(x, y)) changed++;
        return changed;
    }

    @Test
    public void freeUsersFabTapSendsSettingsWithoutColoursThenAsksForTheInterstitial() throws Exception {
        TestSupport.startApp();
        TestSupport.idle(100);
        // Opening the screen sent syncSettings.
        assertEquals("false", WatchStandIn.lastItemAt(PATH).getString("isPremiumVersion"));
        // The client stays connected for 2 s after that put: a tap now must still reach the watch.
        int interstitials = AdsStandIn.interstitialRequests();

        // For a free user the tap sends the settings and also asks for an interstitial, which is
        // counted against the baseline read before the click.
        MainActivity.getFab().performClick();
        TestSupport.idle(100);
        DataMap sent = WatchStandIn.lastItemAt(PATH);
        assertEquals(2, sent.getInt("id"));
        assertEquals("true", sent.getString("isAnalogSwitch"));
        assertEquals(2, sent.getInt("dateFormat"));
        // Colour keys, the premium flag and the face switch are all absent, so a free send carries
        // settings only.
        assertFalse(sent.containsKey("background1ColorPicker"));
        assertFalse(sent.containsKey("isPremiumVersion"));
        assertFalse(sent.containsKey("isWatchSwitch"));
        // The interstitial request is counted only after the app's queued intents are delivered.
        TestSupport.deliverStartedIntents();
        assertEquals(interstitials + 1, AdsStandIn.interstitialRequests());
    }

    @Test
    public void coloursUnlockedByARewardAreSentToo() throws Exception {
        MainActivity activity = TestSupport.startApp();
        // The unlock button asks for a rewarded ad. Delivering the started intents lets that
        // request run, so deliverReward then has a listener to call instead of the null left by
        // reset.
        activity.findViewById(R.id.colorsUnlock_imageButton).performClick();
        TestSupport.deliverStartedIntents();
        StandIns.deliverReward();

        MainActivity.getFab().performClick();
        TestSupport.idle(100);
        DataMap sent = WatchStandIn.lastItemAt(PATH);
        // The sent colour equals the resource default, showing that colours go out once unlocked;
        // the premium key stays absent because billing is still unpaid.
        assertEquals(activity.getColor(R.color.background1), sent.getInt("background1ColorPicker"));
        assertTrue(sent.containsKey("ambientColorPicker"));
        assertFalse(sent.containsKey("isPremiumVersion"));
    }

    @Test
    public void premiumSendsColoursAndPremiumKeysAndSavedThemes() throws Exception {
        // Paid is set before startApp, so the send made when the screen opens already reports
        // premium.
        StandIns.setPaid(true);
        // Granted before start so the storage permission check passes without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = TestSupport.startApp();
        TestSupport.idle(100);
        assertEquals("true", WatchStandIn.lastItemAt(PATH).getString("isPremiumVersion"));

        MainActivity.getFab().performClick();
        TestSupport.idle(100);
        DataMap sent = WatchStandIn.lastItemAt(PATH);
        assertEquals("true", sent.getString("isPremiumVersion"));
        // Premium adds isWatchSwitch; it is "false" here because no preference turned it on.
        assertEquals("false", sent.getString("isWatchSwitch"));
        assertTrue(sent.containsKey("background1ColorPicker"));

        // Saving a theme sends the theme file.
        activity.findViewById(R.id.save_colors_button).performClick();
        // The save button opens a dialog for the theme name, and its positive button saves it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.save_color_theme_editText)).setText("Mine");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        // The last put now carries themeFile; its newest entry is the last one and starts with the
        // typed name followed by a comma.
        ArrayList<String> themes = WatchStandIn.lastItemAt(PATH).getStringArrayList("themeFile");
        assertNotNull(themes);
        assertTrue(themes.get(themes.size() - 1).startsWith("Mine,"));
    }

    @Test
    public void itemFromTheWatchIsStoredAndDrawnOnThePreview() throws Exception {
        StandIns.setPaid(true);
        // The watch and heart-rate switches are on before start, so the preview has those slots to
        // redraw.
        TestSupport.prefs().edit().putBoolean("isWatchSwitch", true).putBoolean("isHeartRateSwitch", true).commit();
        MainActivity activity = TestSupport.startApp();
        // The long press turns the face on and queues SyncService, which runStarted then creates
        // so it can receive watch items.
        MainActivity.getFab().performLongClick();
        runStarted(SyncService.class);
        Bitmap before = face(activity);

        DataMap fromWatch = new DataMap();
        fromWatch.putString("watchBattery", "20");
        fromWatch.putInt("heartRate", 72);
        fromWatch.putBoolean("isThirdPartyCompDate", true);
        fromWatch.putString("COMPLICATION_DATE_DATA", "false_Rain_Today_40_-1_100_true");
        // Delivers the map as an item put at /watch_data; the assertions below show each key
        // landing in preferences.
        WatchStandIn.putFromWatch("/watch_data", fromWatch);
        Bitmap after = face(activity);

        assertEquals("20", TestSupport.prefs().getString("watchBattery", null));
        assertEquals(72, TestSupport.prefs().getInt("heartRate", 0));
        assertTrue(TestSupport.prefs().getBoolean("isThirdPartyCompDate", false));
        assertEquals("false_Rain_Today_40_-1_100_true", TestSupport.prefs().getString("COMPLICATION_DATE_DATA", null));
        // The watch slot's text and bar (100% -> 20%) and the heart rate (0 -> 72) are redrawn.
        assertTrue(changedPixels(before, after, 195, 160, 250, 245) > 150);
        // The box 130..175 by 255..290 is 45 * 35 = 1575 pixels; more than 20 changed is enough to
        // show the heart rate was redrawn.
        assertTrue(changedPixels(before, after, 130, 255, 175, 290) > 20);

        // A '_' in the text, then a value that is not a number: the face goes on drawing.
        fromWatch.putString("COMPLICATION_DATE_DATA", "false_Rain_Showers_Today_40_-1_100_false");
        WatchStandIn.putFromWatch("/watch_data", fromWatch);
        // The returned bitmaps are not checked: reaching the next redraw without an exception is
        // the assertion.
        face(activity);
        fromWatch.putString("COMPLICATION_DATE_DATA", "false_Rain_Today_--_-1_100_false");
        WatchStandIn.putFromWatch("/watch_data", fromWatch);
        face(activity);
    }

    @Test
    public void watchSendsItsBatteryAsAnInteger() throws Exception {
        // Starts sync straight through the utility, without the activity, and then creates the
        // queued SyncService.
        Utils.refreshServiceAction(app, "Start");
        runStarted(SyncService.class);
        TestSupport.idle(100);
        DataMap fromWatch = new DataMap();
        // Sent as an int under the key the previous test sent as a string; the stored preference
        // is still the string "35".
        fromWatch.putInt("watchBattery", 35);
        WatchStandIn.putFromWatch("/watch_data", fromWatch);
        TestSupport.idle(100);
        assertEquals("35", TestSupport.prefs().getString("watchBattery", null));
    }

    @Test
    public void longPressTogglesTheFaceAndItsServices() throws Exception {
        // Location is granted and weather is switched on before start, so the long press also sets
        // up weather.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestSupport.prefs().edit().putBoolean("isWeatherSwitch", true).commit();
        TestSupport.startApp();
        TestSupport.idle(100);

        MainActivity.getFab().performLongClick();
        assertTrue(TestSupport.prefs().getBoolean("isWatchfaceActive", false));
        // peek leaves the sync intent queued. runStarted for AlarmService below consumes it on the
        // way, which is why getNextStartedService then yields WeatherService.
        Intent sync = shadowOf(app).peekNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals("Start", sync.getAction());
        runStarted(AlarmService.class); // sets the weather alarm on its worker thread
        // Polls up to 100 times 20 ms, about two seconds, for the worker thread to set the weather
        // flag before the alarms are counted.
        for (int i = 0; i < 100 && !TestSupport.prefs().getBoolean("isWeatherAlarm", false); i++) TestSupport.idle(20);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        MainActivity.getFab().performLongClick();
        assertFalse(TestSupport.prefs().getBoolean("isWatchfaceActive", true));
        // Stops come back in order: sync first, then weather.
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Turning the face off also cancels the weather alarm and clears its flag.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(TestSupport.prefs().getBoolean("isWeatherAlarm", true));
    }

    @Test
    public void phoneBatteryFollowsBroadcastsWhileThePhoneSwitchIsOn() throws Exception {
        StandIns.setPaid(true);
        MainActivity activity = TestSupport.startApp();
        // The phone switch queues a service start that registers for battery broadcasts;
        // runStarted creates SyncService to handle it.
        activity.findViewById(R.id.phone_switch).performClick();
        ServiceController<SyncService> sync = runStarted(SyncService.class);
        Bitmap before = face(activity);

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Bitmap after = face(activity);
        // Level 57 on a scale of 100 is stored as the string "57".
        assertEquals("57", TestSupport.prefs().getString("phoneBattery", null));
        // The box 220..299 by 160..260 is 79 * 100 = 7900 pixels; more than 100 differing shows
        // the phone slot was redrawn.
        assertTrue(changedPixels(before, after, 220, 160, 299, 260) > 100);

        activity.findViewById(R.id.phone_switch).performClick(); // off: UnRegisterBattery
        // Feeds the switch-off intent to the same running service, with start id 2, so it
        // unregisters from battery broadcasts.
        sync.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // A plain broadcast this time; with the receiver gone, the stored level stays at 57.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TestSupport.idle(100);
        assertEquals("57", TestSupport.prefs().getString("phoneBattery", null));
    }

    @Test
    public void stepsNeedAnAccountThenFollowTheStepCounter() throws Exception {
        StandIns.setPaid(true);
        // Registers a step counter sensor so StepService has something to listen to; the last test
        // leaves it out.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(counter);
        MainActivity activity = TestSupport.startApp();

        activity.findViewById(R.id.step_switch).performClick();
        TestSupport.deliverStartedIntents();
        // Turning the step switch on first asks for an account through the system chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.getComponent().getClassName());
        // Returning OK with an account name sets isFitAccount.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "walker@example.com"));
        assertTrue(TestSupport.prefs().getBoolean("isFitAccount", false));

        ServiceController<StepService> steps = runStarted(StepService.class);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[]{1234f}).setTimestamp(1L).build());
        // The counter's float value 1234 is stored as the int total.
        assertEquals(1234, TestSupport.prefs().getInt("stepsTotal", 0));

        activity.findViewById(R.id.step_switch).performClick(); // off
        assertEquals(StepService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service must also remove its sensor listener.
        steps.destroy();
        assertFalse(sensors.hasListener(steps.get()));
    }

    @Test
    public void stepServiceStopsItselfWithoutAStepCounter() {
        // No step counter sensor is registered here, so the started service stops itself.
        Utils.stepServiceAction(app, "getSteps");
        ServiceController<StepService> steps = runStarted(StepService.class);
        assertTrue(shadowOf(steps.get()).isStoppedBySelf());
    }
}
