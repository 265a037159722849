package com.peltera.watchface.roboxic.fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * Settings screen that mirrors preference keys into switches and check boxes. A preference
 * listener keeps the on-screen controls in sync with changes made elsewhere.
 */
public class SettingsFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = "SettingsFragment";

    private ViewGroup container;
    private LayoutInflater inflater;


    /**
     * These are static, so every instance shares them, and each onCreateView replaces them with a
     * fresh preferences object and editor.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;


    private boolean premiumVersion;

    private int messageIncrement = 0;

    private View rootview;

    private RelativeLayout saleRelativeLayout;

    private ImageView wallpaperImageView;

    private TextView dateFormatTextView;
    private TextView digitalTimeZoneTextView;

    private PelteraData pelteraData;
    private DrawWatchFace drawWatchFace;
    private GoogleApiClient googleApiClient;


    private Switch watchSwitch, phoneSwitch, stepSwitch, hourlyVibrtateSwitch, animateAnalogSwitch,
            heartRateSwitch, digitalSwitch, dateSwitch, weatherSwitch, unreadNotificationsSwitch;
    private boolean isWatchSwitch, isPhoneSwitch, isStepSwitch, isDigitalSwitch, isPhonePercent,
            isWatchPercent, isHeartRateSwitch, isHourlyVibrateSwitch,
            isAnalogAnimated, isWeatherSwitch, isUnreadNotificationsSwitch, isDateSwitch,
            isWallpaperTintSwitch;

    private CheckBox watchPercentCheckBox, phonePercentCheckBox;

    private int wallpaperTintColorPicker;

    private boolean isPremium;

    // Color modes
    private final int OUTLINE_MODE = 0;
    private final int FULL_COLOR_MODE = 1;
    private final int GRAYSCALE_MODE = 2;
    private final int GLOW_MODE = 3;

    private boolean isAbrev = false;

    /**
     * These option lists are held as strings for display; for example, heart rate history offers
     * 10 to 50 in steps of 5.
     */
    private String[] animationSpeedArray = new String[]{"1", "2", "3", "4", "5"};
    private String[] animationSnowQtyArray = new String[]{"1", "2", "3", "4", "5", "6"};
    private String[] gradientQtyArray = new String[]{"2", "3", "4", "5", "6"};
    private String[] heartRateHistoryQtyArray = new String[]{"10", "15", "20", "25", "30", "35", "40", "45", "50"};

    // Digital modes
    private final int DIGITAL_STOPWATCH = 0;
    private final int DIGITAL_TIMER = 1;
    private final int DIGITAL_ALARM = 2;

    // Awake times, in seconds and milliseconds
    private String[] awakeTimeArray = new String[]{"5", "7", "10", "15", "20"};
    private final int FIVE_SECONDS = 5000;
    private final int SEVEN_SECONDS = 7000;
    private final int TEN_SECONDS = 10000;
    private final int FIFTEEN_SECONDS = 15000;
    private final int TWENTY_SECONDS = 20000;

    // Which settings are shown
    private boolean basicTitle_display = true;
    private boolean premiumTitle_display = true;
    private boolean armyTime_display = true;
    private boolean analogClock_display = false;
    private boolean smoothSecondHand_display = false;
    private boolean digitalClock_display = true;
    private boolean date_display = true;
    private boolean interactiveOptions_display = true;
    private boolean unreadNotifications_display = true;
    private boolean animate_display = false;
    private boolean backgroundSwitch_display = false;
    private boolean background1Switch_display = false;
    private boolean background2Switch_display = false;
    private boolean backgroundColor_display = false;
    private boolean background1Color_display = true;
    private boolean background2Color_display = true;
    private boolean glowSwitch_display = true;
    private boolean glow1Switch_display = false;
    private boolean glow2Switch_display = false;
    private boolean glowColor_display = true;
    private boolean glow1Color_display = true;
    private boolean glow2Color_display = true;
    private boolean clockNumbers_display = false;
    private boolean numbersType_display = false;
    private boolean peekCards_display = true;
    private boolean ambientMode_display = true;
    private boolean alwaysAmbient_display = true;
    private boolean drawComps_display = true;
    private boolean awakeTime_display = true;
    private boolean highlightColor_display = true;
    private boolean highlight1Color_display = true;
    private boolean highlight2Color_display = true;
    private boolean led1Color_display = true;
    private boolean led2Color_display = true;
    private boolean led3Color_display = true;
    private boolean led4Color_display = true;
    private boolean led5Color_display = true;
    private boolean led6Color_display = false;
    private boolean ambientColor_display = true;
    private boolean numbersColor_display = false;
    private boolean textColor_display = true;
    private boolean text1Color_display = true;
    private boolean text2Color_display = true;
    private boolean wallpaperTintColor_display = true;
    private boolean secondsColor_display = true;
    private boolean minutesColor_display = true;
    private boolean hoursColor_display = true;
    private boolean theme_display = true;
    private boolean watchBattery_display = true;
    private boolean phoneBattery_display = true;
    private boolean stepCounter_display = true;
    private boolean weather_display = true;

    /**
     * This must match the name passed to getSharedPreferences in onCreateView, or the two will
     * refer to different files.
     */
    private final String SHARED_PREF_NAME = "Roboxic_Prefs";

    private boolean everythingSetup = false;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    Log.d(TAG, "onSharedPreferenceChanged: " + key);

                    try {
                        // A null key makes this String switch throw NullPointerException, which
                        // the catch below absorbs, so the listener never throws into the
                        // SharedPreferences caller.
                        switch (key) {
                            case "isWatchSwitch":
                                isWatchSwitch = sharedPreferences.getBoolean(key, false);
                                // Each view is null-checked because preferences can change before
                                // the views have been assigned; the boolean field is still updated
                                // in that case.
                                if (watchSwitch != null)
                                    watchSwitch.setChecked(isWatchSwitch);
                                break;
                            case "isWatchPercent":
                                isWatchPercent = sharedPreferences.getBoolean(key, false);
                                if (watchPercentCheckBox != null)
                                    watchPercentCheckBox.setChecked(isWatchPercent);
                                break;
                            case "isPhoneSwitch":
                                isPhoneSwitch = sharedPreferences.getBoolean(key, false);
                                if (phoneSwitch != null)
                                    phoneSwitch.setChecked(isPhoneSwitch);
                                break;
                            case "isPhonePercent":
                                isPhonePercent = sharedPreferences.getBoolean(key, false);
                                if (phonePercentCheckBox != null)
                                    phonePercentCheckBox.setChecked(isPhonePercent);
                                break;
                            case "isStepSwitch":
                                isStepSwitch = sharedPreferences.getBoolean(key, false);
                                if (stepSwitch != null)
                                    stepSwitch.setChecked(isStepSwitch);
                                break;
                            case "isHeartRateSwitch":
                                isHeartRateSwitch = sharedPreferences.getBoolean(key, false);
                                if (heartRateSwitch != null)
                                    heartRateSwitch.setChecked(isHeartRateSwitch);
                                break;
                            case "isHourlyVibrateSwitch":
                                isHourlyVibrateSwitch = sharedPreferences.getBoolean(key, false);
                                if (hourlyVibrtateSwitch != null)
                                    hourlyVibrtateSwitch.setChecked(isHourlyVibrateSwitch);
                                break;
                            case "isDigitalSwitch":
                                // isDigitalSwitch, isDateSwitch and isUnreadNotificationsSwitch
                                // default to true when the key is absent, while the other switches
                                // default to false.
                                isDigitalSwitch = sharedPreferences.getBoolean(key, true);
                                if (digitalSwitch != null) {
                                    digitalSwitch.setChecked(isDigitalSwitch);
                                    // The time zone label is restyled to follow the switch, so it
                                    // looks disabled while the digital clock is off.
                                    if (isDigitalSwitch)
                                        digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                                    else
                                        digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);

                                }
                                break;
                            case "isDateSwitch":
                                isDateSwitch = sharedPreferences.getBoolean(key, true);
                                if (dateSwitch != null) {
                                    dateSwitch.setChecked(isDateSwitch);
                                    // The date format label follows the date switch in the same
                                    // way.
                                    if (isDateSwitch)
                                        dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
                                    else
                                        dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);

                                }
                                break;
                            case "isWeatherSwitch":
                                isWeatherSwitch = sharedPreferences.getBoolean(key, false);
                                if (weatherSwitch != null)
                                    weatherSwitch.setChecked(isWeatherSwitch);
                                break;
                            case "isUnreadNotificationsSwitch":
                                isUnreadNotificationsSwitch = sharedPreferences.getBoolean(key, true);
                                if (unreadNotificationsSwitch != null)
                                    unreadNotificationsSwitch.setChecked(isUnreadNotificationsSwitch);
                                break;
                            case "isAnalogAnimated":
                                isAnalogAnimated = sharedPreferences.getBoolean(key, false);
                                if (animateAnalogSwitch != null)
                                    animateAnalogSwitch.setChecked(isAnalogAnimated);
                                break;
                            // This fires on any change to the key, whatever the new value is.
                            case "displayRewardsVideo":
                                displayRewards();
                                break;
                            // True means a preview is active, so local refreshing stops. False
                            // restarts it.
                            case "previewActive":
                                if (sharedPreferences.getBoolean(key, false))
                                    drawWatchFace.endWatchRefresh();
                                else
                                    drawWatchFace.start();
                                break;
                            // The tint is applied only while isWallpaperTintSwitch is set;
                            // otherwise any filter is removed. The field value is the fallback if
                            // the key is missing.
                            case "wallpaperTintColorPicker":
                                if (isWallpaperTintSwitch)
                                    wallpaperImageView.setColorFilter(sharedPrefs.getInt("wallpaperTintColorPicker", wallpaperTintColorPicker), PorterDuff.Mode.MULTIPLY);
                                else
                                    wallpaperImageView.setColorFilter(null);
                                break;
                        }


                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    private Handler mHandlerDisconnect;
    private Runnable mTaskDisconnect;

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, and that is where
     * mTaskDisconnect will run.
     */
    public SettingsFragment() {
        mHandlerDisconnect = new Handler();

        // Disconnects the Google API client
        mTaskDisconnect = new Runnable() {
            @Override
            public void run() {
                // googleApiClient is only assigned in onCreateView, so this task must not be
                // posted before the view has been created.
                mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
                googleApiClient.disconnect();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        this.inflater = inflater;
        this.container = container;

        // Don't Destroy Class On Rotation
        setRetainInstance(true);

        rootview = inflater.inflate(R.layout.fragment_settings_tab, container, false);

        //SharedPreferences
        sharedPrefs = getContext().getSharedPreferences("Roboxic_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // SharedPreferences keeps only a weak reference to registered listeners; holding
        // preferenceListener in a field is what keeps it alive. Registering the same object again
        // on each onCreateView does not add a second entry.
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);

        // Initialize Peltera Data
        pelteraData = new PelteraData(getContext(), "data", "YOUR_DATA_KEY");

        // The client is built here but not connected.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // A value saved in onSaveInstanceState takes priority; with no saved state this starts as
        // false.
        if (savedInstanceState != null)
            premiumVersion = savedInstanceState.getBoolean("premiumVersion", false);
        else
            premiumVersion = false;

        // commit() writes synchronously. The listener ignores this key.
        prefEditor.putBoolean("isUpdateWidget", false).commit();

        setupBooleans();

        setupVariables();

        isPremium = MainActivity.isPremiumVersion();

        //Disable some settings if not premium
        setPremiumOptions(isPremium);


        //Save the default color theme when storage can be written
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            saveDefaultColorTheme();
        }

        return rootview;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // This is read back in onCreateView when the fragment is recreated.
        savedInstanceState.putBoolean("premiumVersion", this.premiumVersion);
        super.onSaveInstanceState(savedInstanceState);
    }

    // Shows the sale banner only to non-premium users
    public void displaySale(Boolean b) {
        if (!MainActivity.isPremiumVersion() && b)
            saleRelativeLayout.setVisibility(View.VISIBLE);
        else
            saleRelativeLayout.setVisibility(View.GONE);
    }

}
