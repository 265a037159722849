/*
 * Drives the colour-theme controls of the running app under Robolectric and checks the theme file
 * on disk after each step. Each test begins with shared state reset, the paid flag set and no
 * theme file, then launches MainActivity via TestSupport, clicks the load or save button and
 * answers the dialogs they open. A theme line is comma-separated: a name followed by 21 integer
 * colours in the order of KEYS, so a full line splits into 22 fields. The helpers read the file
 * back, pull out the names, and open or long-press rows of the load dialog's list.
 */
package com.peltera.watchface.roboxic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.wearable.WatchStandIn;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.TestSupport;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.standins.StandIns;
import com.peltera.watchface.roboxic.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job J4: the built-in colour themes, and saving, loading and deleting themes through the fragment's dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorThemesTest {

    /**
     * Expected names of the built-in themes in the order they head the theme file; the tests
     * compare whole lists, so both the order and the count of six matter.
     */
    private static final List<String> BUILT_INS = Arrays.asList("Default", "Rainbow", "Camouflage", "Orange Fire", "Yellow & Blue", "Blue & Red");
    /** The pref keys of fields 1 to 21 of a theme line, in file order. */
    private static final String[] KEYS = {"background1", "background2", "highlight", "highlight1", "highlight2", "led1", "led2", "led3",
            "led4", "led5", "glow", "glow1", "glow2", "seconds", "minutes", "hours", "text", "text1", "text2", "ambient", "wallpaperTint"};

    /**
     * The single file that the tests read every theme line from; setUp deletes it so each test
     * starts with no themes on disk.
     */
    private final File themeFile = new File(Utils.THEMES_FILE_PATH, "Roboxic.thm");
    private MainActivity activity;

    @Before
    public void setUp() {
        // Clears state shared between tests and sets the paid flag before any activity starts; the
        // file is deleted so earlier tests' themes cannot leak in.
        StandIns.reset();
        StandIns.setPaid(true);
        themeFile.delete();
    }

    /**
     * Reads the file afresh on each call, so assertions see what the app last wrote rather than an
     * earlier copy.
     */
    private List<String> themeLines() throws Exception {
        return Files.readAllLines(themeFile.toPath());
    }

    private static List<String> names(List<String> lines) {
        List<String> names = new ArrayList<>();
        // The name is the first comma-separated field; a line with no comma yields the whole line,
        // as with the single-letter lines written in the deletion test.
        for (String line : lines) names.add(line.split(",")[0]);
        return names;
    }

    private static void grantStorage() {
        // Grants the storage permission on the application shadow; tests call it before startApp
        // when the file must be usable at startup, or before delivering the permission result by
        // hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private ListView openLoadDialog() {
        ShadowView.clickOn(activity.findViewById(R.id.load_colors_button));
        // The load button shows an androidx AlertDialog whose list rows are the theme names, so
        // the latest dialog is taken right after the click.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static boolean longPress(ListView list, int position) {
        // Calls the long-click listener directly, with no row view and the position as the id; the
        // returned flag tells whether the press was consumed, which separates deletable rows from
        // built-ins.
        return list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /**
     * Clicks one button of the confirmation dialog, idles the main looper so the click's posted
     * work runs, and checks the dialog was showing before and is dismissed after.
     */
    private static void answerConfirmation(int button) {
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        confirmation.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirmation.isShowing());
    }

    @Test
    public void builtInsWrittenOnceStorageIsGrantedAndPickingOneAppliesItsColours() throws Exception {
        // Started without the storage permission, so no theme file exists yet and the load button
        // only shows the no-themes toast.
        activity = TestSupport.startApp();
        ShadowView.clickOn(activity.findViewById(R.id.load_colors_button));
        assertEquals(activity.getString(R.string.no_color_themes), ShadowToast.getTextOfLatestToast());

        // The user grants the storage permission MainActivity asked for: the screen reopens and writes the built-ins.
        grantStorage();
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idles so the reopened screen finishes writing the file before it is read.
        TestSupport.idle(50);
        assertEquals(BUILT_INS, names(themeLines()));
        // Each built-in line must hold the name plus 21 colours, 22 fields in all.
        for (String line : themeLines()) assertEquals(line, 22, line.split(",").length);

        Bitmap face = TestSupport.drawnFace((ImageView) activity.findViewById(R.id.watch_canvas_imageView));
        // Generation id before loading, kept to prove that loading a theme redraws the preview.
        int generation = face.getGenerationId();
        ListView list = openLoadDialog();
        assertEquals(BUILT_INS.size(), list.getAdapter().getCount());
        // Clicks row 1, Rainbow, passing the row view that performItemClick needs.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Delivers any intents the click started, so work they trigger runs before the prefs are
        // checked.
        TestSupport.deliverStartedIntents();

        String[] rainbow = themeLines().get(1).split(",");
        // Field i + 1 of the line goes to the pref KEYS[i] + "ColorPicker"; e.g. field 1 lands in
        // background1ColorPicker and field 16 in hoursColorPicker.
        for (int i = 0; i < KEYS.length; i++)
            assertEquals(KEYS[i], Integer.parseInt(rainbow[i + 1]), TestSupport.prefs().getInt(KEYS[i] + "ColorPicker", 0));
        // Field 16 is hours (KEYS index 15), checked on its swatch's colour filter and on the
        // floating button's tint.
        int hours = Integer.parseInt(rainbow[16]);
        assertEquals(new PorterDuffColorFilter(hours, PorterDuff.Mode.SRC_ATOP),
                ((ImageButton) activity.findViewById(R.id.hoursColor_imageButton)).getColorFilter());
        assertEquals(hours, MainActivity.getFab().getBackgroundTintList().getDefaultColor());
        assertNotEquals(generation, face.getGenerationId());
    }

    @Test
    public void savedThemeNeedsANameIsSyncedAndStaysAfterTheBuiltIns() throws Exception {
        // Magenta is put in prefs before the screen opens, so the saved theme's hours field can be
        // recognised.
        int magenta = Color.rgb(255, 0, 255);
        TestSupport.prefs().edit().putInt("hoursColorPicker", magenta).commit();
        grantStorage();
        activity = TestSupport.startApp();

        ShadowView.clickOn(activity.findViewById(R.id.save_colors_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving uses the framework android.app.AlertDialog, unlike the androidx dialog the load
        // list uses.
        Button ok = ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        // With the name empty, OK keeps the dialog open, shows a toast and writes nothing, so the
        // file still holds only the six built-ins.
        ok.performClick();
        assertEquals(activity.getString(R.string.enter_color_theme_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(BUILT_INS.size(), themeLines().size());

        ((EditText) dialog.findViewById(R.id.save_color_theme_editText)).setText("Mine");
        ok.performClick();
        TestSupport.idle(50);

        assertFalse(dialog.isShowing());
        // Index 6 is the seventh line, right after the six built-ins.
        String[] mine = themeLines().get(6).split(",");
        assertEquals(22, mine.length);
        assertEquals("Mine", mine[0]);
        assertEquals(magenta, Integer.parseInt(mine[16]));
        // The last item put on the /watch_face_config path must carry the whole file, line by
        // line, as the themeFile string list.
        assertEquals(themeLines(), WatchStandIn.lastItemAt("/watch_face_config").getStringArrayList("themeFile"));

        // Reopened, the screen writes the built-ins again in front of the user's theme; loading it applies it.
        MainActivity.reloadFragments();
        TestSupport.idle(50);
        assertEquals(Arrays.asList("Default", "Rainbow", "Camouflage", "Orange Fire", "Yellow & Blue", "Blue & Red", "Mine"), names(themeLines()));
        // Hours is reset to white so that reading magenta afterwards proves it came from loading
        // Mine.
        TestSupport.prefs().edit().putInt("hoursColorPicker", Color.WHITE).commit();
        ListView list = openLoadDialog();
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        assertEquals(magenta, TestSupport.prefs().getInt("hoursColorPicker", 0));
    }

    @Test
    public void longPressDeletesAUserThemeAfterConfirmationButNeverABuiltIn() throws Exception {
        // A user line: the name Mine followed by 21 fields of -1, 22 fields in all.
        String userTheme = "Mine" + ",-1".repeat(21);
        themeFile.getParentFile().mkdirs();
        // The first six lines are placeholders; the final check expects the built-in names there,
        // so the screen rewrites them on start while keeping Mine as the seventh row.
        Files.write(themeFile.toPath(), Arrays.asList("a", "b", "c", "d", "e", "f", userTheme));
        grantStorage();
        activity = TestSupport.startApp();
        ListView list = openLoadDialog();
        Dialog themes = ShadowDialog.getLatestDialog();
        assertEquals(7, list.getAdapter().getCount());

        for (int builtIn = 0; builtIn < 6; builtIn++) {
            // Rows 0 to 5 are built-ins: the long press is not consumed and no new dialog opens.
            assertFalse(longPress(list, builtIn));
            assertSame(themes, ShadowDialog.getLatestDialog());
        }

        assertTrue(longPress(list, 6));
        // Cancelling keeps all seven lines.
        answerConfirmation(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(7, themeLines().size());

        assertTrue(longPress(list, 6));
        // Confirming removes Mine both from the file and from the open list's adapter, leaving six
        // rows.
        answerConfirmation(AlertDialog.BUTTON_POSITIVE);

        assertEquals(BUILT_INS, names(themeLines()));
        assertEquals(6, list.getAdapter().getCount());
    }
}
