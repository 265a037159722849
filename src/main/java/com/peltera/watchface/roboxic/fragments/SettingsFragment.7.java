package com.peltera.watchface.roboxic.fragments;
import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.utils.Utils;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Settings screen for the watch face. Each toggle is saved to shared preferences right away. The
 * toggle also enables or greys out the controls that depend on it. When the preview watch face
 * exists and is ready, it is redrawn or restarted.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so every instance of this fragment writes through the same editor. Each put is
     * followed by commit(), which writes to storage synchronously before the next step runs.
     */
    private static SharedPreferences.Editor prefEditor;
    private static SharedPreferences sharedPrefs;
    private Spinner analogTimeZoneSpinner;
    private TextView analogTimeZoneTextView;
    private SeekBar animationSnowQtySeekBar;
    private TextView animationSnowQtyTextView;
    private Spinner animationSpeedSpinner;
    private TextView animationSpeedTextView;
    private Spinner dateFormatSpinner;
    private TextView dateFormatTextView;
    private Spinner digitalTimeZoneSpinner;
    private TextView digitalTimeZoneTextView;
    private DrawWatchFace drawWatchFace;
    private Spinner gradientQtySpinner;
    private TextView gradientQtyTextView;
    private Spinner heartRateHistoryQtySpinner;
    private TextView heartRateHistoryQtyTextView;
    private Spinner heartRateUpdateSpinner;
    private TextView heartRateUpdateTextView;
    private Switch heartRateVibrateSwitch;
    private TextView heartRateVibrateTextView;
    private Switch hourlyVibrtateSwitch;
    private TextView hourlyVibrtateTextView;
    private boolean isAlwaysAmbient;
    private boolean isAnalogAnimated;
    private boolean isAnalogSwitch;
    private boolean isAnimated;
    private boolean isArmyTimeSwitch;
    private boolean isBackground1Switch;
    private boolean isBackground2Switch;
    private boolean isBackgroundSwitch;
    private boolean isCelciusRadio;
    private boolean isDateSwitch;
    private boolean isDigitalSwitch;
    private boolean isDrawCompsSwitch;
    private boolean isEveryOther;
    private boolean isFarenheitRadio;
    private boolean isGlow1Switch;
    private boolean isGlow2Switch;
    private boolean isGlowSwitch;
    private boolean isHeartRateSwitch;
    private boolean isHeartRateVibrate;
    private boolean isHourlyVibrateSwitch;
    private boolean isInteractiveOptionsSwitch;
    private boolean isLargePeek;
    private boolean isNumbersSwitch;
    private boolean isPhonePercent;
    private boolean isPhoneSwitch;
    private boolean isRomanRadio;
    private boolean isSmoothSwitch;
    private boolean isStepSwitch;
    private boolean isUnreadNotificationsSwitch;
    private boolean isWallpaperTintSwitch;
    private boolean isWatchPercent;
    private boolean isWatchSwitch;
    private RadioButton numbersRadio;
    private CheckBox phonePercentCheckBox;
    private TextView phonePercentTextView;
    private RadioButton romanRadio;
    private int screenMode = 0;
    private ImageView wallpaperImageView;
    private int wallpaperTintColorPicker;
    private CheckBox watchPercentCheckBox;
    private TextView watchPercentTextView;
    /**
     * Stays false while the fragment is still applying saved states to its controls. Until then,
     * toggles do not set isUpdateWidget, so restoring the screen does not ask for a widget
     * refresh.
     */
    private boolean everythingSetup = false;


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.smooth_switch:
                if (isChecked) {
                    // Turning on smooth seconds, interactive options, animation, complications,
                    // analog animation, or any screen mode other than outline also calls
                    // batterySaverMode(false). These features and battery saver are not kept on
                    // together.
                    batterySaverMode(false);
                    isSmoothSwitch = true;
                    prefEditor.putBoolean("isSmoothSwitch", true).commit();
                    // Both branches store the same updateTime of 30. Only isSmoothSwitch differs,
                    // and updateSeconds is then called on the preview.
                    prefEditor.putInt("updateTime", 30).commit();
                    if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.updateSeconds();
                } else {
                    isSmoothSwitch = false;
                    prefEditor.putBoolean("isSmoothSwitch", false).commit();
                    prefEditor.putInt("updateTime", 30).commit();
                    if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.updateSeconds();
                }
                break;
            case R.id.step_switch:
                if (isChecked) {
                    isStepSwitch = true;
                    prefEditor.putBoolean("isStepSwitch", true).commit();
                    // Turning a built-in item on clears its isThirdPartyComp flag, so the built-in
                    // source takes that slot. Turning it off leaves the third-party flag as it
                    // was.
                    prefEditor.putBoolean("isThirdPartyCompStep", false).commit();
                    Log.d("SettingsFragment", "isFitAccount: " + sharedPrefs.getBoolean("isFitAccount", false));
                    // With no fit account stored, the account picker in MainActivity is opened.
                    // The step and refresh service calls below still run without waiting for that
                    // choice.
                    if (!sharedPrefs.getBoolean("isFitAccount", false)) {
                        Intent myIntent = new Intent(getContext(), MainActivity.class);
                        myIntent.setAction("SelectFitAccount");
                        startActivity(myIntent);
                    }
                    Utils.stepServiceAction(getContext(), "getSteps");
                    Utils.refreshServiceAction(getContext(), "Start");
                } else {
                    isStepSwitch = false;
                    prefEditor.putBoolean("isStepSwitch", false).commit();
                    Utils.stepServiceAction(getContext(), "Stop");
                    // Turning steps off sends UnRegisterBattery to the refresh service, as turning
                    // phone battery off does, not a plain stop.
                    Utils.refreshServiceAction(getContext(), "UnRegisterBattery");
                }
                // The preview's refresh loop is stopped and started again so it picks up the
                // changed data source. Calling start alone would skip endWatchRefresh on the
                // running loop.
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.start();
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.weather_switch:
                if (isChecked) {
                    // The third-party weather flag is cleared before the permission check, so it
                    // stays cleared even if location permission is then refused.
                    prefEditor.putBoolean("isThirdPartyCompWeather", false).commit();
                    // Check if we have permission to use GPS
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // Permission is granted, so go ahead and use it.
                        turnWeatherOn();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Explain to the user why the permission is needed before asking again.
                        Log.d("SettingsFragment", "Permission not granted, show rationale dialog");
                        showPermissionRationaleDialog();
                    } else {
                        Log.d("SettingsFragment", "Permission not granted, don't show rationale dialog");
                        requestGpsPermission();
                    }
                } else {
                    turnWeatherOff();
                }
                // This preview restart runs right away, also when the permission dialog or request
                // is still open.
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.start();
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.heartRate_switch:
                if (isChecked) {
                    isHeartRateSwitch = true;
                    prefEditor.putBoolean("isHeartRateSwitch", true).commit();
                    prefEditor.putBoolean("isThirdPartyCompHeart", false).commit();
                    heartRateUpdateTextView.setTextAppearance(getContext(), R.style.PlainText);
                    heartRateUpdateSpinner.setEnabled(true);
                    heartRateVibrateTextView.setTextAppearance(getContext(), R.style.PlainText);
                    heartRateVibrateSwitch.setEnabled(true);
                    // Re-enabling heart rate restores the vibrate switch to its saved state.
                    // Disabling only greys it out and leaves its checked state unchanged.
                    heartRateVibrateSwitch.setChecked(isHeartRateVibrate);
                    heartRateHistoryQtyTextView.setTextAppearance(getContext(), R.style.PlainText);
                    heartRateHistoryQtySpinner.setEnabled(true);

                } else {
                    isHeartRateSwitch = false;
                    prefEditor.putBoolean("isHeartRateSwitch", false).commit();
                    heartRateUpdateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    heartRateUpdateSpinner.setEnabled(false);
                    heartRateVibrateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    heartRateVibrateSwitch.setEnabled(false);
                    heartRateHistoryQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    heartRateHistoryQtySpinner.setEnabled(false);
                }
                // Display-only changes just redraw the preview. The data-source switches above
                // restart its refresh loop instead.
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.interactiveOptions_switch:
                if (isChecked) {
                    batterySaverMode(false);
                    isInteractiveOptionsSwitch = true;
                    prefEditor.putBoolean("isInteractiveOptionsSwitch", true).commit();
                } else {
                    isInteractiveOptionsSwitch = false;
                    prefEditor.putBoolean("isInteractiveOptionsSwitch", false).commit();
                }
                // Interactive options, every-other, hourly vibrate, analog animation, unread
                // notifications, wallpaper tint and peek size neither redraw the preview nor set
                // isUpdateWidget.
                break;
            case R.id.alwaysAmbient_switch:
                if (isChecked) {
                    isAlwaysAmbient = true;
                    prefEditor.putBoolean("isAlwaysAmbient", true).commit();
                    // inAmbientMode is written to match isAlwaysAmbient, so turning always-ambient
                    // off also clears ambient mode.
                    prefEditor.putBoolean("inAmbientMode", true).commit();
                } else {
                    isAlwaysAmbient = false;
                    prefEditor.putBoolean("isAlwaysAmbient", false).commit();
                    prefEditor.putBoolean("inAmbientMode", false).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                    // Ambient colors are recomputed before the draw, so the preview is painted
                    // with colors for the new mode.
                    drawWatchFace.setAmbientScreenColors();
                    drawWatchFace.onDraw();
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.animate_switch:
                if (isChecked) {
                    batterySaverMode(false);
                    isAnimated = true;
                    prefEditor.putBoolean("isAnimated", true).commit();
                    animationSpeedSpinner.setEnabled(true);
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.PlainText);
                    animationSnowQtyTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    isAnimated = false;
                    prefEditor.putBoolean("isAnimated", false).commit();
                    animationSpeedSpinner.setEnabled(false);
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    animationSnowQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }
                // The snow amount bar follows isAnimated after either branch. Its label is styled
                // inside the branches.
                animationSnowQtySeekBar.setEnabled(isAnimated);
                break;
            case R.id.every_other_switch:
                if (isChecked) {
                    isEveryOther = true;
                    prefEditor.putBoolean("isEveryOther", true).commit();
                } else {
                    isEveryOther = false;
                    prefEditor.putBoolean("isEveryOther", false).commit();
                }
                break;
            case R.id.analog_switch:
                if (isChecked) {
                    isAnalogSwitch = true;
                    prefEditor.putBoolean("isAnalogSwitch", true).commit();
                    hourlyVibrtateSwitch.setEnabled(true);
                    hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.PlainText);
                    analogTimeZoneSpinner.setEnabled(true);
                    analogTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    isAnalogSwitch = false;
                    prefEditor.putBoolean("isAnalogSwitch", false).commit();
                    hourlyVibrtateSwitch.setEnabled(false);
                    hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    analogTimeZoneSpinner.setEnabled(false);
                    analogTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.hourlyVibrate_switch:
                if (isChecked) {
                    isHourlyVibrateSwitch = true;
                    prefEditor.putBoolean("isHourlyVibrateSwitch", true).commit();
                } else {
                    isHourlyVibrateSwitch = false;
                    prefEditor.putBoolean("isHourlyVibrateSwitch", false).commit();
                }
                break;
            case R.id.armyTime_switch:
                if (isChecked) {
                    isArmyTimeSwitch = true;
                    prefEditor.putBoolean("isArmyTimeSwitch", true).commit();
                } else {
                    isArmyTimeSwitch = false;
                    prefEditor.putBoolean("isArmyTimeSwitch", false).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.numbers_switch:
                if (isChecked) {
                    isNumbersSwitch = true;
                    prefEditor.putBoolean("isNumbersSwitch", true).commit();
                    numbersRadio.setEnabled(true);
                    numbersRadio.setTextAppearance(getContext(), R.style.PlainText);
                    romanRadio.setEnabled(true);
                    romanRadio.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    isNumbersSwitch = false;
                    prefEditor.putBoolean("isNumbersSwitch", false).commit();
                    numbersRadio.setEnabled(false);
                    numbersRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    romanRadio.setEnabled(false);
                    romanRadio.setTextAppearance(getContext(), R.style.DisabledText);
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.background1_switch:
                if (isChecked) {
                    isBackground1Switch = true;
                    prefEditor.putBoolean("isBackground1Switch", true).commit();
                } else {
                    isBackground1Switch = false;
                    prefEditor.putBoolean("isBackground1Switch", false).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.background2_switch:
                if (isChecked) {
                    isBackground2Switch = true;
                    prefEditor.putBoolean("isBackground2Switch", true).commit();
                } else {
                    isBackground2Switch = false;
                    prefEditor.putBoolean("isBackground2Switch", false).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.background_switch:
                if (isChecked) {
                    isBackgroundSwitch = true;
                    prefEditor.putBoolean("isBackgroundSwitch", true).commit();
                } else {
                    isBackgroundSwitch = false;
                    prefEditor.putBoolean("isBackgroundSwitch", false).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.glow1_switch:
                if (isChecked) {
                    isGlow1Switch = true;
                    prefEditor.putBoolean("isGlow1Switch", true).commit();
                } else {
                    isGlow1Switch = false;
                    prefEditor.putBoolean("isGlow1Switch", false).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.glow2_switch:
                if (isChecked) {
                    isGlow2Switch = true;
                    prefEditor.putBoolean("isGlow2Switch", true).commit();
                    gradientQtyTextView.setTextAppearance(getContext(), R.style.PlainText);
                    gradientQtySpinner.setEnabled(true);
                } else {
                    isGlow2Switch = false;
                    prefEditor.putBoolean("isGlow2Switch", false).commit();
                    gradientQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    gradientQtySpinner.setEnabled(false);
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.glow_switch:
                if (isChecked) {
                    isGlowSwitch = true;
                    prefEditor.putBoolean("isGlowSwitch", true).commit();
                } else {
                    isGlowSwitch = false;
                    prefEditor.putBoolean("isGlowSwitch", false).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.date_switch:
                if (isChecked) {
                    isDateSwitch = true;
                    prefEditor.putBoolean("isDateSwitch", true).commit();
                    prefEditor.putBoolean("isThirdPartyCompDate", false).commit();
                    dateFormatSpinner.setEnabled(true);
                    dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    isDateSwitch = false;
                    prefEditor.putBoolean("isDateSwitch", false).commit();
                    dateFormatSpinner.setEnabled(false);
                    dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.digital_switch:
                if (isChecked) {
                    isDigitalSwitch = true;
                    prefEditor.putBoolean("isDigitalSwitch", true).commit();
                    prefEditor.putBoolean("isThirdPartyCompDigital", false).commit();
                    // setDigitalAction runs in both branches after the new isDigitalSwitch value
                    // is committed.
                    setDigitalAction();
                    digitalTimeZoneSpinner.setEnabled(true);
                    digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    isDigitalSwitch = false;
                    prefEditor.putBoolean("isDigitalSwitch", false).commit();
                    setDigitalAction();
                    digitalTimeZoneSpinner.setEnabled(false);
                    digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.drawComps_switch:
                if (isChecked) {
                    batterySaverMode(false);
                    isDrawCompsSwitch = true;
                    prefEditor.putBoolean("isDrawCompsSwitch", true).commit();
                } else {
                    isDrawCompsSwitch = false;
                    prefEditor.putBoolean("isDrawCompsSwitch", false).commit();
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.animateAnalog_switch:
                if (isChecked) {
                    batterySaverMode(false);
                    isAnalogAnimated = true;
                    prefEditor.putBoolean("isAnalogAnimated", true).commit();
                } else {
                    isAnalogAnimated = false;
                    prefEditor.putBoolean("isAnalogAnimated", false).commit();
                }
                break;
            case R.id.watch_switch:
                if (isChecked) {
                    isWatchSwitch = true;
                    prefEditor.putBoolean("isWatchSwitch", true).commit();
                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();
                    watchPercentCheckBox.setEnabled(true);
                    watchPercentTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    isWatchSwitch = false;
                    prefEditor.putBoolean("isWatchSwitch", false).commit();
                    watchPercentCheckBox.setEnabled(false);
                    watchPercentTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.watchPercent_check:
                if (isChecked) {
                    isWatchPercent = true;
                    prefEditor.putBoolean("isWatchPercent", true).commit();
                } else {
                    isWatchPercent = false;
                    prefEditor.putBoolean("isWatchPercent", false).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.phone_switch:
                if (isChecked) {
                    isPhoneSwitch = true;
                    prefEditor.putBoolean("isPhoneSwitch", true).commit();
                    prefEditor.putBoolean("isThirdPartyCompPhone", false).commit();
                    phonePercentCheckBox.setEnabled(true);
                    phonePercentTextView.setTextAppearance(getContext(), R.style.PlainText);
                    // Turning phone battery on sends Start to the refresh service, as turning
                    // steps on does.
                    Utils.refreshServiceAction(getContext(), "Start");
                } else {
                    isPhoneSwitch = false;
                    prefEditor.putBoolean("isPhoneSwitch", false).commit();
                    phonePercentCheckBox.setEnabled(false);
                    phonePercentTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    Utils.refreshServiceAction(getContext(), "UnRegisterBattery");
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.phonePercent_check:
                if (isChecked) {
                    isPhonePercent = true;
                    prefEditor.putBoolean("isPhonePercent", true).commit();
                } else {
                    isPhonePercent = false;
                    prefEditor.putBoolean("isPhonePercent", false).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) drawWatchFace.onDraw();
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.unreadNotifications_switch:
                if (isChecked) {
                    isUnreadNotificationsSwitch = true;
                    prefEditor.putBoolean("isUnreadNotificationsSwitch", true).commit();
                } else {
                    isUnreadNotificationsSwitch = false;
                    prefEditor.putBoolean("isUnreadNotificationsSwitch", false).commit();
                }
                break;
            case R.id.wallpaperTint_switch:
                if (isChecked) {
                    isWallpaperTintSwitch = true;
                    prefEditor.putBoolean("isWallpaperTintSwitch", true).commit();
                    // The tint multiplies the wallpaper preview by the picked color. Passing null
                    // removes the filter, leaving the image untinted.
                    wallpaperImageView.setColorFilter(wallpaperTintColorPicker, PorterDuff.Mode.MULTIPLY);
                } else {
                    isWallpaperTintSwitch = false;
                    prefEditor.putBoolean("isWallpaperTintSwitch", false).commit();
                    wallpaperImageView.setColorFilter(null);
                }
                break;
            // Only the small peek radio button is listened to, so its unchecked event is read as
            // "large was chosen". This holds only while the two buttons share a radio group; a
            // lone uncheck would also set isLargePeek to true.
            case R.id.peekCard_small_radioButton:
                if (isChecked) {
                    isLargePeek = false;
                    prefEditor.putBoolean("isLargePeek", false).commit();
                } else {
                    isLargePeek = true;
                    prefEditor.putBoolean("isLargePeek", true).commit();
                }
                break;
            // The stored screenMode codes are outline 0, full color 1, grayscale 2, glow 3. The
            // order of the cases does not follow these numbers, so readers of screenMode must use
            // the codes. Each radio button fires on both check and uncheck, so one selection
            // change can set isUpdateWidget twice.
            case R.id.screenMode_outline_radioButton:
                if (isChecked) {
                    screenMode = 0;
                    prefEditor.putInt("screenMode", 0).commit();
                    if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                } else {
                    // Outline loses its check when another mode is picked, so leaving outline also
                    // turns battery saver off.
                    batterySaverMode(false);
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.screenMode_grayscale_radioButton:
                if (isChecked) {
                    screenMode = 2;
                    prefEditor.putInt("screenMode", 2).commit();
                    // Choosing grayscale, full color or glow turns battery saver off before the
                    // preview is recolored.
                    batterySaverMode(false);
                    if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.screenMode_fullColor_radioButton:
                if (isChecked) {
                    screenMode = 1;
                    prefEditor.putInt("screenMode", 1).commit();
                    batterySaverMode(false);
                    if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.batterySaver_switch:
                // The battery saver switch passes its state straight through. The other switches
                // call batterySaverMode(false) only to turn it off.
                batterySaverMode(isChecked);
                break;
            case R.id.screenMode_glow_radioButton:
                if (isChecked) {
                    screenMode = 3;
                    prefEditor.putInt("screenMode", 3).commit();
                    batterySaverMode(false);
                    if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            // Only the numbers radio button is listened to: checked means Arabic numerals,
            // unchecked means Roman. This relies on romanRadio being its partner in one radio
            // group.
            case R.id.numbers_radioButton:
                if (isChecked) {
                    isRomanRadio = false;
                    prefEditor.putBoolean("isRomanRadio", false).commit();
                } else {
                    isRomanRadio = true;
                    prefEditor.putBoolean("isRomanRadio", true).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    // Numerals are rebuilt between stopping and restarting the refresh loop, so
                    // the restarted loop draws the new style.
                    drawWatchFace.setNumbers();
                    drawWatchFace.start();
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            // Celsius and Fahrenheit are both stored and always written as opposites. An uncheck
            // of the Celsius button is taken to mean Fahrenheit was picked.
            case R.id.celsius_radioButton:
                if (isChecked) {
                    isCelciusRadio = true;
                    isFarenheitRadio = false;
                    prefEditor.putBoolean("isCelciusRadio", true).commit();
                    prefEditor.putBoolean("isFarenheitRadio", isFarenheitRadio).commit();
                } else {
                    isCelciusRadio = false;
                    isFarenheitRadio = true;
                    prefEditor.putBoolean("isCelciusRadio", false).commit();
                    prefEditor.putBoolean("isFarenheitRadio", isFarenheitRadio).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    // Temperature is recomputed while the loop is stopped, so the restarted
                    // preview shows the new unit.
                    drawWatchFace.setTemp();
                    drawWatchFace.start();
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            // Views without a case here are ignored.
            default:
                break;
        }
    }
}
