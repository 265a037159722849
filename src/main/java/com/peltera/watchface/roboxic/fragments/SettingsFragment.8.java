package com.peltera.watchface.roboxic.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.services.AlarmService;
import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.utils.Utils;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Settings screen for the watch face. Colour buttons open pickers hosted by MainActivity, and the
 * weather switch is tied to the fine location permission. Weather is only turned on after the
 * permission is confirmed granted.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private View rootview;
    private PelteraData pelteraData;
    private TextView digitalActionTextView;
    private Spinner digitalActionSpinner;
    private Spinner weatherSpinner;
    private Button refreshButton;
    private RadioButton celciusRadio;
    private RadioButton farenheitRadio;
    private Switch weatherSwitch;
    /**
     * Static, so every instance of this fragment writes through the same editor. It must be
     * assigned before turnWeatherOn or turnWeatherOff runs, because both dereference it.
     */
    private static SharedPreferences.Editor prefEditor;
    private AlertDialog dialog;
    private boolean isDigitalSwitch;
    private boolean isWeatherSwitch;

    /**
     * The text view is looked up lazily, but the spinner is not, so digitalActionSpinner must
     * already be set before this runs.
     */
    private void setDigitalAction() {
        if (digitalActionTextView == null) digitalActionTextView = (TextView) rootview.findViewById(R.id.digital_action_textView);
        if (digitalActionTextView != null) {
            if (isDigitalSwitch) {
                digitalActionTextView.setTextAppearance(getContext(), R.style.PlainText);
                digitalActionSpinner.setEnabled(true);
            } else {
                digitalActionTextView.setTextAppearance(getContext(), R.style.DisabledText);
                digitalActionSpinner.setEnabled(false);
            }
        }
    }

    /**
     * Order matters here. The flag is stored with commit(), which writes synchronously, before the
     * alarm and weather service start, so anything reading "isWeatherSwitch" sees true. 2,700,000
     * ms is 45 minutes, the window passed to Utils.timeToCheck against "weatherLastChecked".
     */
    private void turnWeatherOn() {
        Log.d("SettingsFragment", "Permission already granted");
        isWeatherSwitch = true;
        prefEditor.putBoolean("isWeatherSwitch", true).commit();
        Intent intent = new Intent(getContext(), AlarmService.class);
        intent.setAction("SetWeatherAlarm");
        // The service is started as a foreground service. On newer Android versions AlarmService
        // then has to call startForeground shortly after starting.
        ContextCompat.startForegroundService(getContext(), intent);
        Utils.weatherServiceAction(getContext(), "Start", Utils.timeToCheck(pelteraData, "weatherLastChecked", 2700000L));
        celciusRadio.setEnabled(true);
        celciusRadio.setTextAppearance(getContext(), R.style.PlainText);
        farenheitRadio.setEnabled(true);
        farenheitRadio.setTextAppearance(getContext(), R.style.PlainText);
        refreshButton.setEnabled(true);
        weatherSpinner.setEnabled(true);
    }

    /**
     * This is reached from every exit of the denied dialog: OK, Change and cancel. That way the
     * switch never stays on while location is refused. It mirrors turnWeatherOn field for field,
     * so keep the two in step.
     */
    private void turnWeatherOff() {
        weatherSwitch.setChecked(false);
        isWeatherSwitch = false;
        prefEditor.putBoolean("isWeatherSwitch", false).commit();
        Utils.weatherServiceAction(getContext(), "Stop", Utils.timeToCheck(pelteraData, "weatherLastChecked", 2700000L));
        celciusRadio.setEnabled(false);
        celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
        farenheitRadio.setEnabled(false);
        farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);
        refreshButton.setEnabled(false);
        weatherSpinner.setEnabled(false);
    }

    /**
     * The dialog is not cancelable, so the user must pick Yes, which asks the system for
     * permission, or No, which goes to the denied path.
     */
    private void showPermissionRationaleDialog() {
        Log.d("SettingsFragment", "showing permission rationale dialog");
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_gps_access))
                .setMessage(getContext().getString(R.string.perm_gps_access_explination))
                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        requestGpsPermission();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onGpsPermissionDenied();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();

    }

    private void requestGpsPermission() {
        Log.d("SettingsFragment", "Requesting permission");
        // The request goes through the host activity, so the result arrives in that activity's
        // onRequestPermissionsResult with request code 1, not in this fragment. It has to be
        // forwarded to onGpsPermissionGranted or onGpsPermissionDenied, or the switch is never
        // settled either way.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    public void onGpsPermissionGranted() {
        Log.d("SettingsFragment", "Permission granted. Turning weather on.");
        turnWeatherOn();
    }

    public void onGpsPermissionDenied() {
        Log.d("SettingsFragment", "Permission denied.");

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Weather is turned off for both buttons. Only the neutral Change button also
                // sends MainActivity to the app settings.
                turnWeatherOff();
                switch (which){
                    case DialogInterface.BUTTON_NEUTRAL:
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.setAction("gotoSettings");
                        startActivity(intent);
                        break;
                }
            }
        };

        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_gps_denied))
                .setMessage(getContext().getString(R.string.perm_gps_denied_explination))
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNeutralButton(getContext().getString(R.string.change), dialogClickListener)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        turnWeatherOff();
                    }
                })
                .create();
        dialog.show();

    }

    /**
     * There are three outcomes. Already granted turns weather on at once. An earlier denial shows
     * the rationale dialog first. Otherwise the system prompt is requested directly.
     */
    public void checkGpsPermission() {
        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.d("SettingsFragment", "Permission already granted");
                onGpsPermissionGranted();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d("SettingsFragment", "Permission not granted, show rationale dialog");
                showPermissionRationaleDialog();
            } else {
                Log.d("SettingsFragment", "Permission not granted, don't show rationale dialog");
                requestGpsPermission();
            }
        }catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each colour button opens MainActivity with an action string naming the picker to show.
        // These strings must match the actions MainActivity handles exactly.
        switch (v.getId()) {
            case R.id.ambientOutlineColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showAmbientColorPicker");
                startActivity(intent);
                break;
            case R.id.backgroundColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showBackgroundColorPicker");
                startActivity(intent);
                break;
            case R.id.background1Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showBackground1ColorPicker");
                startActivity(intent);
                break;
            case R.id.background2Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showBackground2ColorPicker");
                startActivity(intent);
                break;
            case R.id.glowColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showGlowColorPicker");
                startActivity(intent);
                break;
            case R.id.glow1Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showGlow1ColorPicker");
                startActivity(intent);
                break;
            case R.id.glow2Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showGlow2ColorPicker");
                startActivity(intent);
                break;
            case R.id.highlightColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showHighlightColorPicker");
                startActivity(intent);
                break;
            case R.id.highlight1Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showHighlight1ColorPicker");
                startActivity(intent);
                break;
            case R.id.highlight2Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showHighlight2ColorPicker");
                startActivity(intent);
                break;
            case R.id.hoursColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showHoursColorPicker");
                startActivity(intent);
                break;
            case R.id.minutesColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showMinutesColorPicker");
                startActivity(intent);
                break;
            case R.id.secondsColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showSecondsColorPicker");
                startActivity(intent);
                break;
            case R.id.numbersColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showNumberColorPicker");
                startActivity(intent);
                break;
            case R.id.led1Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showLed1ColorPicker");
                startActivity(intent);
                break;
            case R.id.led2Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showLed2ColorPicker");
                startActivity(intent);
                break;
            case R.id.led3Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showLed3ColorPicker");
                startActivity(intent);
                break;
            case R.id.led4Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showLed4ColorPicker");
                startActivity(intent);
                break;
            case R.id.led5Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showLed5ColorPicker");
                startActivity(intent);
                break;
            case R.id.led6Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showLed6ColorPicker");
                startActivity(intent);
                break;
            case R.id.textColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showTextColorPicker");
                startActivity(intent);
                break;
            case R.id.text1Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showText1ColorPicker");
                startActivity(intent);
                break;
            case R.id.text2Color_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showText2ColorPicker");
                startActivity(intent);
                break;
            case R.id.wallpaperTintColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showWallpaperTintColorPicker");
                startActivity(intent);
                break;
            // 300,000 ms is 5 minutes. This is a shorter window than the 45 minutes used when
            // weather is switched on. A refresh inside the window only shows a toast.
            case R.id.refresh_button:
                // Manual refresh is allowed at most once every 5 minutes
                if (Utils.timeToCheck(pelteraData, "weatherLastChecked", 300000L)) Utils.weatherServiceAction(getContext(), "Refresh", Utils.timeToCheck(pelteraData, "weatherLastChecked", 300000L));
                else Toast.makeText(getContext(), R.string.manually_refresh_weather_5_min, Toast.LENGTH_SHORT).show();
                break;
            case R.id.sync_button:
                Log.d("SettingsFragment", "Sending Data");
                // Data is sent before MainActivity is started for the ad.
                syncData();
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("displayInterstitialAd");
                startActivity(intent);
                break;
            case R.id.unlock_button:
                Log.d("SettingsFragment", "Unlock Premium");
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("purchasePremium");
                startActivity(intent);
                break;
        }
    }

}
