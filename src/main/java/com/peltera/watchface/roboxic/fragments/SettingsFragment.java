package com.peltera.watchface.roboxic.fragments;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.roboxic.activities.PreviewDialog;
import com.peltera.watchface.roboxic.data.WatchFace;
import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.utils.Fab;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataRequest;
import java.io.File;
import java.util.ArrayList;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Settings screen fragment. Declares the fields for the settings controls,
 * their layouts, color pickers, preference state and display flags used by
 * the settings screen.
 */
public class SettingsFragment extends Fragment implements
    CompoundButton.OnCheckedChangeListener, View.OnClickListener,
	GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private File themesFilePath, colorThemes;
	private PelteraData pelteraData;
	private View rootview;
	private ViewGroup container;
	private ImageView canvasImageView, wallpaperImageView;
	private LayoutInflater inflater;
	private PutDataRequest requestToSend;
	private PreviewDialog previewDialog;
	private DrawWatchFace drawWatchFace;
	private AlertDialog dialog;
	ArrayAdapter<String> weatherProviderAdapter;

	private String[] digitalActionArray;
	private String[] gradientQtyArray;
	private String[] heartRateUpdateArray;
	private String[] weatherProviderArray;

	private RadioGroup ambientModeRadioGroup;
	private RadioButton outlineRadio, fullColorRadio, grayscaleRadio, glowRadio;
	private LinearLayout ambientModeRadioGroupLayout;
	private LinearLayout ambientModeTextLayout;
	private LinearLayout peekCardRadioGroupLayout;
	private RadioGroup peekCardRadioGroup;
	private RadioButton peekCardSmallRadio, peekCardLargeRadio;
	private LinearLayout peekCardTextLayout;
	private RadioGroup numbersRadioGroup;
	private RadioButton numbersRadio, romanRadio;
	private LinearLayout numbersRadioGroupLayout;
	private RadioGroup tempRadioGroup;
	private RadioButton celciusRadio, farenheitRadio;

	/**
	 * Switch and CheckBox both extend CompoundButton, and this fragment implements
	 * CompoundButton.OnCheckedChangeListener. Every switch or checkbox given this fragment as its
	 * listener therefore lands in a single onCheckedChanged, which has to tell them apart by the
	 * button it receives.
	 */
	private Switch numbersSwitch, alwaysAmbientSwitch, animateSwitch, animateAnalogSwitch,
			drawCompsSwitch;
	private Switch backgroundSwitch, background1Switch, background2Switch;
	private Switch glow1Switch, glow2Switch, glowSwitch, watchSwitch, phoneSwitch, heartRateSwitch;
	private Switch stepSwitch, dateSwitch, weatherSwitch, digitalSwitch, analogSwitch, everyOtherSwitch;
	private Switch smoothSwitch;
	private Switch heartRateVibrateSwitch, hourlyVibrtateSwitch, unreadNotificationsSwitch;
	private Switch armyTimeSwitch, interactiveOptionsSwitch, wallpaperTintSwitch;
	private Switch isBatterySaverSwitch;

	private LinearLayout everyOtherLayout;
	private LinearLayout digitalActionLayout;
	private LinearLayout alwaysAmbientSwitchLayout;
	private LinearLayout animateSwitchLayout;
	private LinearLayout backgroundSwitchLayout;
	private LinearLayout background1SwitchLayout;
	private LinearLayout background2SwitchLayout;
	private LinearLayout glow1SwitchLayout;
	private LinearLayout glow2SwitchLayout;
	private LinearLayout glowSwitchLayout;
	private LinearLayout watchSwitchLayout;
	private LinearLayout phoneSwitchLayout;
	private LinearLayout heartRateSwitchLayout;
	private LinearLayout stepSwitchLayout;
	private LinearLayout dateSwitchLayout;
	private LinearLayout weatherRadioLayout;
	private LinearLayout weatherSwitchLayout;
	private LinearLayout numbersSwitchLayout;
	private LinearLayout analogSwitchLayout;
	private LinearLayout animateAnalogLayout;
	private LinearLayout digitalSwitchLayout;
	private LinearLayout drawCompsSwitchLayout;
	private LinearLayout armyTimeSwitchLayout;
	private LinearLayout dateFormatLayout;
	private LinearLayout gradientQtyLayout;

	private Spinner digitalActionSpinner;
	private Spinner awakeTimeSpinner;
	private Spinner gradientQtySpinner;
	private Spinner analogTimeZoneSpinner;
	private Spinner digitalTimeZoneSpinner;
	private Spinner dateFormatSpinner;
	private Spinner weatherSpinner;
	private LinearLayout analogTimeZoneLayout;
	private LinearLayout digitalTimeZoneLayout;

	private LinearLayout numbersColorLayout;
	private LinearLayout secondsColorLayout;
	private LinearLayout minutesColorLayout;
	private LinearLayout hoursColorLayout, background1ColorLayout;
	private LinearLayout background2ColorLayout;
	private LinearLayout glow1ColorLayout;
	private LinearLayout glow2ColorLayout;
	private LinearLayout wallpaperTintColorLayout;
	private LinearLayout backgroundColorLayout;
	private LinearLayout themeLayout;
	private LinearLayout glowColorLayout;
	private LinearLayout textColorLayout, text1ColorLayout;
	private LinearLayout text2ColorLayout;
	private LinearLayout highlightColorLayout, highlight1ColorLayout, highlight2ColorLayout;
	private LinearLayout led1ColorLayout;
	private LinearLayout led2ColorLayout;
	private LinearLayout led3ColorLayout;
	private LinearLayout led4ColorLayout;
	private LinearLayout led5ColorLayout;
	private LinearLayout led6ColorLayout;
	private LinearLayout ambientColorLayout;
	private LinearLayout animationSnowQtyLayout;
	private LinearLayout animationSpeedLayout;
	private LinearLayout interactiveOptionsLayout;
	private LinearLayout unreadNotificationsLayout;
	private LinearLayout smoothLayout;

	private TextView digitalActionTextView;
	private TextView awakeTimeTextView;
	private TextView gradientQtyTextView;
	private TextView wallpaperTextView;
	private TextView ambientModeTextView;
	private TextView peekCardTextView;
	private TextView numbersTextView;
	private TextView basicTitle;
	private TextView premiumTitle;
	private TextView animateAnalogTextView;
	private TextView themeTextView;
	private TextView frameTextView;
	private TextView placementTextView;
	private TextView dateFormatTextView;
	private TextView analogTimeZoneTextView;
	private TextView digitalTimeZoneTextView;

	private TextView watchPercentTextView;
	private TextView phonePercentTextView;


	private TextView backgroundTextView, background1TextView, background2TextView;
	private TextView glow1TextView, glow2TextView, glowTextView;
	private TextView animateTextView;
	private TextView drawCompsTextView;


	private TextView watchTextView, phoneTextView, heartRateTextView, stepTextView;
	private TextView dateTextView, weatherTextView;
	private TextView alwaysAmbientTextView;
	private TextView weatherLastCheckedTextView, everyOtherTextView;
	private TextView weatherLastCheckedInfoTextView;
	private Button loadColorsButton;
	private Button saveColorsButton;

	private TextView numbersColorTextView;
	private TextView secondsColorTextView;
	private TextView minutesColorTextView;
	private TextView hoursColorTextView;
	private TextView background1ColorTextView, background2ColorTextView;
	private TextView glow1ColorTextView, glow2ColorTextView;
	private TextView wallpaperTintColorTextView, backgroundColorTextView;
	private TextView glowColorTextView, ambientColorTextView;
	private TextView textColorTextView, text1ColorTextView, text2ColorTextView;
	private TextView highlightColorTextView, highlight1ColorTextView, highlight2ColorTextView;
	private TextView led1ColorTextView, led2ColorTextView, led3ColorTextView;
	private TextView led4ColorTextView, led5ColorTextView, led6ColorTextView;
	private TextView wallpaperTintTextView;
	private TextView animationSnowQtyTextView;
	private TextView animationSpeedTextView, interactiveOptionsTextView, unreadNotificationsTextView;

	private TextView heartRateVibrateTextView;
	private TextView hourlyVibrtateTextView;

	/**
	 * The fragment implements both GoogleApiClient.ConnectionCallbacks and
	 * OnConnectionFailedListener, so it can act as both listeners for this client. Connection
	 * success, suspension and failure can then all be handled inside this class.
	 */
	private GoogleApiClient googleApiClient;

	private WatchFace featureWatchFace;

	/**
	 * The fragment implements View.OnClickListener itself. Any of these buttons given the fragment
	 * as click listener reaches the same onClick method and must be told apart by the view passed
	 * in.
	 */
	private ImageButton largeWallpaperButton, topWallpaperButton, middleWallpaperButton, bottomWallpaperButton, smallWallpaperButton;
	private ImageButton setLiveWallpaperButton;
	private ImageButton numberColorImageButton, secondsColorImageButton, minutesColorImageButton;
	private ImageButton hoursColorImageButton, background1ColorImageButton, background2ColorImageButton;
	private ImageButton glow1ColorImageButton, glow2ColorImageButton, highlightColorImageButton;
	private ImageButton wallpaperTintColorImageButton, backgroundColorImageButton;
	private ImageButton glowColorImageButton, ambientColorImageButton, textColorImageButton;
	private ImageButton text1ColorImageButton, text2ColorImageButton;
	private ImageButton highlight1ColorImageButton, highlight2ColorImageButton;
	private ImageButton led1ColorImageButton, led2ColorImageButton, led3ColorImageButton;
	private ImageButton led4ColorImageButton, led5ColorImageButton, led6ColorImageButton;

	private RelativeLayout saleRelativeLayout;
	private RelativeLayout widgetRewardsRelativeLayout;
	private PulsatorLayout widgetPulsatorLayout;
	private PulsatorLayout colorsPulsatorLayout;
	private RelativeLayout colorsRewardsRelativeLayout;
	private Button refreshButton;
	private ImageButton widgetUnlockButton;
	private ImageButton colorsUnlockButton;
	private Button unlockButton;
	private ImageButton widgetButton1;
	private ImageButton widgetButton2;
	private ImageButton widgetButton3;
	private ImageButton widgetButton4;
	private ImageButton widgetButton5;
	private ImageButton widgetButton6;
	private ImageButton widgetButton7;
	private ImageButton widgetButton8;

	private Fab syncButton;


	/** Holds the current state of the settings **/
	private static SharedPreferences sharedPrefs;
	/**
	 * Both this editor and sharedPrefs above are static, so every instance of the fragment shares
	 * them, including a new instance created after the old one is gone. Edits made through the
	 * editor stay pending on that shared object, visible to any instance using it, until apply or
	 * commit is called.
	 */
	private static SharedPreferences.Editor prefEditor;
	/**
	 * TAG, the mode values, the digital action values, the seconds values and SHARED_PREF_NAME are
	 * final instance fields with no initializer. Each must be assigned exactly once on every
	 * constructor path and can never be reassigned afterward. Because they are not static, every
	 * fragment instance carries its own copy rather than sharing one constant.
	 */
	private final String TAG;
	private final int OUTLINE_MODE;
	private final int FULL_COLOR_MODE;
	private final int GRAYSCALE_MODE;
	private final int GLOW_MODE;
	private int screenMode;
	private String digitalTimeZoneSelectedId;
	private int digitalTimeZoneSelected;
	private String analogTimeZoneSelectedId;
	private int analogTimeZoneSelected;
	private ArrayList<String> timeZoneArrayList;


	private int background2ColorPicker;
	private int background1ColorPicker;
	private int glow1ColorPicker;
	private int glow2ColorPicker;
	private int wallpaperTintColorPicker;
	private int backgroundColorPicker;
	private int hoursColorPicker;
	private int glowColorPicker;
	private int minutesColorPicker;
	private int secondsColorPicker;
	private int numberColorPicker;
	private int ambientColorPicker;
	private int textColorPicker;
	private int text1ColorPicker;
	private int text2ColorPicker;
	private int highlight2ColorPicker;
	private int highlight1ColorPicker;
	private int highlightColorPicker;
	private int led1ColorPicker;
	private int led2ColorPicker;
	private int led3ColorPicker;
	private int led4ColorPicker;
	private int led5ColorPicker;
	private int led6ColorPicker;
	private int dateFormat;
	private int messageIncrement;
	private int touchDigitalAction;
	/**
	 * The digital action values are final and assigned once during construction, like the mode
	 * values above.
	 */
	private final int DIGITAL_STOPWATCH;
	private final int DIGITAL_TIMER;
	private final int DIGITAL_ALARM;
	private String[] dateFormatArray;
	private String[] awakeTimeArray;
	/**
	 * The seconds values are final as well, so they cannot change after construction.
	 */
	private final int FIVE_SECONDS;
	private final int SEVEN_SECONDS;
	private final int TEN_SECONDS;
	private final int FIFTEEN_SECONDS;
	private final int TWENTY_SECONDS;
	private int heartRateHistoryQty;
	private int awakeTime;
	private int gradientQty;
	private int weatherProvider;
	private int animationSnowQty;
	private int animationSpeed;
	private long heartRateUpdateInterval;

	private Spinner heartRateHistoryQtySpinner;
	private Spinner heartRateUpdateSpinner;
	private Spinner animationSpeedSpinner;
	private String[] heartRateHistoryQtyArray;
	private String[] animationSnowQtyArray;
	private String[] animationSpeedArray;
	private TextView heartRateHistoryQtyTextView;
	private TextView heartRateUpdateTextView;
	private SeekBar animationSnowQtySeekBar;
	private boolean isHeartRateSwitch;
	private boolean isHeartRateVibrate;
	private boolean isHourlyVibrateSwitch;
	private boolean isUnreadNotificationsSwitch;
	private boolean isArmyTimeSwitch;
	private boolean isInteractiveOptionsSwitch;
	private boolean isWallpaperTintSwitch;

	private boolean isStepSwitch;
	private boolean isDateSwitch;
	private boolean isDigitalSwitch;
	private boolean isAnalogSwitch;
	private boolean isAnalogAnimated;
	private boolean isEveryOther;
	private boolean isDrawCompsSwitch;
	private boolean isNumbersSwitch;
	private boolean isGlowSwitch;
	private boolean isGlow1Switch;
	private boolean isGlow2Switch;
	private boolean isBackgroundSwitch;
	private boolean isBackground1Switch;
	private boolean isBackground2Switch;
	private boolean isAlwaysAmbient;
	private boolean isAnimated;
	private boolean isLargePeek;
	private boolean isPhoneSwitch;
	private boolean isWatchSwitch;
	private boolean isPremium;
	private boolean premiumVersion;
	private boolean isRomanRadio;
	private boolean isCelciusRadio;
	private boolean isFarenheitRadio;
	private boolean isColorsUnlocked;
	private boolean isWidgetUnlocked;
	private boolean isWeatherSwitch;
	private boolean isWatchPercent;
	private boolean isPhonePercent;
	private boolean isBatterySaver;
	private boolean isAbrev;
	private boolean isSmoothSwitch;

	private CheckBox watchPercentCheckBox;
	private CheckBox phonePercentCheckBox;

	/** Visibility flags for the individual settings entries **/
	private boolean basicTitle_display;
	private boolean premiumTitle_display;
	private boolean armyTime_display;
	private boolean analogClock_display;
	private boolean smoothSecondHand_display;
	private boolean digitalClock_display;
	private boolean date_display;
	private boolean interactiveOptions_display;
	private boolean unreadNotifications_display;
	private boolean animate_display;
	private boolean backgroundSwitch_display;
	private boolean background1Switch_display;
	private boolean background2Switch_display;
	private boolean backgroundColor_display;
	private boolean background1Color_display;
	private boolean background2Color_display;
	private boolean glowSwitch_display;
	private boolean glow1Switch_display;
	private boolean glow2Switch_display;
	private boolean glowColor_display;
	private boolean glow1Color_display;
	private boolean glow2Color_display;
	private boolean clockNumbers_display;
	private boolean numbersType_display;
	private boolean peekCards_display;
	private boolean ambientMode_display;
	private boolean alwaysAmbient_display;
	private boolean drawComps_display;
	private boolean awakeTime_display;
	private boolean highlightColor_display;
	private boolean highlight1Color_display;
	private boolean highlight2Color_display;
	private boolean led1Color_display;
	private boolean led2Color_display;
	private boolean led3Color_display;
	private boolean led4Color_display;
	private boolean led5Color_display;
	private boolean led6Color_display;
	private boolean ambientColor_display;
	private boolean numbersColor_display;
	private boolean textColor_display;
	private boolean text1Color_display;
	private boolean text2Color_display;
	private boolean wallpaperTintColor_display;
	private boolean secondsColor_display;
	private boolean minutesColor_display;
	private boolean hoursColor_display;
	private boolean theme_display;
	private boolean watchBattery_display;
	private boolean phoneBattery_display;
	private boolean stepCounter_display;
	private boolean weather_display;
	/**
	 * The preferences file name is a final instance field, so it is fixed once the instance is
	 * constructed and cannot be switched later.
	 */
	private final String SHARED_PREF_NAME;

	/**
	 * The handler and its task are kept as fields so the same Runnable instance can later be
	 * handed to removeCallbacks. Handler matches pending tasks by identity, so a newly built
	 * Runnable would not cancel one already posted.
	 */
	private Handler mHandlerDisconnect;
	private Runnable mTaskDisconnect;

	private boolean everythingSetup;
	/**
	 * SharedPreferences holds registered change listeners only weakly, so the listener is kept in
	 * a field to stay reachable. A listener created inline when it is registered can be garbage
	 * collected and then silently stop receiving changes.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	private ArrayList<ImageButton> widgetButtonsArrayList;

}
