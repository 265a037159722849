/*
 * Runs MainActivity's settings screen under Robolectric and checks that each control writes its
 * preference, updates the controls that depend on it and redraws the watch-face preview. Some
 * tests set the paid flag or seed prefs before startApp, then click or select views and advance
 * the main looper so posted handlers run. The preview is checked through its drawn bitmap: a
 * changed generation id means a redraw, and pixelsOf counts pixels close to a colour. reopen
 * rebuilds the fragments to confirm that saved values map back to the same rows, and
 * SettingsFragment's private position helpers are reached by reflection.
 */
package com.peltera.watchface.roboxic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.TestSupport;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.activities.PreviewDialog;
import com.peltera.watchface.roboxic.standins.StandIns;
import com.peltera.watchface.roboxic.utils.DateFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;

/** Jobs J2, J3 and J5 on the settings screen, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        StandIns.reset();
    }

    /**
     * Generic so that callers get the view type they assign to without a cast; a wrong target type
     * fails at that assignment with a ClassCastException.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Bitmap smallFace() throws InterruptedException {
        // Tests keep the returned bitmap and compare its generation id across steps to detect
        // redraws.
        return TestSupport.drawnFace((ImageView) view(R.id.watch_canvas_imageView));
    }

    private static void advance(long millis) {
        // Runs main-looper tasks due within the given time, so delayed redraws and spinner
        // selection callbacks fire.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Closes the screen and opens a fresh one, which reads every setting back. */
    private void reopen() throws InterruptedException {
        MainActivity.reloadFragments();
        // Idles while the rebuilt fragment starts, then advances the looper 20 ms so work posted
        // during the restore runs.
        TestSupport.idle(50);
        advance(20);
    }

    /**
     * Counts pixels whose red, green and blue each differ from the target by less than 40, so
     * antialiased edges still count; e.g. (230,10,240) matches magenta (255,0,255) with
     * differences of 25, 10 and 15.
     */
    private static int pixelsOf(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(color)) < 40
                        && Math.abs(Color.green(bitmap.getPixel(x, y)) - Color.green(color)) < 40
                        && Math.abs(Color.blue(bitmap.getPixel(x, y)) - Color.blue(color)) < 40)
                    count++;
        return count;
    }

    @Test
    public void optionToggledSavesKeyGreysDependantsAndRedrawsPreview() throws Exception {
        activity = TestSupport.startApp();
        // Generation before the toggle, kept to prove that the switch redraws the preview.
        int generation = smallFace().getGenerationId();
        assertTrue(view(R.id.dateFormat_spinner).isEnabled());

        // Turning the date switch off saves false under isDateSwitch and disables the date-format
        // spinner that depends on it.
        ShadowView.clickOn(view(R.id.date_switch));

        assertFalse(TestSupport.prefs().getBoolean("isDateSwitch", true));
        assertFalse(view(R.id.dateFormat_spinner).isEnabled());
        assertNotEquals(generation, smallFace().getGenerationId());

        // A second click restores both, so the dependency follows the switch in either direction.
        ShadowView.clickOn(view(R.id.date_switch));
        assertTrue(TestSupport.prefs().getBoolean("isDateSwitch", false));
        assertTrue(view(R.id.dateFormat_spinner).isEnabled());
    }

    @Test
    public void colourPickedReachesKeySwatchFabAndPreview() throws Exception {
        StandIns.setPaid(true);
        activity = TestSupport.startApp();
        int magenta = Color.rgb(255, 0, 255);
        // The default face has no magenta-like pixels, so any found later come from the picked
        // colour.
        assertEquals(0, pixelsOf(smallFace(), magenta));

        ShadowView.clickOn(view(R.id.hoursColor_imageButton));
        // Delivers the intents that the swatch click started before the picker dialog is looked
        // up.
        TestSupport.deliverStartedIntents();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker opens on the colour the swatch shows.
        assertEquals(Color.red(activity.getColor(R.color.hours)), ((SeekBar) picker.findViewById(R.id.colorPickerRed_seekBar)).getProgress());
        ((SeekBar) picker.findViewById(R.id.colorPickerRed_seekBar)).setProgress(255);
        ((SeekBar) picker.findViewById(R.id.colorPickerGreen_seekBar)).setProgress(0);
        ((SeekBar) picker.findViewById(R.id.colorPickerBlue_seekBar)).setProgress(255);
        ((AlertDialog) picker).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1100); // the preview repaints when its shown second changes

        assertFalse(picker.isShowing());
        // The positive button saves the bars' RGB of 255, 0, 255 under hoursColorPicker and also
        // tints the swatch and the floating button.
        assertEquals(magenta, TestSupport.prefs().getInt("hoursColorPicker", 0));
        assertEquals(new PorterDuffColorFilter(magenta, PorterDuff.Mode.SRC_ATOP),
                ((ImageButton) view(R.id.hoursColor_imageButton)).getColorFilter());
        assertEquals(magenta, MainActivity.getFab().getBackgroundTintList().getDefaultColor());
        assertTrue(pixelsOf(smallFace(), magenta) > 0);
    }

    @Test
    public void previewDialogPausesSmallPreviewUntilClosed() throws Exception {
        activity = TestSupport.startApp();
        // Kept to compare its generation id while the large preview is open.
        Bitmap small = smallFace();

        ShadowView.clickOn(view(R.id.watch_canvas_imageView));

        // Tapping the small preview sets previewActive and shows a PreviewDialog whose face is
        // drawn 450 pixels wide.
        assertTrue(TestSupport.prefs().getBoolean("previewActive", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PreviewDialog && dialog.isShowing());
        assertEquals(450, TestSupport.drawnFace((ImageView) dialog.findViewById(R.id.preview_imageView)).getWidth());
        int paused = small.getGenerationId();
        // 500 ms with no change in generation shows that the small preview stops drawing while the
        // dialog is up.
        advance(500);
        assertEquals(paused, small.getGenerationId());

        // Tapping the large preview closes the dialog and clears previewActive; idling lets the
        // dismissal run.
        ShadowView.clickOn(dialog.findViewById(R.id.preview_imageView));
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertFalse(TestSupport.prefs().getBoolean("previewActive", true));
        advance(500);
        assertNotEquals(paused, small.getGenerationId());
    }

    @Test
    public void batterySaverTurnsCostlyOptionsOffAndChoosingOneEndsIt() throws Exception {
        StandIns.setPaid(true);
        // Seeds the costly options on, screen mode 1, 10000 ms awake time and a 60000 ms
        // heart-rate interval, so the battery saver has each of them to change.
        TestSupport.prefs().edit().putBoolean("isSmoothSwitch", true).putBoolean("isAnimated", true)
                .putInt("screenMode", 1).putInt("awakeTime", 10000).putLong("heartRateUpdateInterval", 60000L).commit();
        activity = TestSupport.startApp();
        advance(20);
        Spinner heartRateUpdate = view(R.id.heartRateUpdateInterval_spinner);
        // The seeded 60000 ms interval maps to row 0.
        assertEquals(0, heartRateUpdate.getSelectedItemPosition());

        // The saver turns off the listed switches, picks outline screen mode 0, sets awake time to
        // 5000 and sets the heart-rate interval to one hour.
        ShadowView.clickOn(view(R.id.batterySaver_switch));
        advance(20);

        for (int id : new int[]{R.id.smooth_switch, R.id.interactiveOptions_switch, R.id.drawComps_switch,
                R.id.animate_switch, R.id.animateAnalog_switch, R.id.heartRateVibrate_switch})
            assertFalse(((CompoundButton) view(id)).isChecked());
        assertTrue(((CompoundButton) view(R.id.screenMode_outline_radioButton)).isChecked());
        assertEquals(0, TestSupport.prefs().getInt("screenMode", -1));
        assertEquals(5000, TestSupport.prefs().getInt("awakeTime", 0));
        assertEquals("1 hour", heartRateUpdate.getSelectedItem());
        assertEquals(AlarmManager.INTERVAL_HOUR, TestSupport.prefs().getLong("heartRateUpdateInterval", 0));
        assertTrue(TestSupport.prefs().getBoolean("isBatterySaver", false));

        // Picking grayscale, mode 2, by hand ends the saver, turning its switch and key to false.
        ShadowView.clickOn(view(R.id.screenMode_grayscale_radioButton));

        assertFalse(((CompoundButton) view(R.id.batterySaver_switch)).isChecked());
        assertFalse(TestSupport.prefs().getBoolean("isBatterySaver", true));
        assertEquals(2, TestSupport.prefs().getInt("screenMode", -1));
    }

    /**
     * Each row saves a value that getHeartRate*Position maps back to that row when the screen
     * reopens; a value no row saves opens on the 30-minute and 15-reading rows.
     */
    @Test
    public void heartRateRowsSaveValuesThatMapBackToTheSameRow() throws Exception {
        StandIns.setPaid(true);
        TestSupport.prefs().edit().putLong("heartRateUpdateInterval", 12345L).putInt("heartRateHistoryQty", 12).commit();
        activity = TestSupport.startApp();
        Spinner update = view(R.id.heartRateUpdateInterval_spinner);
        Spinner history = view(R.id.heartRateHistory_spinner);
        assertEquals("30 minutes", update.getSelectedItem());
        assertEquals("15", history.getSelectedItem());

        SettingsFragment fragment = TestSupport.settings(activity);
        // The position helpers are private, so reflection calls them with each saved value.
        Method updatePosition = SettingsFragment.class.getDeclaredMethod("getHeartRateUpdatePosition", long.class);
        Method historyPosition = SettingsFragment.class.getDeclaredMethod("getHeartRateHistoryPosition", int.class);
        updatePosition.setAccessible(true);
        historyPosition.setAccessible(true);
        for (int row = 0; row < update.getCount(); row++) {
            update.setSelection(row);
            advance(20);
            String[] label = ((String) update.getSelectedItem()).split(" ");
            // A label such as "30 minutes" or "1 hour" gives its number, times 60 for hours; e.g.
            // "1 hour" is 60 minutes, which is expected to be saved as 3600000 ms.
            double minutes = Double.parseDouble(label[0]) * (label[1].startsWith("hour") ? 60 : 1);
            long saved = TestSupport.prefs().getLong("heartRateUpdateInterval", 0);
            assertEquals(label[0], (long) (minutes * 60000), saved);
            // invoke returns the int result boxed, which is compared with the boxed row number.
            assertEquals(row, updatePosition.invoke(fragment, saved));
        }
        for (int row = 0; row < history.getCount(); row++) {
            history.setSelection(row);
            advance(20);
            int saved = TestSupport.prefs().getInt("heartRateHistoryQty", 0);
            // History labels are the plain reading count, expected to be saved unchanged as an
            // int.
            assertEquals(Integer.parseInt((String) history.getSelectedItem()), saved);
            assertEquals(row, historyPosition.invoke(fragment, saved));
        }

        reopen();
        // The loops ended on the last rows, so the reopened screen must select the last row of
        // each spinner.
        assertEquals(update.getCount() - 1, ((Spinner) view(R.id.heartRateUpdateInterval_spinner)).getSelectedItemPosition());
        assertEquals(history.getCount() - 1, ((Spinner) view(R.id.heartRateHistory_spinner)).getSelectedItemPosition());
    }

    @Test
    public void timeZoneListHasDefaultLabelFirstThenSortedZoneIds() throws Exception {
        activity = TestSupport.startApp();
        List<String> ids = new ArrayList<>();
        // Reads each start tag that has attributes in the timezones XML, taking its first
        // attribute value as a zone id.
        XmlPullParser parser = activity.getResources().getXml(R.xml.timezones);
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            if (event == XmlPullParser.START_TAG && parser.getAttributeCount() > 0)
                ids.add(parser.getAttributeValue(0));
        // Sorted so that the comparison checks the spinner's order as well as its contents.
        java.util.Collections.sort(ids);
        Spinner digital = view(R.id.digital_timezone_spinner);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < digital.getAdapter().getCount(); i++)
            rows.add((String) digital.getAdapter().getItem(i));

        assertEquals(activity.getString(R.string.default_time_zone), rows.get(0));
        assertEquals(ids, rows.subList(1, rows.size()));

        // Row 3 saves its zone id text under digitalTimeZoneSelectedId, while row 0, the default
        // label, saves the string default.
        digital.setSelection(3);
        advance(20);
        assertEquals(rows.get(3), TestSupport.prefs().getString("digitalTimeZoneSelectedId", null));
        digital.setSelection(0);
        advance(20);
        assertEquals("default", TestSupport.prefs().getString("digitalTimeZoneSelectedId", null));
    }

    /** The spinner shows getDateFormats; the face draws getDateStringArray of the saved 1-based format. */
    @Test
    public void dateFormatRowIsSavedOneBasedAndMatchesTheFaceDate() throws Exception {
        activity = TestSupport.startApp();
        Spinner formats = view(R.id.dateFormat_spinner);
        HashSet<String> samples = new HashSet<>();
        // Each sample row must contain today's day of month, and the set checks that no two rows
        // render the same text.
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < formats.getAdapter().getCount(); i++) {
            String sample = (String) formats.getAdapter().getItem(i);
            assertTrue(sample, sample.contains(day));
            samples.add(sample);
        }
        assertEquals(formats.getAdapter().getCount(), samples.size());

        // Row 3 is expected to save 4, one more than the row; DateFormatter built with that format
        // must give the same first string the spinner row shows.
        formats.setSelection(3);
        advance(20);

        int saved = TestSupport.prefs().getInt("dateFormat", 0);
        assertEquals(4, saved);
        assertEquals(formats.getAdapter().getItem(3), new DateFormatter(1, saved, false).getDateStringArray()[0]);
        reopen();
        // Reopening maps the saved 4 back to row 3.
        assertEquals(3, ((Spinner) view(R.id.dateFormat_spinner)).getSelectedItemPosition());
    }

    /** The slip of issue 3: reopening the screen used to restore this switch from the interactive-options key. */
    @Test
    public void unreadNotificationsChoiceSurvivesReopening() throws Exception {
        StandIns.setPaid(true);
        // The two keys are seeded with opposite values, so a restore that read the
        // interactive-options key would show the unread switch on.
        TestSupport.prefs().edit().putBoolean("isUnreadNotificationsSwitch", false)
                .putBoolean("isInteractiveOptionsSwitch", true).commit();
        activity = TestSupport.startApp();

        assertFalse(((CompoundButton) view(R.id.unreadNotifications_switch)).isChecked());
        assertTrue(((CompoundButton) view(R.id.interactiveOptions_switch)).isChecked());
        // Starting the screen must leave the stored false unchanged.
        assertFalse(TestSupport.prefs().getBoolean("isUnreadNotificationsSwitch", true));
    }
}
