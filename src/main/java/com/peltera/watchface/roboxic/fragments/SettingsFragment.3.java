package com.peltera.watchface.roboxic.fragments;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.activities.PreviewDialog;
import com.peltera.watchface.roboxic.services.LiveWallpaperService;
import com.peltera.watchface.roboxic.utils.DateFormatter;
import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.utils.Fab;
import com.peltera.watchface.roboxic.utils.HapticListner;
import com.peltera.watchface.roboxic.utils.Utils;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.lang.reflect.Field;
import java.util.ArrayList;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Settings screen for the watch face. Every control writes its value straight to the shared
 * preferences with commit(), so the value is on disk before the handler returns. Where a live
 * preview (drawWatchFace) exists and reports ready, the handlers also push the change to it. One
 * fragment instance is the checked-change and click listener for most switches, radios and colour
 * buttons, so onCheckedChanged and onClick tell them apart by the view that fired.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    //Button
    private ImageButton bottomWallpaperButton;
    private ImageButton colorsUnlockButton;

    //SharedPreferences
    private static SharedPreferences sharedPrefs;
    /**
     * Both fields are static, so every instance of this fragment reads and writes through the same
     * preferences and editor. They must be set before setupVariables() runs: the colour buttons
     * read sharedPrefs during setup, and every listener writes through prefEditor.
     */
    private static SharedPreferences.Editor prefEditor;

    //Spinner
    private Spinner analogTimeZoneSpinner;
    private Spinner digitalTimeZoneSpinner;
    private Spinner dateFormatSpinner;
    private Spinner awakeTimeSpinner;
    private Spinner digitalActionSpinner;
    private Spinner animationSpeedSpinner;
    private Spinner gradientQtySpinner;

    //Settings values
    private int awakeTime;
    private int dateFormat;
    private String[] dateFormatArray;
    private String[] digitalActionArray;
    private PelteraData pelteraData;
    private int gradientQty;
    private String analogTimeZoneSelectedId;
    private int analogTimeZoneSelected;
    private String digitalTimeZoneSelectedId;
    private int digitalTimeZoneSelected;
    private int ambientColorPicker;
    private int backgroundColorPicker;
    private int background1ColorPicker;
    private int background2ColorPicker;
    private int glowColorPicker;
    private int glow1ColorPicker;
    private int glow2ColorPicker;
    private int animationSpeed;
    private int animationSnowQty;

    //Preview Watchface
    private DrawWatchFace drawWatchFace;
    private ImageView canvasImageView;

    //Switches
    private Switch analogSwitch;
    private Switch digitalSwitch;
    private Switch armyTimeSwitch;
    private Switch dateSwitch;
    private Switch everyOtherSwitch;
    private Switch animateSwitch;
    private Switch animateAnalogSwitch;
    private Switch backgroundSwitch;
    private Switch background1Switch;
    private Switch background2Switch;
    private Switch glowSwitch;
    private Switch glow1Switch;
    private Switch glow2Switch;
    private Switch alwaysAmbientSwitch;
    private Switch drawCompsSwitch;

    //RadioButtons
    private RadioButton glowRadio;
    private RadioButton celciusRadio;
    private RadioButton farenheitRadio;
    private RadioButton fullColorRadio;

    //RadioGroups
    private RadioGroup ambientModeRadioGroup;

    //Views
    private ImageButton backgroundColorImageButton;
    private ImageButton background1ColorImageButton;
    private ImageButton background2ColorImageButton;
    private ImageButton glowColorImageButton;
    private ImageButton glow1ColorImageButton;
    private ImageButton glow2ColorImageButton;
    private ImageButton ambientColorImageButton;
    private SeekBar animationSnowQtySeekBar;
    private PulsatorLayout colorsPulsatorLayout;

    private TextView animateTextView;
    private TextView analogTimeZoneTextView;
    private TextView digitalTimeZoneTextView;
    private TextView backgroundTextView;
    private TextView background1TextView;
    private TextView background2TextView;
    private TextView glowTextView;
    private TextView glow1TextView;
    private TextView glow2TextView;
    private TextView awakeTimeTextView;
    private TextView dateTextView;
    private TextView dateFormatTextView;
    private TextView drawCompsTextView;
    private TextView backgroundColorTextView;
    private TextView background1ColorTextView;
    private TextView background2ColorTextView;
    private TextView digitalActionTextView;
    private TextView glowColorTextView;
    private TextView glow1ColorTextView;
    private TextView glow2ColorTextView;
    private TextView ambientColorTextView;
    private TextView everyOtherTextView;
    private TextView animateAnalogTextView;
    private TextView alwaysAmbientTextView;
    private TextView animationSnowQtyTextView;
    private TextView animationSpeedTextView;
    private TextView ambientModeTextView;
    private TextView basicTitle;
    private TextView frameTextView;
    private RelativeLayout colorsRewardsRelativeLayout;

    //LinearLayouts
    private LinearLayout alwaysAmbientSwitchLayout;
    private LinearLayout analogSwitchLayout;
    private LinearLayout analogTimeZoneLayout;
    private LinearLayout armyTimeSwitchLayout;
    private LinearLayout background1SwitchLayout;
    private LinearLayout background1ColorLayout;
    private LinearLayout background2SwitchLayout;
    private LinearLayout background2ColorLayout;
    private LinearLayout backgroundColorLayout;
    private LinearLayout backgroundSwitchLayout;
    private LinearLayout dateSwitchLayout;
    private LinearLayout digitalSwitchLayout;
    private LinearLayout digitalActionLayout;
    private LinearLayout drawCompsSwitchLayout;
    private LinearLayout animateAnalogLayout;
    private LinearLayout animateSwitchLayout;
    private LinearLayout everyOtherLayout;
    private LinearLayout gradientQtyLayout;
    private LinearLayout glowSwitchLayout;
    private LinearLayout glow1SwitchLayout;
    private LinearLayout glow2SwitchLayout;
    private LinearLayout glowColorLayout;
    private LinearLayout glow1ColorLayout;
    private LinearLayout glow2ColorLayout;
    private LinearLayout ambientColorLayout;
    private LinearLayout ambientModeTextLayout;
    private LinearLayout ambientModeRadioGroupLayout;
    private LinearLayout animationSnowQtyLayout;
    private LinearLayout animationSpeedLayout;

    /**
     * Finds and wires every settings view from rootview, so rootview must already be inflated from
     * a layout that holds all of these ids. Most lookups are used without a null check, so an id
     * the layout lacks throws here. Only the animate, every-other and animate-analog switches are
     * tested for null. Rows are shown or hidden by passing the matching *_display flag to
     * setVisibility. Calling this again finds the views afresh and replaces every listener,
     * including those on the shared action button taken from MainActivity.
     */
    public void setupVariables() {
        Log.d("SettingsFragment", "setupVariables()");
        basicTitle = (TextView) rootview.findViewById(R.id.basicTitle_textView);
        setVisibility(basicTitle, basicTitle_display);
        premiumTitle = (TextView) rootview.findViewById(R.id.premiumTitle_textView);
        setVisibility(premiumTitle, premiumTitle_display);

        saleRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.sale_relativeLayout);

        //Switch 24 hour mode
        armyTimeSwitchLayout = (LinearLayout) rootview.findViewById(R.id.armyTime_linearLayout);
        setVisibility(armyTimeSwitchLayout, armyTime_display);
        armyTimeSwitch = null;
        armyTimeSwitch = (Switch) rootview.findViewById(R.id.armyTime_switch);
        armyTimeSwitch.setOnCheckedChangeListener(this);
        armyTimeSwitch.setHapticFeedbackEnabled(true);
        armyTimeSwitch.setOnTouchListener(new HapticListner());

        //Analog Clock
        analogSwitchLayout = (LinearLayout) rootview.findViewById(R.id.analog_linearLayout);
        setVisibility(analogSwitchLayout, analogClock_display);

        //AnalogTimeZone_linearLayout
        analogTimeZoneLayout = (LinearLayout) rootview.findViewById(R.id.analogTimeZone_linearLayout);
        setVisibility(analogTimeZoneLayout, analogClock_display);

        analogSwitch = null;
        analogSwitch = (Switch) rootview.findViewById(R.id.analog_switch);
        analogSwitch.setOnCheckedChangeListener(this);
        analogSwitch.setHapticFeedbackEnabled(true);
        analogSwitch.setOnTouchListener(new HapticListner());

        //hourlyVibrate
        hourlyVibrtateSwitch = null;
        hourlyVibrtateSwitch = (Switch) rootview.findViewById(R.id.hourlyVibrate_switch);
        hourlyVibrtateSwitch.setOnCheckedChangeListener(this);
        hourlyVibrtateSwitch.setHapticFeedbackEnabled(true);
        hourlyVibrtateSwitch.setOnTouchListener(new HapticListner());

        hourlyVibrtateTextView = (TextView) rootview.findViewById(R.id.hourlyVibrate_textView);

        analogTimeZoneSpinner = (Spinner) rootview.findViewById(R.id.analog_timezone_spinner);

        try {
            // mPopup is a private field of the platform Spinner, reached by reflection to cap the
            // dropdown height. The catch below leaves the spinner at its default height in three
            // cases: the field is absent, it cannot be accessed, or the spinner is in dialog mode,
            // where the popup is not a ListPopupWindow. The height is in raw pixels, so the
            // visible height changes with screen density.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(analogTimeZoneSpinner);
            // Set popupWindow height to 500px
            popupWindow.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        analogTimeZoneTextView = (TextView) rootview.findViewById(R.id.analog_timezone_textView);

        // This must fill timeZoneArrayList before the adapters below are built from it. Both
        // time-zone spinners use this one list.
        loadTimesZones();

        // Row 0 of the list is the "default" slot. The listeners store the literal "default" for
        // it, and the list entry itself for every other row.
        ArrayAdapter<String> timeZoneAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        analogTimeZoneSpinner.setAdapter(timeZoneAdapter);
        analogTimeZoneSpinner.setHapticFeedbackEnabled(true);
        analogTimeZoneSpinner.setOnTouchListener(new HapticListner());

        analogTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "Analog Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));

                // The row position and the zone ID are written one after the other on every
                // selection, so after this handler returns the two keys always match.
                prefEditor.putInt("analogTimeZoneSelected", position).commit();
                analogTimeZoneSelected = position;

                // Row 0 is stored as "default" rather than its label, so the saved ID is either
                // "default" or an entry of timeZoneArrayList. For example, position 0 saves
                // "default", and position 3 saves timeZoneArrayList.get(3).
                if (position == 0) {
                    analogTimeZoneSelectedId = "default";
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                } else {
                    analogTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                }

                // The preview is stopped, given the new zones and started again, in that order.
                // This step is skipped when drawWatchFace is null or not ready, and then only the
                // preferences change.
                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setTimeZones();
                    drawWatchFace.start();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //Smooth Second Hand
        smoothLayout = (LinearLayout) rootview.findViewById(R.id.smooth_linearLayout);
        setVisibility(smoothLayout, smoothSecondHand_display);
        smoothSwitch = (Switch) rootview.findViewById(R.id.smooth_switch);
        smoothSwitch.setOnCheckedChangeListener(this);
        smoothSwitch.setHapticFeedbackEnabled(true);
        smoothSwitch.setOnTouchListener(new HapticListner());


        //Digital Clock
        digitalSwitchLayout = (LinearLayout) rootview.findViewById(R.id.digital_linearLayout);
        setVisibility(digitalSwitchLayout, digitalClock_display);
        digitalSwitch = (Switch) rootview.findViewById(R.id.digital_switch);
        digitalSwitch.setOnCheckedChangeListener(this);
        digitalSwitch.setHapticFeedbackEnabled(true);
        digitalSwitch.setOnTouchListener(new HapticListner());

        digitalTimeZoneSpinner = (Spinner) rootview.findViewById(R.id.digital_timezone_spinner);
        try {
            // This is the same popup-height cap as the analog spinner. It falls back to the
            // default height in the same way when the reflection or the cast fails.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(digitalTimeZoneSpinner);
            // Set popupWindow height to 500px
            popupWindow.setHeight(500);
        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        digitalTimeZoneTextView = (TextView) rootview.findViewById(R.id.digital_timezone_textView);

        // This adapter shares timeZoneArrayList with the analog spinner, so both offer the same
        // rows and follow the same row-0 "default" rule.
        ArrayAdapter<String> digitalTimeZoneAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        digitalTimeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        digitalTimeZoneSpinner.setAdapter(digitalTimeZoneAdapter);
        digitalTimeZoneSpinner.setHapticFeedbackEnabled(true);
        digitalTimeZoneSpinner.setOnTouchListener(new HapticListner());
        digitalTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "**-** Digital Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));

                // The same pairing as the analog zone applies: position and ID are saved together,
                // and row 0 is stored as "default".
                prefEditor.putInt("digitalTimeZoneSelected", position).commit();
                digitalTimeZoneSelected = position;

                if (position == 0) {
                    digitalTimeZoneSelectedId = "default";
                    prefEditor.putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId).commit();
                } else {
                    digitalTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setTimeZones();
                    drawWatchFace.start();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Touch action used on Digital
        digitalActionLayout = (LinearLayout) rootview.findViewById(R.id.digitalInteractiveAction_linearLayout);
        setVisibility(digitalActionLayout, digitalClock_display);
        digitalActionTextView = (TextView) rootview.findViewById(R.id.digital_action_textView);

        // The row order of digital_action_array fixes the stored code, because the listener below
        // saves the row index, capped at 2.
        digitalActionArray = getResources().getStringArray(R.array.digital_action_array);
        ArrayAdapter<String> digitalActionAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, digitalActionArray);
        digitalActionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        digitalActionSpinner = (Spinner) rootview.findViewById(R.id.digital_action_spinner);
        digitalActionSpinner.setAdapter(digitalActionAdapter);
        digitalActionSpinner.setHapticFeedbackEnabled(true);
        digitalActionSpinner.setOnTouchListener(new HapticListner());

        digitalActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = parent.getAdapter().getItem(position).toString();

                Log.d("SettingsFragment", "DigitalAction: " + value);
                // Rows 0 and 1 save their own index, and every later row saves 2. A fourth entry
                // added to the array would still store 2.
                if(position == 0) {
                    touchDigitalAction = 0;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
                else if(position == 1){
                    touchDigitalAction = 1;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                } else {
                    touchDigitalAction = 2;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Battery Saver
        isBatterySaverSwitch = (Switch) rootview.findViewById(R.id.batterySaver_switch);
        isBatterySaverSwitch.setHapticFeedbackEnabled(true);
        isBatterySaverSwitch.setOnTouchListener(new HapticListner());
        isBatterySaverSwitch.setOnCheckedChangeListener(this);

        //Date_layout
        dateSwitchLayout = (LinearLayout) rootview.findViewById(R.id.date_linearLayout);
        setVisibility(dateSwitchLayout, date_display);
        dateSwitch = (Switch) rootview.findViewById(R.id.date_switch);
        dateSwitch.setOnCheckedChangeListener(this);
        dateSwitch.setHapticFeedbackEnabled(true);
        dateSwitch.setOnTouchListener(new HapticListner());

        dateTextView = (TextView) rootview.findViewById(R.id.date_textView);

        // The date formats are built once here, with isAbrev as it stands now. A later change to
        // isAbrev shows up only when setupVariables runs again.
        dateFormatArray = new DateFormatter(1, 1, isAbrev).getDateFormats();

        //Dateformat layout
        dateFormatTextView = (TextView) rootview.findViewById(R.id.dateFormat_textView);
        setVisibility(dateFormatTextView, false);

        ArrayAdapter<String> dateFormatAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, dateFormatArray);
        dateFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        dateFormatSpinner = (Spinner) rootview.findViewById(R.id.dateFormat_spinner);

        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(dateFormatSpinner);

            // Set popupWindow height to 500px
            popupWindow.setHeight(500);
        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }

        dateFormatSpinner.setAdapter(dateFormatAdapter);
        dateFormatSpinner.setHapticFeedbackEnabled(true);
        dateFormatSpinner.setOnTouchListener(new HapticListner());
        dateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "Date Format: " + parent.getAdapter().getItem(position).toString() + " Position: " + position + " id: " + id);

                // The stored format is 1-based: the first row saves 1, and the third row (position
                // 2) saves 3. Code that reads "dateFormat" as a row index has to subtract 1.
                dateFormat = position + 1;

                prefEditor.putInt("dateFormat", dateFormat).commit();
                // isUpdateWidget is raised with every format change, so whatever reads it can tell
                // the stored format has changed.
                prefEditor.putBoolean("isUpdateWidget", true).commit();

                // Only the date strings are rebuilt here. The preview is not stopped or restarted.
                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.setDateStrings();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Interactive Options
        interactiveOptionsLayout = (LinearLayout) rootview.findViewById(R.id.interactiveOptions_linearLayout);
        setVisibility(interactiveOptionsLayout, interactiveOptions_display);
        interactiveOptionsSwitch = (Switch) rootview.findViewById(R.id.interactiveOptions_switch);
        interactiveOptionsSwitch.setOnCheckedChangeListener(this);
        interactiveOptionsSwitch.setHapticFeedbackEnabled(true);
        interactiveOptionsSwitch.setOnTouchListener(new HapticListner());

        interactiveOptionsTextView = (TextView) rootview.findViewById(R.id.interactiveOptions_textView);

        //Unread Notifications
        unreadNotificationsLayout = (LinearLayout) rootview.findViewById(R.id.unreadNotifications_linearLayout);
        setVisibility(unreadNotificationsLayout, unreadNotifications_display);
        unreadNotificationsSwitch = (Switch) rootview.findViewById(R.id.unreadNotifications_switch);
        unreadNotificationsSwitch.setOnCheckedChangeListener(this);
        unreadNotificationsSwitch.setHapticFeedbackEnabled(true);
        unreadNotificationsSwitch.setOnTouchListener(new HapticListner());

        unreadNotificationsTextView = (TextView) rootview.findViewById(R.id.unreadNotifications_textView);

        //Animate Switch_layout
        animateSwitchLayout = (LinearLayout) rootview.findViewById(R.id.animateSwitch_linearLayout);
        setVisibility(animateSwitchLayout, animate_display);

        animationSpeedLayout = (LinearLayout) rootview.findViewById(R.id.animationSpeed_linearLayout);
        setVisibility(animationSpeedLayout, animate_display);

        animateSwitch = (Switch) rootview.findViewById(R.id.animate_switch);

        // Only this switch, the every-other switch and the animate-analog switch are looked up
        // defensively. If the layout has no such view, setup goes on and the switch is left
        // unwired.
        if (animateSwitch != null) {
            animateSwitch.setOnCheckedChangeListener(this);
            animateSwitch.setHapticFeedbackEnabled(true);
            animateSwitch.setOnTouchListener(new HapticListner());
        }

        animateTextView = (TextView) rootview.findViewById(R.id.animateSwitch_textView);

        //Every other second
        everyOtherLayout = (LinearLayout) rootview.findViewById(R.id.every_other_linearLayout);
        setVisibility(everyOtherLayout, false);

        everyOtherSwitch = (Switch) rootview.findViewById(R.id.every_other_switch);

        if (everyOtherSwitch != null) {
            everyOtherSwitch.setOnCheckedChangeListener(this);
            everyOtherSwitch.setHapticFeedbackEnabled(true);
            everyOtherSwitch.setOnTouchListener(new HapticListner());
        }

        everyOtherTextView = (TextView) rootview.findViewById(R.id.every_other_textView);

        animationSpeedTextView = (TextView) rootview.findViewById(R.id.animationSpeed_textView);

        // The row order of animationSpeedArray must match the mapping in the listener: row n saves
        // speed n + 1.
        ArrayAdapter<String> animationSpeedAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, animationSpeedArray);
        animationSpeedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        animationSpeedSpinner = (Spinner) rootview.findViewById(R.id.animationSpeed_spinner);
        animationSpeedSpinner.setAdapter(animationSpeedAdapter);
        animationSpeedSpinner.setHapticFeedbackEnabled(true);
        animationSpeedSpinner.setOnTouchListener(new HapticListner());
        animationSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "Animation Speed: " + parent.getAdapter().getItem(position).toString() + " Position: " + position + " id: " + id);
                // okToGetSpeed is cleared before the speed is written and set again afterwards. A
                // reader that checks it before reading "animationSpeed" therefore never reads in
                // the middle of a change. commit() is synchronous, so each flag write is on disk
                // before the next step. The flag is set back to true on every path, including when
                // no speed was written.
                prefEditor.putBoolean("okToGetSpeed", false).commit();
                // The speed is saved only for premium users, and only once the preview exists and
                // is ready. Otherwise the spinner shows the new row but the stored speed stays as
                // it was.
                if (drawWatchFace != null && isPremium && drawWatchFace.isWatchfaceReady()) {
                    // Rows 0 to 4 save speeds 1 to 5, and any other row falls back to 2. For
                    // example, row 3 saves 4.
                    switch (position) {
                        case 0:
                            animationSpeed = 1;
                            prefEditor.putInt("animationSpeed", animationSpeed).commit();
                            break;

                        case 1:
                            animationSpeed = 2;
                            prefEditor.putInt("animationSpeed", animationSpeed).commit();
                            break;

                        case 2:
                            animationSpeed = 3;
                            prefEditor.putInt("animationSpeed", animationSpeed).commit();
                            break;

                        case 3:
                            animationSpeed = 4;
                            prefEditor.putInt("animationSpeed", animationSpeed).commit();
                            break;

                        case 4:
                            animationSpeed = 5;
                            prefEditor.putInt("animationSpeed", animationSpeed).commit();
                            break;

                        default:
                            animationSpeed = 2;
                            prefEditor.putInt("animationSpeed", animationSpeed).commit();
                            break;

                    }//End switch
                }
                prefEditor.putBoolean("okToGetSpeed", true).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        animationSnowQtyLayout = (LinearLayout) rootview.findViewById(R.id.animationSnowQty_linearLayout);
        setVisibility(animationSnowQtyLayout, animate_display);

        animationSnowQtyTextView = (TextView) rootview.findViewById(R.id.animationSnowQty_textView);

        animationSnowQtySeekBar = (SeekBar) rootview.findViewById(R.id.animationSnowQty_seekBar);
        animationSnowQtySeekBar.setHapticFeedbackEnabled(true);
        animationSnowQtySeekBar.setOnTouchListener(new HapticListner());
        // SeekBar clamps progress to its current maximum, which is 100 until setMax runs. This
        // first call would cut a saved quantity above 100 down to 100. The call after setMax(250)
        // restores the full value.
        animationSnowQtySeekBar.setProgress(animationSnowQty);
        // The snow quantity ranges from 0 to 250.
        animationSnowQtySeekBar.setMax(250);
        animationSnowQtySeekBar.setProgress(animationSnowQty);

        animationSnowQtySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The quantity is saved once, when the finger lifts, not at each step of the drag.
                // onProgressChanged does nothing, so positions in the middle of a drag are never
                // stored.
                animationSnowQty = seekBar.getProgress();
                prefEditor.putInt("animationSnowQty", animationSnowQty).commit();

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        //GradientQty_linearLayout
        gradientQtyLayout = (LinearLayout) rootview.findViewById(R.id.gradientQty_linearLayout);
        // The gradient row is always hidden here, whatever the display flags say, but its spinner
        // and listener are still set up.
        setVisibility(gradientQtyLayout, false);
        gradientQtyTextView = (TextView) rootview.findViewById(R.id.gradientQty_textView);
        // The caption comes from the colors string, not from a gradient string.
        gradientQtyTextView.setText(getText(R.string.colors));

        // The row order of gradientQtyArray must match the mapping in the listener: row n saves n
        // + 2 colours.
        ArrayAdapter<String> gradientQtyAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, gradientQtyArray);
        gradientQtyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        gradientQtySpinner = (Spinner) rootview.findViewById(R.id.gradientQty_spinner);

        gradientQtySpinner.setAdapter(gradientQtyAdapter);
        gradientQtySpinner.setHapticFeedbackEnabled(true);
        gradientQtySpinner.setOnTouchListener(new HapticListner());

        gradientQtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with the animation speed, the gradient count is saved only for premium users
                // with a ready preview.
                if (drawWatchFace != null && isPremium && drawWatchFace.isWatchfaceReady()) {
                    // Rows 0 to 4 save 2 to 6 colours, and any other row falls back to 2. For
                    // example, row 2 saves 4.
                    switch (position) {
                        case 0:
                            gradientQty = 2;
                            prefEditor.putInt("gradientQty", gradientQty).commit();
                            break;

                        case 1:
                            gradientQty = 3;
                            prefEditor.putInt("gradientQty", gradientQty).commit();
                            break;

                        case 2:
                            gradientQty = 4;
                            prefEditor.putInt("gradientQty", gradientQty).commit();
                            break;

                        case 3:
                            gradientQty = 5;
                            prefEditor.putInt("gradientQty", gradientQty).commit();
                            break;

                        case 4:
                            gradientQty = 6;
                            prefEditor.putInt("gradientQty", gradientQty).commit();
                            break;

                        default:
                            gradientQty = 2;
                            prefEditor.putInt("gradientQty", gradientQty).commit();
                            break;

                    }//End switch
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        animateAnalogLayout = (LinearLayout) rootview.findViewById(R.id.animateAnalog_linearLayout);
        setVisibility(animateAnalogLayout, false);

        animateAnalogSwitch = (Switch) rootview.findViewById(R.id.animateAnalog_switch);

        if (animateAnalogSwitch != null) {
            animateAnalogSwitch.setOnCheckedChangeListener(this);
            animateAnalogSwitch.setHapticFeedbackEnabled(true);
            animateAnalogSwitch.setOnTouchListener(new HapticListner());
        }

        animateAnalogTextView = (TextView) rootview.findViewById(R.id.animateAnalogSwitch_textView);

        //backgroundSwitch_layout
        backgroundSwitchLayout = (LinearLayout) rootview.findViewById(R.id.backgroundSwitch_linearLayout);
        setVisibility(backgroundSwitchLayout, backgroundSwitch_display);

        backgroundSwitch = (Switch) rootview.findViewById(R.id.background_switch);
        backgroundSwitch.setOnCheckedChangeListener(this);
        backgroundSwitch.setHapticFeedbackEnabled(true);
        backgroundSwitch.setOnTouchListener(new HapticListner());

        backgroundTextView = (TextView) rootview.findViewById(R.id.background_textView);
        backgroundTextView.setText(getString(R.string.background));

        //background1Switch_layout
        background1SwitchLayout = (LinearLayout) rootview.findViewById(R.id.background1Switch_linearLayout);
        setVisibility(background1SwitchLayout, background1Switch_display);

        background1Switch = (Switch) rootview.findViewById(R.id.background1_switch);
        background1Switch.setOnCheckedChangeListener(this);
        background1Switch.setHapticFeedbackEnabled(true);
        background1Switch.setOnTouchListener(new HapticListner());

        background1TextView = (TextView) rootview.findViewById(R.id.background1_textView);

        //background2Switch_layout
        background2SwitchLayout = (LinearLayout) rootview.findViewById(R.id.background2Switch_linearLayout);
        setVisibility(background2SwitchLayout, background2Switch_display);

        background2Switch = (Switch) rootview.findViewById(R.id.background2_switch);
        background2Switch.setOnCheckedChangeListener(this);
        background2Switch.setHapticFeedbackEnabled(true);
        background2Switch.setOnTouchListener(new HapticListner());

        background2TextView = (TextView) rootview.findViewById(R.id.background2_textView);

        //Glow Switch_layout
        glowSwitchLayout = (LinearLayout) rootview.findViewById(R.id.glowSwitch_linearLayout);
        setVisibility(glowSwitchLayout, glowSwitch_display);

        glowSwitch = (Switch) rootview.findViewById(R.id.glow_switch);
        glowSwitch.setOnCheckedChangeListener(this);
        glowSwitch.setHapticFeedbackEnabled(true);
        glowSwitch.setOnTouchListener(new HapticListner());

        glowTextView = (TextView) rootview.findViewById(R.id.glow_textView);

        //Glow1 Switch_layout
        glow1SwitchLayout = (LinearLayout) rootview.findViewById(R.id.glow1Switch_linearLayout);
        setVisibility(glow1SwitchLayout, glow1Switch_display);

        glow1Switch = (Switch) rootview.findViewById(R.id.glow1_switch);
        glow1Switch.setOnCheckedChangeListener(this);
        glow1Switch.setHapticFeedbackEnabled(true);
        glow1Switch.setOnTouchListener(new HapticListner());

        glow1TextView = (TextView) rootview.findViewById(R.id.glow1_textView);
        // The glow1 switch is captioned with the outline string, and the glow2 switch below with
        // the gradient string. The captions do not follow the field names.
        glow1TextView.setText(getString(R.string.outline));

        //Glow2 Switch_layout
        glow2SwitchLayout = (LinearLayout) rootview.findViewById(R.id.glow2Switch_linearLayout);
        setVisibility(glow2SwitchLayout, glow2Switch_display);

        glow2Switch = (Switch) rootview.findViewById(R.id.glow2_switch);
        glow2Switch.setOnCheckedChangeListener(this);
        glow2Switch.setHapticFeedbackEnabled(true);
        glow2Switch.setOnTouchListener(new HapticListner());

        glow2TextView = (TextView) rootview.findViewById(R.id.glow2_textView);
        glow2TextView.setText(getString(R.string.gradient));

        //NumbersSwitch_linearLayout
        numbersSwitchLayout = (LinearLayout) rootview.findViewById(R.id.numbersSwitch_linearLayout);
        setVisibility(numbersSwitchLayout, clockNumbers_display);

        numbersSwitch = (Switch) rootview.findViewById(R.id.numbers_switch);
        numbersSwitch.setOnCheckedChangeListener(this);
        numbersSwitch.setHapticFeedbackEnabled(true);
        numbersSwitch.setOnTouchListener(new HapticListner());

        numbersTextView = (TextView) rootview.findViewById(R.id.numbers_textView);

        //NumbersRadioGroup_linearLayout
        numbersRadioGroupLayout = (LinearLayout) rootview.findViewById(R.id.numbersType_linearLayout);
        setVisibility(numbersRadioGroupLayout, clockNumbers_display);

        //NumberType_linearLayout
        numbersRadioGroupLayout = (LinearLayout) rootview.findViewById(R.id.numbersType_linearLayout);
        setVisibility(numbersRadioGroupLayout, numbersType_display);

        numbersRadioGroup = (RadioGroup) rootview.findViewById(R.id.numbers_radioGroup);

        numbersRadio = (RadioButton) rootview.findViewById(R.id.numbers_radioButton);
        // In a RadioGroup, both the button that becomes checked and the one that becomes unchecked
        // report a change. onCheckedChanged therefore gets two calls per change and has to look at
        // isChecked.
        numbersRadio.setOnCheckedChangeListener(this);
        numbersRadio.setHapticFeedbackEnabled(true);
        numbersRadio.setOnTouchListener(new HapticListner());

        romanRadio = (RadioButton) rootview.findViewById(R.id.roman_radioButton);
        romanRadio.setOnCheckedChangeListener(this);
        romanRadio.setHapticFeedbackEnabled(true);
        romanRadio.setOnTouchListener(new HapticListner());

        // The listener is already attached, so if this call changes the switch state it runs
        // onCheckedChanged just as a user toggle would.
        numbersSwitch.setChecked(isNumbersSwitch);

        //PeekCardText_linearLayout
        peekCardTextLayout = (LinearLayout) rootview.findViewById(R.id.peekCardText_linearLayout);
        // showPeekCard() decides the visibility of both peek-card rows and is called once for
        // each.
        setVisibility(peekCardTextLayout, showPeekCard());

        //PeekCardRadio_linearLayout
        peekCardRadioGroupLayout = (LinearLayout) rootview.findViewById(R.id.peekCardRadio_linearLayout);
        setVisibility(peekCardRadioGroupLayout, showPeekCard());

        peekCardTextView = (TextView) rootview.findViewById(R.id.peekCard_textView);

        peekCardRadioGroup = (RadioGroup) rootview.findViewById(R.id.peekCard_radioGroup);

        peekCardSmallRadio = (RadioButton) rootview.findViewById(R.id.peekCard_small_radioButton);
        // As with the number-type radios, each change here reaches onCheckedChanged twice: once
        // for the unchecked button and once for the checked one.
        peekCardSmallRadio.setOnCheckedChangeListener(this);
        peekCardSmallRadio.setHapticFeedbackEnabled(true);
        peekCardSmallRadio.setOnTouchListener(new HapticListner());

        peekCardLargeRadio = (RadioButton) rootview.findViewById(R.id.peekCard_large_radioButton);
        peekCardLargeRadio.setOnCheckedChangeListener(this);
        peekCardLargeRadio.setHapticFeedbackEnabled(true);
        peekCardLargeRadio.setOnTouchListener(new HapticListner());

        //AmbientModeText_linearLayout
        ambientModeTextLayout = (LinearLayout) rootview.findViewById(R.id.screenMode_linearLayout);

        setVisibility(ambientModeTextLayout, ambientMode_display);

        //AmbientModeRadio_linearLayout
        ambientModeRadioGroupLayout = (LinearLayout) rootview.findViewById(R.id.ambientModeRadio_linearLayout);
        setVisibility(ambientModeRadioGroupLayout, ambientMode_display);

        ambientModeTextView = (TextView) rootview.findViewById(R.id.screenMode_textView);
        ambientModeTextView.setText(R.string.screen_mode);

        ambientModeRadioGroup = (RadioGroup) rootview.findViewById(R.id.ambientMode_radioGroup);

        outlineRadio = (RadioButton) rootview.findViewById(R.id.screenMode_outline_radioButton);
        // The screen-mode radios share the fragment listener, and each change produces one
        // unchecked call and one checked call.
        outlineRadio.setOnCheckedChangeListener(this);
        outlineRadio.setHapticFeedbackEnabled(true);
        outlineRadio.setOnTouchListener(new HapticListner());

        grayscaleRadio = (RadioButton) rootview.findViewById(R.id.screenMode_grayscale_radioButton);
        grayscaleRadio.setOnCheckedChangeListener(this);
        grayscaleRadio.setHapticFeedbackEnabled(true);
        grayscaleRadio.setOnTouchListener(new HapticListner());

        glowRadio = (RadioButton) rootview.findViewById(R.id.screenMode_glow_radioButton);
        // The glow option stays in the group with its listener but is never shown, so it can only
        // become checked from code.
        glowRadio.setVisibility(View.GONE);
        glowRadio.setOnCheckedChangeListener(this);
        glowRadio.setHapticFeedbackEnabled(true);
        glowRadio.setOnTouchListener(new HapticListner());

        fullColorRadio = (RadioButton) rootview.findViewById(R.id.screenMode_fullColor_radioButton);
        fullColorRadio.setOnCheckedChangeListener(this);
        fullColorRadio.setHapticFeedbackEnabled(true);
        fullColorRadio.setOnTouchListener(new HapticListner());

        //alwaysAmbientSwitch Switch
        alwaysAmbientSwitchLayout = (LinearLayout) rootview.findViewById(R.id.alwaysAmbientSwitch_linearLayout);
        setVisibility(alwaysAmbientSwitchLayout, alwaysAmbient_display);

        alwaysAmbientSwitch = (Switch) rootview.findViewById(R.id.alwaysAmbient_switch);
        alwaysAmbientSwitch.setOnCheckedChangeListener(this);
        alwaysAmbientSwitch.setHapticFeedbackEnabled(true);
        alwaysAmbientSwitch.setOnTouchListener(new HapticListner());

        alwaysAmbientTextView = (TextView) rootview.findViewById(R.id.alwaysAmbient_textView);

        //drawCompsSwitch Switch
        drawCompsSwitchLayout = (LinearLayout) rootview.findViewById(R.id.drawCompsSwitch_linearLayout);
        setVisibility(drawCompsSwitchLayout, drawComps_display);

        drawCompsSwitch = (Switch) rootview.findViewById(R.id.drawComps_switch);
        drawCompsSwitch.setOnCheckedChangeListener(this);
        drawCompsSwitch.setHapticFeedbackEnabled(true);
        drawCompsSwitch.setOnTouchListener(new HapticListner());

        drawCompsTextView = (TextView) rootview.findViewById(R.id.drawComps_textView);

        awakeTimeTextView = (TextView) rootview.findViewById(R.id.awakeTime_textView);

        // The row order of awakeTimeArray must match the millisecond values chosen in the listener
        // below.
        ArrayAdapter<String> awakeTimeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, awakeTimeArray);
        awakeTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        awakeTimeSpinner = (Spinner) rootview.findViewById(R.id.awakeTime_spinner);
        awakeTimeSpinner.setAdapter(awakeTimeAdapter);
        awakeTimeSpinner.setHapticFeedbackEnabled(true);
        awakeTimeSpinner.setOnTouchListener(new HapticListner());

        awakeTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = parent.getAdapter().getItem(position).toString();
                Log.d("SettingsFragment", "DigitalAction: " + value);

                // Any awake time other than the first row turns battery saver off through
                // batterySaverMode(false). The first row leaves battery saver as it is.
                if(position != 0 ) {
                    batterySaverMode(false);
                }

                // The awake time is stored in milliseconds. Rows 0 to 4 give 5, 7, 10, 15 and 20
                // seconds, and any other row falls back to 5000.
                if(position == 0) {
                    awakeTime = 5000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }

                else if(position == 1) {
                    awakeTime = 7000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }

                else if(position == 2) {
                    awakeTime = 10000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }

                else if(position == 3) {
                    awakeTime = 15000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }

                else if(position == 4) {
                    awakeTime = 20000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }

                else {
                    awakeTime = 5000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        backgroundColorLayout = (LinearLayout) rootview.findViewById(R.id.backgroundColor_linearLayout);
        setVisibility(backgroundColorLayout, backgroundColor_display);

        backgroundColorTextView = (TextView) rootview.findViewById(R.id.backgroundColor_textView);

        backgroundColorImageButton = (ImageButton) rootview.findViewById(R.id.backgroundColor_imageButton);
        backgroundColorImageButton.setOnClickListener(this);
        backgroundColorImageButton.setHapticFeedbackEnabled(true);
        backgroundColorImageButton.setOnTouchListener(new HapticListner());

        // The saved colour takes precedence, and the field is only the fallback when the key has
        // never been written. The button is tinted with this colour so it shows the current
        // choice. The same pattern repeats for every colour button below.
        int backgroundColor = sharedPrefs.getInt("backgroundColorPicker", backgroundColorPicker);
        backgroundColorImageButton.setColorFilter(backgroundColor);

        //Background1
        background1ColorLayout = (LinearLayout) rootview.findViewById(R.id.background1Color_linearLayout);
        setVisibility(background1ColorLayout, background1Color_display);

        background1ColorTextView = (TextView) rootview.findViewById(R.id.background1Color_textView);
        background1ColorTextView.setText(getString(R.string.highlight_color_1));

        background1ColorImageButton = (ImageButton) rootview.findViewById(R.id.background1Color_imageButton);
        background1ColorImageButton.setOnClickListener(this);
        background1ColorImageButton.setHapticFeedbackEnabled(true);
        background1ColorImageButton.setOnTouchListener(new HapticListner());

        int background1Color = sharedPrefs.getInt("background1ColorPicker", background1ColorPicker);
        background1ColorImageButton.setColorFilter(background1Color);

        //Background2
        background2ColorLayout = (LinearLayout) rootview.findViewById(R.id.background2Color_linearLayout);
        setVisibility(background2ColorLayout, background2Color_display);

        background2ColorTextView = (TextView) rootview.findViewById(R.id.background2Color_textView);
        background2ColorTextView.setText(getString(R.string.highlight_color_2));

        background2ColorImageButton = (ImageButton) rootview.findViewById(R.id.background2Color_imageButton);
        background2ColorImageButton.setOnClickListener(this);
        background2ColorImageButton.setHapticFeedbackEnabled(true);
        background2ColorImageButton.setOnTouchListener(new HapticListner());

        int background2Color = sharedPrefs.getInt("background2ColorPicker", background2ColorPicker);
        background2ColorImageButton.setColorFilter(background2Color);

        //Highlight
        highlightColorLayout = (LinearLayout) rootview.findViewById(R.id.highlightColor_linearLayout);
        setVisibility(highlightColorLayout, highlightColor_display);

        highlightColorTextView = (TextView) rootview.findViewById(R.id.highlightColor_textView);
        // The visible captions do not follow the field names. The highlight buttons and LED 1 and
        // 2 are captioned glow 1 to 5, and LED 3 to 5 are captioned date 1 to 3. Find a row by its
        // id, not by its caption.
        highlightColorTextView.setText(getString(R.string.glow)+" 1");

        highlightColorImageButton = (ImageButton) rootview.findViewById(R.id.highlightColor_imageButton);
        highlightColorImageButton.setOnClickListener(this);
        highlightColorImageButton.setHapticFeedbackEnabled(true);
        highlightColorImageButton.setOnTouchListener(new HapticListner());

        int highlightColor = sharedPrefs.getInt("highlightColorPicker", highlightColorPicker);
        highlightColorImageButton.setColorFilter(highlightColor);

        //Highlight1
        highlight1ColorLayout = (LinearLayout) rootview.findViewById(R.id.highlight1Color_linearLayout);
        setVisibility(highlight1ColorLayout, highlight1Color_display);

        highlight1ColorTextView = (TextView) rootview.findViewById(R.id.highlight1Color_textView);
        highlight1ColorTextView.setText(getString(R.string.glow)+" 2");

        highlight1ColorImageButton = (ImageButton) rootview.findViewById(R.id.highlight1Color_imageButton);
        highlight1ColorImageButton.setOnClickListener(this);
        highlight1ColorImageButton.setHapticFeedbackEnabled(true);
        highlight1ColorImageButton.setOnTouchListener(new HapticListner());

        int highlight1Color = sharedPrefs.getInt("highlight1ColorPicker", highlight1ColorPicker);
        highlight1ColorImageButton.setColorFilter(highlight1Color);

        //Highlight2
        highlight2ColorLayout = (LinearLayout) rootview.findViewById(R.id.highlight2Color_linearLayout);
        setVisibility(highlight2ColorLayout, highlight2Color_display);

        highlight2ColorTextView = (TextView) rootview.findViewById(R.id.highlight2Color_textView);
        highlight2ColorTextView.setText(getString(R.string.glow)+" 3");

        highlight2ColorImageButton = (ImageButton) rootview.findViewById(R.id.highlight2Color_imageButton);
        highlight2ColorImageButton.setOnClickListener(this);
        highlight2ColorImageButton.setHapticFeedbackEnabled(true);
        highlight2ColorImageButton.setOnTouchListener(new HapticListner());

        int highlight2Color = sharedPrefs.getInt("highlight2ColorPicker", highlight2ColorPicker);
        highlight2ColorImageButton.setColorFilter(highlight2Color);

        //LED 1
        led1ColorLayout = (LinearLayout) rootview.findViewById(R.id.led1Color_linearLayout);
        setVisibility(led1ColorLayout, led1Color_display);

        led1ColorTextView = (TextView) rootview.findViewById(R.id.led1Color_textView);
        led1ColorTextView.setText(getString(R.string.glow)+" 4");

        led1ColorImageButton = (ImageButton) rootview.findViewById(R.id.led1Color_imageButton);
        led1ColorImageButton.setOnClickListener(this);
        led1ColorImageButton.setHapticFeedbackEnabled(true);
        led1ColorImageButton.setOnTouchListener(new HapticListner());

        int led1Color = sharedPrefs.getInt("led1ColorPicker", led1ColorPicker);
        led1ColorImageButton.setColorFilter(led1Color);

        //LED 2
        led2ColorLayout = (LinearLayout) rootview.findViewById(R.id.led2Color_linearLayout);
        setVisibility(led2ColorLayout, led2Color_display);

        led2ColorTextView = (TextView) rootview.findViewById(R.id.led2Color_textView);
        led2ColorTextView.setText(getString(R.string.glow)+" 5");

        led2ColorImageButton = (ImageButton) rootview.findViewById(R.id.led2Color_imageButton);
        led2ColorImageButton.setOnClickListener(this);
        led2ColorImageButton.setHapticFeedbackEnabled(true);
        led2ColorImageButton.setOnTouchListener(new HapticListner());

        int led2Color = sharedPrefs.getInt("led2ColorPicker", led2ColorPicker);
        led2ColorImageButton.setColorFilter(led2Color);

        //LED 3
        led3ColorLayout = (LinearLayout) rootview.findViewById(R.id.led3Color_linearLayout);
        setVisibility(led3ColorLayout, led3Color_display);

        led3ColorTextView = (TextView) rootview.findViewById(R.id.led3Color_textView);
        led3ColorTextView.setText(getString(R.string.date)+" 1");

        led3ColorImageButton = (ImageButton) rootview.findViewById(R.id.led3Color_imageButton);
        led3ColorImageButton.setOnClickListener(this);
        led3ColorImageButton.setHapticFeedbackEnabled(true);
        led3ColorImageButton.setOnTouchListener(new HapticListner());

        int led3Color = sharedPrefs.getInt("led3ColorPicker", led3ColorPicker);
        led3ColorImageButton.setColorFilter(led3Color);

        //LED 4
        led4ColorLayout = (LinearLayout) rootview.findViewById(R.id.led4Color_linearLayout);
        setVisibility(led4ColorLayout, led4Color_display);

        led4ColorTextView = (TextView) rootview.findViewById(R.id.led4Color_textView);
        led4ColorTextView.setText(getString(R.string.date)+" 2");

        led4ColorImageButton = (ImageButton) rootview.findViewById(R.id.led4Color_imageButton);
        led4ColorImageButton.setOnClickListener(this);
        led4ColorImageButton.setHapticFeedbackEnabled(true);
        led4ColorImageButton.setOnTouchListener(new HapticListner());

        int led4Color = sharedPrefs.getInt("led4ColorPicker", led4ColorPicker);
        led4ColorImageButton.setColorFilter(led4Color);

        //LED 5
        led5ColorLayout = (LinearLayout) rootview.findViewById(R.id.led5Color_linearLayout);
        setVisibility(led5ColorLayout, led5Color_display);

        led5ColorTextView = (TextView) rootview.findViewById(R.id.led5Color_textView);
        led5ColorTextView.setText(getString(R.string.date)+" 3");

        led5ColorImageButton = (ImageButton) rootview.findViewById(R.id.led5Color_imageButton);
        led5ColorImageButton.setOnClickListener(this);
        led5ColorImageButton.setHapticFeedbackEnabled(true);
        led5ColorImageButton.setOnTouchListener(new HapticListner());

        int led5Color = sharedPrefs.getInt("led5ColorPicker", led5ColorPicker);
        led5ColorImageButton.setColorFilter(led5Color);

        //LED 6
        led6ColorLayout = (LinearLayout) rootview.findViewById(R.id.led6Color_linearLayout);
        setVisibility(led6ColorLayout, led6Color_display);

        led6ColorTextView = (TextView) rootview.findViewById(R.id.led6Color_textView);
        // LED 6 is captioned with the gradient string and the number 6, outside both the glow
        // series and the date series.
        led6ColorTextView.setText(getString(R.string.gradient)+" 6");

        led6ColorImageButton = (ImageButton) rootview.findViewById(R.id.led6Color_imageButton);
        led6ColorImageButton.setOnClickListener(this);
        led6ColorImageButton.setHapticFeedbackEnabled(true);
        led6ColorImageButton.setOnTouchListener(new HapticListner());

        int led6Color = sharedPrefs.getInt("led6ColorPicker", led6ColorPicker);
        led6ColorImageButton.setColorFilter(led6Color);

        //GlowColor
        glowColorLayout = (LinearLayout) rootview.findViewById(R.id.glowColor_linearLayout);
        setVisibility(glowColorLayout, glowColor_display);

        glowColorTextView = (TextView) rootview.findViewById(R.id.glowColor_textView);
        // The three glow colour rows are captioned battery, watch battery and phone battery, in
        // that order.
        glowColorTextView.setText(getString(R.string.battery));

        glowColorImageButton = (ImageButton) rootview.findViewById(R.id.glowColor_imageButton);
        glowColorImageButton.setOnClickListener(this);
        glowColorImageButton.setHapticFeedbackEnabled(true);
        glowColorImageButton.setOnTouchListener(new HapticListner());

        int glowColor = sharedPrefs.getInt("glowColorPicker", glowColorPicker);
        glowColorImageButton.setColorFilter(glowColor);

        //Glow1Color
        glow1ColorLayout = (LinearLayout) rootview.findViewById(R.id.glow1Color_linearLayout);
        setVisibility(glow1ColorLayout, glow1Color_display);

        glow1ColorTextView = (TextView) rootview.findViewById(R.id.glow1Color_textView);
        glow1ColorTextView.setText(getString(R.string.watch_battery));

        glow1ColorImageButton = (ImageButton) rootview.findViewById(R.id.glow1Color_imageButton);
        glow1ColorImageButton.setOnClickListener(this);
        glow1ColorImageButton.setHapticFeedbackEnabled(true);
        glow1ColorImageButton.setOnTouchListener(new HapticListner());

        int glow1Color = sharedPrefs.getInt("glow1ColorPicker", glow1ColorPicker);
        glow1ColorImageButton.setColorFilter(glow1Color);

        //Glow2Color
        glow2ColorLayout = (LinearLayout) rootview.findViewById(R.id.glow2Color_linearLayout);
        setVisibility(glow2ColorLayout, glow2Color_display);

        glow2ColorTextView = (TextView) rootview.findViewById(R.id.glow2Color_textView);
        glow2ColorTextView.setText(getString(R.string.phone_battery));

        glow2ColorImageButton = (ImageButton) rootview.findViewById(R.id.glow2Color_imageButton);
        glow2ColorImageButton.setOnClickListener(this);
        glow2ColorImageButton.setHapticFeedbackEnabled(true);
        glow2ColorImageButton.setOnTouchListener(new HapticListner());

        int glow2Color = sharedPrefs.getInt("glow2ColorPicker", glow2ColorPicker);
        glow2ColorImageButton.setColorFilter(glow2Color);

        //ambientColor
        ambientColorLayout = (LinearLayout) rootview.findViewById(R.id.ambientOutlineColor_linearLayout);
        setVisibility(ambientColorLayout, ambientColor_display);

        ambientColorTextView = (TextView) rootview.findViewById(R.id.ambientOutlineColor_textView);
        ambientColorTextView.setText(getString(R.string.ambient_mode));

        ambientColorImageButton = (ImageButton) rootview.findViewById(R.id.ambientOutlineColor_imageButton);
        ambientColorImageButton.setOnClickListener(this);
        ambientColorImageButton.setHapticFeedbackEnabled(true);
        ambientColorImageButton.setOnTouchListener(new HapticListner());

        int ambientColor = sharedPrefs.getInt("ambientColorPicker", ambientColorPicker);
        ambientColorImageButton.setColorFilter(ambientColor);


        //numberColorLayout
        numbersColorLayout = (LinearLayout) rootview.findViewById(R.id.numbersColor_linearLayout);
        setVisibility(numbersColorLayout, numbersColor_display);

        numbersColorTextView = (TextView) rootview.findViewById(R.id.numbersColor_textView);

        numberColorImageButton = (ImageButton) rootview.findViewById(R.id.numbersColor_imageButton);
        numberColorImageButton.setOnClickListener(this);
        numberColorImageButton.setHapticFeedbackEnabled(true);
        numberColorImageButton.setOnTouchListener(new HapticListner());

        int numberColor = sharedPrefs.getInt("numberColorPicker", numberColorPicker);
        numberColorImageButton.setColorFilter(numberColor);

        //wallpaperTintColorLayout
        wallpaperTintColorLayout = (LinearLayout) rootview.findViewById(R.id.wallpaperTintColor_linearLayout);
        setVisibility(wallpaperTintColorLayout, wallpaperTintColor_display);

        wallpaperTintColorTextView = (TextView) rootview.findViewById(R.id.wallpaperTintColor_textView);

        wallpaperTintColorImageButton = (ImageButton) rootview.findViewById(R.id.wallpaperTintColor_imageButton);
        wallpaperTintColorImageButton.setOnClickListener(this);
        wallpaperTintColorImageButton.setHapticFeedbackEnabled(true);
        wallpaperTintColorImageButton.setOnTouchListener(new HapticListner());

        int wallpaperTintColor = sharedPrefs.getInt("wallpaperTintColorPicker", wallpaperTintColorPicker);
        wallpaperTintColorImageButton.setColorFilter(wallpaperTintColor);

        //secondsColorLayout
        secondsColorLayout = (LinearLayout) rootview.findViewById(R.id.secondsColor_linearLayout);
        setVisibility(secondsColorLayout, secondsColor_display);

        secondsColorTextView = (TextView) rootview.findViewById(R.id.secondsColor_textView);

        secondsColorImageButton = (ImageButton) rootview.findViewById(R.id.secondsColor_imageButton);
        secondsColorImageButton.setOnClickListener(this);
        secondsColorImageButton.setHapticFeedbackEnabled(true);
        secondsColorImageButton.setOnTouchListener(new HapticListner());

        int secondsColor = sharedPrefs.getInt("secondsColorPicker", secondsColorPicker);
        secondsColorImageButton.setColorFilter(secondsColor);

        //minutesColorLayout
        minutesColorLayout = (LinearLayout) rootview.findViewById(R.id.minutesColor_linearLayout);
        setVisibility(minutesColorLayout, minutesColor_display);

        minutesColorTextView = (TextView) rootview.findViewById(R.id.minutesColor_textView);
        // The minutes and hours colour rows are captioned digital clock 1 and 2.
        minutesColorTextView.setText(getString(R.string.digital_clock)+" 1");

        minutesColorImageButton = (ImageButton) rootview.findViewById(R.id.minutesColor_imageButton);
        minutesColorImageButton.setOnClickListener(this);
        minutesColorImageButton.setHapticFeedbackEnabled(true);
        minutesColorImageButton.setOnTouchListener(new HapticListner());

        int minutesColor = sharedPrefs.getInt("minutesColorPicker", minutesColorPicker);
        minutesColorImageButton.setColorFilter(minutesColor);

        //hoursColorLayout
        hoursColorLayout = (LinearLayout) rootview.findViewById(R.id.hoursColor_linearLayout);
        setVisibility(hoursColorLayout, hoursColor_display);

        hoursColorTextView = (TextView) rootview.findViewById(R.id.hoursColor_textView);
        hoursColorTextView.setText(getString(R.string.digital_clock)+" 2");

        hoursColorImageButton = (ImageButton) rootview.findViewById(R.id.hoursColor_imageButton);
        hoursColorImageButton.setOnClickListener(this);
        hoursColorImageButton.setHapticFeedbackEnabled(true);
        hoursColorImageButton.setOnTouchListener(new HapticListner());

        int hoursColor = sharedPrefs.getInt("hoursColorPicker", hoursColorPicker);
        hoursColorImageButton.setColorFilter(hoursColor);

        //textColorLayout
        textColorLayout = (LinearLayout) rootview.findViewById(R.id.textColor_linearLayout);
        setVisibility(textColorLayout, textColor_display);

        textColorTextView = (TextView) rootview.findViewById(R.id.textColor_textView);
        // The text colour rows are captioned heart rate, weather conditions and step counter, in
        // that order.
        textColorTextView.setText(getString(R.string.heart_rate));

        textColorImageButton = (ImageButton) rootview.findViewById(R.id.textColor_imageButton);
        textColorImageButton.setOnClickListener(this);
        textColorImageButton.setHapticFeedbackEnabled(true);
        textColorImageButton.setOnTouchListener(new HapticListner());

        int textColor = sharedPrefs.getInt("textColorPicker", textColorPicker);
        textColorImageButton.setColorFilter(textColor);

        //Text1ColorLayout
        text1ColorLayout = (LinearLayout) rootview.findViewById(R.id.text1Color_linearLayout);
        setVisibility(text1ColorLayout, text1Color_display);

        text1ColorTextView = (TextView) rootview.findViewById(R.id.text1Color_textView);
        text1ColorTextView.setText(getString(R.string.weather_conditions));

        text1ColorImageButton = (ImageButton) rootview.findViewById(R.id.text1Color_imageButton);
        text1ColorImageButton.setOnClickListener(this);
        text1ColorImageButton.setHapticFeedbackEnabled(true);
        text1ColorImageButton.setOnTouchListener(new HapticListner());

        int text1Color = sharedPrefs.getInt("text1ColorPicker", text1ColorPicker);
        text1ColorImageButton.setColorFilter(text1Color);

        //Text2ColorLayout
        text2ColorLayout = (LinearLayout) rootview.findViewById(R.id.text2Color_linearLayout);
        setVisibility(text2ColorLayout, text2Color_display);

        text2ColorTextView = (TextView) rootview.findViewById(R.id.text2Color_textView);
        text2ColorTextView.setText(getString(R.string.step_counter));

        text2ColorImageButton = (ImageButton) rootview.findViewById(R.id.text2Color_imageButton);
        text2ColorImageButton.setOnClickListener(this);
        text2ColorImageButton.setHapticFeedbackEnabled(true);
        text2ColorImageButton.setOnTouchListener(new HapticListner());

        int text2Color = sharedPrefs.getInt("text2ColorPicker", text2ColorPicker);
        text2ColorImageButton.setColorFilter(text2Color);

        //Theme
        themeLayout = (LinearLayout) rootview.findViewById(R.id.colorTheme_linearLayout);
        setVisibility(themeLayout, theme_display);

        themeTextView = (TextView) rootview.findViewById(R.id.colorTheme_textView);

        loadColorsButton = (Button)rootview.findViewById(R.id.load_colors_button);
        loadColorsButton.setOnClickListener(this);
        loadColorsButton.setHapticFeedbackEnabled(true);
        loadColorsButton.setOnTouchListener(new HapticListner());
        // A View keeps only one click listener, so this one replaces the fragment listener set
        // above, and clicks go to loadColors().
        loadColorsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadColors();
            }
        });

        saveColorsButton = (Button)rootview.findViewById(R.id.save_colors_button);
        saveColorsButton.setOnClickListener(this);
        saveColorsButton.setHapticFeedbackEnabled(true);
        saveColorsButton.setOnTouchListener(new HapticListner());
        // The same holds for the save button: this listener replaces the fragment one, and clicks
        // go to setColorsName().
        saveColorsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setColorsName();
            }
        });

        //Watch
        watchSwitchLayout = (LinearLayout) rootview.findViewById(R.id.watchSwitch_linearLayout);
        setVisibility(watchSwitchLayout, watchBattery_display);

        watchSwitch = (Switch) rootview.findViewById(R.id.watch_switch);
        watchSwitch.setOnCheckedChangeListener(this);
        watchSwitch.setHapticFeedbackEnabled(true);
        watchSwitch.setOnTouchListener(new HapticListner());

        watchTextView = (TextView) rootview.findViewById(R.id.watch_textView);

        watchPercentCheckBox = (CheckBox) rootview.findViewById(R.id.watchPercent_check);
        watchPercentCheckBox.setOnCheckedChangeListener(this);
        watchPercentCheckBox.setHapticFeedbackEnabled(true);
        watchPercentCheckBox.setOnTouchListener(new HapticListner());

        watchPercentTextView = (TextView) rootview.findViewById(R.id.watchPercent_textView);

        //Phone
        phoneSwitchLayout = (LinearLayout) rootview.findViewById(R.id.phoneSwitch_linearLayout);
        setVisibility(phoneSwitchLayout, phoneBattery_display);

        phoneSwitch = (Switch) rootview.findViewById(R.id.phone_switch);
        phoneSwitch.setOnCheckedChangeListener(this);
        phoneSwitch.setHapticFeedbackEnabled(true);
        phoneSwitch.setOnTouchListener(new HapticListner());

        phoneTextView = (TextView) rootview.findViewById(R.id.phone_textView);

        phonePercentCheckBox = (CheckBox) rootview.findViewById(R.id.phonePercent_check);
        phonePercentCheckBox.setOnCheckedChangeListener(this);
        phonePercentCheckBox.setHapticFeedbackEnabled(true);
        phonePercentCheckBox.setOnTouchListener(new HapticListner());

        phonePercentTextView = (TextView) rootview.findViewById(R.id.phonePercent_textView);


        //Step Counter
        stepSwitchLayout = (LinearLayout) rootview.findViewById(R.id.stepSwitch_linearLayout);
        setVisibility(stepSwitchLayout, stepCounter_display);

        stepSwitch = (Switch) rootview.findViewById(R.id.step_switch);
        stepSwitch.setOnCheckedChangeListener(this);
        stepSwitch.setHapticFeedbackEnabled(true);
        stepSwitch.setOnTouchListener(new HapticListner());

        stepTextView = (TextView) rootview.findViewById(R.id.step_textView);

        //Weather
        weatherSwitchLayout = (LinearLayout) rootview.findViewById(R.id.weatherSwitch_linearLayout);
        setVisibility(weatherSwitchLayout, weather_display);

        //Temperature Radio Group
        weatherRadioLayout = (LinearLayout) rootview.findViewById(R.id.weatherRadio_linearLayout);
        setVisibility(weatherRadioLayout, weather_display);

        weatherSwitch = (Switch) rootview.findViewById(R.id.weather_switch);
        weatherSwitch.setOnCheckedChangeListener(this);
        weatherSwitch.setHapticFeedbackEnabled(true);
        weatherSwitch.setOnTouchListener(new HapticListner());

        weatherTextView = (TextView) rootview.findViewById(R.id.weather_textView);

        tempRadioGroup = (RadioGroup) rootview.findViewById(R.id.temp_radioGroup);

        celciusRadio = (RadioButton) rootview.findViewById(R.id.celsius_radioButton);
        // Celsius and Fahrenheit report through onCheckedChanged twice per change: once for the
        // button turned off and once for the button turned on.
        celciusRadio.setOnCheckedChangeListener(this);
        celciusRadio.setHapticFeedbackEnabled(true);
        celciusRadio.setOnTouchListener(new HapticListner());

        farenheitRadio = (RadioButton) rootview.findViewById(R.id.fahrenheit_radioButton);
        farenheitRadio.setOnCheckedChangeListener(this);
        farenheitRadio.setHapticFeedbackEnabled(true);
        farenheitRadio.setOnTouchListener(new HapticListner());

        // The provider code that gets saved is the index of the chosen label in weather_array, so
        // reordering that array changes what stored codes mean.
        weatherProviderArray = getResources().getStringArray(R.array.weather_array);
        weatherProviderAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, weatherProviderArray);
        weatherProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        weatherSpinner = (Spinner) rootview.findViewById(R.id.weather_spinner);
        weatherSpinner.setAdapter(weatherProviderAdapter);
        weatherSpinner.setHapticFeedbackEnabled(true);
        weatherSpinner.setOnTouchListener(new HapticListner());
        weatherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String weatherProviderSelected = parent.getAdapter().getItem(position).toString();
                Log.d("SettingsFragment", "Weather Provider: " + weatherProviderSelected);

                // The chosen label is matched against the whole array. If two entries had the same
                // text, the index of the last one would be stored. If none matched,
                // weatherProvider would keep its previous value and that value would be saved
                // again.
                for (int i = 0; i < weatherProviderArray.length; i++) {
                    if (weatherProviderSelected.equals(weatherProviderArray[i])) {
                        weatherProvider = i;
                    }
                }
                prefEditor.putInt("weatherProvider", weatherProvider).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        weatherLastCheckedTextView = (TextView) rootview.findViewById(R.id.weatherLastChecked_textView);
        weatherLastCheckedInfoTextView = (TextView) rootview.findViewById(R.id.weatherLastCheckedInfo_textView);

        // pelteraData must already be set, because it is read during setup to show when the weather
        // was last checked.
        weatherLastCheckedInfoTextView.setText(Utils.getDateForWeather(pelteraData.getLong("weatherLastChecked")));

        //Switch HeartRate
        heartRateSwitchLayout = (LinearLayout) rootview.findViewById(R.id.heartRateSwitch_linearLayout);

        heartRateSwitch = (Switch) rootview.findViewById(R.id.heartRate_switch);
        heartRateSwitch.setOnCheckedChangeListener(this);
        heartRateSwitch.setHapticFeedbackEnabled(true);
        heartRateSwitch.setOnTouchListener(new HapticListner());

        heartRateTextView = (TextView) rootview.findViewById(R.id.heartRate_textView);

        //Heart Rate
        heartRateUpdateArray = getResources().getStringArray(R.array.heartRate_update_array);
        // These heart-rate spinners use the app's own simple_spinner_item layout, not the
        // android.R one used by the spinners above.
        ArrayAdapter<String> heartRateUpdateAdapter = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_item, heartRateUpdateArray);
        heartRateUpdateAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        heartRateUpdateTextView = (TextView) rootview.findViewById(R.id.heartRateUpdateInterval_textView);

        heartRateUpdateSpinner = (Spinner) rootview.findViewById(R.id.heartRateUpdateInterval_spinner);
        heartRateUpdateSpinner.setAdapter(heartRateUpdateAdapter);
        heartRateUpdateSpinner.setHapticFeedbackEnabled(true);
        heartRateUpdateSpinner.setOnTouchListener(new HapticListner());
        // The selection is restored before the listener is attached. getHeartRateUpdatePosition
        // must map each interval written by this listener back to the same row, or the restored
        // row will not match the saved value.
        heartRateUpdateSpinner.setSelection(getHeartRateUpdatePosition(heartRateUpdateInterval), false);

        heartRateUpdateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // An interval is its minutes times 60,000 ms. For example, row 2 gives 1000 * 60 * 5 =
            // 300,000 ms. The largest, 180 minutes, is 10,800,000 ms, well inside int range, so
            // the int multiplication cannot overflow before the value is stored as a long.
            switch (position) {
                case 0:
                    heartRateUpdateInterval = 1000 * 60 * 1;
                    batterySaverMode(false);
                    break;

                case 1:
                    heartRateUpdateInterval = 1000 * 60 * 3;
                    batterySaverMode(false);
                    break;

                case 2:
                    heartRateUpdateInterval = 1000 * 60 * 5;
                    batterySaverMode(false);
                    break;

                case 3:
                    heartRateUpdateInterval = 1000 * 60 * 7;
                    batterySaverMode(false);
                    break;

                case 4:
                    heartRateUpdateInterval = 1000 * 60 * 10;
                    batterySaverMode(false);
                    break;

                case 5:
                    heartRateUpdateInterval = 1000 * 60 * 15;
                    batterySaverMode(false);
                    break;

                case 6:
                    heartRateUpdateInterval = 1000 * 60 * 30;
                    batterySaverMode(false);
                    break;

                case 7:
                    heartRateUpdateInterval = 1000 * 60 * 45;
                    batterySaverMode(false);
                    break;

                case 8:
                    // Rows 8 to 11 (1, 1.5, 2 and 3 hours) leave battery saver alone. Every
                    // shorter row and the fallback turn it off.
                    heartRateUpdateInterval = 1000 * 60 * 60;
                    break;

                case 9:
                    heartRateUpdateInterval = 1000 * 60 * 90;
                    break;

                case 10:
                    heartRateUpdateInterval = 1000 * 60 * 120;
                    break;

                case 11:
                    heartRateUpdateInterval = 1000 * 60 * 180;
                    break;

                default:
                    // A row outside 0 to 11 falls back to 30 minutes, which is 1,800,000 ms.
                    heartRateUpdateInterval = 1000 * 60 * 30;
                    batterySaverMode(false);
                    break;

            }//End switch

            // The interval is saved as a long once for every row, after the switch has set it.
            prefEditor.putLong("heartRateUpdateInterval", heartRateUpdateInterval).commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    });

        heartRateVibrateTextView = (TextView) rootview.findViewById(R.id.heartRateVibrate_textView);

        heartRateVibrateSwitch = (Switch) rootview.findViewById(R.id.heartRateVibrate_switch);
        heartRateVibrateSwitch.setHapticFeedbackEnabled(true);
        heartRateVibrateSwitch.setOnTouchListener(new HapticListner());

        heartRateVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag always mirrors the switch state.
                if(isChecked) {
                    isHeartRateVibrate = true;
                    prefEditor.putBoolean("isHeartRateVibrate", isHeartRateVibrate).commit();

                }
                else {
                    isHeartRateVibrate = false;
                    prefEditor.putBoolean("isHeartRateVibrate", isHeartRateVibrate).commit();
                }
            }
        });

        //heartRateHistoryQty
        heartRateHistoryQtyTextView = (TextView) rootview.findViewById(R.id.heartRateHistory_textView);

        // The row order of heartRateHistoryQtyArray must match the counts chosen in the listener
        // below.
        ArrayAdapter<String> heartRateHistoryQtyAdapter  = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_item, heartRateHistoryQtyArray);
        heartRateHistoryQtyAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        heartRateHistoryQtySpinner = (Spinner) rootview.findViewById(R.id.heartRateHistory_spinner);
        heartRateHistoryQtySpinner.setAdapter(heartRateHistoryQtyAdapter);
        heartRateHistoryQtySpinner.setHapticFeedbackEnabled(true);
        heartRateHistoryQtySpinner.setOnTouchListener(new HapticListner());
        // The same rule as for the update interval applies: getHeartRateHistoryPosition must map
        // each count written below back to its row.
        heartRateHistoryQtySpinner.setSelection(getHeartRateHistoryPosition(heartRateHistoryQty), false);


        heartRateHistoryQtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Rows 0 to 8 give 10 to 50 readings in steps of 5. For example, row 4 gives 30. Any
            // other row falls back to 15.
            switch (position) {
                case 0:
                    heartRateHistoryQty = 10;
                    break;

                case 1:
                    heartRateHistoryQty = 15;
                    break;

                case 2:
                    heartRateHistoryQty = 20;
                    break;

                case 3:
                    heartRateHistoryQty = 25;
                    break;

                case 4:
                    heartRateHistoryQty = 30;
                    break;

                case 5:
                    heartRateHistoryQty = 35;
                    break;

                case 6:
                    heartRateHistoryQty = 40;
                    break;

                case 7:
                    heartRateHistoryQty = 45;
                    break;

                case 8:
                    heartRateHistoryQty = 50;
                    break;

                default:
                    heartRateHistoryQty = 15;
                    break;

            }//End switch

            prefEditor.putInt("heartRateHistoryQty", heartRateHistoryQty).commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    });


        //Main Action Button
        syncButton = (Fab) MainActivity.getFab();
        // The action button belongs to MainActivity, not to this layout. Each call of
        // setupVariables points its click, touch and long-click listeners at this fragment again.
        syncButton.setOnClickListener(this);
        setFabColors();
        syncButton.setHapticFeedbackEnabled(true);
        syncButton.setOnTouchListener(new HapticListner());
        syncButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press, so no click follows it.
                toggleFace();
                return true;
            }
        });

        //Main Unlock Button
        unlockButton = (Button) rootview.findViewById(R.id.unlock_button);
        unlockButton.setOnClickListener(this);
        unlockButton.setHapticFeedbackEnabled(true);
        unlockButton.setOnTouchListener(new HapticListner());

        //Refresh Button
        refreshButton = (Button) rootview.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
        refreshButton.setHapticFeedbackEnabled(true);
        refreshButton.setOnTouchListener(new HapticListner());

        //Frame Textview
        frameTextView = (TextView) rootview.findViewById(R.id.widgetFrameTitle_textView);

        //Wallpaper Textviews
        wallpaperTextView = (TextView) rootview.findViewById(R.id.wallpaperTitle_textView);
        wallpaperTintTextView = (TextView) rootview.findViewById(R.id.wallpaperTint_textView);
        placementTextView = (TextView) rootview.findViewById(R.id.wallpaperPlacementTitle_textView);


        //Widget frame buttons
        widgetButton1 = (ImageButton) rootview.findViewById(R.id.widget_button1);
        widgetButton1.setHapticFeedbackEnabled(true);
        widgetButton1.setOnTouchListener(new HapticListner());
        widgetButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleWidgetButtons(0);
            }
        });

        widgetButton2 = (ImageButton) rootview.findViewById(R.id.widget_button2);
        widgetButton2.setHapticFeedbackEnabled(true);
        widgetButton2.setOnTouchListener(new HapticListner());
        widgetButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleWidgetButtons(1);
            }
        });

        widgetButton3 = (ImageButton) rootview.findViewById(R.id.widget_button3);
        widgetButton3.setHapticFeedbackEnabled(true);
        widgetButton3.setOnTouchListener(new HapticListner());
        widgetButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleWidgetButtons(2);
            }
        });

        widgetButton4 = (ImageButton) rootview.findViewById(R.id.widget_button4);
        widgetButton4.setHapticFeedbackEnabled(true);
        widgetButton4.setOnTouchListener(new HapticListner());
        widgetButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleWidgetButtons(3);
            }
        });

        widgetButton5 = (ImageButton) rootview.findViewById(R.id.widget_button5);
        widgetButton5.setHapticFeedbackEnabled(true);
        widgetButton5.setOnTouchListener(new HapticListner());
        widgetButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleWidgetButtons(4);
            }
        });

        widgetButton6 = (ImageButton) rootview.findViewById(R.id.widget_button6);
        widgetButton6.setHapticFeedbackEnabled(true);
        widgetButton6.setOnTouchListener(new HapticListner());
        widgetButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               toggleWidgetButtons(5);
            }
        });

        widgetButton7 = (ImageButton) rootview.findViewById(R.id.widget_button7);
        widgetButton7.setHapticFeedbackEnabled(true);
        widgetButton7.setOnTouchListener(new HapticListner());
        widgetButton7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleWidgetButtons(6);
            }
        });

        widgetButton8 = (ImageButton) rootview.findViewById(R.id.widget_button8);
        widgetButton8.setHapticFeedbackEnabled(true);
        widgetButton8.setOnTouchListener(new HapticListner());
        widgetButton8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleWidgetButtons(7);
            }
        });

        // The list order matches the index each button passes to toggleWidgetButtons:
        // widgetButton1 is index 0, and widgetButton8 is index 7.
        widgetButtonsArrayList = new ArrayList<>();
        widgetButtonsArrayList.add(widgetButton1);
        widgetButtonsArrayList.add(widgetButton2);
        widgetButtonsArrayList.add(widgetButton3);
        widgetButtonsArrayList.add(widgetButton4);
        widgetButtonsArrayList.add(widgetButton5);
        widgetButtonsArrayList.add(widgetButton6);
        widgetButtonsArrayList.add(widgetButton7);
        widgetButtonsArrayList.add(widgetButton8);

        //Wallpaper buttons
        largeWallpaperButton = (ImageButton) rootview.findViewById(R.id.largeWallpaper_button);
        largeWallpaperButton.setHapticFeedbackEnabled(true);
        largeWallpaperButton.setOnTouchListener(new HapticListner());
        largeWallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectWallpaper(0);
            }
        });

        smallWallpaperButton = (ImageButton) rootview.findViewById(R.id.smallWallpaper_button);
        smallWallpaperButton.setHapticFeedbackEnabled(true);
        smallWallpaperButton.setOnTouchListener(new HapticListner());
        smallWallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectWallpaper(1);
            }
        });

        wallpaperImageView = (ImageView) rootview.findViewById(R.id.wallpaper_imageView);
        wallpaperImageView.setHapticFeedbackEnabled(true);
        wallpaperImageView.setOnTouchListener(new HapticListner());
        wallpaperImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // -101 means no tint
                int tint = -101;
                // The tint colour is passed only when the tint switch is on. Otherwise the -101
                // marker goes through.
                if(isWallpaperTintSwitch) {
                    tint = wallpaperTintColorPicker;
                }
                // wallpaperImage 5, which is also the value used when the key is unset, means the
                // bundled wallpaper drawable, passed as "integer_" plus its resource id. Any other
                // value opens wallpaper.jpg in the images folder under THEMES_FILE_PATH.
                if(sharedPrefs.getInt("wallpaperImage", 5) == 5) {
                    Utils.displayImage(getContext(), "integer_" + String.valueOf(R.drawable.wallpaper), tint);
                } else {
                    Utils.displayImage(getContext(), Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg", tint);
                }
            }
        });

        setWallpaperPreview();

        wallpaperTintSwitch = (Switch) rootview.findViewById(R.id.wallpaperTint_switch);
        wallpaperTintSwitch.setOnCheckedChangeListener(this);
        wallpaperTintSwitch.setHapticFeedbackEnabled(true);
        wallpaperTintSwitch.setOnTouchListener(new HapticListner());

        //Wallpaper placement buttons
        topWallpaperButton = (ImageButton) rootview.findViewById(R.id.wallpaperPlacementTop_button);
        topWallpaperButton.setHapticFeedbackEnabled(true);
        topWallpaperButton.setOnTouchListener(new HapticListner());
        topWallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The placement codes are 2 for top, 3 for middle and 4 for bottom. The value is
                // committed before setWallpaperButtons() runs, so the buttons are set from the new
                // value.
                prefEditor.putInt("wallpaperPlacement", 2).commit();

                setWallpaperButtons();
            }
        });

        middleWallpaperButton = (ImageButton) rootview.findViewById(R.id.wallpaperPlacementMiddle_button);
        middleWallpaperButton.setHapticFeedbackEnabled(true);
        middleWallpaperButton.setOnTouchListener(new HapticListner());
        middleWallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefEditor.putInt("wallpaperPlacement", 3).commit();

                setWallpaperButtons();
            }
        });

        bottomWallpaperButton = (ImageButton) rootview.findViewById(R.id.wallpaperPlacementBottom_button);
        bottomWallpaperButton.setHapticFeedbackEnabled(true);
        bottomWallpaperButton.setOnTouchListener(new HapticListner());
        bottomWallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefEditor.putInt("wallpaperPlacement", 4).commit();

                setWallpaperButtons();
            }
        });

        //setWallpaperButton
        setLiveWallpaperButton = (ImageButton) rootview.findViewById(R.id.setWallpaper_button);
        setLiveWallpaperButton.setHapticFeedbackEnabled(true);
        setLiveWallpaperButton.setOnTouchListener(new HapticListner());
        setLiveWallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Open the system live wallpaper picker for this service
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // The extra names this app's LiveWallpaperService, so the system picker opens
                // directly on it instead of on the full list.
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,  new ComponentName(getContext(), LiveWallpaperService.class));
                startActivity(intent);
            }
        });

        //Set the wallpaper buttons from saved setting
        setWallpaperButtons();


        widgetRewardsRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.widgetRewards_relativeLayout);
        widgetPulsatorLayout = (PulsatorLayout) rootview.findViewById(R.id.widgetAttention_pulsatorLayout);
        // Both pulsing attention animations start as soon as setup runs, whatever state the reward
        // rows are in.
        widgetPulsatorLayout.start();

        colorsRewardsRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.colorsRewards_relativeLayout);
        colorsPulsatorLayout = (PulsatorLayout) rootview.findViewById(R.id.colorsAttention_pulsatorLayout);
        colorsPulsatorLayout.start();

        widgetUnlockButton = (ImageButton) rootview.findViewById(R.id.widgetUnlock_imageButton);
        widgetUnlockButton.setHapticFeedbackEnabled(true);
        widgetUnlockButton.setOnTouchListener(new HapticListner());
        widgetUnlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reward index 0 is the widget unlock and index 1 the colours unlock. Each start
                // is logged to Firebase Analytics under its own event name.
                displayRewardsVideo(0);
                FirebaseAnalytics.getInstance(getContext()).logEvent("rewards_widget_start", new Bundle());
            }
        });

        colorsUnlockButton = (ImageButton) rootview.findViewById(R.id.colorsUnlock_imageButton);
        colorsUnlockButton.setHapticFeedbackEnabled(true);
        colorsUnlockButton.setOnTouchListener(new HapticListner());
        colorsUnlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayRewardsVideo(1);
                FirebaseAnalytics.getInstance(getContext()).logEvent("rewards_colors_start", new Bundle());
            }
        });

        //ClickListner for the watchface preview ImageView
        canvasImageView = (ImageView) rootview.findViewById(R.id.watch_canvas_imageView);
        canvasImageView.setHapticFeedbackEnabled(true);
        canvasImageView.setOnTouchListener(new HapticListner());
        canvasImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // previewActive is committed before the dialog is built, so it is already true
                // when the dialog starts.
                prefEditor.putBoolean("previewActive", true).commit();

                previewDialog = new PreviewDialog(getContext(), R.style.DarkPickerDialogTheme);
                previewDialog.show();
            }
        });

        //Only create one if needed
        if (!sharedPrefs.getBoolean("drawWatchFaceReady", false)) {
            //WatchFace with default settings
            drawWatchFace = new DrawWatchFace(getContext(), canvasImageView, false, 300);
            // drawWatchFaceReady is a persisted flag, so it guards creation across fragment
            // instances, not just within this one. When it is already true, no preview is built
            // here and drawWatchFace keeps whatever value it had. The listeners above test it for
            // null and readiness before they touch it.
            drawWatchFace.createWatch();

            //Set that the drawWatchFace is ready for use
            prefEditor.putBoolean("drawWatchFaceReady", true).commit();

        }
    }


}
