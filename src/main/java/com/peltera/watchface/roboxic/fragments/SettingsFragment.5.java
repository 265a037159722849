package com.peltera.watchface.roboxic.fragments;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.utils.TopFadeScrollView;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * This settings screen shows every watch face option. It splits them into controls that are always
 * available and controls that are usable only when premium is unlocked, and it listens for checked
 * changes, clicks, and the Google API client's connection callbacks.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Because this is static, every instance of the fragment reads the same preferences object.
     */
    private static SharedPreferences sharedPrefs;
    private Switch alwaysAmbientSwitch;
    private TextView alwaysAmbientTextView;
    private ImageButton ambientColorImageButton;
    private TextView ambientColorTextView;
    private RadioGroup ambientModeRadioGroup;
    private TextView ambientModeTextView;
    private Switch analogSwitch;
    /**
     * This value is used directly as a position in analogTimeZoneSpinner.
     */
    private int analogTimeZoneSelected;
    private Spinner analogTimeZoneSpinner;
    private TextView analogTimeZoneTextView;
    private Switch animateAnalogSwitch;
    private TextView animateAnalogTextView;
    private Switch animateSwitch;
    private TextView animateTextView;
    private SeekBar animationSnowQtySeekBar;
    private TextView animationSnowQtyTextView;
    /**
     * Expected values are 1 to 5, one for each speed spinner position.
     */
    private int animationSpeed;
    private Spinner animationSpeedSpinner;
    private TextView animationSpeedTextView;
    private Switch armyTimeSwitch;
    /**
     * Expected values are 5000, 7000, 10000, 15000 or 20000, one for each awake-time spinner
     * position.
     */
    private int awakeTime;
    private Spinner awakeTimeSpinner;
    private TextView awakeTimeTextView;
    private ImageButton background1ColorImageButton;
    private TextView background1ColorTextView;
    private Switch background1Switch;
    private TextView background1TextView;
    private ImageButton background2ColorImageButton;
    private TextView background2ColorTextView;
    private Switch background2Switch;
    private TextView background2TextView;
    private ImageButton backgroundColorImageButton;
    private TextView backgroundColorTextView;
    private Switch backgroundSwitch;
    private TextView backgroundTextView;
    private ImageButton bottomWallpaperButton;
    private RadioButton celciusRadio;
    /**
     * This is one-based; the date format spinner is given dateFormat - 1.
     */
    private int dateFormat;
    /**
     * Only its length is read when the stored date format is restored.
     */
    private String[] dateFormatArray;
    private Spinner dateFormatSpinner;
    private TextView dateFormatTextView;
    private Switch dateSwitch;
    private Spinner digitalActionSpinner;
    private Switch digitalSwitch;
    /**
     * This value is used directly as a position in digitalTimeZoneSpinner.
     */
    private int digitalTimeZoneSelected;
    private Spinner digitalTimeZoneSpinner;
    private TextView digitalTimeZoneTextView;
    private Switch drawCompsSwitch;
    private TextView drawCompsTextView;
    private Switch everyOtherSwitch;
    private TextView everyOtherTextView;
    private RadioButton farenheitRadio;
    private TextView frameTextView;
    private RadioButton fullColorRadio;
    private ImageButton glow1ColorImageButton;
    private TextView glow1ColorTextView;
    private Switch glow1Switch;
    private TextView glow1TextView;
    private ImageButton glow2ColorImageButton;
    private TextView glow2ColorTextView;
    private Switch glow2Switch;
    private TextView glow2TextView;
    private ImageButton glowColorImageButton;
    private TextView glowColorTextView;
    private RadioButton glowRadio;
    private Switch glowSwitch;
    private TextView glowTextView;
    /**
     * Expected values are 2 to 6, one for each gradient spinner position.
     */
    private int gradientQty;
    private Spinner gradientQtySpinner;
    private TextView gradientQtyTextView;
    private RadioButton grayscaleRadio;
    private Spinner heartRateHistoryQtySpinner;
    private TextView heartRateHistoryQtyTextView;
    private Switch heartRateSwitch;
    private TextView heartRateTextView;
    private Spinner heartRateUpdateSpinner;
    private TextView heartRateUpdateTextView;
    private Switch heartRateVibrateSwitch;
    private TextView heartRateVibrateTextView;
    private ImageButton highlight1ColorImageButton;
    private TextView highlight1ColorTextView;
    private ImageButton highlight2ColorImageButton;
    private TextView highlight2ColorTextView;
    private ImageButton highlightColorImageButton;
    private TextView highlightColorTextView;
    private Switch hourlyVibrtateSwitch;
    private TextView hourlyVibrtateTextView;
    private ImageButton hoursColorImageButton;
    private TextView hoursColorTextView;
    private Switch interactiveOptionsSwitch;
    private TextView interactiveOptionsTextView;
    private boolean isAlwaysAmbient;
    private boolean isAnalogAnimated;
    private boolean isAnalogSwitch;
    private boolean isAnimated;
    private boolean isArmyTimeSwitch;
    private boolean isBackground1Switch;
    private boolean isBackground2Switch;
    private boolean isBackgroundSwitch;
    private boolean isBatterySaver;
    private Switch isBatterySaverSwitch;
    /**
     * This and isFarenheitRadio are written to separate radios, so each keeps its own stored
     * value.
     */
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
    /**
     * When this is false, the small peek radio is checked; when it is true, the large one is.
     */
    private boolean isLargePeek;
    private boolean isNumbersSwitch;
    private boolean isPhonePercent;
    private boolean isPhoneSwitch;
    /**
     * This drives both numeral radios: romanRadio takes this value and numbersRadio takes its
     * inverse.
     */
    private boolean isRomanRadio;
    private boolean isSmoothSwitch;
    private boolean isStepSwitch;
    private boolean isWallpaperTintSwitch;
    private boolean isWatchPercent;

    // Enables or disables the premium-only settings controls and refreshes their state.
    public void setPremiumOptions(boolean success){

        // Any exception thrown below, a null view included, is printed and swallowed, so the
        // method returns early. In that case everythingSetup is not set and syncSettings is not
        // called, and the controls keep whatever half-applied state they reached.
        try {

            // Everything from here up to the success test is enabled regardless of premium state,
            // and is refreshed on every call.
            armyTimeSwitch.setEnabled(true);
            armyTimeSwitch.setChecked(isArmyTimeSwitch);

            analogSwitch.setEnabled(true);
            analogSwitch.setChecked(isAnalogSwitch);
            // The hourly-vibrate switch, the analog time-zone spinner and their labels follow the
            // analog switch. analogTimeZoneSelected is used directly as a spinner position.
            if(isAnalogSwitch) {
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.PlainText);
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            hourlyVibrtateSwitch.setEnabled(isAnalogSwitch);
            hourlyVibrtateSwitch.setChecked(isHourlyVibrateSwitch);
            analogTimeZoneSpinner.setEnabled(isAnalogSwitch);
            analogTimeZoneSpinner.setSelection(analogTimeZoneSelected);

            // Digital
            digitalSwitch.setEnabled(true);
            digitalSwitch.setChecked(isDigitalSwitch);
            // The digital time-zone spinner and its label follow the digital switch.
            // digitalTimeZoneSelected is used directly as a spinner position.
            if(isDigitalSwitch) {
                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            digitalTimeZoneSpinner.setEnabled(isDigitalSwitch);
            digitalTimeZoneSpinner.setSelection(digitalTimeZoneSelected);

            // This is called before touchDigitalAction is read by the switch below.
            setDigitalAction();

            // touchDigitalAction maps directly to spinner positions 0 to 2. Any value outside that
            // range leaves the current selection untouched.
            switch (touchDigitalAction)
            {
                case 0: {
                    digitalActionSpinner.setSelection(0);
                    break;
                }
                case 1: {
                    digitalActionSpinner.setSelection(1);
                    break;
                }
                case 2: {
                    digitalActionSpinner.setSelection(2);
                    break;
                }
            }


            // Date
            dateSwitch.setEnabled(true);
            dateSwitch.setChecked(isDateSwitch);
            // The date format spinner and its label follow the date switch.
            if(isDateSwitch) {
                dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            dateFormatSpinner.setEnabled(isDateSwitch);
            int dateFormatAltLength = dateFormatArray.length;
            // dateFormat is stored one-based while spinner positions start at zero. A stored value
            // of 3 selects position 2. The comparison uses the length of dateFormatArray.
            if (dateFormat-1 <= dateFormatAltLength) {
                dateFormatSpinner.setSelection(dateFormat-1);
            }

            // The battery saver switch is only given its checked state here; its enabled state is
            // not changed by this method.
            isBatterySaverSwitch.setChecked(isBatterySaver);

            smoothSwitch.setEnabled(true);
            smoothSwitch.setChecked(isSmoothSwitch);


            // This is called for both premium and locked states, before the branch that enables or
            // disables the weather controls.
            setWeatherProviders();


            // Only the true branch sets premiumVersion; this method never resets it to false. Both
            // branches restyle the same set of controls, so a control added to one branch needs
            // its counterpart in the other.
            if (success) {
                premiumVersion = true;
                displaySale(false);
                unlockButton.setEnabled(false);
                unlockButton.setVisibility(View.GONE);
                // The scroll view may be absent from rootview, hence the null check. The bottom
                // fade is turned off only once premium is active.
                final TopFadeScrollView topFadeScrollView = (TopFadeScrollView) rootview.findViewById(R.id.settings_topFadeScrollView);
                if(topFadeScrollView != null) {
                    topFadeScrollView.setShowbottomFade(false);
                }

                interactiveOptionsSwitch.setEnabled(true);
                interactiveOptionsSwitch.setChecked(isInteractiveOptionsSwitch);
                interactiveOptionsTextView.setTextAppearance(getContext(), R.style.PlainText);

                unreadNotificationsSwitch.setEnabled(true);
                // The checked state comes from isInteractiveOptionsSwitch, the same flag used by
                // the switch above.
                unreadNotificationsSwitch.setChecked(isInteractiveOptionsSwitch);
                unreadNotificationsTextView.setTextAppearance(getContext(), R.style.PlainText);

                animateSwitch.setEnabled(true);
                animateSwitch.setChecked(isAnimated);
                animateTextView.setTextAppearance(getContext(), R.style.PlainText);
                // The snow-quantity seek bar, the speed spinner and their labels are usable only
                // while animation is on.
                if(isAnimated) {
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.PlainText);
                    animationSnowQtyTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    animationSnowQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                animationSnowQtySeekBar.setEnabled(isAnimated);
                animationSpeedSpinner.setEnabled(isAnimated);
                // animationSpeed runs from 1 to 5 and maps to spinner positions 0 to 4; for
                // example, speed 3 selects position 2. Any other value leaves the spinner where it
                // was.
                switch (animationSpeed) {
                    case 1: {
                        animationSpeedSpinner.setSelection(0);
                        break;
                    }
                    case 2:
                        animationSpeedSpinner.setSelection(1);
                        break;
                    case 3: {
                        animationSpeedSpinner.setSelection(2);
                        break;
                    }
                    case 4: {
                        animationSpeedSpinner.setSelection(3);
                        break;
                    }
                    case 5: {
                        animationSpeedSpinner.setSelection(4);
                        break;
                    }
                }

                everyOtherSwitch.setEnabled(true);
                everyOtherSwitch.setChecked(isEveryOther);
                everyOtherTextView.setTextAppearance(getContext(), R.style.PlainText);


                // The gradient quantity spinner is usable only while the glow2 switch is on. Its
                // selection is restored from gradientQty whether or not it is enabled.
                if(isGlow2Switch) {
                    gradientQtyTextView.setTextAppearance(getContext(), R.style.PlainText);
                    gradientQtySpinner.setEnabled(true);
                } else {
                    gradientQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    gradientQtySpinner.setEnabled(false);
                }
                // gradientQty runs from 2 to 6 and maps to spinner positions 0 to 4; for example,
                // a quantity of 4 selects position 2. Any other value leaves the spinner where it
                // was.
                switch (gradientQty) {
                    case 2:
                        gradientQtySpinner.setSelection(0);
                        break;
                    case 3: {
                        gradientQtySpinner.setSelection(1);
                        break;
                    }
                    case 4: {
                        gradientQtySpinner.setSelection(2);
                        break;
                    }
                    case 5: {
                        gradientQtySpinner.setSelection(3);
                        break;
                    }
                    case 6: {
                        gradientQtySpinner.setSelection(4);
                        break;
                    }
                }


                animateAnalogSwitch.setEnabled(true);
                animateAnalogSwitch.setChecked(isAnalogAnimated);
                animateAnalogTextView.setTextAppearance(getContext(), R.style.PlainText);

                frameTextView.setTextAppearance(getContext(), R.style.PlainText);
                wallpaperTextView.setTextAppearance(getContext(), R.style.PlainText);
                wallpaperTintTextView.setTextAppearance(getContext(), R.style.PlainText);
                placementTextView.setTextAppearance(getContext(), R.style.PlainText);
                // Every widget button is enabled and brought back to full opacity first.
                // toggleWidgetButtons then reapplies the selection stored under "widgetImage",
                // which is position 0 when nothing is stored. The locked branch clears the
                // selection on every button instead.
                for(int i = 0; i < widgetButtonsArrayList.size(); i++) {
                    widgetButtonsArrayList.get(i).setEnabled(true);
                    widgetButtonsArrayList.get(i).setAlpha(1f);
                }
                // The key "widgetImage" is read from the static sharedPrefs, which is shared by
                // every instance of this fragment.
                toggleWidgetButtons(sharedPrefs.getInt("widgetImage", 0));

                largeWallpaperButton.setEnabled(true);
                smallWallpaperButton.setEnabled(true);
                wallpaperImageView.setEnabled(true);
                wallpaperImageView.setAlpha(1f);
                topWallpaperButton.setEnabled(true);
                middleWallpaperButton.setEnabled(true);
                bottomWallpaperButton.setEnabled(true);
                setLiveWallpaperButton.setEnabled(true);
                setWallpaperButtons();
                // The white overlay is applied after setWallpaperButtons has run, so it is the
                // last thing to set this button's tint in this branch.
                setButtonColorOverlay(setLiveWallpaperButton, getContext().getResources().getColor(R.color.white));

                wallpaperTintSwitch.setEnabled(true);
                wallpaperTintSwitch.setChecked(isWallpaperTintSwitch);
                wallpaperTintSwitch.setTextAppearance(getContext(), R.style.PlainText);
                // This is called in both branches after the wallpaper tint switch has been
                // updated.
                displayRewards();

                backgroundSwitch.setEnabled(true);
                backgroundSwitch.setChecked(isBackgroundSwitch);
                backgroundTextView.setTextAppearance(getContext(), R.style.PlainText);
                background1Switch.setEnabled(true);
                background1Switch.setChecked(isBackground1Switch);
                background1TextView.setTextAppearance(getContext(), R.style.PlainText);
                background2Switch.setEnabled(true);
                background2Switch.setChecked(isBackground2Switch);
                background2TextView.setTextAppearance(getContext(), R.style.PlainText);

                glowSwitch.setEnabled(true);
                glowSwitch.setChecked(isGlowSwitch);
                glowTextView.setTextAppearance(getContext(), R.style.PlainText);
                glow1Switch.setEnabled(true);
                glow1Switch.setChecked(isGlow1Switch);
                glow1TextView.setTextAppearance(getContext(), R.style.PlainText);
                glow2Switch.setEnabled(true);
                glow2Switch.setChecked(isGlow2Switch);
                glow2TextView.setTextAppearance(getContext(), R.style.PlainText);

                numbersSwitch.setEnabled(true);
                numbersTextView.setTextAppearance(getContext(), R.style.PlainText);
                // The radios receive the stored numerals-or-roman choice in both cases, so the
                // previous choice still shows while they are disabled. numbersRadio is always the
                // inverse of romanRadio.
                if (isNumbersSwitch) {
                    numbersRadioGroup.setEnabled(true);
                    numbersRadio.setEnabled(true);
                    numbersRadio.setTextAppearance(getContext(), R.style.PlainText);
                    numbersRadio.setChecked(!isRomanRadio);
                    romanRadio.setEnabled(true);
                    romanRadio.setTextAppearance(getContext(), R.style.PlainText);
                    romanRadio.setChecked(isRomanRadio);
                    refreshButton.setEnabled(true);
                } else {
                    numbersRadioGroup.setEnabled(false);
                    numbersRadio.setEnabled(false);
                    numbersRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    numbersRadio.setChecked(!isRomanRadio);
                    romanRadio.setEnabled(false);
                    romanRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    romanRadio.setChecked(isRomanRadio);
                }

                peekCardTextView.setTextAppearance(getContext(), R.style.PlainText);
                peekCardRadioGroup.setEnabled(true);
                peekCardSmallRadio.setEnabled(true);
                peekCardSmallRadio.setTextAppearance(getContext(), R.style.PlainText);
                peekCardLargeRadio.setEnabled(true);
                peekCardLargeRadio.setTextAppearance(getContext(), R.style.PlainText);
                // Both peek radios are set explicitly, so exactly one is checked; small is checked
                // when isLargePeek is false.
                if (!isLargePeek) {
                    peekCardSmallRadio.setChecked(true);
                    peekCardLargeRadio.setChecked(false);
                } else {
                    peekCardSmallRadio.setChecked(false);
                    peekCardLargeRadio.setChecked(true);
                }

                ambientModeTextView.setTextAppearance(getContext(), R.style.PlainText);
                ambientModeRadioGroup.setEnabled(true);
                outlineRadio.setEnabled(true);
                outlineRadio.setTextAppearance(getContext(), R.style.PlainText);
                grayscaleRadio.setEnabled(true);
                grayscaleRadio.setTextAppearance(getContext(), R.style.PlainText);
                glowRadio.setEnabled(true);
                glowRadio.setTextAppearance(getContext(), R.style.PlainText);
                fullColorRadio.setEnabled(true);
                fullColorRadio.setTextAppearance(getContext(), R.style.PlainText);

                // screenMode 1 checks full colour, 2 checks grayscale and 3 checks glow. Every
                // other value, including 0 or a negative number, checks outline. All four radios
                // are written in every case, so exactly one ends up checked.
                switch (screenMode) {
                    case 2:
                        outlineRadio.setChecked(false);
                        grayscaleRadio.setChecked(true);
                        glowRadio.setChecked(false);
                        fullColorRadio.setChecked(false);
                        break;
                    case 3:
                        outlineRadio.setChecked(false);
                        grayscaleRadio.setChecked(false);
                        glowRadio.setChecked(true);
                        fullColorRadio.setChecked(false);
                        break;
                    case 1:
                        outlineRadio.setChecked(false);
                        grayscaleRadio.setChecked(false);
                        glowRadio.setChecked(false);
                        fullColorRadio.setChecked(true);
                        break;
                    default:
                        outlineRadio.setChecked(true);
                        grayscaleRadio.setChecked(false);
                        glowRadio.setChecked(false);
                        fullColorRadio.setChecked(false);
                }



                alwaysAmbientSwitch.setEnabled(true);
                alwaysAmbientSwitch.setChecked(isAlwaysAmbient);
                alwaysAmbientTextView.setTextAppearance(getContext(), R.style.PlainText);

                drawCompsSwitch.setEnabled(true);
                drawCompsSwitch.setChecked(isDrawCompsSwitch);
                drawCompsTextView.setTextAppearance(getContext(), R.style.PlainText);

                awakeTimeTextView.setTextAppearance(getContext(), R.style.PlainText);
                awakeTimeSpinner.setEnabled(true);
                // Only 5000, 7000, 10000, 15000 and 20000 have positions 0 to 4. Unlike the speed
                // and gradient switches, any other value falls back to position 0 rather than
                // leaving the spinner unchanged.
                switch (awakeTime) {
                    case 5000: {
                        awakeTimeSpinner.setSelection(0);
                        break;
                    }
                    case 7000: {
                        awakeTimeSpinner.setSelection(1);
                        break;
                    }
                    case 10000: {
                        awakeTimeSpinner.setSelection(2);
                        break;
                    }
                    case 15000: {
                        awakeTimeSpinner.setSelection(3);
                        break;
                    }
                    case 20000: {
                        awakeTimeSpinner.setSelection(4);
                        break;
                    }
                    default: {
                        awakeTimeSpinner.setSelection(0);
                    }
                }

                backgroundColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                background1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                background2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                highlightColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                highlight1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                highlight2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                led1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                led2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                led3ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                led4ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                led5ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                led6ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                glowColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                glow1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                glow2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                ambientColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                numbersColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                textColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                text1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                text2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                wallpaperTintColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                secondsColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                minutesColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                hoursColorTextView.setTextAppearance(getContext(), R.style.PlainText);

                backgroundColorImageButton.setEnabled(true);
                background1ColorImageButton.setEnabled(true);
                background2ColorImageButton.setEnabled(true);
                highlightColorImageButton.setEnabled(true);
                highlight1ColorImageButton.setEnabled(true);
                highlight2ColorImageButton.setEnabled(true);
                led1ColorImageButton.setEnabled(true);
                led2ColorImageButton.setEnabled(true);
                led3ColorImageButton.setEnabled(true);
                led4ColorImageButton.setEnabled(true);
                led5ColorImageButton.setEnabled(true);
                led6ColorImageButton.setEnabled(true);
                glowColorImageButton.setEnabled(true);
                glow1ColorImageButton.setEnabled(true);
                glow2ColorImageButton.setEnabled(true);
                ambientColorImageButton.setEnabled(true);
                numberColorImageButton.setEnabled(true);
                textColorImageButton.setEnabled(true);
                text1ColorImageButton.setEnabled(true);
                text2ColorImageButton.setEnabled(true);
                wallpaperTintColorImageButton.setEnabled(true);
                secondsColorImageButton.setEnabled(true);
                minutesColorImageButton.setEnabled(true);
                hoursColorImageButton.setEnabled(true);

                // Full opacity marks a colour button as usable; the locked branch dims the same
                // buttons to 0.5.
                backgroundColorImageButton.setAlpha(1f);
                background1ColorImageButton.setAlpha(1f);
                background2ColorImageButton.setAlpha(1f);
                highlightColorImageButton.setAlpha(1f);
                highlight1ColorImageButton.setAlpha(1f);
                highlight2ColorImageButton.setAlpha(1f);
                led1ColorImageButton.setAlpha(1f);
                led2ColorImageButton.setAlpha(1f);
                led3ColorImageButton.setAlpha(1f);
                led4ColorImageButton.setAlpha(1f);
                led5ColorImageButton.setAlpha(1f);
                led6ColorImageButton.setAlpha(1f);
                glowColorImageButton.setAlpha(1f);
                glow1ColorImageButton.setAlpha(1f);
                glow2ColorImageButton.setAlpha(1f);
                ambientColorImageButton.setAlpha(1f);
                numberColorImageButton.setAlpha(1f);
                textColorImageButton.setAlpha(1f);
                text1ColorImageButton.setAlpha(1f);
                text2ColorImageButton.setAlpha(1f);
                wallpaperTintColorImageButton.setAlpha(1f);
                secondsColorImageButton.setAlpha(1f);
                minutesColorImageButton.setAlpha(1f);
                hoursColorImageButton.setAlpha(1f);


                themeTextView.setTextAppearance(getContext(), R.style.PlainText);
                loadColorsButton.setEnabled(true);
                saveColorsButton.setEnabled(true);

                watchSwitch.setEnabled(true);
                watchSwitch.setChecked(isWatchSwitch);
                watchTextView.setTextAppearance(getContext(), R.style.PlainText);
                watchPercentCheckBox.setEnabled(isWatchSwitch);
                watchPercentCheckBox.setChecked(isWatchPercent);
                // The percentage checkbox and its label follow the watch switch; the checkbox's
                // own checked value is restored either way.
                if(isWatchSwitch) {
                    watchPercentTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    watchPercentTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                phoneSwitch.setEnabled(true);
                phoneSwitch.setChecked(isPhoneSwitch);
                phoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                phonePercentCheckBox.setEnabled(isPhoneSwitch);
                phonePercentCheckBox.setChecked(isPhonePercent);
                // The percentage checkbox and its label follow the phone switch; the checkbox's
                // own checked value is restored either way.
                if(isPhoneSwitch) {
                    phonePercentTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    phonePercentTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                stepSwitch.setEnabled(true);
                stepSwitch.setChecked(isStepSwitch);
                stepTextView.setTextAppearance(getContext(), R.style.PlainText);

                heartRateSwitch.setEnabled(true);
                heartRateSwitch.setChecked(isHeartRateSwitch);
                heartRateTextView.setTextAppearance(getContext(), R.style.PlainText);
                // The update spinner, the vibrate switch and the history spinner are enabled only
                // while heart rate is on. The vibrate switch's checked state is restored only on
                // this path.
                if(isHeartRateSwitch) {
                    heartRateUpdateTextView.setTextAppearance(getContext(), R.style.PlainText);
                    heartRateUpdateSpinner.setEnabled(true);

                    heartRateVibrateTextView.setTextAppearance(getContext(), R.style.PlainText);
                    heartRateVibrateSwitch.setEnabled(true);
                    heartRateVibrateSwitch.setChecked(isHeartRateVibrate);

                    heartRateHistoryQtyTextView.setTextAppearance(getContext(), R.style.PlainText);
                    heartRateHistoryQtySpinner.setEnabled(true);
                } else {
                    heartRateUpdateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    heartRateUpdateSpinner.setEnabled(false);

                    heartRateVibrateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    heartRateVibrateSwitch.setEnabled(false);

                    heartRateHistoryQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    heartRateHistoryQtySpinner.setEnabled(false);
                }

                weatherSwitch.setEnabled(true);
                weatherSwitch.setChecked(isWeatherSwitch);
                weatherTextView.setTextAppearance(getContext(), R.style.PlainText);
                // The unit radios are always given their stored values, even when disabled, so the
                // chosen unit is still shown. Refresh and provider selection follow the weather
                // switch.
                if(isWeatherSwitch) {
                    tempRadioGroup.setEnabled(true);
                    celciusRadio.setEnabled(true);
                    celciusRadio.setTextAppearance(getContext(), R.style.PlainText);
                    celciusRadio.setChecked(isCelciusRadio);
                    farenheitRadio.setEnabled(true);
                    farenheitRadio.setTextAppearance(getContext(), R.style.PlainText);
                    farenheitRadio.setChecked(isFarenheitRadio);
                    refreshButton.setEnabled(true);
                    weatherSpinner.setEnabled(true);
                } else {
                    tempRadioGroup.setEnabled(false);
                    celciusRadio.setEnabled(false);
                    celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    celciusRadio.setChecked(isCelciusRadio);
                    farenheitRadio.setEnabled(false);
                    farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    farenheitRadio.setChecked(isFarenheitRadio);
                    refreshButton.setEnabled(false);
                    weatherSpinner.setEnabled(false);
                }
                weatherLastCheckedTextView.setTextAppearance(getContext(), R.style.PlainText);
                weatherLastCheckedInfoTextView.setTextAppearance(getContext(), R.style.PlainTextColored);

            } else {
                // The locked branch disables and greys controls but keeps their checked state, so
                // stored choices stay visible. The heart-rate switch is the exception, because it
                // is also forced off below.
                interactiveOptionsSwitch.setEnabled(false);
                interactiveOptionsTextView.setTextAppearance(getContext(), R.style.DisabledText);

                unreadNotificationsSwitch.setEnabled(false);
                unreadNotificationsTextView.setTextAppearance(getContext(), R.style.DisabledText);

                animateSwitch.setEnabled(false);
                animateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                everyOtherSwitch.setEnabled(false);
                everyOtherTextView.setTextAppearance(getContext(), R.style.DisabledText);
                animationSpeedSpinner.setEnabled(false);
                animationSpeedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                animationSnowQtySeekBar.setEnabled(false);
                animationSnowQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                gradientQtySpinner.setEnabled(false);
                gradientQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);

                animateAnalogSwitch.setEnabled(false);
                animateAnalogTextView.setTextAppearance(getContext(), R.style.DisabledText);

                frameTextView.setTextAppearance(getContext(), R.style.DisabledText);
                wallpaperTextView.setTextAppearance(getContext(), R.style.DisabledText);
                wallpaperTintTextView.setTextAppearance(getContext(), R.style.DisabledText);
                placementTextView.setTextAppearance(getContext(), R.style.DisabledText);
                // Selection is cleared before disabling so that no widget button stays highlighted
                // while greyed out at half opacity.
                for(int i = 0; i < widgetButtonsArrayList.size(); i++) {
                    widgetButtonsArrayList.get(i).setSelected(false);
                    widgetButtonsArrayList.get(i).setEnabled(false);
                    widgetButtonsArrayList.get(i).setAlpha(0.5f);
                }

                // All six wallpaper buttons get the same grey overlay before they are disabled. In
                // the unlocked branch only the live-wallpaper button is explicitly reset to white,
                // and that happens after setWallpaperButtons.
                setButtonColorOverlay(largeWallpaperButton, getContext().getResources().getColor(R.color.mediumdarkgrey));
                setButtonColorOverlay(smallWallpaperButton, getContext().getResources().getColor(R.color.mediumdarkgrey));
                setButtonColorOverlay(topWallpaperButton, getContext().getResources().getColor(R.color.mediumdarkgrey));
                setButtonColorOverlay(middleWallpaperButton, getContext().getResources().getColor(R.color.mediumdarkgrey));
                setButtonColorOverlay(bottomWallpaperButton, getContext().getResources().getColor(R.color.mediumdarkgrey));
                setButtonColorOverlay(setLiveWallpaperButton, getContext().getResources().getColor(R.color.mediumdarkgrey));
                largeWallpaperButton.setEnabled(false);
                smallWallpaperButton.setEnabled(false);
                wallpaperImageView.setEnabled(false);
                wallpaperImageView.setAlpha(0.5f);
                topWallpaperButton.setEnabled(false);
                middleWallpaperButton.setEnabled(false);
                bottomWallpaperButton.setEnabled(false);
                setLiveWallpaperButton.setEnabled(false);

                wallpaperTintSwitch.setEnabled(false);
                wallpaperTintSwitch.setTextAppearance(getContext(), R.style.DisabledText);
                displayRewards();

                backgroundSwitch.setEnabled(false);
                backgroundTextView.setTextAppearance(getContext(), R.style.DisabledText);
                background1Switch.setEnabled(false);
                background1TextView.setTextAppearance(getContext(), R.style.DisabledText);
                background2Switch.setEnabled(false);
                background2TextView.setTextAppearance(getContext(), R.style.DisabledText);

                glowSwitch.setEnabled(false);
                glowTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow1Switch.setEnabled(false);
                glow1TextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow2Switch.setEnabled(false);
                glow2TextView.setTextAppearance(getContext(), R.style.DisabledText);


                numbersSwitch.setEnabled(false);
                numbersTextView.setTextAppearance(getContext(), R.style.DisabledText);
                numbersRadioGroup.setEnabled(false);
                numbersRadio.setEnabled(false);
                numbersRadio.setTextAppearance(getContext(), R.style.DisabledText);
                romanRadio.setEnabled(false);
                romanRadio.setTextAppearance(getContext(), R.style.DisabledText);
                refreshButton.setEnabled(false);

                peekCardTextView.setTextAppearance(getContext(), R.style.DisabledText);
                peekCardRadioGroup.setEnabled(false);
                peekCardSmallRadio.setEnabled(false);
                peekCardSmallRadio.setTextAppearance(getContext(), R.style.DisabledText);
                peekCardLargeRadio.setEnabled(false);
                peekCardLargeRadio.setTextAppearance(getContext(), R.style.DisabledText);

                ambientModeTextView.setTextAppearance(getContext(), R.style.DisabledText);
                ambientModeRadioGroup.setEnabled(false);
                outlineRadio.setEnabled(false);
                outlineRadio.setTextAppearance(getContext(), R.style.DisabledText);
                grayscaleRadio.setEnabled(false);
                grayscaleRadio.setTextAppearance(getContext(), R.style.DisabledText);
                glowRadio.setEnabled(false);
                glowRadio.setTextAppearance(getContext(), R.style.DisabledText);
                fullColorRadio.setEnabled(false);
                fullColorRadio.setTextAppearance(getContext(), R.style.DisabledText);

                alwaysAmbientSwitch.setEnabled(false);
                alwaysAmbientTextView.setTextAppearance(getContext(), R.style.DisabledText);

                drawCompsSwitch.setEnabled(false);
                drawCompsTextView.setTextAppearance(getContext(), R.style.DisabledText);

                awakeTimeTextView.setTextAppearance(getContext(), R.style.DisabledText);
                awakeTimeSpinner.setEnabled(false);

                backgroundColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                background1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                background2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                highlightColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                highlight1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                highlight2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                led1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                led2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                led3ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                led4ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                led5ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                led6ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glowColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                ambientColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                numbersColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                textColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                text1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                text2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                wallpaperTintColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                secondsColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                minutesColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                hoursColorTextView.setTextAppearance(getContext(), R.style.DisabledText);

                backgroundColorImageButton.setEnabled(false);
                background1ColorImageButton.setEnabled(false);
                background2ColorImageButton.setEnabled(false);
                highlightColorImageButton.setEnabled(false);
                highlight1ColorImageButton.setEnabled(false);
                highlight2ColorImageButton.setEnabled(false);
                led1ColorImageButton.setEnabled(false);
                led2ColorImageButton.setEnabled(false);
                led3ColorImageButton.setEnabled(false);
                led4ColorImageButton.setEnabled(false);
                led5ColorImageButton.setEnabled(false);
                led6ColorImageButton.setEnabled(false);
                glowColorImageButton.setEnabled(false);
                glow1ColorImageButton.setEnabled(false);
                glow2ColorImageButton.setEnabled(false);
                ambientColorImageButton.setEnabled(false);
                numberColorImageButton.setEnabled(false);
                textColorImageButton.setEnabled(false);
                text1ColorImageButton.setEnabled(false);
                text2ColorImageButton.setEnabled(false);
                wallpaperTintColorImageButton.setEnabled(false);
                secondsColorImageButton.setEnabled(false);
                minutesColorImageButton.setEnabled(false);
                hoursColorImageButton.setEnabled(false);
                // Half opacity is the visual cue for a disabled colour button; it is paired with
                // setEnabled(false) above.
                backgroundColorImageButton.setAlpha(0.5f);
                background1ColorImageButton.setAlpha(0.5f);
                background2ColorImageButton.setAlpha(0.5f);
                highlightColorImageButton.setAlpha(0.5f);
                highlight1ColorImageButton.setAlpha(0.5f);
                highlight2ColorImageButton.setAlpha(0.5f);
                led1ColorImageButton.setAlpha(0.5f);
                led2ColorImageButton.setAlpha(0.5f);
                led3ColorImageButton.setAlpha(0.5f);
                led4ColorImageButton.setAlpha(0.5f);
                led5ColorImageButton.setAlpha(0.5f);
                led6ColorImageButton.setAlpha(0.5f);
                glowColorImageButton.setAlpha(0.5f);
                glow1ColorImageButton.setAlpha(0.5f);
                glow2ColorImageButton.setAlpha(0.5f);
                ambientColorImageButton.setAlpha(0.5f);
                numberColorImageButton.setAlpha(0.5f);
                textColorImageButton.setAlpha(0.5f);
                text1ColorImageButton.setAlpha(0.5f);
                text2ColorImageButton.setAlpha(0.5f);
                wallpaperTintColorImageButton.setAlpha(0.5f);
                secondsColorImageButton.setAlpha(0.5f);
                minutesColorImageButton.setAlpha(0.5f);
                hoursColorImageButton.setAlpha(0.5f);


                themeTextView.setTextAppearance(getContext(), R.style.DisabledText);
                loadColorsButton.setEnabled(false);
                saveColorsButton.setEnabled(false);

                watchSwitch.setEnabled(false);
                watchTextView.setTextAppearance(getContext(), R.style.DisabledText);
                watchPercentCheckBox.setEnabled(false);
                watchPercentTextView.setTextAppearance(getContext(), R.style.DisabledText);

                phoneSwitch.setEnabled(false);
                phoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                phonePercentCheckBox.setEnabled(false);
                phonePercentTextView.setTextAppearance(getContext(), R.style.DisabledText);

                stepSwitch.setEnabled(false);
                stepTextView.setTextAppearance(getContext(), R.style.DisabledText);

                heartRateSwitch.setEnabled(false);
                // This is the only switch that the locked branch unchecks as well as disables.
                heartRateSwitch.setChecked(false);
                heartRateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                heartRateUpdateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                heartRateUpdateSpinner.setEnabled(false);

                heartRateVibrateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                heartRateVibrateSwitch.setEnabled(false);

                heartRateHistoryQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                heartRateHistoryQtySpinner.setEnabled(false);

                weatherSwitch.setEnabled(false);
                weatherTextView.setTextAppearance(getContext(), R.style.DisabledText);
                weatherSpinner.setEnabled(false);
                weatherLastCheckedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                weatherLastCheckedInfoTextView.setTextAppearance(getContext(), R.style.DisabledText);
                tempRadioGroup.setEnabled(false);
                celciusRadio.setEnabled(false);
                celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
                farenheitRadio.setEnabled(false);
                farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);
                refreshButton.setEnabled(false);
            }

            // This is reached only when every control above was filled in without an exception. It
            // is set after all the setChecked and setSelection calls in this method, and before
            // syncSettings runs.
            everythingSetup = true;

            // This runs last, after both the always-available controls and the premium or locked
            // branch have been applied.
            syncSettings();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
