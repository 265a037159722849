/*
 * Drives the phone-side settings screen for the watch face. It builds every control from a layout,
 * restores each one from the Roboxic_Prefs SharedPreferences, commits each user change straight
 * back, and asks a live DrawWatchFace preview to redraw. onCreateView must open the preferences
 * first, then run setupBooleans to load fields and colours, then setupVariables to find views and
 * attach listeners, then setPremiumOptions, which enables or greys out paid controls, sets
 * everythingSetup and sends a short sync. Settings reach the watch as Wearable data items on
 * /watch_face_config through sendData and onConnected, which connect on demand and disconnect two
 * seconds after the last send. Colour themes live in a comma-separated text file that can be
 * saved, loaded, deleted and pushed to the watch, and a preference listener keeps controls in step
 * with values written to the same preferences while the screen is open.
 */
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
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import androidx.core.content.ContextCompat;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.google.android.gms.wearable.Wearable;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import com.peltera.watchface.roboxic.services.LiveWallpaperService;
import com.peltera.watchface.roboxic.utils.DateFormatter;
import com.peltera.watchface.roboxic.utils.HapticListner;
import com.peltera.watchface.roboxic.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.lang.reflect.Field;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import me.grantland.widget.AutofitTextView;
import com.peltera.watchface.roboxic.utils.TopFadeScrollView;
import androidx.core.app.ActivityCompat;
import android.widget.Toast;
import com.peltera.watchface.roboxic.services.AlarmService;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import android.os.Environment;
import android.widget.EditText;
import com.peltera.watchface.roboxic.adapters.ColorThemeAdapter;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Iterator;

/**
 * Settings screen fragment. Declares the fields for the settings controls,
 * their layouts, color pickers, preference state and display flags used by
 * the settings screen.
 */
public class SettingsFragment extends Fragment implements
    CompoundButton.OnCheckedChangeListener, View.OnClickListener,
	GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


	/**
	 * themesFilePath is the Color Themes directory and colorThemes is the .thm file inside it.
	 * setupThemeFiles rebuilds both before every read or write of the theme file, so neither needs
	 * to be set before the theme methods run.
	 */
	private File themesFilePath, colorThemes;
	/**
	 * A second key-value store, separate from sharedPrefs, read here for weatherLastChecked,
	 * weatherCondition and currentTemp. onCreateView creates it before setupVariables, because
	 * setupVariables reads weatherLastChecked to fill the last-checked label.
	 */
	private PelteraData pelteraData;
	/**
	 * Root of the inflated settings layout. Every findViewById in this class searches under it, so
	 * it must be assigned before setupVariables, setDigitalAction or loadFeatureWatchface look
	 * anything up.
	 */
	private View rootview;
	private ViewGroup container;
	private ImageView canvasImageView, wallpaperImageView;
	private LayoutInflater inflater;
	/**
	 * Holds only the most recent request given to sendData. onConnected sends whatever is stored
	 * here when it runs, so a second sendData made before a pending connection completes replaces
	 * the first request, and only the second one goes out.
	 */
	private PutDataRequest requestToSend;
	/**
	 * Full-screen preview opened by tapping the canvas; kept in a field so onPause and onResume
	 * can forward the lifecycle to it while it exists.
	 */
	private PreviewDialog previewDialog;
	/**
	 * Inline preview renderer drawing into canvasImageView. Every use is guarded by a null check
	 * and, for drawing calls, isWatchfaceReady; it is only created when the drawWatchFaceReady
	 * preference is false.
	 */
	private DrawWatchFace drawWatchFace;
	/**
	 * Last permission dialog built, either the rationale or the denial explanation; each show
	 * replaces the previous reference.
	 */
	private AlertDialog dialog;
	/**
	 * Adapter behind the weather spinner. setWeatherProviders swaps it for an adapter holding only
	 * the providers listed in the weatherProvidersString preference.
	 */
	ArrayAdapter<String> weatherProviderAdapter;

	private String[] digitalActionArray;
	private String[] heartRateUpdateArray;
	/**
	 * Full provider list from resources. The weather spinner always stores an index into this
	 * array, even when setWeatherProviders shows only a subset of it.
	 */
	private String[] weatherProviderArray;

	/**
	 * Screen mode radios. Only the checked radio decides the stored screenMode, and battery saver
	 * forces outlineRadio on.
	 */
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
	 * Feature switches. Each one registers this fragment as its check listener, so all of them are
	 * handled by the id switch in onCheckedChanged.
	 */
	private Switch numbersSwitch, alwaysAmbientSwitch, animateSwitch, animateAnalogSwitch,
			drawCompsSwitch;
	private Switch backgroundSwitch, background1Switch, background2Switch;
	private Switch glow1Switch, glow2Switch, glowSwitch, watchSwitch, phoneSwitch, heartRateSwitch;
	private Switch stepSwitch, dateSwitch, weatherSwitch, digitalSwitch, analogSwitch, everyOtherSwitch;
	private Switch smoothSwitch;
	private Switch heartRateVibrateSwitch, hourlyVibrtateSwitch, unreadNotificationsSwitch;
	private Switch armyTimeSwitch, interactiveOptionsSwitch, wallpaperTintSwitch;
	private Switch batterySaverSwitch;

	/**
	 * Row containers hidden or shown once in setupVariables according to the matching *_display
	 * flag.
	 */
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

	/**
	 * Spinners whose listeners translate the selected position into a stored value;
	 * setPremiumOptions turns stored values back into positions.
	 */
	private Spinner digitalActionSpinner;
	private Spinner awakeTimeSpinner;
	private Spinner gradientQtySpinner;
	private Spinner analogTimeZoneSpinner;
	private Spinner digitalTimeZoneSpinner;
	private Spinner dateFormatSpinner;
	private Spinner weatherSpinner;
	private LinearLayout analogTimeZoneLayout;
	private LinearLayout digitalTimeZoneLayout;

	/**
	 * Colour rows; each holds a label and an image button tinted with the stored colour.
	 */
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

	/**
	 * Labels restyled between PlainText and DisabledText to mirror whether the control next to
	 * them is enabled.
	 */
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

	/**
	 * Labels for the battery percent check boxes, styled to follow the watch and phone battery
	 * switches.
	 */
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

	/**
	 * Colour row labels; several get their text reassigned in setupVariables, so the field names
	 * do not match what the user reads.
	 */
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

	/**
	 * Labels of the heart rate vibrate and hourly vibrate switches, greyed out with their
	 * controls.
	 */
	private TextView heartRateVibrateTextView;
	private TextView hourlyVibrtateTextView;

	/**
	 * Wearable API client built in onCreateView. sendData connects it on demand; mTaskDisconnect,
	 * onResume and onDestroy disconnect it.
	 */
	private GoogleApiClient googleApiClient;

	/**
	 * Face last passed to loadFeatureWatchface. The card's click handlers read this field when
	 * tapped, not when the card was filled.
	 */
	private WatchFace featureWatchFace;

	/**
	 * Size buttons (large, small) and placement buttons (top, middle, bottom). setWallpaperButtons
	 * tints the chosen one of each group with the theme accent colour and the others white.
	 */
	private ImageButton largeWallpaperButton, topWallpaperButton, middleWallpaperButton, bottomWallpaperButton, smallWallpaperButton;
	private ImageButton setLiveWallpaperButton;
	/**
	 * Colour picker buttons; each is tinted with its stored colour and starts MainActivity with a
	 * picker action when tapped.
	 */
	private ImageButton numberColorImageButton, secondsColorImageButton, minutesColorImageButton;
	private ImageButton hoursColorImageButton, background1ColorImageButton, background2ColorImageButton;
	private ImageButton glow1ColorImageButton, glow2ColorImageButton, highlightColorImageButton;
	private ImageButton wallpaperTintColorImageButton, backgroundColorImageButton;
	private ImageButton glowColorImageButton, ambientColorImageButton, textColorImageButton;
	private ImageButton text1ColorImageButton, text2ColorImageButton;
	private ImageButton highlight1ColorImageButton, highlight2ColorImageButton;
	private ImageButton led1ColorImageButton, led2ColorImageButton, led3ColorImageButton;
	private ImageButton led4ColorImageButton, led5ColorImageButton, led6ColorImageButton;

	/**
	 * Sale banner, shown only by displaySale for non-premium users while a sale runs.
	 */
	private RelativeLayout saleRelativeLayout;
	private RelativeLayout widgetRewardsRelativeLayout;
	/**
	 * Pulsing attention rings behind the rewards unlock buttons; started in setupVariables, their
	 * panels shown or hidden by displayRewards.
	 */
	private PulsatorLayout widgetPulsatorLayout;
	private PulsatorLayout colorsPulsatorLayout;
	private RelativeLayout colorsRewardsRelativeLayout;
	private Button refreshButton;
	private ImageButton widgetUnlockButton;
	private ImageButton colorsUnlockButton;
	private Button unlockButton;
	/**
	 * Eight widget frame choices; toggleWidgetButtons keeps exactly one of them selected.
	 */
	private ImageButton widgetButton1;
	private ImageButton widgetButton2;
	private ImageButton widgetButton3;
	private ImageButton widgetButton4;
	private ImageButton widgetButton5;
	private ImageButton widgetButton6;
	private ImageButton widgetButton7;
	private ImageButton widgetButton8;

	/**
	 * Floating action button owned by MainActivity and fetched with getFab. A tap syncs settings
	 * to the watch and a long press toggles whether the face is active.
	 */
	private Fab syncButton;

	/** Holds the current state of the settings **/
	private static SharedPreferences sharedPrefs;
	/**
	 * One editor shared by every write in the class. Because it is reused, a put without commit,
	 * as in batterySaverMode, is written by whichever commit on this editor comes next. Both
	 * fields are static, so every instance shares them and the latest onCreateView decides which
	 * preferences they point to.
	 */
	private static SharedPreferences.Editor prefEditor;
	/**
	 * Digital clock time zone as both the spinner index and the zone id; index 0 is stored with
	 * the id "default". Both forms are kept so the spinner can be restored by index and the watch
	 * can receive the id.
	 */
	private String digitalTimeZoneSelectedId;
	private int digitalTimeZoneSelected;
	/**
	 * Analog clock time zone, stored the same way as the digital one: index for the spinner, id or
	 * "default" for the watch.
	 */
	private String analogTimeZoneSelectedId;
	private int analogTimeZoneSelected;
	/**
	 * Time zone ids read from res/xml/timezones and sorted alphabetically, with the localized
	 * default label inserted at index 0. Both time zone spinners wrap this same list, so an index
	 * means the same zone in each.
	 */
	private ArrayList<String> timeZoneArrayList;

	/**
	 * Colour ints mirrored from preferences by setColors. They are 0 until setColors runs, which
	 * setupBooleans does before setupVariables reads them as fallbacks for the button tints.
	 */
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
	/**
	 * One-based index into dateFormatArray. The spinner stores position + 1 and setPremiumOptions
	 * selects dateFormat - 1; the default 2 selects the second format.
	 */
	private int dateFormat;
	/**
	 * One of DIGITAL_STOPWATCH, DIGITAL_TIMER or DIGITAL_ALARM; these constants equal the digital
	 * action spinner positions 0 to 2.
	 */
	private int touchDigitalAction;
	private String[] dateFormatArray;
	/**
	 * Length of the heart rate history, 10 to 50 in steps of 5, matching heartRateHistoryQtyArray;
	 * the default is 15.
	 */
	private int heartRateHistoryQty;
	/**
	 * Awake time in milliseconds, always one of the five *_SECONDS constants; the spinner shows
	 * the same values in seconds.
	 */
	private int awakeTime;
	/**
	 * Number of gradient colours, 2 to 6, written as spinner position + 2.
	 */
	private int gradientQty;
	/**
	 * Index into the full weatherProviderArray, not into the possibly filtered spinner list.
	 */
	private int weatherProvider;
	/**
	 * Seek bar progress on a 0 to 250 scale; 125 is the default.
	 */
	private int animationSnowQty;
	/**
	 * Animation speed 1 to 5, written as spinner position + 1.
	 */
	private int animationSpeed;
	/**
	 * Milliseconds between heart rate updates, kept as a long because the preference is stored
	 * with putLong. The spinner offers 1 to 180 minutes, and 30 minutes (1,800,000 ms) is both the
	 * default and the fallback.
	 */
	private long heartRateUpdateInterval;

	private Spinner heartRateHistoryQtySpinner;
	private Spinner heartRateUpdateSpinner;
	private Spinner animationSpeedSpinner;
	private TextView heartRateHistoryQtyTextView;
	private TextView heartRateUpdateTextView;
	private SeekBar animationSnowQtySeekBar;
	/**
	 * Mirrors of boolean preferences, loaded by setupBooleans and kept current by onCheckedChanged
	 * and the preference listener. syncData sends these fields rather than re-reading preferences,
	 * so they must be updated before a sync.
	 */
	private boolean isHeartRateSwitch;
	private boolean isHeartRateVibrate;
	private boolean isHourlyVibrateSwitch;
	private boolean isUnreadNotificationsSwitch;
	private boolean isArmyTimeSwitch;
	private boolean isInteractiveOptionsSwitch;
	private boolean isWallpaperTintSwitch;

	/**
	 * More boolean mirrors with the same rule: each one is written to preferences at the same
	 * moment it changes here.
	 */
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
	/**
	 * isPremium comes from MainActivity and gates paid controls, syncing and the rewards panels.
	 * premiumVersion is set true by setPremiumOptions on success and survives recreation through
	 * onSaveInstanceState.
	 */
	private boolean isPremium;
	private boolean premiumVersion;
	private boolean isRomanRadio;
	private boolean isCelciusRadio;
	private boolean isFarenheitRadio;
	/**
	 * Set by unlockColors after a reward; lets syncData send colours for a free user. It lives
	 * only in this instance, since nothing here stores it.
	 */
	private boolean isColorsUnlocked;
	/**
	 * Set by unlockWidget after a reward; like isColorsUnlocked it is held only in this instance.
	 */
	private boolean isWidgetUnlocked;
	private boolean isWeatherSwitch;
	private boolean isWatchPercent;
	private boolean isPhonePercent;
	private boolean isBatterySaver;
	private boolean isSmoothSwitch;

	/**
	 * Percent check boxes, enabled only while their battery switch is on.
	 */
	private CheckBox watchPercentCheckBox;
	private CheckBox phonePercentCheckBox;

	/**
	 * mTaskDisconnect removes its own pending copies and disconnects the client. onConnected
	 * reposts it 2000 ms after each send result, so the client stays connected through a burst of
	 * sends.
	 */
	private Handler mHandlerDisconnect;
	private Runnable mTaskDisconnect;

	/**
	 * The eight widget frame buttons in numeric order, so index n in toggleWidgetButtons and in
	 * the widgetImage preference means widgetButton n + 1.
	 */
	private ArrayList<ImageButton> widgetButtonsArrayList;

    private final String TAG = "SettingsFragment";

    /**
     * Incremented before each data item is built, so consecutive requests to the same path always
     * differ in their id field even when every setting is unchanged.
     */
    private int messageIncrement = 0;

    // Color modes
    private final int OUTLINE_MODE = 0;
    /**
     * Screen mode values stored under the screenMode preference. OUTLINE_MODE, 0, is the default,
     * the fallback for unknown values and the mode battery saver forces.
     */
    private final int FULL_COLOR_MODE = 1;
    private final int GRAYSCALE_MODE = 2;
    private final int GLOW_MODE = 3;

    private boolean isAbrev = false;

    /**
     * Spinner labels. Each listener maps position to value with its own switch, so changing an
     * entry here also needs the matching case changed in that listener and in setPremiumOptions.
     */
    private String[] animationSpeedArray = new String[]{"1", "2", "3", "4", "5"};
    private String[] animationSnowQtyArray = new String[]{"1", "2", "3", "4", "5", "6"};
    private String[] gradientQtyArray = new String[]{"2", "3", "4", "5", "6"};
    /**
     * Position i holds the label for 10 + 5 × i entries; getHeartRateHistoryPosition is the
     * inverse.
     */
    private String[] heartRateHistoryQtyArray = new String[]{"10", "15", "20", "25", "30", "35", "40", "45", "50"};

    // Digital modes
    private final int DIGITAL_STOPWATCH = 0;
    /**
     * Equal to the digital action spinner positions, so setPremiumOptions can select position
     * touchDigitalAction for these three values.
     */
    private final int DIGITAL_TIMER = 1;
    private final int DIGITAL_ALARM = 2;

    // Awake times, in seconds and milliseconds
    private String[] awakeTimeArray = new String[]{"5", "7", "10", "15", "20"};
    /**
     * Millisecond values matching awakeTimeArray in order: position 0 is 5 s, 5000 ms, and
     * position 4 is 20 s, 20000 ms.
     */
    private final int FIVE_SECONDS = 5000;
    private final int SEVEN_SECONDS = 7000;
    private final int TEN_SECONDS = 10000;
    private final int FIFTEEN_SECONDS = 15000;
    private final int TWENTY_SECONDS = 20000;

    // Which settings are shown
    private boolean basicTitle_display = true;
    /**
     * Static layout switches read once in setupVariables. A false value hides the row with GONE,
     * so these flags decide which settings this face offers regardless of premium state.
     */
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
     * Preferences file name. setupThemeFiles also splits it on "_", so the theme file is named
     * Roboxic.thm.
     */
    private final String SHARED_PREF_NAME = "Roboxic_Prefs";

    /**
     * False while setPremiumOptions pushes restored values into the controls, which fires
     * onCheckedChanged for each change. Handlers check it before raising isUpdateWidget, so
     * restoring state does not request a widget refresh.
     */
    private boolean everythingSetup = false;

    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly; a listener with
     * no other reference could be collected and stop firing. It reacts to writes from anywhere,
     * this class's own commits included, and pushes the new values into the matching controls.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    Log.d(TAG, "onSharedPreferenceChanged: " + key);

                    // A key whose view is not built yet, or a null drawWatchFace under
                    // previewActive, throws inside the switch; the catches keep one failing key
                    // from ending the listener.
                    try {
                        switch (key) {
                            case "isWatchSwitch":
                                // Re-applying a value the switch already shows fires nothing,
                                // because CompoundButton only notifies on an actual state change.
                                // The echo of this fragment's own commit therefore does not loop
                                // back into onCheckedChanged.
                                isWatchSwitch = sharedPreferences.getBoolean(key, false);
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
                                // Defaults to true here, as in setupBooleans, so a missing key
                                // shows the digital clock as on.
                                isDigitalSwitch = sharedPreferences.getBoolean(key, true);
                                if (digitalSwitch != null) {
                                    digitalSwitch.setChecked(isDigitalSwitch);
                                    // The time zone label follows the digital switch, mirroring
                                    // what setPremiumOptions and onCheckedChanged do for the same
                                    // label.
                                    if (isDigitalSwitch)
                                        digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                                    else
                                        digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);

                                }
                                break;
                            case "isDateSwitch":
                                // Defaults to true like the digital switch; the date format label
                                // is greyed out when the date is off.
                                isDateSwitch = sharedPreferences.getBoolean(key, true);
                                if (dateSwitch != null) {
                                    dateSwitch.setChecked(isDateSwitch);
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
                            // WeatherService writes this after each fetch; a face not yet set up
                            // reads the weather when it is.
                            case "weatherUpdated":
                                // The preview only takes the new weather once it is ready.
                                // setLastWeatherUpdate runs either way, so the label shows the
                                // latest fetch time even before the preview exists.
                                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady())
                                    drawWatchFace.setWeather();
                                setLastWeatherUpdate();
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
                            case "displayRewardsVideo":
                                // The flag's value is read inside displayRewards, so any change to
                                // it re-evaluates the rewards panels.
                                displayRewards();
                                break;
                            case "previewActive":
                                // True while the full-screen preview is open: the inline preview
                                // stops refreshing so only one renders, and it starts again when
                                // the flag turns false.
                                if (sharedPreferences.getBoolean(key, false))
                                    drawWatchFace.endWatchRefresh();
                                else
                                    drawWatchFace.start();
                                break;
                            case "wallpaperTintColorPicker":
                                // Reads the colour from preferences rather than from
                                // wallpaperTintColorPicker, because the field may still hold the
                                // previous value when this key changes.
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
    /**
     * Current screen mode, one of the *_MODE constants. setupBooleans loads it, the radio handlers
     * update it and setPremiumOptions shows it by checking one radio.
     */
    private int screenMode = OUTLINE_MODE;

    /**
     * Builds only the disconnect machinery; preferences and views are not touched until
     * onCreateView. The Handler binds to the looper of the thread creating the fragment.
     */
    public SettingsFragment() {
        mHandlerDisconnect = new Handler();

        // Disconnects the Google API client
        mTaskDisconnect = new Runnable() {
            @Override
            public void run() {
                // Clears any other queued copy so at most one disconnect is pending.
                mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
                // googleApiClient is assigned in onCreateView, which runs before any send can
                // schedule this task.
                googleApiClient.disconnect();
            }
        };
    }

    /**
     * Builds the screen in a fixed order. Preferences come first because every later step reads
     * them; setupBooleans precedes setupVariables because the views are primed from the loaded
     * fields; setupVariables precedes setPremiumOptions because that method reads the views it
     * creates. The built-in colour themes are rewritten on every call while storage permission is
     * held.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // Stored for later use; the local inflater in displayWallpaperPickerDialog and
        // setColorsName is fetched separately.
        this.inflater = inflater;
        this.container = container;

        // Don't Destroy Class On Rotation
        setRetainInstance(true);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.fragment_settings_tab, container, false);

        //SharedPreferences
        sharedPrefs = getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // The editor and listener registration are redone on each onCreateView; the preferences
        // keep listeners in a map keyed by the listener, so registering the same object again does
        // not duplicate it.
        prefEditor = sharedPrefs.edit();
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);

        // Initialize Peltera Data
        pelteraData = new PelteraData(getContext(), "data", "YOUR_DATA_KEY");

        // Built but not connected; sendData connects it only when there is something to send.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // Restores the flag saved by onSaveInstanceState; a fresh start begins as not premium
        // until setPremiumOptions runs with success.
        if (savedInstanceState != null)
            premiumVersion = savedInstanceState.getBoolean("premiumVersion", false);
        else
            premiumVersion = false;

        // Cleared before setup. Setup fires many check listeners, but those only raise
        // isUpdateWidget after everythingSetup becomes true.
        prefEditor.putBoolean("isUpdateWidget", false).commit();

        // Loads every setting field and the colours from preferences; must come before
        // setupVariables reads them.
        setupBooleans();

        // Finds views and attaches listeners; the controls are enabled and checked afterwards by
        // setPremiumOptions.
        setupVariables();

        // Read from MainActivity's static state each time the view is built.
        isPremium = MainActivity.isPremiumVersion();

        //Disable some settings if not premium
        setPremiumOptions(isPremium);

        //Save the default color theme when storage can be written
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            // Rewrites the six built-in themes at the top of the theme file, keeping any user
            // themes below them.
            saveDefaultColorTheme();
        }

        // Returned unattached; the fragment manager places it in the container.
        return rootview;
    }

    /**
     * Keeps premiumVersion across recreation; onCreateView reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("premiumVersion", this.premiumVersion);
        super.onSaveInstanceState(savedInstanceState);
    }

    // Shows the sale banner only to non-premium users
    public void displaySale(Boolean saleRunning) {
        // Premium is read from MainActivity at call time, so a completed purchase hides the banner
        // even when saleRunning is true.
        if (!MainActivity.isPremiumVersion() && saleRunning)
            saleRelativeLayout.setVisibility(View.VISIBLE);
        else
            saleRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Finds every control under rootview, applies the *_display flags, attaches listeners and
     * primes each control from the fields setupBooleans loaded. It only wires views; enabling and
     * checking are left to setPremiumOptions. Because listeners are attached here first, the later
     * setChecked and setSelection calls reach them and rewrite the same values.
     */
    public void setupVariables() {
        Log.d(TAG, "setupVariables()");
        basicTitle = (TextView) rootview.findViewById(R.id.basicTitle_textView);
        setVisibility(basicTitle, basicTitle_display);
        premiumTitle = (TextView) rootview.findViewById(R.id.premiumTitle_textView);
        setVisibility(premiumTitle, premiumTitle_display);

        saleRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.sale_relativeLayout);

        //Switch 24 hour mode
        armyTimeSwitchLayout = (LinearLayout) rootview.findViewById(R.id.armyTime_linearLayout);
        // setVisibility uses GONE for false, so hidden rows take no space in the layout.
        setVisibility(armyTimeSwitchLayout, armyTime_display);
        armyTimeSwitch = null;
        armyTimeSwitch = (Switch) rootview.findViewById(R.id.armyTime_switch);
        // Every switch registered with this fragment is dispatched by view id in onCheckedChanged,
        // so a new switch also needs a case there.
        armyTimeSwitch.setOnCheckedChangeListener(this);
        armyTimeSwitch.setHapticFeedbackEnabled(true);
        armyTimeSwitch.setOnTouchListener(new HapticListner());

        //Analog Clock
        analogSwitchLayout = (LinearLayout) rootview.findViewById(R.id.analog_linearLayout);
        // The analog switch row and its time zone row both follow analogClock_display.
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
        // Hourly vibrate is enabled only while the analog clock is on; setPremiumOptions and the
        // analog case in onCheckedChanged keep that rule.
        hourlyVibrtateSwitch = (Switch) rootview.findViewById(R.id.hourlyVibrate_switch);
        hourlyVibrtateSwitch.setOnCheckedChangeListener(this);
        hourlyVibrtateSwitch.setHapticFeedbackEnabled(true);
        hourlyVibrtateSwitch.setOnTouchListener(new HapticListner());

        hourlyVibrtateTextView = (TextView) rootview.findViewById(R.id.hourlyVibrate_textView);

        analogTimeZoneSpinner = (Spinner) rootview.findViewById(R.id.analog_timezone_spinner);

        // Reaches into Spinner's private mPopup field to cap the dropdown at 500 px. Where the
        // field is missing, inaccessible or not a ListPopupWindow, as with a dialog-mode spinner,
        // the lookup or cast throws, the catch swallows it, and the default height stays.
        try {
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

        // Must run before the adapter below is built, since the adapter wraps timeZoneArrayList
        // directly.
        loadTimesZones();

        // The spinner shows zone ids, not the labels read from the xml, with the default label as
        // the first row.
        ArrayAdapter<String> timeZoneAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        analogTimeZoneSpinner.setAdapter(timeZoneAdapter);
        analogTimeZoneSpinner.setHapticFeedbackEnabled(true);
        analogTimeZoneSpinner.setOnTouchListener(new HapticListner());

        // Also runs for programmatic setSelection calls such as the one in setPremiumOptions, so
        // it must tolerate rewriting the values already stored.
        analogTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "Analog Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));

                prefEditor.putInt("analogTimeZoneSelected", position).commit();
                analogTimeZoneSelected = position;

                // Index 0 is the localized default label rather than a zone id, so it is stored as
                // the literal "default"; any other index stores the id, for example index 3 stores
                // timeZoneArrayList.get(3).
                if (position == 0) {
                    analogTimeZoneSelectedId = "default";
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                } else {
                    analogTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                }

                // Refresh is stopped, zones are reapplied and refresh is restarted, the same
                // stop-apply-start pattern used for numbers, temperature units and colour themes.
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
        // The smooth second hand row is shown or hidden by its display flag, but the switch is
        // still wired, so batterySaverMode can uncheck it either way.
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

        // Same 500 px popup cap as the analog spinner, with the same silent fallback.
        digitalTimeZoneSpinner = (Spinner) rootview.findViewById(R.id.digital_timezone_spinner);
        try {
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

        // Shares timeZoneArrayList with the analog spinner, so both list the same zones at the
        // same indices.
        ArrayAdapter<String> digitalTimeZoneAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        digitalTimeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        digitalTimeZoneSpinner.setAdapter(digitalTimeZoneAdapter);
        digitalTimeZoneSpinner.setHapticFeedbackEnabled(true);
        digitalTimeZoneSpinner.setOnTouchListener(new HapticListner());
        digitalTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "**-** Digital Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));

                prefEditor.putInt("digitalTimeZoneSelected", position).commit();
                digitalTimeZoneSelected = position;

                // Same encoding as the analog spinner: index 0 becomes "default", others the zone
                // id.
                if (position == 0) {
                    digitalTimeZoneSelectedId = "default";
                    prefEditor.putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId).commit();
                } else {
                    digitalTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId).commit();
                }

                // Same stop-apply-start redraw as the analog zone; the preview reads both zones in
                // setTimeZones.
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
        // The touch action row is shown and hidden with the digital clock row.
        setVisibility(digitalActionLayout, digitalClock_display);
        digitalActionTextView = (TextView) rootview.findViewById(R.id.digital_action_textView);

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
                // The label text is only logged; the stored value comes from the position.
                String value = parent.getAdapter().getItem(position).toString();

                Log.d(TAG, "DigitalAction: " + value);
                // Positions 0 and 1 map to the stopwatch and timer constants, equal to the
                // positions themselves.
                if(position == 0) {
                    touchDigitalAction = DIGITAL_STOPWATCH;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
                else if(position == 1){
                    touchDigitalAction = DIGITAL_TIMER;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                } else {
                    touchDigitalAction = DIGITAL_ALARM;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Battery Saver
        batterySaverSwitch = (Switch) rootview.findViewById(R.id.batterySaver_switch);
        batterySaverSwitch.setHapticFeedbackEnabled(true);
        batterySaverSwitch.setOnTouchListener(new HapticListner());
        batterySaverSwitch.setOnCheckedChangeListener(this);

        //Date_layout
        dateSwitchLayout = (LinearLayout) rootview.findViewById(R.id.date_linearLayout);
        setVisibility(dateSwitchLayout, date_display);
        dateSwitch = (Switch) rootview.findViewById(R.id.date_switch);
        dateSwitch.setOnCheckedChangeListener(this);
        dateSwitch.setHapticFeedbackEnabled(true);
        dateSwitch.setOnTouchListener(new HapticListner());

        dateTextView = (TextView) rootview.findViewById(R.id.date_textView);

        // Builds the sample strings listed by the date format spinner; the spinner index plus one
        // is the stored dateFormat value.
        dateFormatArray = new DateFormatter(1, 1, isAbrev).getDateFormats();

        //Dateformat layout
        dateFormatTextView = (TextView) rootview.findViewById(R.id.dateFormat_textView);
        // Hidden with GONE; later restyling of this label still runs but shows nothing.
        setVisibility(dateFormatTextView, false);

        ArrayAdapter<String> dateFormatAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, dateFormatArray);
        dateFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        dateFormatSpinner = (Spinner) rootview.findViewById(R.id.dateFormat_spinner);

        // Same 500 px popup cap as the time zone spinners.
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
                Log.d(TAG, "Date Format: " + parent.getAdapter().getItem(position).toString() + " Position: " + position + " id: " + id);

                // Stored one-based: position 0 becomes dateFormat 1, and setPremiumOptions
                // subtracts one to select it again.
                dateFormat = position + 1;

                prefEditor.putInt("dateFormat", dateFormat).commit();
                // Unlike most spinners here, a date format change also requests a widget refresh,
                // and it does so even during setup.
                prefEditor.putBoolean("isUpdateWidget", true).commit();

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    // Only the date strings are rebuilt; no stop and restart is needed for this
                    // change.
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
        // The animate switch row and the animation speed row share animate_display.
        setVisibility(animateSwitchLayout, animate_display);

        animationSpeedLayout = (LinearLayout) rootview.findViewById(R.id.animationSpeed_linearLayout);
        setVisibility(animationSpeedLayout, animate_display);

        animateSwitch = (Switch) rootview.findViewById(R.id.animate_switch);

        // Guarded because findViewById returns null when the layout has no view with this id.
        if (animateSwitch != null) {
            animateSwitch.setOnCheckedChangeListener(this);
            animateSwitch.setHapticFeedbackEnabled(true);
            animateSwitch.setOnTouchListener(new HapticListner());
        }

        animateTextView = (TextView) rootview.findViewById(R.id.animateSwitch_textView);

        //Every other second
        everyOtherLayout = (LinearLayout) rootview.findViewById(R.id.every_other_linearLayout);
        // The every-other-second row is always hidden; the switch is still wired and set by
        // setPremiumOptions.
        setVisibility(everyOtherLayout, false);

        everyOtherSwitch = (Switch) rootview.findViewById(R.id.every_other_switch);

        if (everyOtherSwitch != null) {
            everyOtherSwitch.setOnCheckedChangeListener(this);
            everyOtherSwitch.setHapticFeedbackEnabled(true);
            everyOtherSwitch.setOnTouchListener(new HapticListner());
        }

        everyOtherTextView = (TextView) rootview.findViewById(R.id.every_other_textView);

        animationSpeedTextView = (TextView) rootview.findViewById(R.id.animationSpeed_textView);

        ArrayAdapter<String> animationSpeedAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, animationSpeedArray);
        animationSpeedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        animationSpeedSpinner = (Spinner) rootview.findViewById(R.id.animationSpeed_spinner);
        animationSpeedSpinner.setAdapter(animationSpeedAdapter);
        animationSpeedSpinner.setHapticFeedbackEnabled(true);
        animationSpeedSpinner.setOnTouchListener(new HapticListner());
        animationSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "Animation Speed: " + parent.getAdapter().getItem(position).toString() + " Position: " + position + " id: " + id);
                // okToGetSpeed is false before and true after the write, so a reader checking the
                // flag sees false while the new speed is being stored.
                prefEditor.putBoolean("okToGetSpeed", false).commit();
                // Only a premium user with a ready preview changes the speed; otherwise the flag
                // toggles but no speed is written.
                if (drawWatchFace != null && isPremium && drawWatchFace.isWatchfaceReady()) {
                    switch (position) {
                        case 0:
                            // Position maps to speed position + 1: position 0 → 1, position 4 → 5.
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
                            // Unreachable for the five-entry adapter; stores speed 2 if the array
                            // grows.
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
        // The snow quantity row follows animate_display like the other animation rows.
        setVisibility(animationSnowQtyLayout, animate_display);

        animationSnowQtyTextView = (TextView) rootview.findViewById(R.id.animationSnowQty_textView);

        animationSnowQtySeekBar = (SeekBar) rootview.findViewById(R.id.animationSnowQty_seekBar);
        animationSnowQtySeekBar.setHapticFeedbackEnabled(true);
        animationSnowQtySeekBar.setOnTouchListener(new HapticListner());
        // setProgress runs twice on purpose: before setMax the bar still has its default maximum
        // of 100, so a stored 125 is clamped to 100; after setMax(250) the second call restores
        // 125.
        animationSnowQtySeekBar.setProgress(animationSnowQty);
        animationSnowQtySeekBar.setMax(250);
        animationSnowQtySeekBar.setProgress(animationSnowQty);

        animationSnowQtySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the finger lifts, not on every drag step, so each gesture causes
                // one preference write.
                animationSnowQty = seekBar.getProgress();
                prefEditor.putInt("animationSnowQty", animationSnowQty).commit();

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        //GradientQty_linearLayout
        gradientQtyLayout = (LinearLayout) rootview.findViewById(R.id.gradientQty_linearLayout);
        // The gradient row is always hidden; its spinner is still enabled or disabled with the
        // gradient glow switch.
        setVisibility(gradientQtyLayout, false);
        gradientQtyTextView = (TextView) rootview.findViewById(R.id.gradientQty_textView);
        gradientQtyTextView.setText(getText(R.string.colors));

        ArrayAdapter<String> gradientQtyAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, gradientQtyArray);
        gradientQtyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        gradientQtySpinner = (Spinner) rootview.findViewById(R.id.gradientQty_spinner);

        gradientQtySpinner.setAdapter(gradientQtyAdapter);
        gradientQtySpinner.setHapticFeedbackEnabled(true);
        gradientQtySpinner.setOnTouchListener(new HapticListner());

        gradientQtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same gating as animation speed: nothing is written for free users or before the
                // preview is ready.
                if (drawWatchFace != null && isPremium && drawWatchFace.isWatchfaceReady()) {
                    switch (position) {
                        case 0:
                            // Position maps to colour count position + 2: position 0 → 2 colours,
                            // position 4 → 6.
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
                            // Unreachable for the five-entry adapter; falls back to two colours.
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
        // The analog animation row is always hidden; the switch is still wired and restored by
        // setPremiumOptions.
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
        // Background switch rows each follow their own display flag; all three are hidden by
        // default.
        setVisibility(backgroundSwitchLayout, backgroundSwitch_display);

        backgroundSwitch = (Switch) rootview.findViewById(R.id.background_switch);
        backgroundSwitch.setOnCheckedChangeListener(this);
        backgroundSwitch.setHapticFeedbackEnabled(true);
        backgroundSwitch.setOnTouchListener(new HapticListner());

        backgroundTextView = (TextView) rootview.findViewById(R.id.background_textView);
        // Label text comes from resources here rather than from the layout.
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
        // Only the plain glow switch row is shown by default; glow1 and glow2 rows are hidden.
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
        // The glow1 switch is labelled as the outline option and glow2 as the gradient option; the
        // gradient quantity spinner depends on glow2.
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
        // The same layout is fetched twice; its visibility ends up following numbersType_display,
        // the later call.
        setVisibility(numbersRadioGroupLayout, numbersType_display);

        numbersRadioGroup = (RadioGroup) rootview.findViewById(R.id.numbers_radioGroup);

        numbersRadio = (RadioButton) rootview.findViewById(R.id.numbers_radioButton);
        numbersRadio.setOnCheckedChangeListener(this);
        numbersRadio.setHapticFeedbackEnabled(true);
        numbersRadio.setOnTouchListener(new HapticListner());

        romanRadio = (RadioButton) rootview.findViewById(R.id.roman_radioButton);
        romanRadio.setOnCheckedChangeListener(this);
        romanRadio.setHapticFeedbackEnabled(true);
        romanRadio.setOnTouchListener(new HapticListner());

        // Fires onCheckedChanged for the numbers switch if the state changes, persisting the value
        // and enabling or disabling the numeral radios before everythingSetup is set.
        numbersSwitch.setChecked(isNumbersSwitch);

        //PeekCardText_linearLayout
        peekCardTextLayout = (LinearLayout) rootview.findViewById(R.id.peekCardText_linearLayout);
        // Peek card rows are hidden when the hasAndroidWear2 preference is true; setPeekCards
        // repeats the check later.
        setVisibility(peekCardTextLayout, showPeekCard());

        //PeekCardRadio_linearLayout
        peekCardRadioGroupLayout = (LinearLayout) rootview.findViewById(R.id.peekCardRadio_linearLayout);
        setVisibility(peekCardRadioGroupLayout, showPeekCard());

        peekCardTextView = (TextView) rootview.findViewById(R.id.peekCard_textView);

        peekCardRadioGroup = (RadioGroup) rootview.findViewById(R.id.peekCard_radioGroup);

        peekCardSmallRadio = (RadioButton) rootview.findViewById(R.id.peekCard_small_radioButton);
        peekCardSmallRadio.setOnCheckedChangeListener(this);
        peekCardSmallRadio.setHapticFeedbackEnabled(true);
        peekCardSmallRadio.setOnTouchListener(new HapticListner());

        peekCardLargeRadio = (RadioButton) rootview.findViewById(R.id.peekCard_large_radioButton);
        peekCardLargeRadio.setOnCheckedChangeListener(this);
        peekCardLargeRadio.setHapticFeedbackEnabled(true);
        peekCardLargeRadio.setOnTouchListener(new HapticListner());

        //AmbientModeText_linearLayout
        ambientModeTextLayout = (LinearLayout) rootview.findViewById(R.id.screenMode_linearLayout);

        // The screen mode title and radio rows share ambientMode_display.
        setVisibility(ambientModeTextLayout, ambientMode_display);

        //AmbientModeRadio_linearLayout
        ambientModeRadioGroupLayout = (LinearLayout) rootview.findViewById(R.id.ambientModeRadio_linearLayout);
        setVisibility(ambientModeRadioGroupLayout, ambientMode_display);

        ambientModeTextView = (TextView) rootview.findViewById(R.id.screenMode_textView);
        // Title text is set from resources rather than from the layout.
        ambientModeTextView.setText(R.string.screen_mode);

        ambientModeRadioGroup = (RadioGroup) rootview.findViewById(R.id.ambientMode_radioGroup);

        outlineRadio = (RadioButton) rootview.findViewById(R.id.screenMode_outline_radioButton);
        outlineRadio.setOnCheckedChangeListener(this);
        outlineRadio.setHapticFeedbackEnabled(true);
        outlineRadio.setOnTouchListener(new HapticListner());

        grayscaleRadio = (RadioButton) rootview.findViewById(R.id.screenMode_grayscale_radioButton);
        grayscaleRadio.setOnCheckedChangeListener(this);
        grayscaleRadio.setHapticFeedbackEnabled(true);
        grayscaleRadio.setOnTouchListener(new HapticListner());

        glowRadio = (RadioButton) rootview.findViewById(R.id.screenMode_glow_radioButton);
        // Hidden from the user but still wired, so a stored GLOW_MODE can still check it and
        // battery saver can uncheck it.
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

        // Labels are seconds; the listener maps positions to the millisecond constants.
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
                Log.d(TAG, "DigitalAction: " + value);

                // Any awake time longer than the shortest switches battery saver off. Position 0,
                // 5 s, is the value battery saver itself selects, so choosing it leaves the saver
                // on.
                if(position != 0 ) {
                    batterySaverMode(false);
                }

                if(position == 0) {
                    // Position to milliseconds: 0 → 5000, 1 → 7000, 2 → 10000, 3 → 15000, 4 →
                    // 20000.
                    awakeTime = FIVE_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }

                else if(position == 1) {
                    awakeTime = SEVEN_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }

                else if(position == 2) {
                    awakeTime = TEN_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }

                else if(position == 3) {
                    awakeTime = FIFTEEN_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }

                else if(position == 4) {
                    awakeTime = TWENTY_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }

                else {
                    // Fallback for positions beyond the five labels; the shortest awake time.
                    awakeTime = FIVE_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        backgroundColorLayout = (LinearLayout) rootview.findViewById(R.id.backgroundColor_linearLayout);
        // Hidden by default; the button is still tinted and enabled like the visible ones.
        setVisibility(backgroundColorLayout, backgroundColor_display);

        backgroundColorTextView = (TextView) rootview.findViewById(R.id.backgroundColor_textView);

        backgroundColorImageButton = (ImageButton) rootview.findViewById(R.id.backgroundColor_imageButton);
        backgroundColorImageButton.setOnClickListener(this);
        backgroundColorImageButton.setHapticFeedbackEnabled(true);
        backgroundColorImageButton.setOnTouchListener(new HapticListner());

        // Each colour button is tinted from its stored colour, falling back to the field, which
        // setColors loaded during setupBooleans.
        int backgroundColor = sharedPrefs.getInt("backgroundColorPicker", backgroundColorPicker);
        backgroundColorImageButton.setColorFilter(backgroundColor);

        //Background1
        background1ColorLayout = (LinearLayout) rootview.findViewById(R.id.background1Color_linearLayout);
        setVisibility(background1ColorLayout, background1Color_display);

        background1ColorTextView = (TextView) rootview.findViewById(R.id.background1Color_textView);
        // Visible labels are reassigned from string resources while ids and preference keys keep
        // their own names: background1 is labelled highlight colour 1 and background2 highlight
        // colour 2.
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
        // The glow label is numbered 1 to 5 across the highlight, highlight1, highlight2, led1 and
        // led2 rows.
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
        // led3 to led5 are labelled as date colours 1 to 3.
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
        // led6 is labelled gradient 6; its row is hidden by led6Color_display.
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
        // The glow colour row is labelled as the battery colour, glow1 as watch battery and glow2
        // as phone battery.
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
        // The ambient colour button uses the ambientOutline ids in the layout.
        ambientColorTextView.setText(getString(R.string.ambient_mode));

        ambientColorImageButton = (ImageButton) rootview.findViewById(R.id.ambientOutlineColor_imageButton);
        ambientColorImageButton.setOnClickListener(this);
        ambientColorImageButton.setHapticFeedbackEnabled(true);
        ambientColorImageButton.setOnTouchListener(new HapticListner());

        int ambientColor = sharedPrefs.getInt("ambientColorPicker", ambientColorPicker);
        ambientColorImageButton.setColorFilter(ambientColor);

        //numberColorLayout
        numbersColorLayout = (LinearLayout) rootview.findViewById(R.id.numbersColor_linearLayout);
        // Hidden by default; numberColorPicker is not among the colours setColors loads or
        // syncData sends.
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
        // Minutes and hours colours are labelled digital clock 1 and 2; setFabColors also uses
        // them for the action button.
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
        // Text colours are labelled by what they colour on the face: heart rate, weather
        // conditions and step counter.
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

        // The setOnClickListener(this) call is replaced by the anonymous listener below, because a
        // view keeps only one click listener; taps go to loadColors, not to onClick.
        loadColorsButton = (Button)rootview.findViewById(R.id.load_colors_button);
        loadColorsButton.setOnClickListener(this);
        loadColorsButton.setHapticFeedbackEnabled(true);
        loadColorsButton.setOnTouchListener(new HapticListner());
        loadColorsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadColors();
            }
        });

        // Same replacement as the load button: taps go to setColorsName.
        saveColorsButton = (Button)rootview.findViewById(R.id.save_colors_button);
        saveColorsButton.setOnClickListener(this);
        saveColorsButton.setHapticFeedbackEnabled(true);
        saveColorsButton.setOnTouchListener(new HapticListner());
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

        // Percent check box for the watch battery; enabled only while the watch switch is on.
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

        // Percent check box for the phone battery; enabled only while the phone switch is on.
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
        // The weather switch row and the temperature unit row share weather_display.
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
        celciusRadio.setOnCheckedChangeListener(this);
        celciusRadio.setHapticFeedbackEnabled(true);
        celciusRadio.setOnTouchListener(new HapticListner());

        farenheitRadio = (RadioButton) rootview.findViewById(R.id.fahrenheit_radioButton);
        farenheitRadio.setOnCheckedChangeListener(this);
        farenheitRadio.setHapticFeedbackEnabled(true);
        farenheitRadio.setOnTouchListener(new HapticListner());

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
                Log.d(TAG, "Weather Provider: " + weatherProviderSelected);

                // Maps the chosen label back to its index in the full provider array, so the
                // stored value stays right when setWeatherProviders shows a subset: with entries 0
                // and 2 shown, picking the second row stores 2. If two labels were equal, the
                // later index would win.
                for (int i = 0; i < weatherProviderArray.length; i++) {
                    if (weatherProviderSelected.equals(weatherProviderArray[i])) {
                        weatherProvider = i;
                    }
                }
                // Written on every selection, including the one setWeatherProviders makes, even
                // when the value is unchanged.
                prefEditor.putInt("weatherProvider", weatherProvider).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        weatherLastCheckedTextView = (TextView) rootview.findViewById(R.id.weatherLastChecked_textView);
        // The info label holds the formatted time of the last weather check; setLastWeatherUpdate
        // refreshes it.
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
        // Uses the app's own simple_spinner_item layout, unlike the other spinners, which use the
        // platform layout.
        ArrayAdapter<String> heartRateUpdateAdapter = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_item, heartRateUpdateArray);
        heartRateUpdateAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        heartRateUpdateTextView = (TextView) rootview.findViewById(R.id.heartRateUpdateInterval_textView);

        heartRateUpdateSpinner = (Spinner) rootview.findViewById(R.id.heartRateUpdateInterval_spinner);
        heartRateUpdateSpinner.setAdapter(heartRateUpdateAdapter);
        heartRateUpdateSpinner.setHapticFeedbackEnabled(true);
        heartRateUpdateSpinner.setOnTouchListener(new HapticListner());
        // The selection is set before the listener below is attached, from the interval
        // setupBooleans loaded; getHeartRateUpdatePosition maps the default 1,800,000 ms to
        // position 6.
        heartRateUpdateSpinner.setSelection(getHeartRateUpdatePosition(heartRateUpdateInterval), false);

        heartRateUpdateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position to minutes, then to milliseconds: position 4 is 10 minutes, 1000 × 60 × 10
            // = 600,000 ms. Intervals under an hour (positions 0 to 7 and the fallback) clear
            // battery saver; an hour or more leaves it on, and position 8, 3,600,000 ms, is what
            // battery saver itself selects.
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
                    heartRateUpdateInterval = 1000 * 60 * 60;
                    break;

                case 9:
                    heartRateUpdateInterval = 1000 * 60 * 90;
                    break;

                case 10:
                    heartRateUpdateInterval = 1000 * 60 * 120;
                    break;

                case 11:
                    // 180 minutes is 10,800,000 ms, well inside int range before widening to long.
                    heartRateUpdateInterval = 1000 * 60 * 180;
                    break;

                default:
                    heartRateUpdateInterval = 1000 * 60 * 30;
                    batterySaverMode(false);
                    break;

            }//End switch

            // Stored with putLong, matching the getLong in setupBooleans.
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

        // A private listener rather than onCheckedChanged; it only mirrors the flag into
        // preferences and does not touch battery saver.
        heartRateVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        ArrayAdapter<String> heartRateHistoryQtyAdapter  = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_item, heartRateHistoryQtyArray);
        heartRateHistoryQtyAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        heartRateHistoryQtySpinner = (Spinner) rootview.findViewById(R.id.heartRateHistory_spinner);
        heartRateHistoryQtySpinner.setAdapter(heartRateHistoryQtyAdapter);
        heartRateHistoryQtySpinner.setHapticFeedbackEnabled(true);
        heartRateHistoryQtySpinner.setOnTouchListener(new HapticListner());
        // Selection is set before the listener is attached; the default 15 maps to position 1.
        heartRateHistoryQtySpinner.setSelection(getHeartRateHistoryPosition(heartRateHistoryQty), false);

        heartRateHistoryQtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Position i stores 10 + 5 × i, for example position 3 → 25; the fallback 15 matches
            // the default in setupBooleans.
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

            // Stored on every selection, including the first report after the spinner lays out.
            prefEditor.putInt("heartRateHistoryQty", heartRateHistoryQty).commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    });

        //Main Action Button
        syncButton = MainActivity.getFab();
        // The button belongs to MainActivity; this fragment only attaches listeners and colours
        // it.
        syncButton.setOnClickListener(this);
        // Requires the colour fields, which setupBooleans has already loaded through setColors.
        setFabColors();
        syncButton.setHapticFeedbackEnabled(true);
        syncButton.setOnTouchListener(new HapticListner());
        // Returning true consumes the long press, so no ordinary click follows it.
        syncButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleFace();
                return true;
            }
        });

        //Main Unlock Button
        unlockButton = (Button) rootview.findViewById(R.id.unlock_button);
        // Opens the premium purchase flow through onClick; setPremiumOptions hides it for premium
        // users.
        unlockButton.setOnClickListener(this);
        unlockButton.setHapticFeedbackEnabled(true);
        unlockButton.setOnTouchListener(new HapticListner());

        //Refresh Button
        refreshButton = (Button) rootview.findViewById(R.id.refresh_button);
        // Manual weather refresh, enabled only while weather is on for premium users.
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
        // Each widget button passes its zero-based index to toggleWidgetButtons, which selects it
        // and stores the choice.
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

        // Filled in button order so the list index matches the position passed by each button and
        // the widgetImage preference.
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
        // Size 0 is large; selectWallpaper stores it, recolours the buttons and opens the picker
        // dialog.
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

        // Tapping the wallpaper thumbnail shows the full image through Utils.displayImage with the
        // current tint.
        wallpaperImageView = (ImageView) rootview.findViewById(R.id.wallpaper_imageView);
        wallpaperImageView.setHapticFeedbackEnabled(true);
        wallpaperImageView.setOnTouchListener(new HapticListner());
        wallpaperImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // -101 means no tint
                int tint = -101;
                // The tint applies only while the tint switch is on; otherwise the no-tint marker
                // is passed.
                if(isWallpaperTintSwitch) {
                    tint = wallpaperTintColorPicker;
                }
                // wallpaperImage 5 is the bundled wallpaper, passed as a resource-id string; 6,
                // the custom choice in the picker dialog, reads wallpaper.jpg under
                // Utils.THEMES_FILE_PATH.
                if(sharedPrefs.getInt("wallpaperImage", 5) == 5) {
                    Utils.displayImage(getContext(), "integer_" + String.valueOf(R.drawable.wallpaper), tint);
                } else {
                    Utils.displayImage(getContext(), Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg", tint);
                }
            }
        });

        // Runs once the image view is found, so the thumbnail matches the stored wallpaper choice.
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
                // Placement values are 2 for top, 3 for middle and 4 for bottom;
                // setWallpaperButtons reads the same values.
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
                // Naming LiveWallpaperService as the component opens the system picker directly on
                // this app's live wallpaper.
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,  new ComponentName(getContext(), LiveWallpaperService.class));
                startActivity(intent);
            }
        });

        //Set the wallpaper buttons from saved setting
        setWallpaperButtons();

        // Rewards panels start as laid out; setPremiumOptions calls displayRewards to show or hide
        // them.
        widgetRewardsRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.widgetRewards_relativeLayout);
        widgetPulsatorLayout = (PulsatorLayout) rootview.findViewById(R.id.widgetAttention_pulsatorLayout);
        // The pulsating rings animate from now on; their panels' visibility decides whether they
        // are seen.
        widgetPulsatorLayout.start();

        colorsRewardsRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.colorsRewards_relativeLayout);
        colorsPulsatorLayout = (PulsatorLayout) rootview.findViewById(R.id.colorsAttention_pulsatorLayout);
        colorsPulsatorLayout.start();

        widgetUnlockButton = (ImageButton) rootview.findViewById(R.id.widgetUnlock_imageButton);
        widgetUnlockButton.setHapticFeedbackEnabled(true);
        widgetUnlockButton.setOnTouchListener(new HapticListner());
        widgetUnlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Action 0 asks MainActivity for the widget-frame reward; the analytics event
                // records the start.
                displayRewardsVideo(0);
                FirebaseAnalytics.getInstance(getContext()).logEvent("rewards_widget_start", new Bundle());
            }
        });

        colorsUnlockButton = (ImageButton) rootview.findViewById(R.id.colorsUnlock_imageButton);
        colorsUnlockButton.setHapticFeedbackEnabled(true);
        colorsUnlockButton.setOnTouchListener(new HapticListner());
        colorsUnlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Action 1 asks MainActivity for the colours reward.
                displayRewardsVideo(1);
                FirebaseAnalytics.getInstance(getContext()).logEvent("rewards_colors_start", new Bundle());
            }
        });

        //ClickListner for the watchface preview ImageView
        canvasImageView = (ImageView) rootview.findViewById(R.id.watch_canvas_imageView);
        // The small preview doubles as the entry to the full-screen preview.
        canvasImageView.setHapticFeedbackEnabled(true);
        canvasImageView.setOnTouchListener(new HapticListner());
        canvasImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Written before the dialog opens; the preference listener sees it and stops the
                // inline preview's refresh while the dialog draws.
                prefEditor.putBoolean("previewActive", true).commit();

                previewDialog = new PreviewDialog(getContext(), R.style.DarkPickerDialogTheme);
                previewDialog.show();
            }
        });

        //Only create one if needed
        if (!sharedPrefs.getBoolean("drawWatchFaceReady", false)) {
            //WatchFace with default settings
            drawWatchFace = new DrawWatchFace(getContext(), canvasImageView, false, 300);
            // Built only when drawWatchFaceReady is false. onPause and onDestroy reset that flag,
            // so each view rebuilt after them gets a renderer bound to its own canvasImageView.
            drawWatchFace.createWatch();

            //Set that the drawWatchFace is ready for use
            prefEditor.putBoolean("drawWatchFaceReady", true).commit();

        }
    }

    /**
     * Restricts the weather spinner to the provider indices in weatherProvidersString, separated
     * by "-": the default "0-1" shows weatherProviderArray[0] and [1]. The row matching the stored
     * weatherProvider is selected, or row 0 when none matches. A token that is not a number or is
     * out of range throws, is caught, and leaves that row and later rows null.
     */
    public void setWeatherProviders() {
        String weatherProvidersString = sharedPrefs.getString("weatherProvidersString", "0-1");
        String[] weatherProvidersSplit = weatherProvidersString.split("-");
        String[] weatherProvidersArray = new String[weatherProvidersSplit.length];
        int selectedItem = 0;
        try {
            for (int i = 0; i < weatherProvidersSplit.length; i++) {
                weatherProvidersArray[i] = this.weatherProviderArray[Integer.parseInt(weatherProvidersSplit[i])];
                // selectedItem is the row in the filtered list, not the provider index; for "0-2"
                // with provider 2 it becomes 1.
                if (weatherProvider == Integer.parseInt(weatherProvidersSplit[i])) {
                    selectedItem = i;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter replaces the old one; the spinner listener still maps labels back to
        // indices in the full array.
        this.weatherProviderAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, weatherProvidersArray);
        this.weatherProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.weatherSpinner.setAdapter(this.weatherProviderAdapter);

        // When nothing matched, row 0 is selected, and once the spinner reports it the listener
        // stores row 0's provider in place of the unmatched value.
        this.weatherSpinner.setSelection(selectedItem);
    }

    /**
     * Size 0 is large and 1 small. The buttons are recoloured before the dialog opens, so the
     * choice shows even if the dialog is cancelled.
     */
    private void selectWallpaper(int size) {
        prefEditor.putInt("wallpaperSize", size).commit();
        setWallpaperButtons();
        displayWallpaperPickerDialog();
    }

    /**
     * Reads both wallpaper preferences each time, defaulting to small and top. A placement outside
     * 2 to 4 leaves the three placement buttons as they were.
     */
    private void setWallpaperButtons() {
        //set wallpaper buttons
        if (sharedPrefs.getInt("wallpaperSize", 1) == 0) { //value is large
            // The chosen size gets the accent colour and the other white.
            setButtonColorOverlay(this.largeWallpaperButton, getThemeAccentColor());
            setButtonColorOverlay(this.smallWallpaperButton, getContext().getResources().getColor(R.color.white));
        } else {
            setButtonColorOverlay(this.largeWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(this.smallWallpaperButton, getThemeAccentColor());
        }

        //set wallpaper position buttons
        if (sharedPrefs.getInt("wallpaperPlacement", 2) == 2) { // value is top
            // The chosen placement gets the accent colour; the other two are white.
            setButtonColorOverlay(this.topWallpaperButton, getThemeAccentColor());
            setButtonColorOverlay(this.middleWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(this.bottomWallpaperButton, getContext().getResources().getColor(R.color.white));
        } else if (sharedPrefs.getInt("wallpaperPlacement", 2) == 3) { // value is middle
            setButtonColorOverlay(this.topWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(this.middleWallpaperButton, getThemeAccentColor());
            setButtonColorOverlay(this.bottomWallpaperButton, getContext().getResources().getColor(R.color.white));
        } else if (sharedPrefs.getInt("wallpaperPlacement", 2) == 4) { // value is bottom
            setButtonColorOverlay(this.topWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(this.middleWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(this.bottomWallpaperButton, getThemeAccentColor());
        }
    }

    /**
     * Returns the resolved accent colour of the current theme as a colour int.
     */
    private int getThemeAccentColor() {
        // Need to check apiVersion
        int colorAttr;
        // From API 21 the framework attribute exists; before that the AppCompat colorAccent
        // attribute is found by name in the app's own package.
        if (Build.VERSION.SDK_INT >= 21) {
            colorAttr = android.R.attr.colorAccent;
        } else {
            //Get colorAccent defined for AppCompat
            colorAttr = getContext().getResources().getIdentifier("colorAccent", "attr", getContext().getPackageName());
        }
        TypedValue outValue = new TypedValue();
        // resolveRefs true follows references, so data holds the final colour value.
        getContext().getTheme().resolveAttribute(colorAttr, outValue, true);
        return outValue.data;
    }

    /**
     * Three choices: the bundled wallpaper, a custom image picked through MainActivity, or cancel,
     * which changes nothing beyond the size already stored.
     */
    private void displayWallpaperPickerDialog() {
        android.app.AlertDialog.Builder wallpaperHelpAlertDialogBuilder = new android.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog supplies the window.
        View dialoglayout = inflater.inflate(R.layout.wallpaper_picker_layout, null);

        wallpaperHelpAlertDialogBuilder.setTitle(R.string.live_wallpaper);
        wallpaperHelpAlertDialogBuilder.setMessage(R.string.select_own_wallpaper_desc);

        ImageView previewImageView = ((ImageView) dialoglayout.findViewById(R.id.wallpaperPreview_imageView));
        // The preview always shows the bundled wallpaper, whatever is currently selected.
        previewImageView.setImageResource(R.drawable.wallpaper);

        //set layout to builder
        wallpaperHelpAlertDialogBuilder.setView(dialoglayout);

        wallpaperHelpAlertDialogBuilder.setPositiveButton(R.string.default_word,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 5 selects the bundled wallpaper, the value setWallpaperPreview and the
                        // thumbnail click treat as default.
                        prefEditor.putInt("wallpaperImage", 5).commit();
                        // resetLiveWallpaper is the same flag the tint switch and
                        // toggleWidgetButtons raise after a visual change.
                        prefEditor.putBoolean("resetLiveWallpaper", true).commit();
                        setWallpaperPreview();
                    }
                });

        wallpaperHelpAlertDialogBuilder.setNegativeButton(R.string.custom,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before any image is picked, so until wallpaper.jpg exists
                        // setWallpaperPreview shows the small bundled image through Glide's error
                        // fallback.
                        prefEditor.putInt("wallpaperImage", 6).commit();
                        Intent i = new Intent (getContext(), MainActivity.class);
                        i.setAction("selectWallpaper");
                        // NEW_TASK lets the start work from a non-activity context; request code
                        // 10012 identifies the result.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(i, 10012);
                    }
                });

        wallpaperHelpAlertDialogBuilder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // create alert dialog
        android.app.AlertDialog alertDialog = wallpaperHelpAlertDialogBuilder.create();

        // show it
        alertDialog.show();
        // The window exists only after show, so its layout is set afterwards, shrinking it to its
        // content.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Value 5 shows the bundled small drawable directly. Otherwise Glide loads wallpaper.jpg with
     * a signature of size "@" modified time, so a replaced file at the same path misses the cache
     * and is reloaded; a 204800-byte file gives a key starting "204800@".
     */
    public void setWallpaperPreview() {
        if (sharedPrefs.getInt("wallpaperImage", 5) == 5) {
            this.wallpaperImageView.setImageResource(R.drawable.wallpaper_small);
        } else {
            // Used only to build the cache signature; a missing file has length 0 and the error
            // drawable is shown.
            File wallpaperImage = new File(Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg");
            try {
                Glide.with(getContext())
                        .load(Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg")
                        .error(R.drawable.wallpaper_small)
                        .signature(new StringSignature(wallpaperImage.length() + "@" + wallpaperImage.lastModified()))
                        .into(this.wallpaperImageView);
            } catch (IllegalArgumentException e) {
                // Glide.with throws IllegalArgumentException for a destroyed activity; the preview
                // is then left unchanged.
                e.printStackTrace();
            }
        }
    }
    /**
     * Selects only the button at position and clears the rest, stores the index as widgetImage,
     * refreshes the widgets and flags the live wallpaper for reset. A position outside 0 to 7
     * clears all eight but is still stored.
     */
    private void toggleWidgetButtons(int position) {
        for(int i = 0; i < this.widgetButtonsArrayList.size(); i++) {
            if (i == position) {
                this.widgetButtonsArrayList.get(i).setSelected(true);
            } else {
                this.widgetButtonsArrayList.get(i).setSelected(false);
            }
        }
        prefEditor.putInt("widgetImage", position).commit();
        // Widgets are refreshed after the index is committed, so they read the new value.
        Utils.updateWidgets(getContext(), sharedPrefs);
        prefEditor.putBoolean("resetLiveWallpaper", true).commit();
    }

    /**
     * ImageView.setColorFilter with a plain colour tints the whole drawable in SRC_ATOP mode.
     */
    private void setButtonColorOverlay(ImageButton button, int color) {
        button.setColorFilter(color);
    }

    /**
     * Fills the featured-face card from a WatchFace, or hides the card when there is none. With
     * rootview still null the lookup throws and is caught, so calling this before onCreateView
     * does nothing.
     */
    public void loadFeatureWatchface(final WatchFace watchface) {
        if (watchface == null || this.rootview == null) {
            try {
                LinearLayout featureLayout = ((LinearLayout) this.rootview.findViewById(R.id.featureMain_layout));
                if (featureLayout != null) {
                    featureLayout.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Kept so the click handlers below read the same face later.
        this.featureWatchFace = watchface;
        ((AutofitTextView) this.rootview.findViewById(R.id.featureTitle_textView)).setText(this.featureWatchFace.getName());

        // The button opens the face's app when it is installed and its store page otherwise.
        Button downloadButton = (Button) this.rootview.findViewById(R.id.featureDownload_button);
        downloadButton.setHapticFeedbackEnabled(true);
        downloadButton.setOnTouchListener(new HapticListner());
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appInstalled(featureWatchFace.getPlayUrl().replace("market://details?id=", ""))) {
                    try {
                        // getLaunchIntentForPackage returns null for an app without a launcher
                        // activity; starting null throws and is caught.
                        Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage(featureWatchFace.getPlayUrl().replace("market://details?id=", ""));
                        getContext().startActivity(LaunchIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Opens the play URL as a view intent; no handler for the URL ends in the
                        // catch.
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(featureWatchFace.getPlayUrl())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The label reflects install state when the card loads; it is not rechecked later.
        if (appInstalled(this.featureWatchFace.getPlayUrl().replace("market://details?id=", ""))) {
            downloadButton.setText(R.string.open);
        } else {
            downloadButton.setText(R.string.download_button);
        }

        ImageView featureGifImageView = ((ImageView) this.rootview.findViewById(R.id.featureGif_imageView));
        // SOURCE caching stores the downloaded original, so the card and the enlarged popup below
        // reuse one download.
        Glide.with(getContext())
                .load(this.featureWatchFace.getAnimatedGif())
                .asGif()
                .error(R.drawable.watchface_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(featureGifImageView);

        // Tapping the gif opens an untitled dialog with the same animation; tapping the enlarged
        // image closes it.
        featureGifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog screenshotDialog = new Dialog(getContext());
                screenshotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                screenshotDialog.setContentView(R.layout.screenshot_gif_popup_layout);
                ImageView screenshotImageView = (ImageView) screenshotDialog.findViewById(R.id.screenshot_popup_imageview);

                Glide.with(getContext())
                        .load(featureWatchFace.getAnimatedGif())
                        .asGif()
                        .error(R.drawable.watchface_default)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(screenshotImageView);

                screenshotImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        screenshotDialog.dismiss();
                    }
                });

                screenshotDialog.getWindow().setBackgroundDrawable(null); // removes the dialog window background
                screenshotDialog.show();
            }
        });
    }

    /**
     * Reports whether the package is installed, or false when the fragment has no context.
     */
    private boolean appInstalled(String packageName) {
        boolean found = false;
        if (getContext() != null) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, which maps to
                // false below.
                getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                found = false;
            } catch (Exception e) {
                e.printStackTrace();
                found = false;
            }
        }
        return found;
    }

    /**
     * Peek card settings show unless the hasAndroidWear2 preference is true.
     */
    private boolean showPeekCard() {
        return !sharedPrefs.getBoolean("hasAndroidWear2", false);// if true, hide peekcard
    }

    /**
     * Re-applies the peek card visibility after the hasAndroidWear2 flag changes.
     */
    public void setPeekCards() {
        setVisibility(this.peekCardTextLayout, showPeekCard());
        setVisibility(this.peekCardRadioGroupLayout, showPeekCard());
    }

    /**
     * Loads every setting field from preferences with its first-run default: analog, digital, date
     * and unread notifications start on, while weather, heart rate, steps and battery switches
     * start off. Must run after sharedPrefs is set and before setupVariables; it ends by loading
     * the colours.
     */
    public void setupBooleans() {
        this.isArmyTimeSwitch = sharedPrefs.getBoolean("isArmyTimeSwitch", false);
        this.isAnalogSwitch = sharedPrefs.getBoolean("isAnalogSwitch", true);
        this.isHourlyVibrateSwitch = sharedPrefs.getBoolean("isHourlyVibrateSwitch", false);
        // Index and id are loaded separately; the index restores the spinner and the id is what
        // syncData sends.
        this.analogTimeZoneSelected = sharedPrefs.getInt("analogTimeZoneSelected", 0);
        this.analogTimeZoneSelectedId = sharedPrefs.getString("analogTimeZoneSelectedId", "default");
        this.isDigitalSwitch = sharedPrefs.getBoolean("isDigitalSwitch", true);
        this.digitalTimeZoneSelected = sharedPrefs.getInt("digitalTimeZoneSelected", 0);
        this.digitalTimeZoneSelectedId = sharedPrefs.getString("digitalTimeZoneSelectedId", "default");
        this.isSmoothSwitch = sharedPrefs.getBoolean("isSmoothSwitch", false);
        this.isWatchSwitch = sharedPrefs.getBoolean("isWatchSwitch", false);
        this.isPhoneSwitch = sharedPrefs.getBoolean("isPhoneSwitch", false);
        this.isWatchPercent = sharedPrefs.getBoolean("isWatchPercent", false);
        this.isPhonePercent = sharedPrefs.getBoolean("isPhonePercent", false);
        this.isDateSwitch = sharedPrefs.getBoolean("isDateSwitch", true);
        this.isStepSwitch = sharedPrefs.getBoolean("isStepSwitch", false);
        this.isHeartRateSwitch = sharedPrefs.getBoolean("isHeartRateSwitch", false);
        this.isWeatherSwitch = sharedPrefs.getBoolean("isWeatherSwitch", false);
        this.isCelciusRadio = sharedPrefs.getBoolean("isCelciusRadio", true);
        this.isFarenheitRadio = sharedPrefs.getBoolean("isFarenheitRadio", false);
        this.isRomanRadio = sharedPrefs.getBoolean("isRomanRadio", true);
        this.isInteractiveOptionsSwitch = sharedPrefs.getBoolean("isInteractiveOptionsSwitch", true);
        this.isUnreadNotificationsSwitch = sharedPrefs.getBoolean("isUnreadNotificationsSwitch", true);
        this.isWallpaperTintSwitch = sharedPrefs.getBoolean("isWallpaperTintSwitch", false);
        this.isBackgroundSwitch = sharedPrefs.getBoolean("isBackgroundSwitch", true);
        this.isBackground1Switch = sharedPrefs.getBoolean("isBackground1Switch", false);
        this.isBackground2Switch = sharedPrefs.getBoolean("isBackground2Switch", false);
        this.isGlowSwitch = sharedPrefs.getBoolean("isGlowSwitch", true);
        this.isGlow1Switch = sharedPrefs.getBoolean("isGlow1Switch", false);
        this.isGlow2Switch = sharedPrefs.getBoolean("isGlow2Switch", true);
        this.isNumbersSwitch = sharedPrefs.getBoolean("isNumbersSwitch", true);
        this.isAlwaysAmbient = sharedPrefs.getBoolean("isAlwaysAmbient", false);
        // Unknown stored values are handled where used: setPremiumOptions falls back to outline.
        this.screenMode = sharedPrefs.getInt("screenMode", OUTLINE_MODE);
        this.weatherProvider = sharedPrefs.getInt("weatherProvider", 0);
        this.isLargePeek = sharedPrefs.getBoolean("isLargePeek", false);
        this.touchDigitalAction = sharedPrefs.getInt("touchDigitalAction", DIGITAL_STOPWATCH);
        // Default awake time is the shortest, 5000 ms.
        this.awakeTime = sharedPrefs.getInt("awakeTime", FIVE_SECONDS);
        this.isDrawCompsSwitch = sharedPrefs.getBoolean("isDrawCompsSwitch", true);
        this.isBatterySaver = sharedPrefs.getBoolean("isBatterySaver", false);
        // Default 2 selects the second date format once setPremiumOptions subtracts one.
        this.dateFormat = sharedPrefs.getInt("dateFormat", 2);
        this.isAnimated = sharedPrefs.getBoolean("isAnimated", false);
        this.animationSpeed = sharedPrefs.getInt("animationSpeed", 1);
        this.isEveryOther = sharedPrefs.getBoolean("isEveryOther", true);
        this.isAnalogAnimated = sharedPrefs.getBoolean("isAnalogAnimated", false);
        // 125 on the 0 to 250 seek bar scale.
        this.animationSnowQty = sharedPrefs.getInt("animationSnowQty", 125);
        this.gradientQty = sharedPrefs.getInt("gradientQty", 2);
        // 30 × 60 × 1000 = 1,800,000 ms, the same value the update spinner falls back to.
        this.heartRateUpdateInterval = sharedPrefs.getLong("heartRateUpdateInterval", 30*60*1000);
        this.isHeartRateVibrate = sharedPrefs.getBoolean("isHeartRateVibrate", false);
        // 15, the same fallback getHeartRateHistoryPosition returns for unknown values.
        this.heartRateHistoryQty = sharedPrefs.getInt("heartRateHistoryQty", 15);
        // Colours are loaded last, after every boolean and number.
        setColors();
    }

    /**
     * Shows with VISIBLE or removes with GONE; a null view is ignored, so callers can pass lookups
     * that found nothing.
     */
    private void setVisibility(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On: forces each power-hungry control to its lowest setting through the control itself, so
     * each change goes through its own listener and is stored. The values chosen (outline mode,
     * awake position 0, an hour-long heart rate interval, switches off) are exactly those whose
     * listeners do not call batterySaverMode(false), so turning the saver on does not switch it
     * straight back off. Off: clears the flag and unchecks the saver switch.
     */
    private void batterySaverMode(boolean onOff) {
        Log.d(TAG, "batterySaverMode: " + onOff);
        if (onOff) {
            this.isBatterySaver = true;
            // put without commit: the flag is written by whichever commit on the shared editor
            // comes next, for instance one made by a listener fired from the calls below.
            prefEditor.putBoolean("isBatterySaver", true);
            this.smoothSwitch.setChecked(false);
            this.interactiveOptionsSwitch.setChecked(false);
            this.outlineRadio.setChecked(true);
            this.grayscaleRadio.setChecked(false);
            this.glowRadio.setChecked(false);
            this.fullColorRadio.setChecked(false);
            this.awakeTimeSpinner.setSelection(0);
            this.drawCompsSwitch.setChecked(false);
            this.animateSwitch.setChecked(false);
            this.animateAnalogSwitch.setChecked(false);
            // AlarmManager.INTERVAL_HOUR is 3,600,000 ms, which maps to position 8, a position
            // whose listener case leaves battery saver on.
            this.heartRateUpdateSpinner.setSelection(getHeartRateUpdatePosition(AlarmManager.INTERVAL_HOUR), false);
            this.heartRateVibrateSwitch.setChecked(false);
        } else {
            this.isBatterySaver = false;
            // Same put without commit; the next commit on the shared editor writes it.
            prefEditor.putBoolean("isBatterySaver", false);
            // If the switch was on, unchecking it re-enters onCheckedChanged and this method with
            // false; the second setChecked(false) changes nothing, so the recursion stops there.
            this.batterySaverSwitch.setChecked(false);
        }
    }

    // Enables or disables the premium-only settings controls and refreshes their state.
    public void setPremiumOptions(boolean success){

        // One try around the whole body: a missing view throws, the catch logs it, and every step
        // after it is skipped, including everythingSetup and syncSettings. Free controls are
        // restored first whatever success is; the success branch then enables paid controls and
        // pushes their stored values, while the other branch greys them out.
        try {

            armyTimeSwitch.setEnabled(true);
            // setChecked fires onCheckedChanged on a change, which commits the same value back.
            armyTimeSwitch.setChecked(isArmyTimeSwitch);

            analogSwitch.setEnabled(true);
            analogSwitch.setChecked(isAnalogSwitch);
            if(isAnalogSwitch) {
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.PlainText);
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            // Hourly vibrate and the analog time zone are usable only while the analog clock is
            // on.
            hourlyVibrtateSwitch.setEnabled(isAnalogSwitch);
            hourlyVibrtateSwitch.setChecked(isHourlyVibrateSwitch);
            analogTimeZoneSpinner.setEnabled(isAnalogSwitch);
            // A changed selection reaches the spinner listener, which rewrites the stored index
            // and id and redraws a ready preview.
            analogTimeZoneSpinner.setSelection(analogTimeZoneSelected);

            // Digital
            digitalSwitch.setEnabled(true);
            digitalSwitch.setChecked(isDigitalSwitch);
            if(isDigitalSwitch) {
                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            digitalTimeZoneSpinner.setEnabled(isDigitalSwitch);
            // Same restore for the digital time zone.
            digitalTimeZoneSpinner.setSelection(digitalTimeZoneSelected);

            // Enables or greys out the touch action from isDigitalSwitch.
            setDigitalAction();

            // Only the three known values move the spinner; any other stored value leaves it where
            // it was.
            switch (touchDigitalAction)
            {
                case DIGITAL_STOPWATCH: {
                    digitalActionSpinner.setSelection(0);
                    break;
                }
                case DIGITAL_TIMER: {
                    digitalActionSpinner.setSelection(1);
                    break;
                }
                case DIGITAL_ALARM: {
                    digitalActionSpinner.setSelection(2);
                    break;
                }
            }

            // Date
            dateSwitch.setEnabled(true);
            dateSwitch.setChecked(isDateSwitch);
            if(isDateSwitch) {
                dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            dateFormatSpinner.setEnabled(isDateSwitch);
            if (dateFormat-1 <= dateFormatArray.length) {
                dateFormatSpinner.setSelection(dateFormat-1);
            }

            // Set before the premium branch, whose setChecked calls can then turn battery saver
            // back off through their listeners.
            batterySaverSwitch.setChecked(isBatterySaver);

            smoothSwitch.setEnabled(true);
            smoothSwitch.setChecked(isSmoothSwitch);

            // Filters and selects the provider list before the weather controls are enabled or
            // disabled below.
            setWeatherProviders();

            // Premium branch: every paid control is enabled and set from its stored value.
            if (success) {
                premiumVersion = true;
                displaySale(false);
                unlockButton.setEnabled(false);
                unlockButton.setVisibility(View.GONE);
                // With the unlock button gone, the bottom fade of the scroll view is turned off.
                final TopFadeScrollView topFadeScrollView = (TopFadeScrollView) rootview.findViewById(R.id.settings_topFadeScrollView);
                if(topFadeScrollView != null) {
                    topFadeScrollView.setShowbottomFade(false);
                }

                // Checking a stored-on interactive, animate, draw-complications or analog
                // animation switch runs its listener, which also clears battery saver.
                interactiveOptionsSwitch.setEnabled(true);
                interactiveOptionsSwitch.setChecked(isInteractiveOptionsSwitch);
                interactiveOptionsTextView.setTextAppearance(getContext(), R.style.PlainText);

                unreadNotificationsSwitch.setEnabled(true);
                unreadNotificationsSwitch.setChecked(isUnreadNotificationsSwitch);
                unreadNotificationsTextView.setTextAppearance(getContext(), R.style.PlainText);

                animateSwitch.setEnabled(true);
                animateSwitch.setChecked(isAnimated);
                animateTextView.setTextAppearance(getContext(), R.style.PlainText);
                if(isAnimated) {
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.PlainText);
                    animationSnowQtyTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    animationSnowQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                // The animation seek bar and speed spinner are usable only while animation is on.
                animationSnowQtySeekBar.setEnabled(isAnimated);
                animationSpeedSpinner.setEnabled(isAnimated);
                // Speed 1 to 5 back to positions 0 to 4; other values leave the spinner unchanged.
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

                // The gradient quantity follows the gradient glow switch, as in its
                // onCheckedChanged case.
                if(isGlow2Switch) {
                    gradientQtyTextView.setTextAppearance(getContext(), R.style.PlainText);
                    gradientQtySpinner.setEnabled(true);
                } else {
                    gradientQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    gradientQtySpinner.setEnabled(false);
                }
                // Colour count 2 to 6 back to positions 0 to 4; other values leave the spinner
                // unchanged.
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
                for(int i = 0; i < widgetButtonsArrayList.size(); i++) {
                    widgetButtonsArrayList.get(i).setEnabled(true);
                    widgetButtonsArrayList.get(i).setAlpha(1f);
                }
                // Re-selects the stored frame; this also refreshes the widgets and flags the live
                // wallpaper.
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
                // The live wallpaper button is white while enabled and grey while locked.
                setButtonColorOverlay(setLiveWallpaperButton, getContext().getResources().getColor(R.color.white));

                wallpaperTintSwitch.setEnabled(true);
                wallpaperTintSwitch.setChecked(isWallpaperTintSwitch);
                wallpaperTintSwitch.setTextAppearance(getContext(), R.style.PlainText);
                // Premium users always get the rewards panels hidden here.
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
                // The numeral radios are enabled only while clock numbers are on; refresh is also
                // enabled in that case.
                if (isNumbersSwitch) {
                    numbersRadioGroup.setEnabled(true);
                    numbersRadio.setEnabled(true);
                    numbersRadio.setTextAppearance(getContext(), R.style.PlainText);
                    // numbersRadio is checked exactly when isRomanRadio is false, so one of the
                    // two is always on.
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
                // Exactly one peek card radio is checked from isLargePeek.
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

                // Checks exactly one radio per screenMode; any value other than 1 to 3 falls back
                // to outline.
                switch (screenMode) {
                    case GRAYSCALE_MODE:
                        outlineRadio.setChecked(false);
                        grayscaleRadio.setChecked(true);
                        glowRadio.setChecked(false);
                        fullColorRadio.setChecked(false);
                        break;
                    case GLOW_MODE:
                        outlineRadio.setChecked(false);
                        grayscaleRadio.setChecked(false);
                        glowRadio.setChecked(true);
                        fullColorRadio.setChecked(false);
                        break;
                    case FULL_COLOR_MODE:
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
                // The stored millisecond value chooses the position; an unknown value selects 5 s.
                switch (awakeTime) {
                    case FIVE_SECONDS: {
                        awakeTimeSpinner.setSelection(0);
                        break;
                    }
                    case SEVEN_SECONDS: {
                        awakeTimeSpinner.setSelection(1);
                        break;
                    }
                    case TEN_SECONDS: {
                        awakeTimeSpinner.setSelection(2);
                        break;
                    }
                    case FIFTEEN_SECONDS: {
                        awakeTimeSpinner.setSelection(3);
                        break;
                    }
                    case TWENTY_SECONDS: {
                        awakeTimeSpinner.setSelection(4);
                        break;
                    }
                    default: {
                        awakeTimeSpinner.setSelection(0);
                    }
                }

                // All colour labels return to plain text for premium users.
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

                // All colour buttons become tappable at full opacity.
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

                // Theme load and save become available for premium users.
                themeTextView.setTextAppearance(getContext(), R.style.PlainText);
                loadColorsButton.setEnabled(true);
                saveColorsButton.setEnabled(true);

                watchSwitch.setEnabled(true);
                watchSwitch.setChecked(isWatchSwitch);
                watchTextView.setTextAppearance(getContext(), R.style.PlainText);
                // The percent check box is usable only while its battery switch is on.
                watchPercentCheckBox.setEnabled(isWatchSwitch);
                watchPercentCheckBox.setChecked(isWatchPercent);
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
                // Heart rate interval, vibrate and history controls are usable only while heart
                // rate is on.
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
                // Temperature units, refresh and provider controls are usable only while weather
                // is on.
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
                // The last-checked label uses a coloured plain style for premium users.
                weatherLastCheckedTextView.setTextAppearance(getContext(), R.style.PlainText);
                weatherLastCheckedInfoTextView.setTextAppearance(getContext(), R.style.PlainTextColored);

            } else {
                // Free users: paid switches are disabled but keep their stored checked state,
                // except heart rate, which is unchecked below.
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
                // Widget frames are deselected, disabled and dimmed to half opacity.
                for(int i = 0; i < widgetButtonsArrayList.size(); i++) {
                    widgetButtonsArrayList.get(i).setSelected(false);
                    widgetButtonsArrayList.get(i).setEnabled(false);
                    widgetButtonsArrayList.get(i).setAlpha(0.5f);
                }

                // Wallpaper buttons are greyed with a colour overlay as well as disabled.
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
                // For free users the rewards panels show when displayRewardsVideo is set.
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

                // Screen mode radios are disabled but keep their checked state.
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

                // Colour labels and buttons are greyed and dimmed; unlockColors reverses exactly
                // this block.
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
                // Unchecking fires onCheckedChanged, which stores isHeartRateSwitch as false, so a
                // free user's heart rate setting is cleared, not just hidden.
                heartRateSwitch.setChecked(false);
                heartRateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                heartRateUpdateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                heartRateUpdateSpinner.setEnabled(false);

                heartRateVibrateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                heartRateVibrateSwitch.setEnabled(false);

                heartRateHistoryQtyTextView.setTextAppearance(getContext(), R.style.DisabledText);
                heartRateHistoryQtySpinner.setEnabled(false);

                // Weather controls are disabled, but the weather switch keeps its checked state.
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

            // From here on, switch changes also request a widget refresh.
            everythingSetup = true;

            // Sends phone battery, weather and premium state to the watch once setup is done.
            syncSettings();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows both rewards panels only when displayRewardsVideo is set and the user is not premium,
     * and hides them otherwise. The null checks matter because the preference listener can call
     * this while no view exists.
     */
    public void displayRewards()
    {
        if (sharedPrefs.getBoolean("displayRewardsVideo",false) && !isPremium)
        {
            /*Display rewards buttons if view has not been destroyed*/
            if (widgetRewardsRelativeLayout!= null)
                widgetRewardsRelativeLayout.setVisibility(View.VISIBLE);
            if (colorsRewardsRelativeLayout!= null)
                colorsRewardsRelativeLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            /*Hide rewards buttons if view has not been destroyed*/
            if (widgetRewardsRelativeLayout!= null)
                widgetRewardsRelativeLayout.setVisibility(View.GONE);
            if (colorsRewardsRelativeLayout!= null)
                colorsRewardsRelativeLayout.setVisibility(View.GONE);

        }
    }

    /**
     *  Starts a rewarded video ad in the main activity for the given action.
     */
    private void displayRewardsVideo(int rewardsAdAction)
    {
        // Both known actions send the same intent, differing only in the rewardsAdAction extra, 0
        // for widget frames and 1 for colours; other values start nothing.
        Intent intent = new Intent(getContext(), MainActivity.class);
        switch (rewardsAdAction)
        {
            case 0:
                intent.setAction("displayRewardsAd");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("rewardsAdAction", rewardsAdAction);
                // NEW_TASK is set on each intent before starting MainActivity with the
                // displayRewardsAd action.
                startActivity(intent);
                break;
            case 1:
                intent.setAction("displayRewardsAd");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("rewardsAdAction", rewardsAdAction);
                startActivity(intent);
                break;
        }
    }

    /**
     * Unlocks only the widget and wallpaper group after a reward: logs the event, hides the widget
     * rewards panel, then applies the same enable steps the premium branch of setPremiumOptions
     * uses for that group. The unlock lasts only for this instance, since isWidgetUnlocked is not
     * stored.
     */
    public void unlockWidget()
    {
        /*Log reward unlock widget event*/
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.logEvent("rewards_widget_reward", new Bundle());
        isWidgetUnlocked = true;

        /*Hide rewards button*/
        widgetRewardsRelativeLayout.setVisibility(View.GONE);

        //Set the text in the unlockable settings to the plain style and enable the buttons
        frameTextView.setTextAppearance(getContext(), R.style.PlainText);
        wallpaperTextView.setTextAppearance(getContext(), R.style.PlainText);
        wallpaperTintTextView.setTextAppearance(getContext(), R.style.PlainText);
        placementTextView.setTextAppearance(getContext(), R.style.PlainText);
        for (int i=0; i<widgetButtonsArrayList.size(); i++)
        {
            widgetButtonsArrayList.get(i).setEnabled(true);
            widgetButtonsArrayList.get(i).setAlpha(1f);
        }
        // Re-selects the stored frame, which also refreshes the widgets.
        toggleWidgetButtons(sharedPrefs.getInt("widgetImage",0));
        largeWallpaperButton.setEnabled(true);
        smallWallpaperButton.setEnabled(true);
        wallpaperImageView.setEnabled(true);
        wallpaperImageView.setAlpha(1f);
        topWallpaperButton.setEnabled(true);
        middleWallpaperButton.setEnabled(true);
        bottomWallpaperButton.setEnabled(true);
        setLiveWallpaperButton.setEnabled(true);
        // Recolours size and placement buttons from the stored choices.
        setWallpaperButtons();
        setButtonColorOverlay(setLiveWallpaperButton, getContext().getResources().getColor(R.color.white));
        wallpaperTintSwitch.setEnabled(true);
        wallpaperTintSwitch.setChecked(isWallpaperTintSwitch);
        wallpaperTintSwitch.setTextAppearance(getContext(), R.style.PlainText);
    }

    /**
     * Unlocks the colour group after a reward, mirroring the premium colour steps in
     * setPremiumOptions. isColorsUnlocked then lets syncData send colours to the watch for this
     * instance.
     */
    public void unlockColors()
    {
        /*Log reward unlock colors event*/
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.logEvent("rewards_colors_reward", new Bundle());
        isColorsUnlocked=true;
        /*Hide rewards button*/
        colorsRewardsRelativeLayout.setVisibility(View.GONE);

        //Set the text in the unlockable settings to the plain style and enable the buttons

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

        // Theme load and save are part of the colour unlock.
        loadColorsButton.setEnabled(true);
        saveColorsButton.setEnabled(true);
    }

    /**
     * Single dispatcher for every switch, radio and check box registered with this fragment. Each
     * case updates the field, commits the preference, adjusts dependent controls and, where the
     * preview is ready, redraws; cases that turn on a power-hungry feature call
     * batterySaverMode(false). isUpdateWidget is raised only once everythingSetup is true.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatch is by view id, so each registered control needs its own case; unlisted ids fall
        // to default and do nothing.
        switch (buttonView.getId()) {
            case R.id.smooth_switch:
                if (isChecked) {
                    batterySaverMode(false);
                    isSmoothSwitch = true;
                    prefEditor.putBoolean("isSmoothSwitch", true).commit();
                    prefEditor.putInt("updateTime", 30).commit();
                    // Both branches store updateTime 30 and ask the preview to update its seconds
                    // handling.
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
                    // Turning a built-in complication on clears its isThirdPartyComp* flag, which
                    // syncData sends to the watch.
                    prefEditor.putBoolean("isThirdPartyCompStep", false).commit();
                    Log.d(TAG, "isFitAccount: " + sharedPrefs.getBoolean("isFitAccount", false));
                    // Without the isFitAccount flag, MainActivity is started with SelectFitAccount
                    // before step counting begins.
                    if (!sharedPrefs.getBoolean("isFitAccount", false)) {
                        Intent myIntent = new Intent(getContext(), MainActivity.class);
                        myIntent.setAction("SelectFitAccount");
                        startActivity(myIntent);
                    }
                    // Starts step fetching and the refresh service; turning off stops the step
                    // service and unregisters the battery refresh.
                    Utils.stepServiceAction(getContext(), "getSteps");
                    Utils.refreshServiceAction(getContext(), "Start");
                } else {
                    isStepSwitch = false;
                    prefEditor.putBoolean("isStepSwitch", false).commit();
                    Utils.stepServiceAction(getContext(), "Stop");
                    Utils.refreshServiceAction(getContext(), "UnRegisterBattery");
                }
                // Stop and restart so the preview picks up the change.
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.start();
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.weather_switch:
                if (isChecked) {
                    // The switch is already checked while permission is sorted out;
                    // isWeatherSwitch is set only by turnWeatherOn, and turnWeatherOff unchecks
                    // the switch if permission is refused.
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
                        Log.d(TAG, "Permission not granted, show rationale dialog");
                        showPermissionRationaleDialog();
                    } else {
                        Log.d(TAG, "Permission not granted, don't show rationale dialog");
                        requestGpsPermission();
                    }
                } else {
                    // Stops the weather service and greys out the weather controls.
                    turnWeatherOff();
                }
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
                    // Heart rate dependents are enabled and the vibrate switch restored from
                    // isHeartRateVibrate.
                    prefEditor.putBoolean("isThirdPartyCompHeart", false).commit();
                    heartRateUpdateTextView.setTextAppearance(getContext(), R.style.PlainText);
                    heartRateUpdateSpinner.setEnabled(true);
                    heartRateVibrateTextView.setTextAppearance(getContext(), R.style.PlainText);
                    heartRateVibrateSwitch.setEnabled(true);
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
                // A plain redraw suffices; no stop and restart.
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
                break;
            case R.id.alwaysAmbient_switch:
                if (isChecked) {
                    isAlwaysAmbient = true;
                    prefEditor.putBoolean("isAlwaysAmbient", true).commit();
                    // inAmbientMode is written alongside isAlwaysAmbient with the same value.
                    prefEditor.putBoolean("inAmbientMode", true).commit();
                } else {
                    isAlwaysAmbient = false;
                    prefEditor.putBoolean("isAlwaysAmbient", false).commit();
                    prefEditor.putBoolean("inAmbientMode", false).commit();
                }
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                    // Ambient colours are recomputed before the redraw.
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
                // The seek bar follows isAnimated in both branches.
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
                    // The analog dependents are enabled or greyed with the analog switch.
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
                    // The gradient quantity is usable only with the gradient glow on.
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
                    // Digital on or off also updates the touch action row through
                    // setDigitalAction.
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
                // No preview redraw for complications, only the widget flag.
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
                    // The percent check box follows the watch battery switch.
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
                    // The refresh service is started for phone battery and its battery
                    // registration dropped when turned off.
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
                    // The thumbnail is tinted by multiplying with the current tint colour; turning
                    // off removes the filter.
                    wallpaperImageView.setColorFilter(wallpaperTintColorPicker, PorterDuff.Mode.MULTIPLY);
                } else {
                    isWallpaperTintSwitch = false;
                    prefEditor.putBoolean("isWallpaperTintSwitch", false).commit();
                    wallpaperImageView.setColorFilter(null);
                }
                // Raised in both branches so the live wallpaper redraws with or without tint.
                prefEditor.putBoolean("resetLiveWallpaper", true).commit();
                break;
            // Only the small radio is handled; choosing large unchecks small in their group, which
            // lands in the else branch and stores isLargePeek true.
            case R.id.peekCard_small_radioButton:
                if (isChecked) {
                    isLargePeek = false;
                    prefEditor.putBoolean("isLargePeek", false).commit();
                } else {
                    isLargePeek = true;
                    prefEditor.putBoolean("isLargePeek", true).commit();
                }
                break;
            case R.id.screenMode_outline_radioButton:
                if (isChecked) {
                    screenMode = OUTLINE_MODE;
                    prefEditor.putInt("screenMode", OUTLINE_MODE).commit();
                    if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                } else {
                    // Outline becoming unchecked means another mode was chosen, and since battery
                    // saver requires outline, the saver is switched off.
                    batterySaverMode(false);
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            case R.id.screenMode_grayscale_radioButton:
                if (isChecked) {
                    // Storing another mode also clears battery saver, then recolours and redraws
                    // the preview.
                    screenMode = GRAYSCALE_MODE;
                    prefEditor.putInt("screenMode", GRAYSCALE_MODE).commit();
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
                    screenMode = FULL_COLOR_MODE;
                    prefEditor.putInt("screenMode", FULL_COLOR_MODE).commit();
                    batterySaverMode(false);
                    if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            // The saver switch hands its state straight to batterySaverMode.
            case R.id.batterySaver_switch:
                batterySaverMode(isChecked);
                break;
            case R.id.screenMode_glow_radioButton:
                if (isChecked) {
                    screenMode = GLOW_MODE;
                    prefEditor.putInt("screenMode", GLOW_MODE).commit();
                    batterySaverMode(false);
                    if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            // Only the numbers radio is handled; choosing roman unchecks it, landing in the else
            // branch.
            case R.id.numbers_radioButton:
                if (isChecked) {
                    isRomanRadio = false;
                    prefEditor.putBoolean("isRomanRadio", false).commit();
                } else {
                    isRomanRadio = true;
                    prefEditor.putBoolean("isRomanRadio", true).commit();
                }
                // Numbers are rebuilt between stopping and restarting the preview.
                if ((drawWatchFace != null) && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setNumbers();
                    drawWatchFace.start();
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            // Only the celsius radio is handled; fahrenheit is always stored as its opposite.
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
                    drawWatchFace.setTemp();
                    drawWatchFace.start();
                }
                if (everythingSetup) prefEditor.putBoolean("isUpdateWidget", true).commit();
                break;
            default:
                break;
        }
    }

    /**
     * Enables or greys out the touch action row from isDigitalSwitch, looking the label up on
     * demand when it was not found yet.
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
     * Persists weather as on, starts AlarmService in the foreground with SetWeatherAlarm, starts
     * the weather service, and enables the unit radios, refresh button and provider spinner.
     */
    private void turnWeatherOn() {
        Log.d(TAG, "Permission already granted");
        isWeatherSwitch = true;
        prefEditor.putBoolean("isWeatherSwitch", true).commit();
        Intent intent = new Intent(getContext(), AlarmService.class);
        intent.setAction("SetWeatherAlarm");
        // startForegroundService is required for services started from the background on newer
        // platforms; the started service must then promote itself to the foreground.
        ContextCompat.startForegroundService(getContext(), intent);
        // Passes whether 2,700,000 ms, 45 minutes, have passed since weatherLastChecked, as
        // Utils.timeToCheck decides.
        Utils.weatherServiceAction(getContext(), "Start", Utils.timeToCheck(pelteraData, "weatherLastChecked", 2700000L));
        celciusRadio.setEnabled(true);
        celciusRadio.setTextAppearance(getContext(), R.style.PlainText);
        farenheitRadio.setEnabled(true);
        farenheitRadio.setTextAppearance(getContext(), R.style.PlainText);
        refreshButton.setEnabled(true);
        weatherSpinner.setEnabled(true);
    }

    /**
     * Unchecks the switch first; if it was on, that re-enters onCheckedChanged, which calls this
     * method again, so the nested call does the same work once more before this one continues.
     */
    private void turnWeatherOff() {
        weatherSwitch.setChecked(false);
        isWeatherSwitch = false;
        prefEditor.putBoolean("isWeatherSwitch", false).commit();
        // Stop is sent with the same 45-minute check as start.
        Utils.weatherServiceAction(getContext(), "Stop", Utils.timeToCheck(pelteraData, "weatherLastChecked", 2700000L));
        celciusRadio.setEnabled(false);
        celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
        farenheitRadio.setEnabled(false);
        farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);
        refreshButton.setEnabled(false);
        weatherSpinner.setEnabled(false);
    }

    /**
     * The dialog cannot be cancelled, so the user must answer: yes requests the permission, no
     * goes to the denial dialog.
     */
    private void showPermissionRationaleDialog() {
        Log.d(TAG, "showing permission rationale dialog");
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

    /**
     * Request code 1; ActivityCompat delivers the result to the activity's
     * onRequestPermissionsResult, not to this fragment.
     */
    private void requestGpsPermission() {
        Log.d(TAG, "Requesting permission");
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Public entry point that turns weather on once permission is known to be granted.
     */
    public void onGpsPermissionGranted() {
        Log.d(TAG, "Permission granted. Turning weather on.");
        turnWeatherOn();
    }

    /**
     * Explains the denial; every way out of the dialog leaves weather off.
     */
    public void onGpsPermissionDenied() {
        Log.d(TAG, "Permission denied.");

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                turnWeatherOff();
                // Every button turns weather off; only the neutral Change button also starts
                // MainActivity with gotoSettings.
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
                        // Dismissing by back or outside tap also turns weather off.
                        turnWeatherOff();
                    }
                })
                .create();
        dialog.show();

    }

    /**
     * Same three-way permission check as the weather switch; with no activity attached the checks
     * throw and the catches end the call.
     */
    public void checkGpsPermission() {
        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission already granted");
                onGpsPermissionGranted();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d(TAG, "Permission not granted, show rationale dialog");
                showPermissionRationaleDialog();
            } else {
                Log.d(TAG, "Permission not granted, don't show rationale dialog");
                requestGpsPermission();
            }
        }catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on controls registered with this fragment, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Each colour button only starts MainActivity with an action naming its picker;
            // choosing and storing the colour happen there.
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
            // The wallpaper tint picker follows the same pattern as the colour buttons.
            case R.id.wallpaperTintColor_imageButton:
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("showWallpaperTintColorPicker");
                startActivity(intent);
                break;
            case R.id.refresh_button:
                // Manual refresh is allowed at most once every 5 minutes
                if (Utils.timeToCheck(pelteraData, "weatherLastChecked", 300000L)) Utils.weatherServiceAction(getContext(), "Refresh", Utils.timeToCheck(pelteraData, "weatherLastChecked", 300000L));
                else Toast.makeText(getContext(), R.string.manually_refresh_weather_5_min, Toast.LENGTH_SHORT).show();
                break;
            // Sends the full settings, then starts MainActivity with displayInterstitialAd.
            case R.id.sync_button:
                Log.d(TAG, "Sending Data");
                syncData();
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("displayInterstitialAd");
                startActivity(intent);
                break;
            // Starts MainActivity with purchasePremium.
            case R.id.unlock_button:
                Log.d(TAG, "Unlock Premium");
                intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("purchasePremium");
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends all current settings to the watch.
     */
    public void syncData() {
        // Path, id and type match those in syncSettings and syncTheme, so all three write the same
        // data item; setUrgent asks the data layer to deliver without its usual batching delay.
        PutDataMapRequest request = PutDataMapRequest.create("/watch_face_config").setUrgent();
        // The counter is bumped first, so every request carries a fresh id.
        request.getDataMap().putInt("id", ++messageIncrement);
        request.getDataMap().putInt("type", 0);
        request.getDataMap().putBoolean("connectedToPhone", true);

        // Phone battery is included only while the phone switch is on; with no stored reading the
        // string "100" is sent.
        if (sharedPrefs.getBoolean("isPhoneSwitch", false)) {
            Log.d(TAG, "syncData() Phone Battery: " + sharedPrefs.getString("phoneBattery", "-%"));
            request.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "100"));
        }

        // Weather values come from pelteraData, with -1 for a missing condition and 0 for a
        // missing temperature.
        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            Log.d(TAG, "syncData() weatherCondition: " + pelteraData.getInt("weatherCondition", -1));
            request.getDataMap().putInt("weatherCondition", pelteraData.getInt("weatherCondition", -1));
            Log.d(TAG, "syncData() currentTemp: " + pelteraData.getInt("currentTemp", 0));
            request.getDataMap().putInt("currentTemp", pelteraData.getInt("currentTemp", 0));
        }

        // Main
        request.getDataMap().putString("isArmyTimeSwitch", String.valueOf(isArmyTimeSwitch));
        // Most booleans go as strings through String.valueOf, "true" or "false", while heart rate,
        // glow and the third-party flags below go as real booleans; the watch must read each key
        // with the matching type.
        request.getDataMap().putString("isAnalogSwitch", String.valueOf(isAnalogSwitch));
        request.getDataMap().putString("isHourlyVibrateSwitch", String.valueOf(isHourlyVibrateSwitch));
        // Either a zone id or "default", exactly as the time zone spinners stored it.
        request.getDataMap().putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId);
        request.getDataMap().putString("isDigitalSwitch", String.valueOf(isDigitalSwitch));
        request.getDataMap().putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId);
        request.getDataMap().putInt("touchDigitalAction", touchDigitalAction);
        request.getDataMap().putString("isDateSwitch", String.valueOf(isDateSwitch));
        request.getDataMap().putInt("dateFormat", dateFormat);
        request.getDataMap().putString("isSmoothSwitch", String.valueOf(isSmoothSwitch));

        // Syncing App Settings
        request.getDataMap().putInt("screenMode", screenMode);
        // Screen mode and awake time are sent to every user, premium or not.
        request.getDataMap().putInt("awakeTime", awakeTime);

        // Syncing colors
        if (isPremium || isColorsUnlocked) {
            // Reloads colours from preferences first, so colours chosen in MainActivity's picker
            // since the last load are sent; only premium or colour-unlocked users send them.
            setColors();
            request.getDataMap().putInt("background1ColorPicker", background1ColorPicker);
            request.getDataMap().putInt("background2ColorPicker", background2ColorPicker);
            request.getDataMap().putInt("highlightColorPicker", highlightColorPicker);
            request.getDataMap().putInt("highlight1ColorPicker", highlight1ColorPicker);
            request.getDataMap().putInt("highlight2ColorPicker", highlight2ColorPicker);
            request.getDataMap().putInt("led1ColorPicker", led1ColorPicker);
            request.getDataMap().putInt("led2ColorPicker", led2ColorPicker);
            request.getDataMap().putInt("led3ColorPicker", led3ColorPicker);
            request.getDataMap().putInt("led4ColorPicker", led4ColorPicker);
            request.getDataMap().putInt("led5ColorPicker", led5ColorPicker);
            request.getDataMap().putInt("glowColorPicker", glowColorPicker);
            request.getDataMap().putInt("glow1ColorPicker", glow1ColorPicker);
            request.getDataMap().putInt("glow2ColorPicker", glow2ColorPicker);
            request.getDataMap().putInt("secondsColorPicker", secondsColorPicker);
            request.getDataMap().putInt("minutesColorPicker", minutesColorPicker);
            request.getDataMap().putInt("hoursColorPicker", hoursColorPicker);
            request.getDataMap().putInt("textColorPicker", textColorPicker);
            request.getDataMap().putInt("text1ColorPicker", text1ColorPicker);
            request.getDataMap().putInt("text2ColorPicker", text2ColorPicker);
            request.getDataMap().putInt("ambientColorPicker", ambientColorPicker);
        }

        // Pro Syncing
        if (isPremium) {
            // Only the premium case writes isPremiumVersion here; syncSettings writes "false" for
            // free users.
            request.getDataMap().putString("isPremiumVersion", "true");

            request.getDataMap().putString("isInteractiveOptionsSwitch", String.valueOf(isInteractiveOptionsSwitch));
            request.getDataMap().putString("isUnreadNotificationsSwitch", String.valueOf(isUnreadNotificationsSwitch));
            request.getDataMap().putString("isLargePeek", String.valueOf(isLargePeek));
            request.getDataMap().putString("isDrawCompsSwitch", String.valueOf(isDrawCompsSwitch));
            request.getDataMap().putString("isWatchSwitch", String.valueOf(isWatchSwitch));
            request.getDataMap().putString("isPhoneSwitch", String.valueOf(isPhoneSwitch));
            request.getDataMap().putString("isStepSwitch", String.valueOf(isStepSwitch));
            // Heart rate values go as boolean, long and int, matching their preference types.
            request.getDataMap().putBoolean("isHeartRateSwitch", isHeartRateSwitch);
            request.getDataMap().putLong("heartRateUpdateInterval", heartRateUpdateInterval);
            request.getDataMap().putBoolean("isHeartRateVibrate", isHeartRateVibrate);
            request.getDataMap().putInt("heartRateHistoryQty", heartRateHistoryQty);
            request.getDataMap().putString("isWeatherSwitch", String.valueOf(isWeatherSwitch));
            request.getDataMap().putString("isCelciusRadio", String.valueOf(isCelciusRadio));
            request.getDataMap().putString("isAlwaysAmbient", String.valueOf(isAlwaysAmbient));
            request.getDataMap().putBoolean("isGlowSwitch", isGlowSwitch);
            // Third-party flags are read fresh from preferences rather than from fields.
            request.getDataMap().putBoolean("isThirdPartyCompDigital", sharedPrefs.getBoolean("isThirdPartyCompDigital", false));
            request.getDataMap().putBoolean("isThirdPartyCompDate", sharedPrefs.getBoolean("isThirdPartyCompDate", false));
            request.getDataMap().putBoolean("isThirdPartyCompWatch", sharedPrefs.getBoolean("isThirdPartyCompWatch", false));
            request.getDataMap().putBoolean("isThirdPartyCompPhone", sharedPrefs.getBoolean("isThirdPartyCompPhone", false));
            request.getDataMap().putBoolean("isThirdPartyCompWeather", sharedPrefs.getBoolean("isThirdPartyCompWeather", false));
            request.getDataMap().putBoolean("isThirdPartyCompStep", sharedPrefs.getBoolean("isThirdPartyCompStep", false));
            request.getDataMap().putBoolean("isThirdPartyCompHeart", sharedPrefs.getBoolean("isThirdPartyCompHeart", false));
        }
        // The whole map is converted to one request and handed to sendData.
        sendData(request.asPutDataRequest().setUrgent());
    }

    /**
     * Sends the phone battery, weather and premium state to the watch.
     */
    public void syncSettings() {
        // Short sync sent after setup: header, phone battery, weather and premium state only.
        PutDataMapRequest request = PutDataMapRequest.create("/watch_face_config").setUrgent();
        request.getDataMap().putInt("id", ++messageIncrement);
        request.getDataMap().putInt("type", 0);
        request.getDataMap().putBoolean("connectedToPhone", true);

        // Same battery and weather rules as syncData.
        if (sharedPrefs.getBoolean("isPhoneSwitch", false)) {
            Log.d(TAG, "syncData() Phone Battery: " + sharedPrefs.getString("phoneBattery", "-%"));
            request.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "100"));
        }

        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            Log.d(TAG, "syncData() weatherCondition: " + pelteraData.getInt("weatherCondition", -1));
            request.getDataMap().putInt("weatherCondition", pelteraData.getInt("weatherCondition", -1));
            Log.d(TAG, "syncData() currentTemp: " + pelteraData.getInt("currentTemp", 0));
            request.getDataMap().putInt("currentTemp", pelteraData.getInt("currentTemp", 0));
        }

        // Premium state always goes as the string "true" or "false".
        if (isPremium) {
            request.getDataMap().putString("isPremiumVersion", "true");
        } else {
            request.getDataMap().putString("isPremiumVersion", "false");
        }

        sendData(request.asPutDataRequest().setUrgent());
    }

    /**
     * Requests theme to sync
     */
    private void syncTheme(ArrayList<String> lines) {
        // Sends the theme file's lines, in file order, under themeFile. It reuses
        // /watch_face_config, and a put replaces the whole item at that path, so this item carries
        // the theme list instead of the settings keys.
        PutDataMapRequest request = PutDataMapRequest.create("/watch_face_config").setUrgent();
        request.getDataMap().putInt("id", ++messageIncrement);
        request.getDataMap().putInt("type", 0);
        Log.d(TAG, "Request Theme Sync: " + Arrays.deepToString(lines.toArray()));
        request.getDataMap().putStringArrayList("themeFile", lines);
        sendData(request.asPutDataRequest().setUrgent());
    }

    /**
     * Stores the request and connects to the wearable if not connected;
     * the stored request is sent in onConnected, at once when already connected.
     */
    public void sendData(PutDataRequest requestToSend) {
        // Stored for onConnected, which may run later when the connection completes.
        this.requestToSend = requestToSend;
        // Not connected: connect, and the client calls onConnected once the connection is up.
        // Connected: call onConnected at once.
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            Log.d(TAG, "NOT ready to send request because connection not set");
            googleApiClient.connect();
        } else if (googleApiClient != null) {
            // Still connected from a send less than 2 s ago: no onConnected follows, so send now.
            onConnected(null);
        }
        Log.d(TAG, "ready to send request " + requestToSend.getAsset("id"));
    }

    /**
     * Getters expose controls to other code; they return null until setupVariables has run.
     */
    public Switch getWatchSwitch() {
        return watchSwitch;
    }

    public Switch getPhoneSwitch() {
        return phoneSwitch;
    }

    public Switch getDigitalSwitch() {
        return digitalSwitch;
    }

    public Switch getAnalogSwitch() {
        return analogSwitch;
    }

    public Switch getDateSwitch() {
        return dateSwitch;
    }

    public Switch getStepSwitch() {
        return stepSwitch;
    }

    public Switch getWeatherSwitch() {
        return weatherSwitch;
    }

    public Switch getBackgroundSwitch() {
        return backgroundSwitch;
    }

    public Switch getBackground2Switch() {
        return background2Switch;
    }

    public TextView getDigitalActionTextView() {
        Log.d(TAG, "getDigitalActionTextView()");
        return digitalActionTextView;
    }

    public Spinner getDigitalActionSpinner() {
        Log.d(TAG, "getDigitalActionSpinner()");
        return digitalActionSpinner;
    }

    /**
     * May be null when the drawWatchFaceReady flag suppressed creation.
     */
    public DrawWatchFace getDrawWatchFace() {
        Log.d(TAG, "getDrawWatchFace()");
        return drawWatchFace;
    }

    /**
     * Tints the given image button with the color, or reloads the fragments if the button is missing.
     *
     * @param imageButton   image button for which colour is changed
     */
    public void setImageButtonColor(ImageButton imageButton, int color) {
        // Tints the button when it exists; a null button makes MainActivity reload its fragments
        // instead.
        Log.d(TAG, "setImageButtonColor()");
        if (imageButton != null) {
            imageButton.setColorFilter(color);
        } else {
            MainActivity.reloadFragments();
        }
    }

    public ImageButton getBackgroundColorImageButton() {
        return backgroundColorImageButton;
    }

    public ImageButton getBackground1ColorImageButton() {
        return background1ColorImageButton;
    }

    public ImageButton getBackground2ColorImageButton() {
        return background2ColorImageButton;
    }

    public ImageButton getHighlightColorImageButton() {
        Log.d(TAG, "getText2ColorImageButton()");
        return highlightColorImageButton;
    }

    public ImageButton getHighlight1ColorImageButton() {
        return highlight1ColorImageButton;
    }

    public ImageButton getHighlight2ColorImageButton() {
        return highlight2ColorImageButton;
    }

    public ImageButton getLed1ColorImageButton() {
        return led1ColorImageButton;
    }

    public ImageButton getLed2ColorImageButton() {
        return led2ColorImageButton;
    }

    public ImageButton getLed3ColorImageButton() {
        return led3ColorImageButton;
    }

    public ImageButton getLed4ColorImageButton() {
        return led4ColorImageButton;
    }

    public ImageButton getLed5ColorImageButton() {
        return led5ColorImageButton;
    }

    public ImageButton getLed6ColorImageButton() {
        return led6ColorImageButton;
    }

    public ImageButton getGlowColorImageButton() {
        Log.d(TAG, "getText2ColorImageButton()");
        return glowColorImageButton;
    }

    public ImageButton getGlow1ColorImageButton() {
        return glow1ColorImageButton;
    }

    public ImageButton getGlow2ColorImageButton() {
        return glow2ColorImageButton;
    }

    public ImageButton getNumberColorImageButton() {
        return numberColorImageButton;
    }

    public ImageButton getAmbientColorImageButton() {
        return ambientColorImageButton;
    }

    public ImageButton getTextColorImageButton() {
        Log.d(TAG, "getTextColorImageButton()");
        return textColorImageButton;
    }

    public ImageButton getText1ColorImageButton() {
        Log.d(TAG, "getText1ColorImageButton()");
        return text1ColorImageButton;
    }

    public ImageButton getText2ColorImageButton() {
        Log.d(TAG, "getText2ColorImageButton()");
        return text2ColorImageButton;
    }

    public ImageButton getWallpaperTintColorImageButton() {
        return wallpaperTintColorImageButton;
    }

    public ImageButton getSecondsColorImageButton() {
        return secondsColorImageButton;
    }

    public ImageButton getMinutesColorImageButton() {
        return minutesColorImageButton;
    }

    public ImageButton getHoursColorImageButton() {
        Log.d(TAG, "getHoursColorImageButton()");
        return hoursColorImageButton;
    }

    public ImageView getCanvasImageView() {
        return canvasImageView;
    }

    /**
     * Sends the stored request and schedules the disconnect task.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Called by the client after connect() and directly by sendData when already connected.
        // putDataItem is asynchronous; each result reschedules the disconnect 2000 ms out, so a
        // burst of sends shares one connection that closes 2 s after the last result.
        Log.d(TAG, "onConnected");
        Wearable.DataApi.putDataItem(googleApiClient, requestToSend)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        Log.d(TAG, "sent : " + dataItemResult.getStatus() + "  " + dataItemResult.hashCode());
                        // Cancel before reposting, so only one disconnect is pending.
                        mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
                        mHandlerDisconnect.postDelayed(mTaskDisconnect, 2000);
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; a later sendData connects again.
        Log.e(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; the stored request stays unsent until a later sendData connects.
        Log.e(TAG, "onConnectionFailed");
    }

    /**
     * Colors the sync button with the minutes and hours colors.
     */
    public void setFabColors() {
        // Ripple uses the minutes colour and the background the hours colour; no button means
        // nothing is changed.
        if (syncButton != null) {
            syncButton.setRippleColor(minutesColorPicker);
            syncButton.setBackgroundTintList(ColorStateList.valueOf(hoursColorPicker));
        }
    }

    /**
     * Shows the time of the last weather check.
     */
    public void setLastWeatherUpdate() {
        // Formats pelteraData's weatherLastChecked with Utils.getDateForWeather.
        weatherLastCheckedInfoTextView.setText(Utils.getDateForWeather(pelteraData.getLong("weatherLastChecked")));
    }

    /**
     * loads timezones from xml file
     */
    private void loadTimesZones() {
        // Reads zone ids from res/xml/timezones, expecting a root element whose children carry the
        // id as their first attribute and a label as text. The ids are sorted and the default
        // label is placed first.
        timeZoneArrayList = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        XmlResourceParser xmlResourceParser;
        try {
            xmlResourceParser = getResources().getXml(R.xml.timezones);
            // Skips to the root element's start tag.
            while (xmlResourceParser.next() != XmlPullParser.START_TAG)
                ;
            // Moves past the root start tag to its first child.
            xmlResourceParser.next();
            // Loops over children until the root's end tag is reached.
            while (xmlResourceParser.getEventType() != XmlPullParser.END_TAG) {
                while (xmlResourceParser.getEventType() != XmlPullParser.START_TAG) {
                    if (xmlResourceParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        // Reaching the end of the document here returns at once, before the sort
                        // and the default entry below.
                        return;
                    }
                    xmlResourceParser.next();
                }
                // Attribute 0 is taken as the zone id, so the order of attributes in the xml
                // matters.
                String id = xmlResourceParser.getAttributeValue(0);
                // nextText reads the element's text and leaves the parser on its end tag.
                labels.add(xmlResourceParser.nextText());
                timeZoneArrayList.add(id);
                while (xmlResourceParser.getEventType() != XmlPullParser.END_TAG) {
                    xmlResourceParser.next();
                }
                // Steps past the child's end tag to the next sibling or the root's end tag.
                xmlResourceParser.next();
            }
            xmlResourceParser.close();
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Ill-formatted timezones.xml file");
        } catch (IOException e) {
            Log.e(TAG, "Unable to read timezones.xml file");
        }

        // Sorted by id string, then the localized default label goes to index 0, which the spinner
        // listeners store as "default"; ids America/New_York and Europe/London give [default
        // label, America/New_York, Europe/London].
        Collections.sort(timeZoneArrayList);
        timeZoneArrayList.add(0, getString(R.string.default_time_zone));
    }

    /**
     * Reloads 21 colour fields from preferences, each falling back to its colour resource.
     * setupBooleans, syncData and saveColors call it so the fields match what the pickers wrote.
     */
    public void setColors() {
        background1ColorPicker = sharedPrefs.getInt("background1ColorPicker",
                getResources().getColor(R.color.background1));
        background2ColorPicker = sharedPrefs.getInt("background2ColorPicker",
                getResources().getColor(R.color.background2));
        highlightColorPicker = sharedPrefs.getInt("highlightColorPicker",
                getResources().getColor(R.color.highlight));
        highlight1ColorPicker = sharedPrefs.getInt("highlight1ColorPicker",
                getResources().getColor(R.color.highlight1));
        highlight2ColorPicker = sharedPrefs.getInt("highlight2ColorPicker",
                getResources().getColor(R.color.highlight2));
        led1ColorPicker = sharedPrefs.getInt("led1ColorPicker",
                getResources().getColor(R.color.led1));
        led2ColorPicker = sharedPrefs.getInt("led2ColorPicker",
                getResources().getColor(R.color.led2));
        led3ColorPicker = sharedPrefs.getInt("led3ColorPicker",
                getResources().getColor(R.color.led3));
        led4ColorPicker = sharedPrefs.getInt("led4ColorPicker",
                getResources().getColor(R.color.led4));
        led5ColorPicker = sharedPrefs.getInt("led5ColorPicker",
                getResources().getColor(R.color.led5));
        glowColorPicker = sharedPrefs.getInt("glowColorPicker",
                getResources().getColor(R.color.glow));
        glow1ColorPicker = sharedPrefs.getInt("glow1ColorPicker",
                getResources().getColor(R.color.glow1));
        glow2ColorPicker = sharedPrefs.getInt("glow2ColorPicker",
                getResources().getColor(R.color.glow2));
        secondsColorPicker = sharedPrefs.getInt("secondsColorPicker",
                getResources().getColor(R.color.seconds));
        minutesColorPicker = sharedPrefs.getInt("minutesColorPicker",
                getResources().getColor(R.color.minutes));
        hoursColorPicker = sharedPrefs.getInt("hoursColorPicker",
                getResources().getColor(R.color.hours));
        textColorPicker = sharedPrefs.getInt("textColorPicker",
                getResources().getColor(R.color.text));
        text1ColorPicker = sharedPrefs.getInt("text1ColorPicker",
                getResources().getColor(R.color.text1));
        text2ColorPicker = sharedPrefs.getInt("text2ColorPicker",
                getResources().getColor(R.color.text2));
        ambientColorPicker = sharedPrefs.getInt("ambientColorPicker",
                getResources().getColor(R.color.ambient));
        wallpaperTintColorPicker = sharedPrefs.getInt("wallpaperTintColorPicker",
                getResources().getColor(R.color.wallpaper));
    }

    /**
     * Writes one theme line, name then colours separated by commas. User themes are appended;
     * defaults are put first in the file.
     */
    private void saveColors(String name, String color, boolean isDefault) {

        Log.d(TAG, "saveColors: " + name);

        // Sets the directory and file before they are used.
        setupThemeFiles();
        // Reloads colours unless the name matches the default theme string, so a user theme
        // captures the latest picker choices.
        if (!name.equals(getContext().getString(R.string.default_color_theme)))
            setColors();
        String colorTheme;
        // With color null the line is the name and 21 colours in the order loadColors expects, 22
        // fields in all; otherwise color must already hold those 21 values.
        if (color == null)
            colorTheme = name + "," +
                    background1ColorPicker + "," +
                    background2ColorPicker + "," +
                    highlightColorPicker + "," +
                    highlight1ColorPicker + "," +
                    highlight2ColorPicker + "," +
                    led1ColorPicker + "," +
                    led2ColorPicker + "," +
                    led3ColorPicker + "," +
                    led4ColorPicker + "," +
                    led5ColorPicker + "," +
                    glowColorPicker + "," +
                    glow1ColorPicker + "," +
                    glow2ColorPicker + "," +
                    secondsColorPicker + "," +
                    minutesColorPicker + "," +
                    hoursColorPicker + "," +
                    textColorPicker + "," +
                    text1ColorPicker + "," +
                    text2ColorPicker + "," +
                    ambientColorPicker + "," +
                    wallpaperTintColorPicker;
        else
            colorTheme = name + "," + color;

        Log.d(TAG, "colorString; " + colorTheme);
        try {
            // User themes are appended; defaults are placed first by reading the whole file and
            // rewriting it with the new line on top, so six default saves leave the last one saved
            // at the top.
            if (!isDefault) {
                Log.d(TAG, "Save Color Theme: " + name);
                // Append mode creates the file if it is missing.
                FileWriter fileWriter = new FileWriter(colorThemes, true);
                fileWriter.append(colorTheme + "\n");
                fileWriter.flush();
                fileWriter.close();
            } else {
                if (colorThemes.exists()) {
                    ArrayList<String> themes = new ArrayList<>();
                    String line;
                    BufferedReader themesFile = new BufferedReader(new FileReader(colorThemes));
                    // The new default goes first, then every existing line in order.
                    themes.add(colorTheme);
                    while ((line = themesFile.readLine()) != null) {
                        themes.add(line);
                    }
                    themesFile.close();
                    // Rewrites the file with the combined list.
                    writeColorThemes(themes);
                    Log.d(TAG, "Save Default Color Theme: " + name);
                } else {
                    // Without a file there is nothing to keep, so the line is simply written.
                    FileWriter fileWriter = new FileWriter(colorThemes, true);
                    fileWriter.append(colorTheme + "\n");
                    fileWriter.flush();
                    fileWriter.close();
                    Log.d(TAG, "Save Default Color Theme: " + name);
                }
                // defaultSaved is set after each default save attempt.
                prefEditor.putBoolean("defaultSaved", true).commit();

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the theme paths each call and creates the directory if missing.
     */
    private void setupThemeFiles() {
        // "Roboxic_Prefs" splits to ["Roboxic", "Prefs"]; the first part names the file.
        String[] splitPrefsName = SHARED_PREF_NAME.split("_");

        // Environment.getDataDirectory() is /data, so the directory is /data/data/<package>/Color
        // Themes/.
        themesFilePath = new File(Environment.getDataDirectory() + "/data/" + getContext().getPackageName() + "/Color Themes/");
        if (!themesFilePath.exists())
            themesFilePath.mkdirs();
        // The file is Color Themes/Roboxic.thm.
        colorThemes = new File(themesFilePath + "/" + splitPrefsName[0] + ".thm");
    }

    /**
     * Asks for a theme name and saves the current colours under it, keeping the dialog open until
     * a name is entered.
     */
    private void setColorsName() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog supplies the window.
        final View view = inflater.inflate(R.layout.save_color_theme_layout, null);

        alert.setTitle(R.string.create_color_theme);
        alert.setMessage(R.string.color_theme_name);
        final EditText input = view.findViewById(R.id.save_color_theme_editText);

        alert.setView(view);

        // Placeholder listeners make the builder create both buttons; the positive one is replaced
        // after show.
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        final android.app.AlertDialog alertDialog = alert.create();
        // getButton returns the button only once the dialog is shown, so show must come before the
        // replacement below.
        alertDialog.show();

        // Replaces the default listener so the dialog stays open when no name was entered
        final Button positiveButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name only shows a hint; the dialog stays open.
                if (input.getText().length() > 0) {
                    // color null makes saveColors build the line from the current colour fields.
                    saveColors(input.getText().toString(), null, false);
                    // The whole file, new theme included, goes to the watch.
                    syncTheme(getThemesFile());
                    alertDialog.dismiss();
                } else
                    Toast.makeText(getContext(), R.string.enter_color_theme_name, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the theme file as a list of lines; a missing or unreadable file is caught and gives
     * an empty list.
     */
    private ArrayList<String> getThemesFile() {
        Log.d(TAG, "getThemesFile()");
        setupThemeFiles();
        ArrayList<String> themes = new ArrayList<>();
        try {
            String line;
            // Each line is one theme.
            BufferedReader themesFile = new BufferedReader(new FileReader(colorThemes));
            while ((line = themesFile.readLine()) != null) {
                themes.add(line);
            }
            themesFile.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "error reading the file");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error");
        }

        return themes;
    }

    /**
     * Lists saved themes: a tap applies one, a long press on any row after the first six offers
     * deletion. With no themes only a toast is shown.
     */
    private void loadColors() {
        Log.d(TAG, "loadColors()");
        final ArrayList<String> themesArrayList = getThemesFile();
        if (themesArrayList.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getContext().getString(R.string.select_color_theme));
            // The adapter wraps themesArrayList itself, so list and adapter indices stay aligned
            // when rows are removed.
            final ColorThemeAdapter colorThemeAdapter = new ColorThemeAdapter(getActivity(), themesArrayList);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(colorThemeAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    String theme = (String) colorThemeAdapter.getItem(position);
                    // A line saved by saveColors splits into 22 fields, the name then 21 colours,
                    // applied in the order they were written. Any other count, such as from a name
                    // containing a comma, restores the resource defaults instead.
                    String[] themeSplit = theme.split(",");
                    if (themeSplit != null) {
                        if (themeSplit.length == 22) {
                            changeColorTheme(Integer.parseInt(themeSplit[1]), Integer.parseInt(themeSplit[2]), Integer.parseInt(themeSplit[3]),
                                    Integer.parseInt(themeSplit[4]), Integer.parseInt(themeSplit[5]), Integer.parseInt(themeSplit[6]),
                                    Integer.parseInt(themeSplit[7]), Integer.parseInt(themeSplit[8]), Integer.parseInt(themeSplit[9]),
                                    Integer.parseInt(themeSplit[10]), Integer.parseInt(themeSplit[11]), Integer.parseInt(themeSplit[12]),
                                    Integer.parseInt(themeSplit[13]), Integer.parseInt(themeSplit[14]), Integer.parseInt(themeSplit[15]),
                                    Integer.parseInt(themeSplit[16]),Integer.parseInt(themeSplit[17]), Integer.parseInt(themeSplit[18]),
                                    Integer.parseInt(themeSplit[19]), Integer.parseInt(themeSplit[20]), Integer.parseInt(themeSplit[21]));
                        } else {
                            // Fallback: every colour back to its resource value.
                            changeColorTheme(getResources().getColor(R.color.background1), getResources().getColor(R.color.background2),
                                    getResources().getColor(R.color.highlight), getResources().getColor(R.color.highlight1),
                                    getResources().getColor(R.color.highlight2), getResources().getColor(R.color.led1),
                                    getResources().getColor(R.color.led2), getResources().getColor(R.color.led3),
                                    getResources().getColor(R.color.led4), getResources().getColor(R.color.led5),
                                    getResources().getColor(R.color.glow), getResources().getColor(R.color.glow1),
                                    getResources().getColor(R.color.glow2), getResources().getColor(R.color.seconds),
                                    getResources().getColor(R.color.minutes), getResources().getColor(R.color.hours),
                                    getResources().getColor(R.color.text), getResources().getColor(R.color.text1),
                                    getResources().getColor(R.color.text2), getResources().getColor(R.color.ambient),
                                    getResources().getColor(R.color.wallpaper));
                        }
                    } else {
                        changeColorTheme(getResources().getColor(R.color.background1), getResources().getColor(R.color.background2),
                                getResources().getColor(R.color.highlight), getResources().getColor(R.color.highlight1),
                                getResources().getColor(R.color.highlight2), getResources().getColor(R.color.led1),
                                getResources().getColor(R.color.led2), getResources().getColor(R.color.led3),
                                getResources().getColor(R.color.led4), getResources().getColor(R.color.led5),
                                getResources().getColor(R.color.glow), getResources().getColor(R.color.glow1),
                                getResources().getColor(R.color.glow2), getResources().getColor(R.color.seconds),
                                getResources().getColor(R.color.minutes), getResources().getColor(R.color.hours),
                                getResources().getColor(R.color.text), getResources().getColor(R.color.text1),
                                getResources().getColor(R.color.text2), getResources().getColor(R.color.ambient),
                                getResources().getColor(R.color.wallpaper));
                    }
                }
            });
            final AlertDialog themesDialog = builder.create();
            // The list view exists only once the dialog is shown, so the long-press listener is
            // attached in onShow.
            themesDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    themesDialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            Log.d("Long Click!", "List Item #" + position + "was long clicked");

                            // The first six entries cannot be deleted
                            if (position > 5) {
                                // The first six rows are the built-in themes that
                                // saveDefaultColorTheme keeps at the top of the file.
                                AlertDialog.Builder themeBuilder = new AlertDialog.Builder(getActivity());
                                themeBuilder.setTitle(getContext().getString(R.string.delete_color_theme));
                                themeBuilder.setMessage(getContext().getString(R.string.delete_color_theme_confirmation));
                                themeBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Log.d(TAG, "Delete Theme: " + position);
                                        // Removing from the list also updates the adapter, since
                                        // it wraps the same list.
                                        themesArrayList.remove(position);
                                        colorThemeAdapter.notifyDataSetChanged();
                                        // The file is rewritten from the shortened list, then
                                        // re-read and sent to the watch.
                                        writeColorThemes(themesArrayList);
                                        syncTheme(getThemesFile());
                                    }
                                });

                                themeBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Log.d(TAG, "Cancel");
                                        // Dismiss alert
                                        dialog.dismiss();
                                    }
                                });

                                themeBuilder.show();
                                // Returning true consumes the long press, so no item click
                                // follows; false for protected rows lets the normal handling
                                // continue.
                                return true;
                            } else
                                return false;
                        }
                    });
                }
            });
            themesDialog.show();
        } else
            Toast.makeText(getContext(), R.string.no_color_themes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Overwrites the theme file, FileWriter without append, with one line per entry; an empty list
     * leaves an empty file.
     */
    private void writeColorThemes(ArrayList<String> themesArrayList) {
        setupThemeFiles();
        try {
            // Opening without append truncates the existing file first.
            FileWriter fileWriter = new FileWriter(colorThemes);
            Iterator<String> iterator = themesArrayList.iterator();
            while (iterator.hasNext()) {
                fileWriter.append(iterator.next() + "\n");
            }
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies 21 colours in saveColors order: each is committed, mirrored into its field and shown
     * on its button. MainActivity is then started with changeTheme, and a ready preview is paused,
     * recoloured, redrawn and restarted.
     */
    private void changeColorTheme(int background1ColorPickerID, int background2ColorPickerID, int highlightColorPickerID, int highlight1ColorPickerID, int highlight2ColorPickerID, int led1ColorPickerID,
                                  int led2ColorPickerID, int led3ColorPickerID, int led4ColorPickerID, int led5ColorPickerID, int glowColorPickerID, int glow1ColorPickerID, int glow2ColorPickerID,
                                  int secondsColorPickerID, int minutesColorPickerID, int hoursColorPickerID, int textColorPickerID, int text1ColorPickerID, int text2ColorPickerID, int ambientColorPickerID,
                                  int wallpaperTintColorPickerID) {

        prefEditor.putInt("background1ColorPicker", background1ColorPickerID).commit();
        background1ColorPicker = background1ColorPickerID;
        // setImageButtonColor reloads fragments when a button is missing.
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

        // The wallpaper tint is applied like the other colours here, although syncData does not
        // send it.
        prefEditor.putInt("wallpaperTintColorPicker", wallpaperTintColorPickerID).commit();
        wallpaperTintColorPicker = wallpaperTintColorPickerID;
        setImageButtonColor(wallpaperTintColorImageButton, wallpaperTintColorPicker);

        Intent changeTheme = new Intent(getContext(), MainActivity.class);
        changeTheme.setAction("changeTheme");
        // Starts MainActivity with changeTheme after every colour is committed.
        startActivity(changeTheme);

        // The preview is only redrawn when it exists and is ready.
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
     * Callback type with a single method receiving a boolean state.
     */
    public interface WeatherAlarm {
        void onWeatherAlarm(boolean state);
    }

    /**
     * Rebuilds the six built-in themes at the top of the theme file while keeping user themes: the
     * first six lines are dropped, the rest written back, and the defaults prepended one by one.
     */
    private void saveDefaultColorTheme() {
        ArrayList<String> defaultThemes = getThemesFile();
        // Drop the first six entries (three name/colour pairs) before the defaults are re-added
        if (defaultThemes.size() >= 6) {
            // Each line is one theme, so six removals drop exactly the six defaults written last
            // time; with fewer than six lines nothing is removed and the defaults are added on
            // top.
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
        // Writes the kept user themes, creating the file if it was missing.
        writeColorThemes(defaultThemes);
        Log.d(TAG, "Save Default Color Theme");
        // Each preset holds 21 colour ints in the null-colour format of saveColors. They are saved
        // in reverse, so Default ends first, then Rainbow, Camouflage, Orange Fire, Yellow & Blue
        // and Blue & Red.
        saveColors("Blue & Red", "-8847360,-31612,-14582054,-14582054,-14582054,-14582054,-14582054,-13139756,-1245184,-1,-1,-16745473,-6564865,-1,-13472549,-7532528,-1,-1,-1,-16732417,-16732417", true);
        saveColors("Yellow & Blue", "-14990179,-9385985,-400069,-400069,-400069,-400069,-400069,-13139756,-400069,-1,-1,-16745473,-6564865,-1,-13472549,-7238895,-1,-1,-1,-16732417,-16732417", true);
        saveColors("Orange Fire", "-3061748,-344446,-1709462,-2566290,-3224720,-2700446,-3160206,-2922715,-1993922,-601964,-1,-30464,-2255571,-1,-3836409,-5615864,-1,-1,-1,-2256595,-27648", true);
        saveColors("Camouflage", "-15319279,-8539024,-12826058,-9467036,-7237267,-13678043,-6899056,-9792148,-8483228,-7371915,-6908792,-10848690,-10317771,-8026015,-6180267,-14731237,-4275821,-4341616,-6578576,-10059678,-13675734", true);
        saveColors("Rainbow", "-10612306,-7115794,-65536,-949235,-1519860,-14052080,-16711445,-16772363,-9357868,-14969837,-2323432,-8192,-4324605,-2505458,-12486682,-14519797,-6202653,-15244575,-3636190,-16732417,-16732417", true);
        // The Default preset is assembled from the colour resources in the same order as the other
        // presets.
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

    /**
     * Only updates the flag read by syncData, syncSettings, displayRewards and the spinner
     * listeners; the controls change only when setPremiumOptions runs.
     */
    public void setPremiumVersion(boolean isPremiumVersion) {
        isPremium = isPremiumVersion;
    }

    /**
     * Switches the face between active and inactive: activation starts the refresh service and, if
     * enabled, weather; deactivation also clears the widget and live wallpaper flags and stops the
     * services and weather alarm.
     */
    private void toggleFace() {
        if (!Utils.isFaceActive(sharedPrefs)) {
            // The flag is committed before the services start.
            prefEditor.putBoolean("isWatchfaceActive", true).commit();

            Utils.refreshServiceAction(getContext(), "Start");

            // Weather restarts only if the user had it on.
            if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
                turnWeatherOn();
            }
            Toast.makeText(getContext(), "Watchface is now Active", Toast.LENGTH_SHORT).show();
        } else {
            prefEditor.putBoolean("isWatchfaceActive", false).commit();

            // Deactivating the face also marks both widgets and the live wallpaper inactive.
            prefEditor.putBoolean("isSmallWidgetActive", false).commit();
            prefEditor.putBoolean("isLargeWidgetActive", false).commit();
            prefEditor.putBoolean("isLiveWallpaperActive", false).commit();

            Utils.refreshServiceAction(getContext(), "Stop");
            // Stops the weather service and cancels its alarm.
            Utils.weatherServiceAction(getContext(), "Stop", Utils.timeToCheck(pelteraData, "weatherLastChecked", 2700000L));
            Utils.cancelWeatherAlarm(getContext());
            Toast.makeText(getContext(), "Watchface is no longer Active", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears drawWatchFaceReady so the next onCreateView builds a fresh preview, then pauses the
     * dialog and the inline refresh.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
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

    /**
     * Resumes the dialog and the inline preview, and drops any leftover connection so the next
     * sendData reconnects through onConnected.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        if (previewDialog != null) {
            previewDialog.onResume();
        }

        if (drawWatchFace != null) {
            if (drawWatchFace.isWatchfaceReady()) {
                drawWatchFace.start();
            }
        }

        // A client still connected from an earlier send is disconnected here.
        if (googleApiClient != null)
            if (googleApiClient.isConnected())
                googleApiClient.disconnect();

        super.onResume();
    }

    /**
     * Clears the ready flag, disconnects the client and stops the preview refresh.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        prefEditor.putBoolean("drawWatchFaceReady", false).commit();

        if (googleApiClient != null)
            if (googleApiClient.isConnected())
                googleApiClient.disconnect();

        if (drawWatchFace != null)
            drawWatchFace.endWatchRefresh();

        // Also clears drawWatchfaceSetup, a separate key from drawWatchFaceReady.
        prefEditor.putBoolean("drawWatchfaceSetup", false).commit();

        super.onDestroy();
    }

    /**
     * Inverse of the history spinner: 10 + 5 × position back to position, so 25 → 3. Any other
     * value maps to 1, the 15-entry default.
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
     * Inverse of the update spinner: each position's minutes × 60,000, so 420,000 ms → 3, which is
     * 7 minutes. Any other value maps to 6, the 30-minute default.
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
