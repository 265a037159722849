package com.peltera.watchface.roboxic.fragments;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.activities.PreviewDialog;
import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.utils.Utils;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private ImageButton wallpaperTintColorImageButton;
    private ImageButton background1ColorImageButton;
    private ImageButton background2ColorImageButton;
    private ImageButton highlightColorImageButton;
    private ImageButton highlight1ColorImageButton;
    private ImageButton highlight2ColorImageButton;
    private ImageButton led1ColorImageButton;
    private ImageButton led2ColorImageButton;
    private ImageButton led3ColorImageButton;
    private ImageButton led4ColorImageButton;
    private ImageButton led5ColorImageButton;
    private ImageButton glowColorImageButton;
    private ImageButton glow1ColorImageButton;
    private ImageButton glow2ColorImageButton;
    private ImageButton secondsColorImageButton;
    private ImageButton minutesColorImageButton;
    private ImageButton hoursColorImageButton;
    private ImageButton textColorImageButton;
    private ImageButton text1ColorImageButton;
    private ImageButton text2ColorImageButton;
    private ImageButton ambientColorImageButton;
    /**
     * Current colour of each element, kept equal to the pref with the same key and to the colour
     * shown on the matching button.
     */
    private int wallpaperTintColorPicker;
    private int background1ColorPicker;
    private int background2ColorPicker;
    private int highlightColorPicker;
    private int highlight1ColorPicker;
    private int highlight2ColorPicker;
    private int led1ColorPicker;
    private int led2ColorPicker;
    private int led3ColorPicker;
    private int led4ColorPicker;
    private int led5ColorPicker;
    private int glowColorPicker;
    private int glow1ColorPicker;
    private int glow2ColorPicker;
    private int secondsColorPicker;
    private int minutesColorPicker;
    private int hoursColorPicker;
    private int textColorPicker;
    private int text1ColorPicker;
    private int text2ColorPicker;
    private int ambientColorPicker;

    private PreviewDialog previewDialog;
    private DrawWatchFace drawWatchFace;
    private GoogleApiClient googleApiClient;
    private PelteraData pelteraData;

    /**
     * Static, so every instance of this fragment shares one prefs object and one editor. Both must
     * be set before any method here runs.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    private boolean isPremium;

    /**
     * Each of the 21 values is stored under the pref key matching its field name, then copied into
     * that field and painted onto its button, so pref, field and swatch agree after every step.
     * Argument order must match the theme strings in saveDefaultColorTheme.
     */
    private void changeColorTheme(int background1ColorPickerID, int background2ColorPickerID, int highlightColorPickerID, int highlight1ColorPickerID, int highlight2ColorPickerID, int led1ColorPickerID,
                                  int led2ColorPickerID, int led3ColorPickerID, int led4ColorPickerID, int led5ColorPickerID, int glowColorPickerID, int glow1ColorPickerID, int glow2ColorPickerID,
                                  int secondsColorPickerID, int minutesColorPickerID, int hoursColorPickerID, int textColorPickerID, int text1ColorPickerID, int text2ColorPickerID, int ambientColorPickerID,
                                  int wallpaperTintColorPickerID) {

        // commit() writes synchronously and its result is ignored, so a failed write still updates
        // the field and the button.
        prefEditor.putInt("background1ColorPicker", background1ColorPickerID).commit();
        background1ColorPicker = background1ColorPickerID;
        setImageButtonColor(background1ColorImageButton, background1ColorPicker);

        prefEditor.putInt("background2ColorPicker", background2ColorPickerID).commit();
        background2ColorPicker = background2ColorPickerID;
        setImageButtonColor(background2ColorImageButton, background2ColorPicker);

        prefEditor.putInt("highlightColorPicker", highlightColorPickerID).commit();
        highlightColorPicker = highlightColorPickerID;
        setImageButtonColor(highlightColorImageButton, highlightColorPicker);

        prefEditor.putInt("highlight1ColorPicker", highlight1ColorPickerID).commit();
        highlight1ColorPicker = highlight1ColorPickerID;
        setImageButtonColor(highlight1ColorImageButton, highlight1ColorPicker);

        prefEditor.putInt("highlight2ColorPicker", highlight2ColorPickerID).commit();
        highlight2ColorPicker = highlight2ColorPickerID;
        setImageButtonColor(highlight2ColorImageButton, highlight2ColorPicker);

        prefEditor.putInt("led1ColorPicker", led1ColorPickerID).commit();
        led1ColorPicker = led1ColorPickerID;
        setImageButtonColor(led1ColorImageButton, led1ColorPicker);

        prefEditor.putInt("led2ColorPicker", led2ColorPickerID).commit();
        led2ColorPicker = led2ColorPickerID;
        setImageButtonColor(led2ColorImageButton, led2ColorPicker);

        prefEditor.putInt("led3ColorPicker", led3ColorPickerID).commit();
        led3ColorPicker = led3ColorPickerID;
        setImageButtonColor(led3ColorImageButton, led3ColorPicker);

        prefEditor.putInt("led4ColorPicker", led4ColorPickerID).commit();
        led4ColorPicker = led4ColorPickerID;
        setImageButtonColor(led4ColorImageButton, led4ColorPicker);

        prefEditor.putInt("led5ColorPicker", led5ColorPickerID).commit();
        led5ColorPicker = led5ColorPickerID;
        setImageButtonColor(led5ColorImageButton, led5ColorPicker);

        prefEditor.putInt("glowColorPicker", glowColorPickerID).commit();
        glowColorPicker = glowColorPickerID;
        setImageButtonColor(glowColorImageButton, glowColorPicker);

        prefEditor.putInt("glow1ColorPicker", glow1ColorPickerID).commit();
        glow1ColorPicker = glow1ColorPickerID;
        setImageButtonColor(glow1ColorImageButton, glow1ColorPicker);

        prefEditor.putInt("glow2ColorPicker", glow2ColorPickerID).commit();
        glow2ColorPicker = glow2ColorPickerID;
        setImageButtonColor(glow2ColorImageButton, glow2ColorPicker);

        prefEditor.putInt("secondsColorPicker", secondsColorPickerID).commit();
        secondsColorPicker = secondsColorPickerID;
        setImageButtonColor(secondsColorImageButton, secondsColorPicker);

        prefEditor.putInt("minutesColorPicker", minutesColorPickerID).commit();
        minutesColorPicker = minutesColorPickerID;
        setImageButtonColor(minutesColorImageButton, minutesColorPicker);

        prefEditor.putInt("hoursColorPicker", hoursColorPickerID).commit();
        hoursColorPicker = hoursColorPickerID;
        setImageButtonColor(hoursColorImageButton, hoursColorPicker);

        prefEditor.putInt("textColorPicker", textColorPickerID).commit();
        textColorPicker = textColorPickerID;
        setImageButtonColor(textColorImageButton, textColorPicker);

        prefEditor.putInt("text1ColorPicker", text1ColorPickerID).commit();
        text1ColorPicker = text1ColorPickerID;
        setImageButtonColor(text1ColorImageButton, text1ColorPicker);

        prefEditor.putInt("text2ColorPicker", text2ColorPickerID).commit();
        text2ColorPicker = text2ColorPickerID;
        setImageButtonColor(text2ColorImageButton, text2ColorPicker);

        prefEditor.putInt("ambientColorPicker", ambientColorPickerID).commit();
        ambientColorPicker = ambientColorPickerID;
        setImageButtonColor(ambientColorImageButton, ambientColorPicker);

        prefEditor.putInt("wallpaperTintColorPicker", wallpaperTintColorPickerID).commit();
        wallpaperTintColorPicker = wallpaperTintColorPickerID;
        setImageButtonColor(wallpaperTintColorImageButton, wallpaperTintColorPicker);

        // MainActivity is started with action "changeTheme" on every call, even when there is no
        // preview or it is not ready.
        Intent changeTheme = new Intent(getContext(), MainActivity.class);
        changeTheme.setAction("changeTheme");
        startActivity(changeTheme);

        // The preview is redrawn only when it exists and reports ready. Refresh is stopped,
        // ambient colours are recomputed from the new values, one frame is drawn, then refreshing
        // restarts.
        if (drawWatchFace != null) {
            if (drawWatchFace.isWatchfaceReady()) {
                drawWatchFace.endWatchRefresh();
                drawWatchFace.setAmbientScreenColors();
                drawWatchFace.onDraw();
                drawWatchFace.start();
            }
        }
    }

    /**
     * Callback that receives the weather on/off state.
     */
    public interface WeatherAlarm {
        void onWeatherAlarm(boolean state);
    }

    private void saveDefaultColorTheme() {
        ArrayList<String> defaultThemes = getThemesFile();
        // Drop the first six entries (three name/colour pairs) before the defaults are re-added
        if (defaultThemes.size() >= 6) {
            // If the entry at the head is null it is kept, and every later check sees that same
            // null, so removal stops there and fewer than six entries go.
            if (defaultThemes.get(0) != null)
                defaultThemes.remove(0);
            if (defaultThemes.get(0) != null)
                defaultThemes.remove(0);
            if (defaultThemes.get(0) != null)
                defaultThemes.remove(0);
            if (defaultThemes.get(0) != null)
                defaultThemes.remove(0);
            if (defaultThemes.get(0) != null)
                defaultThemes.remove(0);
            if (defaultThemes.get(0) != null)
                defaultThemes.remove(0);
        }
        writeColorThemes(defaultThemes);
        Log.d("SettingsFragment", "Save Default Color Theme");
        // Each theme string holds 21 signed ARGB ints in the parameter order of changeColorTheme,
        // background1 first and wallpaper tint last. An opaque colour has its top bit set, so its
        // value is negative.
        saveColors("Blue & Red", "-8847360,-31612,-14582054,-14582054,-14582054,-14582054,-14582054,-13139756,-1245184,-1,-1,-16745473,-6564865,-1,-13472549,-7532528,-1,-1,-1,-16732417,-16732417", true);
        saveColors("Yellow & Blue", "-14990179,-9385985,-400069,-400069,-400069,-400069,-400069,-13139756,-400069,-1,-1,-16745473,-6564865,-1,-13472549,-7238895,-1,-1,-1,-16732417,-16732417", true);
        saveColors("Orange Fire", "-3061748,-344446,-1709462,-2566290,-3224720,-2700446,-3160206,-2922715,-1993922,-601964,-1,-30464,-2255571,-1,-3836409,-5615864,-1,-1,-1,-2256595,-27648", true);
        saveColors("Camouflage", "-15319279,-8539024,-12826058,-9467036,-7237267,-13678043,-6899056,-9792148,-8483228,-7371915,-6908792,-10848690,-10317771,-8026015,-6180267,-14731237,-4275821,-4341616,-6578576,-10059678,-13675734", true);
        saveColors("Rainbow", "-10612306,-7115794,-65536,-949235,-1519860,-14052080,-16711445,-16772363,-9357868,-14969837,-2323432,-8192,-4324605,-2505458,-12486682,-14519797,-6202653,-15244575,-3636190,-16732417,-16732417", true);
        // Default is built from the colour resources at call time, so it follows R.color rather
        // than fixed numbers. The trailing empty string adds nothing.
        saveColors("Default", String.valueOf(getResources().getColor(R.color.background1)) + "," + String.valueOf(getResources().getColor(R.color.background2)) + ","
                + String.valueOf(getResources().getColor(R.color.highlight)) + "," + String.valueOf(getResources().getColor(R.color.highlight1)) + ","
                + String.valueOf(getResources().getColor(R.color.highlight2)) + "," + String.valueOf(getResources().getColor(R.color.led1)) + ","
                + String.valueOf(getResources().getColor(R.color.led2)) + "," + String.valueOf(getResources().getColor(R.color.led3)) + ","
                + String.valueOf(getResources().getColor(R.color.led4)) + "," + String.valueOf(getResources().getColor(R.color.led5)) + ","
                + String.valueOf(getResources().getColor(R.color.glow)) + "," + String.valueOf(getResources().getColor(R.color.glow1)) + ","
                + String.valueOf(getResources().getColor(R.color.glow2)) + "," + String.valueOf(getResources().getColor(R.color.seconds)) + ","
                + String.valueOf(getResources().getColor(R.color.minutes)) + "," + String.valueOf(getResources().getColor(R.color.hours)) + ","
                + String.valueOf(getResources().getColor(R.color.text)) + "," + String.valueOf(getResources().getColor(R.color.text1)) + ","
                + String.valueOf(getResources().getColor(R.color.text2)) + "," + String.valueOf(getResources().getColor(R.color.ambient)) + ","
                + String.valueOf(getResources().getColor(R.color.wallpaper)) + "", true);
    }

    public void setPremiumVersion(boolean isPremiumVersion) {
        isPremium = isPremiumVersion;
    }

    private void toggleFace() {
        // Flips the saved active flag and starts or stops the matching services to suit.
        if (!Utils.isFaceActive(sharedPrefs)) {
            prefEditor.putBoolean("isWatchfaceActive", true).commit();

            Utils.refreshServiceAction(getContext(), "Start");


            // Weather is started with the face only when the weather switch was saved as on.
            if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
                turnWeatherOn();
            }
            Toast.makeText(getContext(), "Watchface is now Active", Toast.LENGTH_SHORT).show();
        } else {
            // Turning the face off also clears the small widget, large widget and live wallpaper
            // flags, so none of them stays marked active without it.
            prefEditor.putBoolean("isWatchfaceActive", false).commit();

            prefEditor.putBoolean("isSmallWidgetActive", false).commit();
            prefEditor.putBoolean("isLargeWidgetActive", false).commit();
            prefEditor.putBoolean("isLiveWallpaperActive", false).commit();

            Utils.refreshServiceAction(getContext(), "Stop");
            // 2700000L ms is 45 minutes, passed to timeToCheck along with the weatherLastChecked
            // key.
            Utils.weatherServiceAction(getContext(), "Stop", Utils.timeToCheck(pelteraData, "weatherLastChecked", 2700000L));
            Utils.cancelWeatherAlarm(getContext());
            Toast.makeText(getContext(), "Watchface is no longer Active", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        Log.d("SettingsFragment", "onPause()");
        // The ready flag is cleared before the preview pauses. onResume never sets it back.
        prefEditor.putBoolean("drawWatchFaceReady", false).commit();

        if (previewDialog != null) {
            previewDialog.onPause();
        }

        if (drawWatchFace != null) {
            if (drawWatchFace.isWatchfaceReady()) {
                drawWatchFace.endWatchRefresh();
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("SettingsFragment", "onResume()");
        if (previewDialog != null) {
            previewDialog.onResume();
        }

        if (drawWatchFace != null) {
            if (drawWatchFace.isWatchfaceReady()) {
                drawWatchFace.start();
            }
        }

        // A connected client is disconnected on resume, not kept connected across it.
        if (googleApiClient != null)
            if (googleApiClient.isConnected())
                googleApiClient.disconnect();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d("SettingsFragment", "onDestroy()");
        prefEditor.putBoolean("drawWatchFaceReady", false).commit();

        if (googleApiClient != null)
            if (googleApiClient.isConnected())
                googleApiClient.disconnect();

        // Unlike onPause, refresh is ended here without checking isWatchfaceReady.
        if (drawWatchFace != null)
            drawWatchFace.endWatchRefresh();

        // Pref keys are case-sensitive, so drawWatchfaceSetup and drawWatchFaceReady are separate
        // entries.
        prefEditor.putBoolean("drawWatchfaceSetup", false).commit();

        super.onDestroy();
    }

    /**
     * Maps 10 to 50 minutes in steps of 5 onto positions 0 to 8, so position = (minutes - 10) / 5.
     * For example, 35 gives 5. Any other value, including 0 or a negative, falls back to position
     * 1, the 15-minute entry.
     */
    private int getHeartRateHistoryPosition(int historyMinutes) {
        if (historyMinutes == 10)
            return 0;
        else if (historyMinutes == 15)
            return 1;
        else if (historyMinutes == 20)
            return 2;
        else if (historyMinutes == 25)
            return 3;
        else if (historyMinutes == 30)
            return 4;
        else if (historyMinutes == 35)
            return 5;
        else if (historyMinutes == 40)
            return 6;
        else if (historyMinutes == 45)
            return 7;
        else if (historyMinutes == 50)
            return 8;
        else
            return 1;
    }

    /**
     * Maps twelve update intervals onto positions 0 to 11: 60000 ms (1 minute) gives 0 and
     * 10800000 ms (3 hours) gives 11. The steps are uneven, so no formula fits. Unlisted values
     * fall back to 6, the 1800000 ms (30 minute) entry.
     */
    private int getHeartRateUpdatePosition(long millis) {
        if (millis == 60000L)
            return 0;
        else if (millis == 180000L)
            return 1;
        else if (millis == 300000L)
            return 2;
        else if (millis == 420000L)
            return 3;
        else if (millis == 600000L)
            return 4;
        else if (millis == 900000L)
            return 5;
        else if (millis == 1800000L)
            return 6;
        else if (millis == 2700000L)
            return 7;
        else if (millis == 3600000L)
            return 8;
        else if (millis == 5400000L)
            return 9;
        else if (millis == 7200000L)
            return 10;
        else if (millis == 10800000L)
            return 11;
        else
            return 6;
    }


}
