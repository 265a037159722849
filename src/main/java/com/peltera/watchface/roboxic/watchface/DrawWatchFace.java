/*
 * Renders a watch face into a square bitmap, then hands it to an ImageView, to a widget image, or
 * to a live-wallpaper canvas. setupEverything builds paints and typefaces, scaleAllImages fixes
 * the layout fractions and scaled bitmaps, and setPaintTextSizes sizes the text. createWatch runs
 * these steps on a background thread and then starts a repeating Handler redraw, while
 * createWatchWidget runs them synchronously. Each onDraw reads shared preferences to choose
 * ambient or normal rendering, draws background layers and complications onto the pallet canvas,
 * and cuts the result with a mask. Colors go from preferences through setThemeColors and
 * setupOptions into color filters on shared Paint objects.
 */
package com.peltera.watchface.roboxic.watchface;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.utils.DateFormatter;
import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataRequest;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Also serves as the Google API client callback target. Those callbacks only log and clear
 * stepsRequested.
 */
public class DrawWatchFace implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Option ids passed to setupOptions, each choosing which paints receive a color.
     * BACKGROUND_COLOR and NUMBER-style ids without a branch are ignored there, and the LED ids
     * start at 21, so the values are keys rather than array indexes.
     */
    public static final int BACKGROUND_COLOR = 0;
    public static final int BACKGROUND1_COLOR = 1;
    public static final int BACKGROUND2_COLOR = 2;
    public static final int HIGHLIGHT_COLOR = 3;
    public static final int HIGHLIGHT1_COLOR = 4;
    public static final int HIGHLIGHT2_COLOR = 5;
    public static final int GLOW_COLOR = 6;
    public static final int GLOW1_COLOR = 7;
    public static final int GLOW2_COLOR = 8;
    public static final int AMBIENT_COLOR = 9;
    public static final int NUMBER_COLOR = 10;
    public static final int TEXT_COLOR = 11;
    public static final int TEXT1_COLOR = 12;
    public static final int TEXT2_COLOR = 13;
    public static final int WALLPAPER_TINT_COLOR = 14;
    public static final int SECONDS_COLOR = 15;
    public static final int MINUTES_COLOR = 16;
    public static final int HOURS_COLOR = 17;
    public static final int GRAYSCALE_GLOW_COLOR = 18;
    public static final int LED1_COLOR = 21;
    public static final int LED2_COLOR = 22;
    public static final int LED3_COLOR = 23;
    public static final int LED4_COLOR = 24;
    public static final int LED5_COLOR = 25;
    public static final int LED6_COLOR = 26;
    /**
     * Complication ids are the keys of the layout and paint SparseArrays. Only the seven ids
     * listed in COMPLICATION_IDS get entries in those arrays; the *_THIRD ids have no layout
     * position or paint of their own.
     */
    public static final int COMPLICATION_DIGITAL = 0;
    public static final int COMPLICATION_DATE = 1;
    public static final int COMPLICATION_WATCH = 2;
    public static final int COMPLICATION_PHONE = 3;
    public static final int COMPLICATION_WEATHER = 4;
    public static final int COMPLICATION_STEP = 5;
    public static final int COMPLICATION_WATCH_THIRD = 6;
    public static final int COMPLICATION_PHONE_THIRD = 7;
    public static final int COMPLICATION_DIGITAL_THIRD = 8;
    public static final int COMPLICATION_HEART = 9;
    public static final int SNOW_DIRECTION_LEFT = 0;
    public static final int SNOW_DIRECTION_RIGHT = 1;

    /**
     * Alpha of the active AM/PM label; the inactive label is drawn at alpha 50 so both stay
     * visible with one highlighted.
     */
    static final int DIGITAL_NORMAL_ALPHA = 255;
    static final int DIGITAL_MUTE_ALPHA = 255;
    private static final long DIGITAL_NORMAL_UPDATE_RATE_MS = 1000;
    /**
     * Separator drawn between the hour and the minutes, placed with the minute paints rather than
     * the hour paints.
     */
    static final String DIGITAL_COLON_STRING = ":";

    private static final int MSG_UPDATE_TIME = 0;

    /**
     * Order matters: position i is what compIdArray maps to an id, so index 6 maps to
     * COMPLICATION_HEART (9). The length sizes every complication SparseArray.
     */
    public static final int[] COMPLICATION_IDS =
            {COMPLICATION_DIGITAL, COMPLICATION_DATE,
                    COMPLICATION_WATCH, COMPLICATION_PHONE,
                    COMPLICATION_WEATHER, COMPLICATION_STEP,
                    COMPLICATION_HEART};
    private final String TAG = "DrawWatchFace";
    /**
     * Registered by registerReceiver for time-set, time-zone and locale broadcasts. A calendar
     * follows the new device zone only while its stored zone id is "default", so a zone the user
     * picked survives a device change. initFormats is rerun so month and weekday names pick up a
     * new locale.
     */
    final BroadcastReceiver digitalTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sharedPrefs.getString("digitalTimeZoneSelectedId", "default").equals("default")) {
                digitalCalendar.setTimeZone(TimeZone.getDefault());
            }
            if (sharedPrefs.getString("analogTimeZoneSelectedId", "default").equals("default")) {
                analogCalendar.setTimeZone(TimeZone.getDefault());
            }
            // The zone-change broadcast carries the new zone id in the "time-zone" extra; the Time
            // object is cleared to that zone before setToNow reads the clock in it.
            if (intent.getStringExtra("time-zone") != null) {
                time.clear(intent.getStringExtra("time-zone"));
            }
            time.setToNow();
            initFormats();
        }
    };
    /**
     * Guards both directions: registerReceiver returns early when already registered, and
     * unregisterReceiver returns early when not, since Context rejects unregistering a receiver it
     * does not hold.
     */
    private boolean isReceiverRegistered = false;
    protected Time time;
    /**
     * Ratio of screenWidth to the mask drawable's width, set by setImageScale. scaleImage
     * multiplies every background layer by it, so a 450-pixel screen with a 300-pixel mask gives
     * 1.5 and all layers grow by the same factor.
     */
    private float scale;
    /**
     * Backed by palletBitmap. Every draw goes here, and onDraw then copies or shows that bitmap.
     */
    private Canvas canvas;
    private Context context;
    private ImageView imageView;

    private ComponentName thisWidget;
    private RemoteViews remoteViews;
    /**
     * When true, onDraw does not push the pallet into imageView; setLiveWallpaper(Canvas, float)
     * copies it onto the wallpaper canvas instead.
     */
    private boolean isLiveWallpaper=false;

    public boolean isWidget() {
        return isWidget;
    }

    public void setWidget(boolean widget) {
        isWidget = widget;
    }

    /**
     * Widget mode refreshes weather, frame image, colors and time zones on every draw, registers
     * no receiver, creates no Handler, omits the seconds, and composes output into widgetBitmap.
     */
    private boolean isWidget;

    /**
     * False while scaleAllImages or setWeather replace bitmaps. onDraw then paints a plain circle
     * instead of touching half-built layers.
     */
    private boolean drawClock;
    /**
     * Set by drawBackground at the start of each frame and read by the complication code to skip
     * backing plates, dark back layers, glows, halos and empty battery tracks.
     */
    private boolean drawAmbient;
    private boolean isRound;
    private boolean isAbrev = false;

    private PelteraData pelteraData;
    private Typeface DIGITAL_TYPEFACE;
    private Typeface NORMAL_TYPEFACE;

    /**
     * THEME
     **/
    private int screenMode;
    /**
     * Values stored under the "screenMode" preference. Outline, the default, is the only mode that
     * gets the black ambient rendering; the other modes swap in a color theme instead.
     */
    private final int OUTLINE_MODE = 0;
    private final int FULL_COLOR_MODE = 1;
    private final int GRAYSCALE_MODE = 2;
    private final int GLOW_MODE = 3;

    /** WATCHFACE STATE **/
    private boolean isWatchfaceReady = false;
    /**
     * Snapshot written by the digital complication draw: the three switches plus the last hour,
     * minute and second strings. dataChanged compares against it to decide whether the non-ambient
     * frame needs redrawing.
     */
    private boolean tempDigitalSwitch = true;
    private boolean tempArmyTimeSwitch = false;
    private boolean tempAmbientMode = false;
    private String tempHourString = "";
    private String tempMinuteString = "";
    private String tempSecondsString = "";
    private int messageIncrement = 0;


    /** SHARED PREFERENCES **/
    private SharedPreferences sharedPrefs;
    /**
     * Every write in this class ends with commit, so values are on disk before the next preference
     * read.
     */
    private SharedPreferences.Editor prefEditor;
    private final String SHARED_PREF_NAME = "Roboxic_Prefs";
    private long digital_mInteractiveUpdateRateMs = DIGITAL_NORMAL_UPDATE_RATE_MS;
    private PutDataRequest requestToSend;

    /**
     * Number of date lines passed to DateFormatter by setDateStrings; only the first returned
     * entry is kept.
     */
    private int dateLines = 1;
    private int defaultGlow=10;
    private int stepsTotal =0;

    private String currentTemp = "-°";
    private String steps;
    private boolean stepsRequested;

    /**
     * Bounds used by getNewGlow: random.nextInt(maxGlow - minGlow) + minGlow yields 1 through 14
     * with these values.
     */
    private int maxGlow =15;
    private int minGlow =1;
    private int minAlpha = 125;
    private int maxAlpha = 255;
    private Random random = new Random();

    private boolean digital_mLowBitAmbient;
    private boolean digitalMute;

    /**
     * timeShift moves the halo layers up and left by 1.6% of the width, 4.8 pixels on a 300-pixel
     * face; shadowWidth is 1.5%. Both are set at the end of scaleAllImages.
     */
    private float timeShift;
    private float shadowWidth;

    private  float mCenterX;
    private float mCenterY;
    /**
     * Side of the square pallet in pixels, given to the constructor. 300 is the reference size:
     * strokes, blurs and dashes multiply by screenSize/300, and text sizes by screenWidth/300.
     */
    private int screenSize;

    /* Colors for all hands and text*/
    private int textColor;
    private int text1Color;
    private int text2Color;
    private int ambientColor;

    private int glowColor;
    private int glow1Color;
    private int glow2Color;

    private int secondsColor;
    private int minutesColor;
    private int hoursColor;

    private int numbersColor;

    private int led1Color;
    private int led2Color;
    private int led3Color;
    private int led4Color;
    private int led5Color;
    private int led6Color;

    private int backgroundRotateDegree;

    private int background1Color;
    private int background2Color;
    private int highlight1Color;
    private int highlight2Color;

    private int highlightColor;


    private int wallpaperTintColor;

    private AppWidgetManager appWidgetManager;
    private int tempInCelcius;
    private int tempInFahrenheit;
    private int weatherCondition;


    /** DATE AND TIME FORMATS **/
    private Date date;
    private SimpleDateFormat dayOfWeekFormat;
    private DateFormat dateFormat;
    /**
     * digitalCalendar drives the digital time, the date text and both date formats. analogCalendar
     * is only set in setTime. Each has its own zone from setTimeZones.
     */
    private Calendar digitalCalendar;
    private Calendar analogCalendar;
    private String digital_mAmString;
    private String digital_mPmString;
    private String dateString1;
    private String dateString2;

    /** Bitmaps and Paints**/
    private Bitmap palletBitmap;

    /**
     * Drawn at the end of every onDraw with canvasMaskPaint (DST_IN), so only pallet pixels under
     * the mask's opaque area survive.
     */
    private Bitmap canvasMaskBitmap;
    /**
     * Frame image drawn over the face for the widget and the wallpaper. It is loaded only by
     * setupWidgetImage, so non-widget setup leaves it unset until a widget pass runs.
     */
    private Bitmap emptyWatch;
    private Paint background1ColorTintPaint;
    private Paint background2ColorTintPaint;
    private Paint ambientColorTintPaint;

    private Bitmap backgroundBitmap;
    private Bitmap linesBitmap;
    private Bitmap linesAmbientBitmap;
    private Bitmap linesHighlightBitmap;
    private Bitmap linesGlow1Bitmap;
    private Bitmap linesGlow2Bitmap;
    private Bitmap linesGlow3Bitmap;
    private Bitmap linesGlow4Bitmap;
    private Bitmap linesGlow5Bitmap;
    private Bitmap compWatchBgBitmap;
    private Bitmap compPhoneBgBitmap;
    private Bitmap watchIconBitmap;
    private Bitmap phoneIconBitmap;
    private Bitmap weatherIconBitmap;
    private Bitmap stepCounterBitmap;
    private Bitmap heartIconBitmap;

    private Paint backgroundPaint;
    private Paint backgroundBitmapPaint;

    private Paint tickPaint;

    private Paint datePaint;
    /**
     * Rebuilt on every widget draw as a square of 1.4 times screenSize; getWidgetBitmap hands it
     * out, scaled down for small displays.
     */
    private Bitmap widgetBitmap;
    private Paint date1Paint;
    private Paint date2Paint;
    private Paint ambientCircleCenterPaint;

    private Paint digitalBitmapPaint;
    private Paint digitalHourGlowPaint;
    private Paint digitalHourBackPaint;
    private Paint digitalHourGradientPaint;
    private Paint digitalHourHaloPaint;
    private Paint digitalHourHaloGlowPaint;


    private Paint digitalMinuteGlowPaint;
    private Paint digitalMinuteBackPaint;
    private Paint digitalMinuteGradientPaint;
    private Paint digitalMinuteHaloPaint;
    private Paint digitalMinuteHaloGlowPaint;

    private Paint digitalSecondsPaint;
    private Paint digitalAmPmPaint;


    private Paint mHandCenterPaintBitmap;

    private Paint clockHandBitmapPaint;
    private Paint clockHandTintBitmapPaint;

    // Paint for the seconds colors
    private Paint colorSecondsTintBitmapPaint;
    /**
     * Thick blurred stroke: 17 reference units wide with a 3-pixel NORMAL blur. The blur radius is
     * not scaled by screen size.
     */
    private Paint secondsOutterTintBitmapPaint;
    // Paint for the highlight colors
    private Paint colorHighlightTintBitmapPaint;
    private Paint colorHighlightGlowBitmapPaint;
    private Paint colorHighlight1TintBitmapPaint;
    private Paint colorHighlight1GlowBitmapPaint;
    private Paint colorHighlight2TintBitmapPaint;

    // Paint for background highlights
    private Paint colorLed1TintBitmapPaint;
    private Paint colorLed2TintBitmapPaint;
    private Paint colorLed3TintBitmapPaint;
    private Paint colorLed4TintBitmapPaint;
    private Paint colorLed5TintBitmapPaint;
    private Paint colorLed6TintBitmapPaint;

    private Paint dateColorFilter;
    private Paint watchColorFilter;
    private Paint phoneColorFilter;
    private Paint heartColorFilter;
    private Paint weatherColorFilter;
    private Paint stepColorFilter;

    private Paint watchPercentPaint;
    private Paint phonePercentPaint;
    private Paint batteryPercentPaint;

    private Paint dateBitmapPaint;
    /**
     * DST_IN keeps the destination only where the source has alpha, so drawing the mask bitmap
     * with this paint cuts the pallet to the mask's outline.
     */
    private Paint canvasMaskPaint;

    private Paint heartBitmapPaint;


    /** Temp strings for data changed logic check**/
    private String tempMonth = "";
    private String tempDay = "";
    private String tempStep = "";
    private String tempDigital = "";


    private Paint stepBitmapPaint;
    private Paint weatherBitmapPaint;

    private Paint watchBitmapPaint;
    private Paint watchBatteryTextPaint;

    private Paint phoneBitmapPaint;
    private Paint phoneBatteryTextPaint;
    private Paint stepTextPaint;
    private Paint heartTextPaint;
    private Paint weatherTextPaint;

    private Paint compRangedValue1Paint;
    private Paint compRangedValue2Paint;

    private Paint shortcutPaint;
    private Paint shortcutBWPaint;


    /**
     * compIdArray maps a position in COMPLICATION_IDS to an id; the other arrays are keyed by id.
     * For each id, the four paint arrays hold one shared Paint object, so a color or alignment set
     * through one array shows in all four.
     */
    private SparseArray<Integer> compIdArray;
    private SparseArray<Paint> compLongTextPaintArray;
    private SparseArray<Paint> compRangePaintArray;
    private SparseArray<Paint> compShortTextPaintArray;
    private SparseArray<Paint> compIconPaintArray;
    /**
     * Filled in scaleAllImages as fractions of the screen, keyed by complication id;
     * drawComplications and drawThirdPartyComp read positions and boxes from them.
     */
    private SparseArray<Float> compWidthArray;
    private SparseArray<Float> compHeightArray;
    private SparseArray<Float> compXCenterArray;
    private SparseArray<Float> compYCenterArray;
    private int screenWidth;
    private int screenHeight;

    /**
     * Created only for non-widget instances in SetupTask.onPostExecute. While null, start,
     * updateSeconds and endWatchRefresh do nothing.
     */
    private Handler mHandler;
    private Runnable refreshWatchRunnable;


    /**
     * Only stores the arguments. Nothing can be drawn until createWatch or createWatchWidget has
     * run setup. screenSize is already needed by the stroke scaling in setupEverything, before
     * screenWidth exists.
     */
    public DrawWatchFace(Context context, ImageView imageView, boolean isWidget, int screenSize) {
        this.context = context;
        this.imageView=imageView;
        this.isWidget=isWidget;
        this.screenSize=screenSize;
    }


   /**
    * Runs the whole setup and one draw on the calling thread. scaleAllImages must precede
    * setPaintTextSizes because text sizes scale by the screenWidth it sets.
    * onVisibilityChanged(true) must precede onDraw because it creates the date formats the date
    * complication uses.
    */
   synchronized public void createWatchWidget() {
        setupEverything();
       scaleAllImages();
       setPaintTextSizes();
       onVisibilityChanged(true);
       // Only when the stored phone battery is still the default "100" does Utils get the "Start"
       // service action.
       if(sharedPrefs.getString("phoneBattery", "100").equals("100")) Utils.refreshServiceAction(context, "Start");
       prefEditor.putBoolean("drawWatchfaceSetup", true).commit();
       onDraw();

    }


    /**
     * Runs setupEverything, scaleAllImages and setPaintTextSizes off the main thread; the Handler
     * and the first draw are done in onPostExecute on the main thread. Errors in the background
     * part are only logged, and onPostExecute still runs with whatever was built.
     */
    private class SetupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                setupEverything();
                scaleAllImages();
                setPaintTextSizes();
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "OutOfMemoryError");
                e.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "Exception");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Visibility comes first so the receiver is registered and the date formats exist
            // before the first draw.
            onVisibilityChanged(true);
            prefEditor.putBoolean("drawWatchfaceSetup", true).commit();
            if (!isWidget) {
                // The Handler binds to the looper of the thread running onPostExecute. The
                // runnable draws and then calls start to post itself again, giving a continuous
                // redraw loop until endWatchRefresh removes it.
                mHandler = new Handler();
                refreshWatchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onDraw();
                        start();
                    }
                };
            }
            // Time zones are applied here, after setup. The first draw and, except for widgets,
            // the first scheduled refresh follow.
            setTimeZones();
            onDraw();
            // For widgets the runnable stays null, so only the single draw above happens.
            if (refreshWatchRunnable != null) refreshWatchRunnable.run();
        }
    }

    /**
     * Executed on THREAD_POOL_EXECUTOR so setup does not wait behind other AsyncTasks on the
     * default serial executor. The synchronized modifier covers only starting the task, not the
     * background work.
     */
    synchronized public void createWatch() {
        new SetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Schedules the next redraw: 80 ms when screenWidth is exactly 300, about 12 frames a second,
     * and 20 ms otherwise, about 50. Without a Handler it does nothing.
     */
    public void start() {
        if (mHandler != null) {
            if(screenWidth==300) {
                mHandler.postDelayed(refreshWatchRunnable, 80);
            }
            else {
                mHandler.postDelayed(refreshWatchRunnable, 20);
            }
        }
    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Builds the preference handles, typefaces, pallet bitmap and every Paint, then loads theme
     * colors and creates the date objects. Strokes scale by screenSize here, but text sizes are
     * set later by setPaintTextSizes, and color filters are applied later through setupOptions.
     */
    private void setupEverything() {
        Resources resources = context.getResources();
        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // pelteraData supplies the stored weather values read here and in setWeather.
        pelteraData = new PelteraData(context, "data", "DATA_KEY_PLACEHOLDER");

        // The flag is false while paints are rebuilt; both setup paths set it back to true once
        // setup ends.
        prefEditor.putBoolean("drawWatchfaceSetup", false).commit();
        time = new Time();
        NORMAL_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/GIL.ttf");
        DIGITAL_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/RussoOne-Regular.ttf");

        // ARGB_8888 keeps an alpha channel, which the DST_IN mask needs to leave transparent
        // corners.
        palletBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(palletBitmap);
        backgroundBitmapPaint = new Paint();
        backgroundBitmapPaint.setColor(Color.WHITE);
        backgroundBitmapPaint.setFilterBitmap(true);


        background1ColorTintPaint = new Paint();
        background1ColorTintPaint.setColor(context.getResources().getColor(R.color.white));
        background1ColorTintPaint.setAntiAlias(true);
        background1ColorTintPaint.setStyle(Paint.Style.FILL);
        background1ColorTintPaint.setTextAlign(Paint.Align.CENTER);

        background2ColorTintPaint = new Paint();
        background2ColorTintPaint.setColor(context.getResources().getColor(R.color.white));
        background2ColorTintPaint.setAntiAlias(true);
        background2ColorTintPaint.setStyle(Paint.Style.FILL);
        background2ColorTintPaint.setTextAlign(Paint.Align.CENTER);


        ambientColorTintPaint = new Paint();
        ambientColorTintPaint.setColor(context.getResources().getColor(R.color.white));
        ambientColorTintPaint.setAlpha(DIGITAL_NORMAL_ALPHA);
        ambientColorTintPaint.setAntiAlias(true);
        ambientColorTintPaint.setStyle(Paint.Style.STROKE);
        setStrokeThickness(ambientColorTintPaint, 3);
        ambientColorTintPaint.setTextAlign(Paint.Align.CENTER);

        ambientCircleCenterPaint = new Paint();
        ambientCircleCenterPaint.setColor(context.getResources().getColor(R.color.white));
        ambientCircleCenterPaint.setAlpha(DIGITAL_NORMAL_ALPHA);
        ambientCircleCenterPaint.setAntiAlias(true);
        ambientCircleCenterPaint.setStyle(Paint.Style.STROKE);
        setStrokeThickness(ambientCircleCenterPaint, 3);
        ambientCircleCenterPaint.setTextAlign(Paint.Align.CENTER);



        tickPaint = new Paint();
        tickPaint.setColor(context.getResources().getColor(R.color.white));
        setStrokeThickness(tickPaint, 2);
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);

        analogCalendar = Calendar.getInstance();

        digital_mAmString = "AM";
        digital_mPmString = "PM";

        backgroundPaint = new Paint();
        backgroundPaint.setColor(resources.getColor(R.color.black));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setFilterBitmap(true);

        datePaint = new Paint();
        datePaint = createTextPaint(resources.getColor(R.color.white), NORMAL_TYPEFACE);
        datePaint.setTextAlign(Paint.Align.CENTER);

        date1Paint = new Paint();
        date1Paint = createTextPaint(resources.getColor(R.color.white), NORMAL_TYPEFACE);
        date1Paint.setTextAlign(Paint.Align.LEFT);

        date2Paint = new Paint();
        date2Paint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
        date2Paint.setTextAlign(Paint.Align.LEFT);


        digitalHourGlowPaint = new Paint();
        digitalHourGlowPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
        digitalHourGlowPaint.setTextAlign(Paint.Align.CENTER);
        digitalHourGlowPaint.setFilterBitmap(true);

        digitalHourBackPaint = new Paint();
        digitalHourBackPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
        digitalHourBackPaint.setTextAlign(Paint.Align.CENTER);
        // The back paints are forced to black and drawn first under the gradient text as a dark
        // base, but only in non-ambient frames.
        digitalHourBackPaint.setColor(resources.getColor(R.color.black));
        digitalHourBackPaint.setFilterBitmap(true);

        digitalHourGradientPaint = new Paint();
        digitalHourGradientPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
        digitalHourGradientPaint.setTextAlign(Paint.Align.CENTER);
        digitalHourGradientPaint.setFilterBitmap(true);

        digitalHourHaloPaint = new Paint();
        digitalHourHaloPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
        digitalHourHaloPaint.setTextAlign(Paint.Align.CENTER);
        digitalHourHaloPaint.setFilterBitmap(true);
        digitalHourHaloPaint.setStyle(Paint.Style.STROKE);
        setStrokeThickness(digitalHourHaloPaint, 2);

        digitalHourHaloGlowPaint = new Paint();
        digitalHourHaloGlowPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
        digitalHourHaloGlowPaint.setTextAlign(Paint.Align.CENTER);
        digitalHourHaloGlowPaint.setColor(resources.getColor(R.color.white));
        digitalHourHaloGlowPaint.setFilterBitmap(true);
        digitalHourHaloGlowPaint.setStyle(Paint.Style.STROKE);
        setStrokeThickness(digitalHourHaloGlowPaint, 2);




        digitalMinuteGlowPaint = new Paint();
        digitalMinuteGlowPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
        digitalMinuteGlowPaint.setTextAlign(Paint.Align.LEFT);
        digitalMinuteGlowPaint.setFilterBitmap(true);

    digitalMinuteBackPaint = new Paint();
    digitalMinuteBackPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
    digitalMinuteBackPaint.setTextAlign(Paint.Align.LEFT);
    digitalMinuteBackPaint.setColor(resources.getColor(R.color.black));
    digitalMinuteBackPaint.setFilterBitmap(true);

    digitalMinuteGradientPaint = new Paint();
    digitalMinuteGradientPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
    digitalMinuteGradientPaint.setTextAlign(Paint.Align.LEFT);
    digitalMinuteGradientPaint.setFilterBitmap(true);

    digitalMinuteHaloPaint = new Paint();
    digitalMinuteHaloPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
    digitalMinuteHaloPaint.setTextAlign(Paint.Align.LEFT);
    digitalMinuteHaloPaint.setFilterBitmap(true);
    digitalMinuteHaloPaint.setStyle(Paint.Style.STROKE);
    setStrokeThickness(digitalMinuteHaloPaint, 2);

    digitalMinuteHaloGlowPaint = new Paint();
    digitalMinuteHaloGlowPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
    digitalMinuteHaloGlowPaint.setTextAlign(Paint.Align.LEFT);
    digitalMinuteHaloGlowPaint.setColor(resources.getColor(R.color.white));
    digitalMinuteHaloGlowPaint.setFilterBitmap(true);
    digitalMinuteHaloGlowPaint.setStyle(Paint.Style.STROKE);
    setStrokeThickness(digitalMinuteHaloGlowPaint, 2);

    digitalSecondsPaint = new Paint();
    digitalSecondsPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
    digitalSecondsPaint.setTextAlign(Paint.Align.RIGHT);

    digitalAmPmPaint = new Paint();
    digitalAmPmPaint = createTextPaint(resources.getColor(R.color.white), DIGITAL_TYPEFACE);
    digitalAmPmPaint.setTextAlign(Paint.Align.RIGHT);


        watchBatteryTextPaint = new Paint();
        watchBatteryTextPaint = createTextPaint(resources.getColor(R.color.white));
        watchBatteryTextPaint.setColor(resources.getColor(R.color.white));
        watchBatteryTextPaint.setTextAlign(Paint.Align.CENTER);

        watchBitmapPaint = new Paint();
        watchBitmapPaint.setColor(resources.getColor(R.color.white));
        watchBitmapPaint.setFilterBitmap(true);
        watchBitmapPaint.setTextAlign(Paint.Align.CENTER);
        // A white SRC_ATOP filter shared by the icon paints until setupOptions or setColor
        // replaces it; SRC_ATOP recolors every opaque pixel while keeping the icon's alpha.
        PorterDuffColorFilter colorFilter1 = new PorterDuffColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        watchBitmapPaint.setColorFilter(colorFilter1);


        digitalBitmapPaint = new Paint();
        digitalBitmapPaint.setColor(resources.getColor(R.color.white));
        digitalBitmapPaint.setFilterBitmap(true);
        digitalBitmapPaint.setTextAlign(Paint.Align.CENTER);
        digitalBitmapPaint.setColorFilter(colorFilter1);



        stepTextPaint = new Paint();
        stepTextPaint = createTextPaint(resources.getColor(R.color.white));
        stepTextPaint.setTextAlign(Paint.Align.RIGHT);

        heartTextPaint = new Paint();
        heartTextPaint = createTextPaint(resources.getColor(R.color.white));
        heartTextPaint.setTextAlign(Paint.Align.RIGHT);

        phoneBatteryTextPaint = new Paint();
        phoneBatteryTextPaint = createTextPaint(resources.getColor(R.color.white));
        phoneBatteryTextPaint.setColor(resources.getColor(R.color.white));
        phoneBatteryTextPaint.setTextAlign(Paint.Align.CENTER);

        phoneBitmapPaint = new Paint();
        phoneBitmapPaint.setColor(resources.getColor(R.color.white));
        phoneBitmapPaint.setFilterBitmap(true);
        phoneBitmapPaint.setTextAlign(Paint.Align.CENTER);
        phoneBitmapPaint.setColorFilter(colorFilter1);

        heartBitmapPaint = new Paint();
        heartBitmapPaint.setColor(resources.getColor(R.color.white));
        heartBitmapPaint.setFilterBitmap(true);
        heartBitmapPaint.setTextAlign(Paint.Align.CENTER);
        heartBitmapPaint.setColorFilter(colorFilter1);


        weatherTextPaint = new Paint();
        weatherTextPaint = createTextPaint(resources.getColor(R.color.white));
        weatherTextPaint.setTextAlign(Paint.Align.RIGHT);

        weatherBitmapPaint = new Paint();
        weatherBitmapPaint.setColor(resources.getColor(R.color.white));
        weatherBitmapPaint.setFilterBitmap(true);
        weatherBitmapPaint.setTextAlign(Paint.Align.CENTER);
        weatherBitmapPaint.setColorFilter(colorFilter1);





        // Hand assets
        clockHandBitmapPaint = new Paint();
        clockHandBitmapPaint.setColor(resources.getColor(R.color.white));
        clockHandBitmapPaint.setFilterBitmap(true);

        clockHandTintBitmapPaint = new Paint();
        clockHandTintBitmapPaint.setColor(resources.getColor(R.color.white));
        clockHandTintBitmapPaint.setFilterBitmap(true);

        colorSecondsTintBitmapPaint = new Paint();
        colorSecondsTintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorSecondsTintBitmapPaint.setFilterBitmap(true);

        secondsOutterTintBitmapPaint = new Paint();
        secondsOutterTintBitmapPaint.setColor(resources.getColor(R.color.white));
        secondsOutterTintBitmapPaint.setFilterBitmap(true);
        // Stroke style makes this paint outline shapes rather than fill them, so its width and
        // blur shape the line.
        secondsOutterTintBitmapPaint.setStyle(Paint.Style.STROKE);
        // Set stroke width.
        setStrokeThickness(secondsOutterTintBitmapPaint, 17);

        // Apply a blur effect.
        secondsOutterTintBitmapPaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
                                                                                 //Set background highlight colors.
        colorHighlightTintBitmapPaint = new Paint();
        colorHighlightTintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorHighlightTintBitmapPaint.setAntiAlias(true);
        colorHighlightTintBitmapPaint.setFilterBitmap(true);

        colorHighlightGlowBitmapPaint = new Paint();
        colorHighlightGlowBitmapPaint.setColor(resources.getColor(R.color.white));
        colorHighlightGlowBitmapPaint.setFilterBitmap(true);
        // OUTER blur draws only the halo outside a shape. With defaultGlow 10 on a 300-pixel face
        // the halo radius is 10 pixels.
        setPaintGlow(colorHighlightGlowBitmapPaint, defaultGlow);


        colorHighlight1TintBitmapPaint = new Paint();
        colorHighlight1TintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorHighlight1TintBitmapPaint.setAntiAlias(true);
        colorHighlight1TintBitmapPaint.setFilterBitmap(true);

        colorHighlight1GlowBitmapPaint = new Paint();
        colorHighlight1GlowBitmapPaint.setColor(resources.getColor(R.color.white));
        colorHighlight1GlowBitmapPaint.setFilterBitmap(true);
        setPaintGlow(colorHighlight1GlowBitmapPaint, defaultGlow);

        colorHighlight2TintBitmapPaint = new Paint();
        colorHighlight2TintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorHighlight2TintBitmapPaint.setAntiAlias(true);
        colorHighlight2TintBitmapPaint.setFilterBitmap(true);


        /** Step counter Bitmap Paint **/
        stepBitmapPaint = new Paint();
        stepBitmapPaint.setColor(resources.getColor(R.color.white));
        stepBitmapPaint.setAntiAlias(true);
        stepBitmapPaint.setFilterBitmap(true);
        setStrokeThickness(stepBitmapPaint, 8);
        stepBitmapPaint.setStyle(Paint.Style.STROKE);




        /* Current led background bitmaps */
        colorLed1TintBitmapPaint = new Paint();
        colorLed1TintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorLed1TintBitmapPaint.setAntiAlias(true);
        colorLed1TintBitmapPaint.setFilterBitmap(true);
        setStrokeThickness(colorLed1TintBitmapPaint, 7);
        colorLed1TintBitmapPaint.setStyle(Paint.Style.STROKE);

        colorLed2TintBitmapPaint = new Paint();
        colorLed2TintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorLed2TintBitmapPaint.setAntiAlias(true);
        colorLed2TintBitmapPaint.setFilterBitmap(true);
        setStrokeThickness(colorLed2TintBitmapPaint, 7);
        colorLed2TintBitmapPaint.setStyle(Paint.Style.STROKE);

        colorLed3TintBitmapPaint = new Paint();
        colorLed3TintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorLed3TintBitmapPaint.setAntiAlias(true);
        colorLed3TintBitmapPaint.setFilterBitmap(true);
        setStrokeThickness(colorLed3TintBitmapPaint, 7);
        colorLed3TintBitmapPaint.setStyle(Paint.Style.STROKE);

        colorLed4TintBitmapPaint = new Paint();
        colorLed4TintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorLed4TintBitmapPaint.setAntiAlias(true);
        colorLed4TintBitmapPaint.setFilterBitmap(true);
        setStrokeThickness(colorLed4TintBitmapPaint, 7);
        colorLed4TintBitmapPaint.setStyle(Paint.Style.STROKE);

        colorLed5TintBitmapPaint = new Paint();
        colorLed5TintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorLed5TintBitmapPaint.setAntiAlias(true);
        colorLed5TintBitmapPaint.setFilterBitmap(true);
        setStrokeThickness(colorLed5TintBitmapPaint, 7);
        colorLed5TintBitmapPaint.setStyle(Paint.Style.STROKE);

        colorLed6TintBitmapPaint = new Paint();
        colorLed6TintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorLed6TintBitmapPaint.setAntiAlias(true);
        colorLed6TintBitmapPaint.setFilterBitmap(true);
        setStrokeThickness(colorLed6TintBitmapPaint, 7);
        colorLed6TintBitmapPaint.setStyle(Paint.Style.STROKE);

        dateColorFilter = new Paint();
        dateColorFilter.setColor(resources.getColor(R.color.white));
        dateColorFilter.setAntiAlias(true);
        dateColorFilter.setFilterBitmap(true);
        dateColorFilter.setStyle(Paint.Style.FILL);

        watchColorFilter = new Paint();
        watchColorFilter.setColor(resources.getColor(R.color.white));
        watchColorFilter.setAntiAlias(true);
        watchColorFilter.setStyle(Paint.Style.FILL);
        watchColorFilter.setFilterBitmap(true);

        phoneColorFilter = new Paint();
        phoneColorFilter.setColor(resources.getColor(R.color.white));
        phoneColorFilter.setAntiAlias(true);
        phoneColorFilter.setStyle(Paint.Style.FILL);
        phoneColorFilter.setFilterBitmap(true);

        heartColorFilter = new Paint();
        heartColorFilter.setColor(resources.getColor(R.color.white));
        heartColorFilter.setAntiAlias(true);
        heartColorFilter.setStyle(Paint.Style.FILL);
        heartColorFilter.setFilterBitmap(true);

        weatherColorFilter = new Paint();
        weatherColorFilter.setColor(resources.getColor(R.color.white));
        weatherColorFilter.setAntiAlias(true);
        weatherColorFilter.setStyle(Paint.Style.FILL);
        weatherColorFilter.setFilterBitmap(true);

        stepColorFilter = new Paint();
        stepColorFilter.setColor(resources.getColor(R.color.white));
        stepColorFilter.setAntiAlias(true);
        stepColorFilter.setStyle(Paint.Style.FILL);
        stepColorFilter.setFilterBitmap(true);


        watchPercentPaint = new Paint();
        watchPercentPaint.setColor(resources.getColor(R.color.white));
        watchPercentPaint.setStyle(Paint.Style.STROKE);
        watchPercentPaint.setFilterBitmap(true);
        setStrokeThickness(watchPercentPaint, 10);
        // Dashes are 2 units on and 3 off. At screenSize 450 that is 3 pixels drawn and 4.5
        // skipped, so the battery lines read as segmented bars.
        setDashedStroke(watchPercentPaint, 2, 3);

        phonePercentPaint = new Paint();
        phonePercentPaint.setColor(resources.getColor(R.color.white));
        phonePercentPaint.setStyle(Paint.Style.STROKE);
        phonePercentPaint.setFilterBitmap(true);
        setStrokeThickness(phonePercentPaint, 10);
        setDashedStroke(phonePercentPaint, 2, 3);

        batteryPercentPaint = new Paint();
        batteryPercentPaint.setColor(resources.getColor(R.color.lightgrey));
        // Light grey at alpha 75: the empty track drawn under the colored percent line of the
        // watch and phone battery gauges.
        batteryPercentPaint.setAlpha(75);
        batteryPercentPaint.setStyle(Paint.Style.STROKE);
        batteryPercentPaint.setFilterBitmap(true);
        setStrokeThickness(batteryPercentPaint, 10);
        setDashedStroke(batteryPercentPaint, 2, 3);

        dateBitmapPaint = new Paint();
        dateBitmapPaint.setStyle(Paint.Style.FILL);
        dateBitmapPaint.setColor(resources.getColor(R.color.white));
        dateBitmapPaint.setFilterBitmap(true);

        canvasMaskPaint = new Paint();
        canvasMaskPaint.setColor(Color.BLACK);
        canvasMaskPaint.setFilterBitmap(true);
        // Sets the DST_IN transfer mode for the mask paint, used as described above.
        canvasMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        shortcutPaint = new Paint();
        shortcutPaint.setFilterBitmap(true);
        shortcutBWPaint = new Paint();
        shortcutBWPaint.setFilterBitmap(true);
        // Saturation 0 turns any color to grey; shortcutBWPaint draws third-party small images
        // this way in ambient or always-ambient grayscale mode.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        shortcutBWPaint.setColorFilter(filter);

        mHandCenterPaintBitmap = new Paint();
        mHandCenterPaintBitmap.setTextAlign(Paint.Align.CENTER);
        mHandCenterPaintBitmap.setFilterBitmap(true);




        compRangedValue1Paint = new Paint();
        compRangedValue1Paint= createTextPaint(resources.getColor(R.color.mediumgrey));
        compRangedValue1Paint.setStyle(Paint.Style.STROKE);
        compRangedValue1Paint.setStrokeCap(Paint.Cap.ROUND);
        compRangedValue1Paint.setAntiAlias(true);
        setStrokeThickness(compRangedValue1Paint, 4);

        compRangedValue2Paint = new Paint();
        compRangedValue2Paint= createTextPaint(resources.getColor(R.color.white));
        compRangedValue2Paint.setStyle(Paint.Style.STROKE);
        compRangedValue2Paint.setStrokeCap(Paint.Cap.ROUND);
        compRangedValue2Paint.setAntiAlias(true);
        setStrokeThickness(compRangedValue2Paint, 4);


        compLongTextPaintArray = new SparseArray<>(COMPLICATION_IDS.length);
        compRangePaintArray = new SparseArray<>(COMPLICATION_IDS.length);
        compShortTextPaintArray = new SparseArray<>(COMPLICATION_IDS.length);
        compIconPaintArray = new SparseArray<>(COMPLICATION_IDS.length);

        compIdArray = new SparseArray<>(COMPLICATION_IDS.length);

    // Position to id, for example position 4 holds COMPLICATION_WEATHER (4) and position 6 holds
    // COMPLICATION_HEART (9).
    for(int i=0; i<COMPLICATION_IDS.length; i++) {
        compIdArray.put(i, COMPLICATION_IDS[i]);
    }
        
        // One Paint per id is put into all four arrays. Range, short text, long text and icon
        // drawing for a complication therefore share color, size, alignment and filter, and
        // resetTextPaint on one array resizes the others.
        for (int i = 0; i < COMPLICATION_IDS.length; i++) {
            Paint paint = new Paint();
            paint = createTextPaint(getResources().getColor(R.color.white), NORMAL_TYPEFACE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFilterBitmap(true);
            compRangePaintArray.put(compIdArray.get(i), paint);
            compShortTextPaintArray.put(compIdArray.get(i), paint);
            compLongTextPaintArray.put(compIdArray.get(i), paint);
            compIconPaintArray.put(compIdArray.get(i), paint);
        }
        
        // Right alignment ends step, weather and heart text just left of their icon; left
        // alignment starts watch and phone text at the anchor. Because of the shared Paint, these
        // alignments also apply to the range, long-text and icon roles.
        compShortTextPaintArray.get(COMPLICATION_STEP).setTextAlign(Paint.Align.RIGHT);
        compShortTextPaintArray.get(COMPLICATION_WEATHER).setTextAlign(Paint.Align.RIGHT);
        compShortTextPaintArray.get(COMPLICATION_HEART).setTextAlign(Paint.Align.RIGHT);
        compShortTextPaintArray.get(COMPLICATION_WATCH).setTextAlign(Paint.Align.LEFT);
        compShortTextPaintArray.get(COMPLICATION_PHONE).setTextAlign(Paint.Align.LEFT);


        // Only loads color values into fields. Paints receive them when scaleAllImages calls
        // setThemeOptions and setAmbientScreenColors.
        setThemeColors();

        digitalCalendar = Calendar.getInstance();

        date = new Date();

        // setWeather reads the condition again when it picks the icon.
        weatherCondition=pelteraData.getInt("weatherCondition", -1);
        // This text is replaced when scaleAllImages calls setWeather, which calls setTemp.
        currentTemp = "13°";

        }




    /**
     * Scales a reference width by screenSize/300: thickness 3 on a 450-pixel face gives 4.5
     * pixels.
     */
    private void setStrokeThickness(Paint paint, float thickness) {
        paint.setStrokeWidth((screenSize/300f) * thickness);
    }

    /**
     * Both intervals scale like stroke widths, and the phase is 0 so every line starts with a
     * drawn dash.
     */
    private void setDashedStroke(Paint paint, float interval1, float interval2) {
        float intervals[] = new float[]{(screenSize/300f)*interval1, (screenSize/300f)*interval2};
        paint.setPathEffect(new DashPathEffect(intervals,0));
    }

    /**
     * A radius of 0 or less removes any mask filter, so the same call both sets and clears a
     * NORMAL blur.
     */
    private void setPaintBlur(Paint paint, float radius) {
        if (radius > 0) {
            paint.setMaskFilter(new BlurMaskFilter((screenSize/300f) * radius, BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(null);
        }
    }

    /**
     * Like setPaintBlur but with OUTER blur, which leaves the shape's inside undrawn and glows
     * only outside it; zero clears the filter.
     */
    private void setPaintGlow(Paint paint, float radius) {
        if (radius > 0) {
            paint.setMaskFilter(new BlurMaskFilter((screenSize/300f) * radius, BlurMaskFilter.Blur.OUTER));
        } else {
            paint.setMaskFilter(null);
        }
    }

    /**
     * Centered at half of the given x and y, so passing the full width and height centers it on
     * the canvas. MIRROR tiling repeats the ring outward.
     */
    private void setBackgroundGradient(Paint paint, float x, float y, int radius, int primaryColor, int secondaryColor) {
        paint.setColor(primaryColor);
        RadialGradient gradient = new RadialGradient(x/2, y/2, radius, secondaryColor, primaryColor, Shader.TileMode.MIRROR);

        paint.setShader(gradient);
    }

    /**
     * A MIRROR linear gradient between two points; the text paint's own color is then ignored
     * while the shader is set.
     */
    private void setTextGradient(Paint paint, float x0, float y0, float x1, float y1, int startColor, int endColor) {
        LinearGradient gradient = new LinearGradient(x0, y0, x1, y1, startColor, endColor, Shader.TileMode.MIRROR);
        paint.setShader(gradient);
    }

    /**
     * Rebuilds the hour and minute gradient shaders from their current text sizes. It must run
     * after any text size change and after scaleAllImages, because it reads the digital
     * complication's y center.
     */
    public void resetDigitalGradient() {
        resetDigitalGradient(digitalHourGradientPaint, hoursColor);
        resetDigitalGradient(digitalMinuteGradientPaint, hoursColor);
    }

    /**
     * Outline or glow mode with always-ambient on clears the shader. Otherwise the gradient runs
     * from lighten(color, 3) at 0.4 text sizes above the center to color at 0.35 below. At height
     * 300 with size 91 that spans y 85.8 to 154.1.
     */
    private void resetDigitalGradient(Paint gradient, int color) {

        if (sharedPrefs.getInt("screenMode", OUTLINE_MODE)==OUTLINE_MODE && sharedPrefs.getBoolean("isAlwaysAmbient", false)
                || sharedPrefs.getInt("screenMode", OUTLINE_MODE)==GLOW_MODE && sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            gradient.setShader(null);
        }
        else {
            setTextGradient(gradient, 0f, compYCenterArray.get(COMPLICATION_DIGITAL) + gradient.getTextSize()*0.35f-gradient.getTextSize()*0.75f, 0f, compYCenterArray.get(COMPLICATION_DIGITAL) + gradient.getTextSize()*0.35f, lighten(color, 3f), color);
        }
    }

    /**
     * Blur radius and both offsets scale by screenSize/300. Equal x and y offsets put the shadow
     * down and right; an inner radius of 0 clears it.
     */
    private void setShadowLayer(Paint paint, float innerRadius, float outerRadius, int color) {
        if (innerRadius > 0) {
            paint.setShadowLayer((screenSize/300f) * innerRadius, (screenSize/300f) * outerRadius, (screenSize/300f) * outerRadius, color);
        } else {
            paint.clearShadowLayer();
        }
    }

    /**
     * inner true gives an INNER blur scaled like other blurs; false gives an emboss lit straight
     * from the front (0, 0, 0.1) with ambient 1, specular 7 and an unscaled blur. Zero strength
     * clears the filter.
     */
    private void setInnerShadow(Paint paint, float strength, boolean inner) {
        if (strength > 0) {
            if (inner) {
                paint.setMaskFilter(new BlurMaskFilter((screenSize/300f) * strength, BlurMaskFilter.Blur.INNER));
            } else {
                paint.setMaskFilter(new EmbossMaskFilter(new float[] {0, 0, .1f}, 1, 7, strength));
            }
        } else {
            paint.setMaskFilter(null);
        }

    }


    /**
     * Each RGB channel becomes channel + channel * fraction, capped at 255, and alpha is kept.
     * With fraction 3, rgb(200, 40, 0) becomes (255, 160, 0); a zero channel never lightens.
     */
    public int lighten(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = lightenColor(red, fraction);
        green = lightenColor(green, fraction);
        blue = lightenColor(blue, fraction);
        int alpha = Color.alpha(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Each channel becomes channel - channel * fraction, floored at 0: fraction 0.25 turns 200
     * into 150. Alpha is kept.
     */
    public int darken(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = darkenColor(red, fraction);
        green = darkenColor(green, fraction);
        blue = darkenColor(blue, fraction);
        int alpha = Color.alpha(color);

        return Color.argb(alpha, red, green, blue);
    }

    private int darkenColor(int color, double fraction) {
        return (int) Math.max(color - (color * fraction), 0);
    }

    private int lightenColor(int color, double fraction) {
        return (int) Math.min(color + (color * fraction), 255);
    }


    /**
     * Reads each theme color from its preference key, falling back to the resource color. Only
     * fields change here; paints are unchanged until setupOptions runs.
     */
    private void setThemeColors() {
        background1Color = sharedPrefs.getInt("background1ColorPicker", getResources().getColor(R.color.background1));
        background2Color = sharedPrefs.getInt("background2ColorPicker", getResources().getColor(R.color.background2));
        highlightColor = sharedPrefs.getInt("highlightColorPicker", getResources().getColor(R.color.highlight));
        highlight1Color = sharedPrefs.getInt("highlight1ColorPicker", getResources().getColor(R.color.highlight1));
        highlight2Color = sharedPrefs.getInt("highlight2ColorPicker", getResources().getColor(R.color.highlight2));
        led1Color = sharedPrefs.getInt("led1ColorPicker", getResources().getColor(R.color.led1));
        led2Color = sharedPrefs.getInt("led2ColorPicker", getResources().getColor(R.color.led2));
        led3Color = sharedPrefs.getInt("led3ColorPicker", getResources().getColor(R.color.led3));
        led4Color = sharedPrefs.getInt("led4ColorPicker", getResources().getColor(R.color.led4));
        led5Color = sharedPrefs.getInt("led5ColorPicker", getResources().getColor(R.color.led5));
        glowColor = sharedPrefs.getInt("glowColorPicker", getResources().getColor(R.color.glow));
        glow1Color = sharedPrefs.getInt("glow1ColorPicker", getResources().getColor(R.color.glow1));
        glow2Color = sharedPrefs.getInt("glow2ColorPicker", getResources().getColor(R.color.glow2));
        secondsColor = sharedPrefs.getInt("secondsColorPicker", getResources().getColor(R.color.seconds));
        minutesColor = sharedPrefs.getInt("minutesColorPicker", getResources().getColor(R.color.minutes));
        hoursColor = sharedPrefs.getInt("hoursColorPicker", getResources().getColor(R.color.hours));
        textColor = sharedPrefs.getInt("textColorPicker", getResources().getColor(R.color.text));
        text1Color = sharedPrefs.getInt("text1ColorPicker", getResources().getColor(R.color.text1));
        text2Color = sharedPrefs.getInt("text2ColorPicker", getResources().getColor(R.color.text2));
        ambientColor = sharedPrefs.getInt("ambientColorPicker", getResources().getColor(R.color.ambient));
    }

    /**
     * Maps one option id to the paints it tints. MULTIPLY filters darken white artwork to the
     * color while keeping shading, and SRC_ATOP filters flatten icons to the color. Paints shared
     * between options end with the last call's filter, so call order matters.
     */
    public void setupOptions(int option, int color) {
        if (option == BACKGROUND1_COLOR) {
            background1Color = color;
            PorterDuffColorFilter backgroundColorFilter =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            background1ColorTintPaint.setColorFilter(backgroundColorFilter);
        } else if (option == BACKGROUND2_COLOR) {
            background2Color = color;
            PorterDuffColorFilter backgroundColorFilter =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            background2ColorTintPaint.setColorFilter(backgroundColorFilter);
        }  else if (option == NUMBER_COLOR) {
            PorterDuffColorFilter numberColorFilter =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            dateBitmapPaint.setColorFilter(numberColorFilter);
        } else if (option == WALLPAPER_TINT_COLOR) {
            PorterDuffColorFilter colorWallpaperFilter =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            clockHandTintBitmapPaint.setColorFilter(colorWallpaperFilter);
        } else if (option == SECONDS_COLOR) {
            secondsColor = color;
            PorterDuffColorFilter secondsColorFilter =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorSecondsTintBitmapPaint.setColorFilter(secondsColorFilter);


            // The seconds color also drives the filled part of third-party range bars and both
            // small digital labels.
            compRangedValue2Paint.setColor(color);
            digitalSecondsPaint.setColor(color);
            digitalAmPmPaint.setColor(color);

        } else if (option == MINUTES_COLOR) {
            minutesColor = color;

            digitalHourHaloGlowPaint.setColor(color);
            digitalHourHaloPaint.setColor(color);
            digitalMinuteHaloGlowPaint.setColor(color);
            digitalMinuteHaloPaint.setColor(color);

            // Minutes settings shape the halo layers: emboss, a black 2-unit drop shadow, and a
            // 2-unit outer glow; the halo glow paint's glow replaces nothing else on it.
            setInnerShadow(digitalHourHaloPaint, 5, false);
            setShadowLayer(digitalHourHaloPaint, 2, 2, getResources().getColor(R.color.black));
            setPaintGlow(digitalHourHaloGlowPaint, 2);

            setInnerShadow(digitalMinuteHaloPaint, 5, false);
            setShadowLayer(digitalMinuteHaloPaint, 2, 2, getResources().getColor(R.color.black));
            setPaintGlow(digitalMinuteHaloGlowPaint, 2);

        } else if (option == HOURS_COLOR) {
            hoursColor = color;

            digitalHourBackPaint.setColor(getResources().getColor(R.color.black));
            digitalMinuteBackPaint.setColor(getResources().getColor(R.color.black));

            // Sets the inner blur on the gradient paints, then the outer glows and alpha 100 on
            // the glow layers, and rebuilds the gradient shaders. The resulting layer stack is
            // drawn over the black back text.
            setInnerShadow(digitalHourGradientPaint, 5, true);
            setInnerShadow(digitalMinuteGradientPaint, 5, true);

            setPaintGlow(digitalHourGlowPaint, 2);
            setPaintGlow(digitalMinuteGlowPaint, 1);

            digitalHourGlowPaint.setAlpha(100);
            digitalMinuteGlowPaint.setAlpha(100);

            resetDigitalGradient();

            PorterDuffColorFilter colorFilterHourMinute = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            digitalBitmapPaint.setColorFilter(colorFilterHourMinute);

        } else if (option == HIGHLIGHT_COLOR) {
            highlightColor = color;
            colorHighlightGlowBitmapPaint.setColor(color);
            PorterDuffColorFilter colorFilterHighlight = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorHighlightTintBitmapPaint.setColorFilter(colorFilterHighlight);

        } else if (option == HIGHLIGHT1_COLOR) {
            highlight1Color = color;
            colorHighlight1GlowBitmapPaint.setColor(color);
            PorterDuffColorFilter colorFilterHighlight1 =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorHighlight1TintBitmapPaint.setColorFilter(colorFilterHighlight1);
        } else if (option == HIGHLIGHT2_COLOR) {
            highlight2Color = color;
            PorterDuffColorFilter colorFilterHighlight2 =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorHighlight2TintBitmapPaint.setColorFilter(colorFilterHighlight2);
        } else if (option == LED1_COLOR) {
            led1Color = color;
            PorterDuffColorFilter colorFilterLed1 =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorLed1TintBitmapPaint.setColorFilter(colorFilterLed1);
        } else if (option == LED2_COLOR) {
            led2Color = color;
            PorterDuffColorFilter colorFilterLed2 =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorLed2TintBitmapPaint.setColorFilter(colorFilterLed2);
        } else if (option == LED3_COLOR) {
            // LED3 and LED4 both set dateBitmapPaint's filter, so the later call wins;
            // setThemeOptions calls LED4 after LED3.
            led3Color = color;
            datePaint.setColor(color);
            PorterDuffColorFilter colorFilterLed3 =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            dateBitmapPaint.setColorFilter(colorFilterLed3);
        } else if (option == LED4_COLOR) {
            led4Color = color;
            date1Paint.setColor(color);
            PorterDuffColorFilter colorFilterLed4 =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            dateColorFilter.setColorFilter(colorFilterLed4);
            dateBitmapPaint.setColorFilter(colorFilterLed4);
        } else if (option == LED5_COLOR) {
            led5Color = color;
            date2Paint.setColor(color);

            // Through the shared Paint, these four calls color the one Paint used for the date
            // complication; only the icon role's SRC_ATOP filter is new.
            compLongTextPaintArray.get(COMPLICATION_DATE).setColor(color);
            compShortTextPaintArray.get(COMPLICATION_DATE).setColor(color);
            compRangePaintArray.get(COMPLICATION_DATE).setColor(color);
            compIconPaintArray.get(COMPLICATION_DATE).setColor(color);
            PorterDuffColorFilter iconColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            compIconPaintArray.get(COMPLICATION_DATE).setColorFilter(iconColorFilter);

        } else if (option == LED6_COLOR) {
            led6Color = color;
        } else if (option == GLOW_COLOR) {
            glowColor = color;
            watchBatteryTextPaint.setColor(color);
            phoneBatteryTextPaint.setColor(color);
            PorterDuffColorFilter colorFilterWatchGlow =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            watchBitmapPaint.setColorFilter(colorFilterWatchGlow);
            phoneBitmapPaint.setColorFilter(colorFilterWatchGlow);
        } else if (option == GLOW1_COLOR) {
            glow1Color = color;
            PorterDuffColorFilter colorFilterWatchGlow =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            watchColorFilter.setColorFilter(colorFilterWatchGlow);
            watchPercentPaint.setColor(color);


            // Same pattern as LED5 for the watch slot, and likewise for the phone, heart, weather
            // and step slots below: one shared Paint gets the color, then an icon filter.
            compLongTextPaintArray.get(COMPLICATION_WATCH).setColor(color);
            compShortTextPaintArray.get(COMPLICATION_WATCH).setColor(color);
            compRangePaintArray.get(COMPLICATION_WATCH).setColor(color);
            compIconPaintArray.get(COMPLICATION_WATCH).setColor(color);
            PorterDuffColorFilter iconColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            compIconPaintArray.get(COMPLICATION_WATCH).setColorFilter(iconColorFilter);

        } else if (option == GLOW2_COLOR) {
            glow2Color = color;
            PorterDuffColorFilter colorFilterPhoneGlow =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            phoneColorFilter.setColorFilter(colorFilterPhoneGlow);
            phonePercentPaint.setColor(color);


            compLongTextPaintArray.get(COMPLICATION_PHONE).setColor(color);
            compShortTextPaintArray.get(COMPLICATION_PHONE).setColor(color);
            compRangePaintArray.get(COMPLICATION_PHONE).setColor(color);
            compIconPaintArray.get(COMPLICATION_PHONE).setColor(color);
            PorterDuffColorFilter iconColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            compIconPaintArray.get(COMPLICATION_PHONE).setColorFilter(iconColorFilter);


        } else if (option == TEXT_COLOR) {
            textColor = color;
            PorterDuffColorFilter colorFilterHeartText =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            heartColorFilter.setColorFilter(colorFilterHeartText);
            heartTextPaint.setColor(color);
            heartBitmapPaint.setColorFilter(colorFilterHeartText);


            compLongTextPaintArray.get(COMPLICATION_HEART).setColor(color);
            compShortTextPaintArray.get(COMPLICATION_HEART).setColor(color);
            compRangePaintArray.get(COMPLICATION_HEART).setColor(color);
            compIconPaintArray.get(COMPLICATION_HEART).setColor(color);
            PorterDuffColorFilter iconColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            compIconPaintArray.get(COMPLICATION_HEART).setColorFilter(iconColorFilter);


        } else if (option == TEXT1_COLOR) {
            text1Color = color;
            PorterDuffColorFilter colorFilterWeatherText =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            weatherColorFilter.setColorFilter(colorFilterWeatherText);
            weatherTextPaint.setColor(color);
            weatherBitmapPaint.setColorFilter(colorFilterWeatherText);


            compLongTextPaintArray.get(COMPLICATION_WEATHER).setColor(color);
            compShortTextPaintArray.get(COMPLICATION_WEATHER).setColor(color);
            compRangePaintArray.get(COMPLICATION_WEATHER).setColor(color);
            compIconPaintArray.get(COMPLICATION_WEATHER).setColor(color);
            PorterDuffColorFilter iconColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            compIconPaintArray.get(COMPLICATION_WEATHER).setColorFilter(iconColorFilter);


        } else if (option == TEXT2_COLOR) {
            text2Color = color;
            PorterDuffColorFilter colorFilterStepText =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            stepColorFilter.setColorFilter(colorFilterStepText);
            stepTextPaint.setColor(color);
            stepBitmapPaint.setColorFilter(colorFilterStepText);


            compLongTextPaintArray.get(COMPLICATION_STEP).setColor(color);
            compShortTextPaintArray.get(COMPLICATION_STEP).setColor(color);
            compRangePaintArray.get(COMPLICATION_STEP).setColor(color);
            compIconPaintArray.get(COMPLICATION_STEP).setColor(color);
            PorterDuffColorFilter iconColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            compIconPaintArray.get(COMPLICATION_STEP).setColorFilter(iconColorFilter);


        } else if (option == AMBIENT_COLOR) {
            // Overwrites the watch and phone color filters that GLOW1 and GLOW2 set, and tints the
            // ambient line paints and ticks; setAmbientScreenColors calls this last in its outline
            // branches.
            ambientColor = color;
            PorterDuffColorFilter colorFilterAmbientIcon =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            ambientColorTintPaint.setColorFilter(colorFilterAmbientIcon);
            ambientCircleCenterPaint.setColorFilter(colorFilterAmbientIcon);
            watchColorFilter.setColorFilter(colorFilterAmbientIcon);
            phoneColorFilter.setColorFilter(colorFilterAmbientIcon);
            tickPaint.setColor(color);

            PorterDuffColorFilter colorFilterAmbient =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            clockHandBitmapPaint.setColorFilter(colorFilterAmbient);
        } else if (option == GRAYSCALE_GLOW_COLOR) {
            PorterDuffColorFilter colorFilterDeco =
                    new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            backgroundBitmapPaint.setColorFilter(colorFilterDeco);
        }


    }

    /**
     * Replaces the hands paint with a fresh white one, dropping any ambient color filter before a
     * full-color, grey or glow theme is applied.
     */
    private void resetHandsFilter() {
        clockHandBitmapPaint.reset();

        clockHandBitmapPaint = new Paint();
        clockHandBitmapPaint.setColor(Color.WHITE);
        clockHandBitmapPaint.setFilterBitmap(true);
    }

    /**
     * Reloads colors from preferences and reapplies every option. GRAYSCALE_GLOW_COLOR with white
     * makes the MULTIPLY filter on backgroundBitmapPaint neutral.
     */
    public void setThemeOptions() {
        setThemeColors();
        setupOptions(BACKGROUND1_COLOR, background1Color);
        setupOptions(BACKGROUND2_COLOR, background2Color);
        setupOptions(HIGHLIGHT_COLOR, highlightColor);
        setupOptions(HIGHLIGHT1_COLOR, highlight1Color);
        setupOptions(HIGHLIGHT2_COLOR, highlight2Color);
        setupOptions(LED1_COLOR, led1Color);
        setupOptions(LED2_COLOR, led2Color);
        setupOptions(LED3_COLOR, led3Color);
        setupOptions(LED4_COLOR, led4Color);
        setupOptions(LED5_COLOR, led5Color);
        setupOptions(GLOW_COLOR, glowColor);
        setupOptions(GLOW1_COLOR, glow1Color);
        setupOptions(GLOW2_COLOR, glow2Color);
        setupOptions(SECONDS_COLOR, secondsColor);
        setupOptions(MINUTES_COLOR, minutesColor);
        setupOptions(HOURS_COLOR, hoursColor);
        setupOptions(TEXT_COLOR, textColor);
        setupOptions(TEXT1_COLOR, text1Color);
        setupOptions(TEXT2_COLOR, text2Color);
        setupOptions(GRAYSCALE_GLOW_COLOR, Color.WHITE);
    }

    /**
     * Ignores stored colors and uses fixed grey resources, without reloading preferences first.
     */
    private void setThemeOptionsGrey() {
        setupOptions(BACKGROUND1_COLOR, getResources().getColor(R.color.mediumgrey));
        setupOptions(BACKGROUND2_COLOR, getResources().getColor(R.color.black));
        setupOptions(HIGHLIGHT_COLOR, getResources().getColor(R.color.darkgrey));
        setupOptions(HIGHLIGHT1_COLOR, getResources().getColor(R.color.darkgrey));
        setupOptions(HIGHLIGHT2_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(LED1_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(LED2_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(LED3_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(LED4_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(LED5_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(GLOW_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(GLOW1_COLOR, getResources().getColor(R.color.mediumgrey));
        setupOptions(GLOW2_COLOR, getResources().getColor(R.color.mediumgrey));
        setupOptions(SECONDS_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(MINUTES_COLOR, getResources().getColor(R.color.darkgrey));
        setupOptions(HOURS_COLOR, getResources().getColor(R.color.darkgrey));
        setupOptions(TEXT_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(TEXT1_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(TEXT2_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(GRAYSCALE_GLOW_COLOR, Color.WHITE);
    }

    /**
     * Reloads preferences only to get ambientColor for the three highlight layers; everything else
     * uses fixed greys.
     */
    private void setThemeOptionsGlow() {
        setThemeColors();
        setupOptions(BACKGROUND1_COLOR, getResources().getColor(R.color.darkgrey));
        setupOptions(BACKGROUND2_COLOR, getResources().getColor(R.color.black));
        setupOptions(HIGHLIGHT_COLOR, ambientColor);
        setupOptions(HIGHLIGHT1_COLOR, ambientColor);
        setupOptions(HIGHLIGHT2_COLOR, ambientColor);
        setupOptions(LED1_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(LED2_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(LED3_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(LED4_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(LED5_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(GLOW_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(GLOW1_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(GLOW2_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(SECONDS_COLOR, getResources().getColor(R.color.white));
        setupOptions(MINUTES_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(HOURS_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(TEXT_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(TEXT1_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(TEXT2_COLOR, getResources().getColor(R.color.lightgrey));
        setupOptions(GRAYSCALE_GLOW_COLOR, getResources().getColor(R.color.lightgrey));
    }

    /**
     * Glow strengths are 10 units for the hour glow, hour halo and seconds, and 5 for AM/PM; false
     * clears all four filters.
     */
    private void setGlowPaints(boolean isGlow) {
        if (isGlow) {
            setPaintGlow(digitalHourGlowPaint, 10);
            setPaintGlow(digitalHourHaloPaint, 10);
            setPaintGlow(digitalSecondsPaint, 10);
            setPaintGlow(digitalAmPmPaint, 5);
        } else {
            setPaintGlow(digitalHourGlowPaint, 0);
            setPaintGlow(digitalHourHaloPaint, 0);
            setPaintGlow(digitalSecondsPaint, 0);
            setPaintGlow(digitalAmPmPaint, 0);
        }
    }

    /**
     * Ambient mode, or always-ambient when not ambient, with outline mode recolors nearly every
     * paint to the single ambient color and strips the gradient's inner shadow. Grayscale and glow
     * modes use their fixed themes, and all other cases restore the user theme.
     */
    public void setAmbientScreenColors() {

        if (sharedPrefs.getBoolean("inAmbientMode", false)) {
            if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == OUTLINE_MODE) {
                setColor(sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(SECONDS_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(GLOW_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(GLOW1_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(GLOW2_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(TEXT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(TEXT1_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(TEXT2_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(AMBIENT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));

                resetDigitalGradient();
                setInnerShadow(digitalHourGradientPaint, 0, true);
                setInnerShadow(digitalMinuteGradientPaint, 0, true);

            } else if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == GRAYSCALE_MODE) {
                resetHandsFilter();
                setThemeOptionsGrey();
            } else if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == GLOW_MODE) {
                resetHandsFilter();
                setThemeOptionsGlow();
            } else {
                resetHandsFilter();
                setThemeOptions();
            }


        } else {
            if (sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == OUTLINE_MODE) {
                    setColor(sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                    setupOptions(SECONDS_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                    setupOptions(GLOW_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                    setupOptions(GLOW1_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                    setupOptions(GLOW2_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                    setupOptions(TEXT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                    setupOptions(TEXT1_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                    setupOptions(TEXT2_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                    setupOptions(AMBIENT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));

                    resetDigitalGradient();
                    setInnerShadow(digitalHourGradientPaint, 0, true);
                    setInnerShadow(digitalMinuteGradientPaint, 0, true);

                } else if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == GRAYSCALE_MODE) {
                    resetHandsFilter();
                    setThemeOptionsGrey();
                } else if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == GLOW_MODE) {
                    resetHandsFilter();
                    setThemeOptionsGlow();
                } else {
                    resetHandsFilter();
                    setThemeOptions();
                }
            } else {
                resetHandsFilter();
                setThemeOptions();
            }
        }
    }


    /**
     * Uses NORMAL_TYPEFACE, so it may only run after setupEverything has loaded the fonts.
     */
    private Paint createTextPaint(int textColor) {
        return createTextPaint(textColor, NORMAL_TYPEFACE);
    }

    protected Paint createTextPaint(int textColor, Typeface typeface) {
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        return paint;
    }



    /**
     * Sizes are in 300-pixel reference units: hours 91, minutes 65, date number 40 and so on. It
     * must run after scaleAllImages, since before that screenWidth is 0 and every size would
     * become 0.
     */
    public void setPaintTextSizes() {
            isRound = true;

        resetTextPaint(digitalHourGlowPaint, 91);
        resetTextPaint(digitalHourBackPaint, 91);
        resetTextPaint(digitalHourGradientPaint, 91);
        resetTextPaint(digitalHourHaloPaint, 91);
        resetTextPaint(digitalHourHaloGlowPaint, 91);

        resetTextPaint(digitalMinuteGlowPaint, 65);
        resetTextPaint(digitalMinuteBackPaint, 65);
        resetTextPaint(digitalMinuteGradientPaint, 65);
        resetTextPaint(digitalMinuteHaloPaint, 65);
        resetTextPaint(digitalMinuteHaloGlowPaint, 65);

        resetTextPaint(datePaint, 40);
        resetTextPaint(date1Paint, 20);
        resetTextPaint(date2Paint, 18);
        resetTextPaint(digitalSecondsPaint, 23);
        resetTextPaint(digitalAmPmPaint, 17);
        resetTextPaint(watchBatteryTextPaint, 13);
        resetTextPaint(phoneBatteryTextPaint, 13);
        resetTextPaint(weatherTextPaint, 23);
        resetTextPaint(stepTextPaint, 23);
        resetTextPaint(heartTextPaint, 23);
    }

    /**
     * textDimension times screenWidth/300: 91 on a 450-pixel face gives 136.5. The result stays on
     * the paint until the next reset or resizePaintTextSize call.
     */
    private synchronized void resetTextPaint(Paint textPaint, int textDimension) {
        textPaint.setTextSize(textDimension * (screenWidth/300f));
    }

    /**
     * Single-color pass: text paints get the color directly, and bitmap paints get a SRC_ATOP
     * filter that paints every opaque icon pixel in it. Since complication paints are shared per
     * id, one loop pass covers all roles.
     */
    public void setColor(int color) {
        for(int i=0; i<COMPLICATION_IDS.length; i++) {
            compRangePaintArray.get(compIdArray.get(i)).setColor(color);
            compShortTextPaintArray.get(compIdArray.get(i)).setColor(color);
            compLongTextPaintArray.get(compIdArray.get(i)).setColor(color);
        }
        digitalHourGradientPaint.setColor(color);
        digitalMinuteGradientPaint.setColor(color);
        digitalAmPmPaint.setColor(color);
        digitalSecondsPaint.setColor(color);

        datePaint.setColor(color);
        date1Paint.setColor(color);
        date2Paint.setColor(color);

        watchPercentPaint.setColor(color);
        phonePercentPaint.setColor(color);

        watchBatteryTextPaint.setColor(color);
        phoneBatteryTextPaint.setColor(color);
        weatherTextPaint.setColor(color);
        stepTextPaint.setColor(color);
        heartTextPaint.setColor(color);


        PorterDuffColorFilter colorFilter =
                new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        digitalBitmapPaint.setColorFilter(colorFilter);
        dateBitmapPaint.setColorFilter(colorFilter);
        watchBitmapPaint.setColorFilter(colorFilter);
        phoneBitmapPaint.setColorFilter(colorFilter);
        weatherBitmapPaint.setColorFilter(colorFilter);
        stepBitmapPaint.setColorFilter(colorFilter);
        heartBitmapPaint.setColorFilter(colorFilter);


    }


    /**
     * Zero-pads to two digits: 7 becomes "07" and 42 stays "42".
     */
    private String formatTwoDigitNumber(int number) {
        return String.format("%02d", number);
    }

    /**
     * Returns the AM or PM label set in setupEverything.
     */
    private String getAmPmString(int amPm) {
        return amPm == Calendar.AM ? digital_mAmString : digital_mPmString;
    }




    /**
     * Lays out the face for screenSize. It sets the centers, derives scale from the mask drawable,
     * and fills the complication arrays before anything reads them. It then applies colors and
     * decodes and scales every layer and icon. drawClock stays false until the end so onDraw shows
     * a placeholder meanwhile.
     */
    public void scaleAllImages() {
        drawClock = false;
        screenWidth = screenSize;
        screenHeight = screenSize;
        mCenterX = screenSize/2f;
        mCenterY = screenSize/2f;

        // Must run before the scaleImage calls below, which multiply by the scale this sets.
        setImageScale(context.getResources(), R.drawable.watch_bg_mask);

        compXCenterArray = new SparseArray<>(COMPLICATION_IDS.length);
        compYCenterArray = new SparseArray<>(COMPLICATION_IDS.length);
        compWidthArray = new SparseArray<>(COMPLICATION_IDS.length);
        compHeightArray = new SparseArray<>(COMPLICATION_IDS.length);

        // Positions are fractions of the screen: at 300 pixels the digital time centers on (177,
        // 122.2) and the watch gauge anchors at (202.5, 159).
        compXCenterArray.put(COMPLICATION_DIGITAL, screenWidth * 0.59f); //Complication horizontal center
        compXCenterArray.put(COMPLICATION_DATE, screenWidth * 0.59f); //Complication horizontal center
        compXCenterArray.put(COMPLICATION_WATCH, screenWidth * 0.675f);
        compXCenterArray.put(COMPLICATION_PHONE, screenWidth * 0.795f);
        compXCenterArray.put(COMPLICATION_WEATHER, screenWidth * 0.529985f);
        compXCenterArray.put(COMPLICATION_STEP, screenWidth * 0.529985f);
        compXCenterArray.put(COMPLICATION_HEART, screenWidth * 0.529985f);




        compYCenterArray.put(COMPLICATION_DIGITAL, screenHeight * 0.4074213f);
        compYCenterArray.put(COMPLICATION_DATE, screenHeight * 0.12f);
        compYCenterArray.put(COMPLICATION_WATCH, screenHeight * 0.53f);
        compYCenterArray.put(COMPLICATION_PHONE, screenHeight * 0.53f);
        compYCenterArray.put(COMPLICATION_WEATHER, screenHeight * 0.79f);
        compYCenterArray.put(COMPLICATION_STEP, screenHeight * 0.67f);
        compYCenterArray.put(COMPLICATION_HEART, screenHeight * 0.9107946f);
        

        compWidthArray.put(COMPLICATION_DIGITAL, screenWidth * 0.9047976f); //Complication horizontal length
        compWidthArray.put(COMPLICATION_DATE, screenWidth * 0.51874065f);
        compWidthArray.put(COMPLICATION_WATCH, screenWidth * 0.3328336f);
        compWidthArray.put(COMPLICATION_PHONE, screenWidth * 0.3328336f);
        compWidthArray.put(COMPLICATION_WEATHER, screenWidth * 0.41604197f);
        compWidthArray.put(COMPLICATION_STEP, screenWidth * 0.505997f);
        compWidthArray.put(COMPLICATION_HEART, screenWidth * 0.25187406f);
        

        compHeightArray.put(COMPLICATION_DIGITAL, screenHeight * 0.1844078f); //Complication vertical length
        compHeightArray.put(COMPLICATION_DATE, screenHeight * 0.123688154f);
        compHeightArray.put(COMPLICATION_WATCH, screenHeight * 0.074f);
        compHeightArray.put(COMPLICATION_PHONE, screenHeight * 0.074f);
        compHeightArray.put(COMPLICATION_WEATHER, screenHeight * 0.08170915f);
        compHeightArray.put(COMPLICATION_STEP, screenHeight * 0.08170915f);
        compHeightArray.put(COMPLICATION_HEART, screenHeight * 0.08170915f);
        

        // Applies the user theme first; setAmbientScreenColors then overrides it when ambient or
        // always-ambient rendering is active.
        setThemeOptions();
        setAmbientScreenColors();

        // Only widgets load the frame image here; the preference value picks one of the frames in
        // setupWidgetImage.
        if(isWidget) setupWidgetImage(sharedPrefs.getInt("widgetImage", 0));
        backgroundBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_background), screenWidth, false);
        linesBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_lines), screenWidth, false);
        linesAmbientBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_lines_ambient), screenWidth, false);
        linesHighlightBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_lines_highlight), screenWidth, false);
        linesGlow1Bitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_lines_glow_1), screenWidth, false);
        linesGlow2Bitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_lines_glow_2), screenWidth, false);
        linesGlow3Bitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_lines_glow_3), screenWidth, false);
        linesGlow4Bitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_lines_glow_4), screenWidth, false);
        linesGlow5Bitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_lines_glow_5), screenWidth, false);

        compWatchBgBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_comp_watch), screenWidth, false);
        compPhoneBgBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_comp_phone), screenWidth, false);

        // Icons are fitted inside a square as tall as their complication, keeping aspect: 0.074 of
        // the height gives a 22.2-pixel box on a 300-pixel face.
        watchIconBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watch_ic_watch), compHeightArray.get(COMPLICATION_WATCH), true);
        phoneIconBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watch_ic_phone), compHeightArray.get(COMPLICATION_PHONE), true);
        stepCounterBitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_ic_step_counter), compHeightArray.get(COMPLICATION_STEP), true);
        heartIconBitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_ic_heart_rate), compHeightArray.get(COMPLICATION_HEART), true);

        // Runs after compHeightArray exists, since it sizes the weather icon from it.
        setWeather();

        // Reloads the mask at full width; setImageScale recycled the copy it decoded only to
        // measure.
        canvasMaskBitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_mask), screenWidth, true);

        // Both offsets grow with the width, so halo displacement keeps the same proportion on any
        // screen.
        shadowWidth = screenWidth * 0.015f;
        timeShift = screenWidth * 0.016f;

        drawClock = true;
    }
    /**
     * Picks a random glow from minGlow to maxGlow - 1 and retries until it is at least currentGlow
     * when rising, or at most currentGlow when falling. A matching value exists only when
     * currentGlow is within 1 to 14; with currentGlow 14 and rising, only 14 ends the loop.
     */
    private int getNewGlow(boolean isIncrement, int currentGlow) {
        int result = random.nextInt(maxGlow - minGlow) + minGlow;
        if(isIncrement) {
            while (result < currentGlow) {
                result = minGlow + random.nextInt(maxGlow - minGlow);
            }
        }
        else {
            while (result > currentGlow) {
                result = minGlow + random.nextInt(maxGlow - minGlow);
            }
        }
        return result;
    }

    /**
     * Decodes the mask only to measure it: screenWidth 450 and a 300-pixel-wide mask give scale
     * 1.5. screenWidth must already be set, which scaleAllImages does first.
     */
    private void setImageScale(Resources resources, int resourceId) {
        Log.d(TAG, "setImageScale()");
        canvasMaskBitmap = BitmapFactory.decodeResource(resources, resourceId);
        scale = (float) screenWidth / canvasMaskBitmap.getWidth();
        recycleBitmap(canvasMaskBitmap);
    }

    

    /**
     * With isDecoration true, only bitmaps wider than divider + 1 are scaled and others are
     * returned as given. Every call in this class passes false, so every layer is multiplied by
     * scale.
     */
    private Bitmap scaleImage(Bitmap targetBitmap, int divider, boolean isDecoration) {
        if(isDecoration) {
            if (targetBitmap.getWidth() > divider + 1) {
                return Bitmap.createScaledBitmap(targetBitmap, (int) (targetBitmap.getWidth()*scale), (int) (targetBitmap.getHeight()*scale), true);
            }
            return targetBitmap;
        }
        return Bitmap.createScaledBitmap(targetBitmap, (int) (targetBitmap.getWidth()*scale), (int) (targetBitmap.getHeight()*scale), true);
    }

    /**
     * Recycles the layers, rebuilds synchronously in widget mode so the frame image loads and one
     * draw happens, then switches to live-wallpaper output. The cleared caches force the date and
     * time paints to be re-measured on the next draw.
     */
    public void resetEverything() {
        recycleAllBitmaps();
        setWidget(true);
        createWatchWidget();
        setWidget(false);
        setLiveWallpaper(true);
        tempDay="";
        tempMonth = "";
        tempStep = "";
        tempDigital = "";
    }


    /**
     * A wallpaperSize other than 0 (default 1) centers horizontally and overrides the centerX
     * argument. Placement 2 puts the frame's top 2.5% below the canvas top: a 2000-pixel canvas
     * and a 600-pixel frame give centerY 350. Placement 3 puts its bottom at 66% and other values
     * put its bottom at 86%. emptyWatch must already be loaded.
     */
    public void setLiveWallpaper(Canvas canvas , float centerX) {
        if (canvas != null) {
            try {
                    if(sharedPrefs.getInt("wallpaperSize", 1) != 0) centerX = (canvas.getWidth()) / 2;
                    float centerY;
                    if (sharedPrefs.getInt("wallpaperPlacement", 2) == 2) {
                        centerY = canvas.getHeight() * 0.025f + emptyWatch.getHeight()/2;

                    } else if(sharedPrefs.getInt("wallpaperPlacement", 2) == 3) {
                        centerY = canvas.getHeight() * 0.66f  - emptyWatch.getHeight()/2;
                    }
                    else {
                        centerY = canvas.getHeight() - canvas.getHeight() * 0.14f  - emptyWatch.getHeight()/2;
                    }
                    canvas.drawBitmap(palletBitmap, centerX - palletBitmap.getWidth()/2, centerY - palletBitmap.getHeight()/2, backgroundPaint);
                    canvas.drawBitmap(emptyWatch, centerX - emptyWatch.getWidth()/2, centerY - emptyWatch.getHeight()/2, backgroundPaint);
                } catch(OutOfMemoryError e) {
                e.printStackTrace();
                    recycleAllBitmaps();
                    setWidget(true);
                    createWatchWidget();
                    setWidget(false);
                    setLiveWallpaper(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A display whose shorter side exceeds the widget bitmap's width gets the bitmap as it is:
     * 1080 by 2340 with a 420-pixel widget. Otherwise it gets a copy scaled to a square of the
     * shorter side: 360 by 640 gives 360 by 360. Failures return null.
     */
    public Bitmap getWidgetBitmap() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int origWidth = widgetBitmap.getWidth();
        if (smaller(width, height) > origWidth) {
            return widgetBitmap;
        } else {
            try {
                return Bitmap.createScaledBitmap(widgetBitmap, smaller(width, height), smaller(width, height), true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Values 0 to 7 choose one of eight frame drawables, requested at 1.48 times screenSize; any
     * other value leaves emptyWatch as it was.
     */
    public void setupWidgetImage(int widgetImage) {
        switch (widgetImage) {
            case 0:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_huawei, screenSize * 1.48f);
                break;
            case 1:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_diesel, screenSize * 1.48f);
                break;
            case 2:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_armani_2, screenSize * 1.48f);
                break;
            case 3:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_armani_1, screenSize * 1.48f);
                break;
            case 4:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_grayson, screenSize * 1.48f);
                break;
            case 5:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_sophie, screenSize * 1.48f);
                break;
            case 6:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_mavado, screenSize * 1.48f);
                break;
            case 7:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_huawei_2, screenSize * 1.48f);
                break;
        }
    }

    /**
     * Returns a filtered scaled copy, or null when scaling fails or runs out of memory.
     */
    private Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
        try {
            return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws 12 ticks 30 degrees apart from innerRadius to the rim. Using sin for x and -cos for y
     * puts tick 0 at the top and goes clockwise. On a 450-pixel face the inner radius is 175, so
     * tick 3 runs from (400, 225) to (450, 225).
     */
    private void drawTicks(Canvas canvas) {
        float innerRadius;
        if (screenSize > 300) {
            innerRadius = mCenterX - 50;
        } else {
            innerRadius = mCenterX - 10;
        }
        float outterRadius = mCenterX;
        for (int i = 0; i < 12; i++) {
            double tickRotation = (float) (i * Math.PI * 2 / 12);
            float innerX = (float) Math.sin(tickRotation) * innerRadius;
            float innerY = (float) -Math.cos(tickRotation) * innerRadius;
            float outterX = (float) Math.sin(tickRotation) * outterRadius;
            float outterY = (float) -Math.cos(tickRotation) * outterRadius;
            canvas.drawLine(mCenterX + innerX, mCenterY + innerY,
                    mCenterX + outterX, mCenterY + outterY, tickPaint);
        }
    }


    /**
     * Widgets first refresh weather, frame, colors and time zones. The face is then drawn when
     * setup is finished, or a black circle while drawClock is false. The mask is applied, and the
     * pallet goes to the widget bitmap or the ImageView. Live-wallpaper output instead waits for
     * setLiveWallpaper(Canvas, float).
     */
    public void onDraw() {

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "onDraw");
        }

        if(isWidget) {
            setWeather();
            setupWidgetImage(sharedPrefs.getInt("widgetImage", 0));
            setAmbientScreenColors();
            setTimeZones();
        }




        /** DRAWING **/
        if (drawClock) {

            setTime();

            // isWatchfaceReady turns true on the first onVisibilityChanged call and never turns
            // false again, so the background waits only for that first call.
            if(isWatchfaceReady) drawBackground(canvas);
        } else {
            // Placeholder while bitmaps are being replaced: a black circle of half the canvas
            // width, computed in integer pixels.
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                    canvas.getWidth() / 2*1,
                    backgroundPaint);
        }
        try {
            // Runs on every draw, also when backgroundNonAmbient skipped redrawing, so the mask is
            // laid over the previous frame too.
            canvas.drawBitmap(canvasMaskBitmap, mCenterX - canvasMaskBitmap.getWidth()/2, mCenterY - canvasMaskBitmap.getHeight()/2, canvasMaskPaint);
        }catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isWidget) {
            // The face is centered on a canvas 1.4 times its size, and the frame image is centered
            // over it; at screenSize 300 that is a 420-pixel square.
            widgetBitmap = Bitmap.createBitmap((int) (screenSize * 1.4), (int) (screenSize * 1.4), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(widgetBitmap);
            canvas.drawBitmap(palletBitmap, canvas.getWidth() / 2 - palletBitmap.getWidth()/2, canvas.getHeight() / 2 - palletBitmap.getHeight()/2, backgroundPaint);
            canvas.drawBitmap(emptyWatch, canvas.getWidth() / 2 - emptyWatch.getWidth()/2, canvas.getHeight() / 2 - emptyWatch.getHeight()/2, backgroundPaint);
        }
        else if(!isLiveWallpaper && imageView != null) {
            imageView.setImageBitmap(palletBitmap);
        }

    }

    /**
     * Ambient rendering is chosen only for outline mode when the watch is in ambient mode or
     * always-ambient is on; every other combination draws the full face. drawAmbient is set here
     * first so the complication code later in the same frame sees it.
     */
    private void drawBackground(Canvas canvas) {
        if (sharedPrefs.getBoolean("inAmbientMode", false)) {
            if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == OUTLINE_MODE) {
                drawAmbient = true;
                backgroundAmbient(canvas);
            } else  {
               drawAmbient = false;
               backgroundNonAmbient(canvas);
            }
        } else {
            if (sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == OUTLINE_MODE) {
                    drawAmbient = true;
                    backgroundAmbient(canvas);
                } else {
                    drawAmbient = false;
                    backgroundNonAmbient(canvas);
                }
            } else {
               drawAmbient = false;
               backgroundNonAmbient(canvas);
            }
        }
    }
    /**
     * Returns false only when the ambient, digital and 24-hour switches and the hour, minute and
     * second strings all match the snapshot from the last digital draw. The face then changes at
     * most once a second although the loop runs every 20 or 80 ms. It also moves digitalCalendar
     * and date to now.
     */
    private boolean dataChanged() {
        if(tempAmbientMode == sharedPrefs.getBoolean("inAmbientMode", false)) {
            if(tempDigitalSwitch == sharedPrefs.getBoolean("isDigitalSwitch", true)) {
                if(tempArmyTimeSwitch == sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                    long now = System.currentTimeMillis();
                    digitalCalendar.setTimeInMillis(now);
                    date.setTime(now);
                    final String sMinute = formatTwoDigitNumber(digitalCalendar.get(Calendar.MINUTE));
                    final String sSeconds = formatTwoDigitNumber(digitalCalendar.get(Calendar.SECOND));

                    String sHour;
                    if (sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                        sHour = formatTwoDigitNumber(digitalCalendar.get(Calendar.HOUR_OF_DAY));
                    } else {
                        int hour = digitalCalendar.get(Calendar.HOUR);
                        sHour = String.valueOf(
                                (hour == 0) ? 12 : hour);
                    }
                    if(tempHourString.equals(sHour)) {
                        if(tempMinuteString.equals(sMinute)) {
                           return !tempSecondsString.equals(sSeconds);
                        }
                        return true;
                    }
                    return true;
                }
                return true;
            }
            return true;
        }
        return true;
    }


    /**
     * Clears to black and draws only the tinted line layer. Complications are drawn rotated 15
     * degrees counterclockwise about the center, and only when drawComps allows it.
     */
    private void backgroundAmbient(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        canvas.drawBitmap(linesBitmap, mCenterX - linesBitmap.getWidth()/2, mCenterY - linesBitmap.getHeight()/2, ambientColorTintPaint);

        canvas.save();
        canvas.rotate(-15f, mCenterX, mCenterY);

        if(drawComps()) {
           drawDigital(canvas);
        }
        canvas.restore();
    }

    /**
     * Everything in this method sits inside the dataChanged check, so an unchanged second leaves
     * the previous frame on the pallet. The order is base circle tinted by background1, background
     * art, optional glow layers, tinted line layers, then the rotated complications.
     */
    private void backgroundNonAmbient(Canvas canvas) {

        if(dataChanged()) {

            canvas.drawCircle(mCenterX, mCenterY, canvas.getWidth()/2, background1ColorTintPaint);

            canvas.drawBitmap(backgroundBitmap, mCenterX - backgroundBitmap.getWidth()/2, mCenterY - backgroundBitmap.getHeight()/2, backgroundPaint);


            if (sharedPrefs.getBoolean("isGlowSwitch", true)) {

                canvas.drawBitmap(linesGlow1Bitmap, mCenterX - linesGlow1Bitmap.getWidth() / 2, mCenterY - linesGlow1Bitmap.getHeight() / 2, colorHighlightTintBitmapPaint);
                canvas.drawBitmap(linesGlow2Bitmap, mCenterX - linesGlow2Bitmap.getWidth() / 2, mCenterY - linesGlow2Bitmap.getHeight() / 2, colorHighlight1TintBitmapPaint);
                canvas.drawBitmap(linesGlow3Bitmap, mCenterX - linesGlow3Bitmap.getWidth() / 2, mCenterY - linesGlow3Bitmap.getHeight() / 2, colorHighlight2TintBitmapPaint);
                canvas.drawBitmap(linesGlow4Bitmap, mCenterX - linesGlow4Bitmap.getWidth() / 2, mCenterY - linesGlow4Bitmap.getHeight() / 2, colorLed1TintBitmapPaint);
                canvas.drawBitmap(linesGlow5Bitmap, mCenterX - linesGlow5Bitmap.getWidth() / 2, mCenterY - linesGlow5Bitmap.getHeight() / 2, colorLed2TintBitmapPaint);
            }




        canvas.drawBitmap(linesBitmap, mCenterX - linesBitmap.getWidth()/2, mCenterY - linesBitmap.getHeight()/2, background1ColorTintPaint);
        canvas.drawBitmap(linesHighlightBitmap, mCenterX - linesHighlightBitmap.getWidth()/2, mCenterY - linesHighlightBitmap.getHeight()/2, background2ColorTintPaint);

        canvas.save();
        canvas.rotate(-15f, mCenterX, mCenterY);

        if(drawComps()) {
            drawDigital(canvas);
        }
        canvas.restore();
        }


    }

      /**
       * Loads a complication icon from the app's data directory under an icons folder. The name is
       * the part of the preferences file name before its first underscore, plus the slot name.
       * Without the storage permission it returns null; an id without a case leaves file null, the
       * exception is caught, and it returns null.
       */
      private Bitmap getIcon(int id) {
            Bitmap bitmap = null;
      File root = new File(Environment.getDataDirectory()
              + "/data/" + context.getPackageName() + "/icons/");
      File file;
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
              == PackageManager.PERMISSION_GRANTED) {
          String[] prefix = SHARED_PREF_NAME.split("_");
          switch (id) {
              case COMPLICATION_DIGITAL:
                  file = new File(root + "/" + prefix[0] + "_COMPLICATION_DIGITAL_icon.png");
                  break;
              case COMPLICATION_DATE:
                  file = new File(root + "/" + prefix[0] + "_COMPLICATION_DATE_icon.png");
                  break;
              case COMPLICATION_WATCH:
                  file = new File(root + "/" + prefix[0] + "_COMPLICATION_WATCH_icon.png");
                  break;
              case COMPLICATION_PHONE:
                  file = new File(root + "/" + prefix[0] + "_COMPLICATION_PHONE_icon.png");
                  break;
              case COMPLICATION_WEATHER:
                  file = new File(root + "/" + prefix[0] + "_COMPLICATION_WEATHER_icon.png");
                  break;
              case COMPLICATION_STEP:
                  file = new File(root + "/" + prefix[0] + "_COMPLICATION_STEP_icon.png");
                  break;
              case COMPLICATION_HEART:
                  file = new File(root + "/" + prefix[0] + "_COMPLICATION_HEART_icon.png");
                  break;
              default:
                  file = null;
          }
                  try {
                      BitmapFactory.Options options = new BitmapFactory.Options();
                      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                      bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
      return bitmap;
          }

    
    /**
     * Fits the image inside a square of maxImageSize, keeping aspect: 100 by 50 with max 40 gives
     * ratio min(0.4, 0.8) = 0.4 and a 40 by 20 result. On failure, including a null image, it
     * returns the input.
     */
    public Bitmap scaleBitmap(Bitmap image, float maxImageSize, boolean filter) {
        try {
            float ratio = Math.min(
                    maxImageSize / image.getWidth(),
                    maxImageSize / image.getHeight());

            int width = Math.round(ratio * image.getWidth());
            int height = Math.round(ratio * image.getHeight());

            return Bitmap.createScaledBitmap(image, width,
                    height, filter);
        } catch(NullPointerException e){
            e.printStackTrace();
            return image;
        }  catch(Exception e){
            e.printStackTrace();
            return image;
        }
    }


    /**
     * Returns a window of at most length characters starting at position, or the whole text when
     * it already fits. "HELLO WORLD" with position 3 and length 5 gives "LO WO"; position 8 gives
     * "RLD".
     */
    private String getTickerText(String ticker, int position, int length) {
        if(ticker.length() > length) {
            try {
                String result;
                if (position + length < ticker.length()) {
                    result = ticker.substring(position, position + length);
                } else {
                    result = ticker.substring(position, ticker.length());
                }
                return result;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return ticker;
            }catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                return ticker;
            } catch (Exception e) {
                e.printStackTrace();
                return ticker;
            }
        }
        return ticker;
    }

    /**
     * In mode 0, moves the window start one character forward and wraps to 0 after the last index:
     * with "ABC" it goes 0, 1, 2, 0. Other modes keep the position.
     */
    private int setStartCharacter(String ticker, int position, int mode) {
        if (mode == 0) {
            if (position < ticker.length() - 1) {
                position++;
            } else {
                position = 0;
            }
        }
        return position;
    }

    /**
     * Shrinks the paint's text size one pixel at a time until the text fits maxWidth, leaving the
     * final size on the paint and returning it. A size-20 month name measuring 120 pixels against
     * the 98.5-pixel month width on a 300-pixel face ends near 16. Callers reset the size first so
     * the text can grow back.
     */
    private float resizePaintTextSize(String tickerText, float maxWidth, Paint textPaint) {
        float textSize = textPaint.getTextSize();
        boolean isFontResized = false;
        while (!isFontResized) {
            if (textPaint.measureText(tickerText) > maxWidth) {
                textSize--;
                textPaint.setTextSize(textSize);
            } else {
                isFontResized = true;
            }
        }
        return textSize;
    }


    /**
     * Draws one slot at its laid-out center. Each slot checks its third-party flag and its own on
     * switch, and draws the built-in version from preferences or the third-party data string.
     */
    private void drawComplications(int type, Canvas canvas) {

        float baseX = compXCenterArray.get(type);
        float baseY = compYCenterArray.get(type);

            switch (type) {
                case COMPLICATION_DIGITAL:

                    if(!sharedPrefs.getBoolean("isThirdPartyCompDigital", false)) {
                        if(sharedPrefs.getBoolean("isDigitalSwitch", true)) {

                            // Reads the clock directly rather than through setTime, so the digital
                            // display follows digitalCalendar's own zone.
                            long now = System.currentTimeMillis();
                            digitalCalendar.setTimeInMillis(now);
                            date.setTime(now);
                            final String sMinute = formatTwoDigitNumber(digitalCalendar.get(Calendar.MINUTE));
                            String sHour;
                            final String sSeconds = formatTwoDigitNumber(digitalCalendar.get(Calendar.SECOND));
                            if (sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                                sHour = formatTwoDigitNumber(digitalCalendar.get(Calendar.HOUR_OF_DAY));
                            } else {
                                int hour = digitalCalendar.get(Calendar.HOUR);
                                sHour = String.valueOf(
                                        (hour == 0) ? 12 : hour);
                            }


                            // Recording these values makes dataChanged return false until the
                            // displayed second or a switch changes.
                            tempDigitalSwitch = sharedPrefs.getBoolean("isDigitalSwitch", true);
                            tempArmyTimeSwitch = sharedPrefs.getBoolean("isArmyTimeSwitch", false);
                            tempAmbientMode = sharedPrefs.getBoolean("inAmbientMode", false);

                            tempHourString = sHour;
                            tempMinuteString = sMinute;
                            tempSecondsString = sSeconds;

                            String fullTime = sHour + DIGITAL_COLON_STRING + sMinute;

                            // The hour paints are resized only when the hour:minute text changes:
                            // 91 units for two-digit hours and 110 for one digit, so "9" fills
                            // about as much space as "10". The gradient is rebuilt after the
                            // resize because its span depends on the text size.
                            if (!fullTime.equals(tempDigital)) {
                                if (sHour.length() > 1) {
                                    resetTextPaint(digitalHourGlowPaint, 91);
                                    resetTextPaint(digitalHourBackPaint, 91);
                                    resetTextPaint(digitalHourGradientPaint, 91);
                                    resetTextPaint(digitalHourHaloPaint, 91);
                                    resetTextPaint(digitalHourHaloGlowPaint, 91);
                                } else {
                                    resetTextPaint(digitalHourGlowPaint, 110);
                                    resetTextPaint(digitalHourBackPaint, 110);
                                    resetTextPaint(digitalHourGradientPaint, 110);
                                    resetTextPaint(digitalHourHaloPaint, 110);
                                    resetTextPaint(digitalHourHaloGlowPaint, 110);
                                }
                                tempDigital = fullTime;
                                if (!drawAmbient) {
                                    resetDigitalGradient();
                                }

                            }
                            //SECONDS
                            if (!sharedPrefs.getBoolean("inAmbientMode", false) && !isWidget) {
                                // Seconds are right-aligned at 46% of the width left of the center
                                // and 14% of the height below it: (39, 164.2) on a 300-pixel face.
                                // They are omitted in ambient mode and for widgets.
                                canvas.drawText(sSeconds, baseX - screenWidth * 0.46f, baseY + screenHeight * 0.14f, digitalSecondsPaint);
                            }

                            //DRAW AM/PM
                            if (!sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {

                                // Both labels are always drawn, PM 4.5% of the height below AM;
                                // the current one gets full alpha and the other 50.
                                if (digitalCalendar.get(Calendar.AM_PM) == Calendar.AM) {
                                    digitalAmPmPaint.setAlpha(DIGITAL_NORMAL_ALPHA);
                                    canvas.drawText(digital_mAmString, baseX - screenWidth * 0.46f, baseY, digitalAmPmPaint);
                                    digitalAmPmPaint.setAlpha(50);
                                    canvas.drawText(digital_mPmString, baseX - screenWidth * 0.46f, baseY + screenHeight * 0.045f, digitalAmPmPaint);
                                } else {
                                    digitalAmPmPaint.setAlpha(50);
                                    canvas.drawText(digital_mAmString, baseX - screenWidth * 0.46f, baseY, digitalAmPmPaint);
                                    digitalAmPmPaint.setAlpha(DIGITAL_NORMAL_ALPHA);
                                    canvas.drawText(digital_mPmString, baseX - screenWidth * 0.46f, baseY + screenHeight * 0.045f, digitalAmPmPaint);

                                }
                            }

                            //DRAW HOUR

                                if (!drawAmbient) {
                                    // Hour layers go from bottom to top: black back, gradient,
                                    // glow, then halo glow and halo shifted up-left by timeShift.
                                    // Ambient keeps only the gradient. The baseline sits 0.32 text
                                    // sizes below the center, 151.3 on a 300-pixel face with size
                                    // 91.
                                    canvas.drawText(sHour, baseX - screenWidth * 0.20001f, baseY + digitalHourBackPaint.getTextSize()*0.32f, digitalHourBackPaint);

                                }
                                canvas.drawText(sHour, baseX - screenWidth * 0.20001f, baseY + digitalHourGradientPaint.getTextSize()*0.32f, digitalHourGradientPaint);

                                if (!drawAmbient) {
                                    canvas.drawText(sHour, baseX - screenWidth * 0.20001f, baseY + digitalHourGlowPaint.getTextSize()*0.32f, digitalHourGlowPaint);
                                    canvas.drawText(sHour, baseX - timeShift - screenWidth * 0.20001f, baseY - timeShift + digitalHourHaloGlowPaint.getTextSize()*0.32f, digitalHourHaloGlowPaint);
                                    canvas.drawText(sHour, baseX - timeShift - screenWidth * 0.20001f, baseY - timeShift + digitalHourHaloPaint.getTextSize()*0.32f, digitalHourHaloPaint);
                                }

                            //DRAW :
                            if (sHour.length()==1) {
                                // A one-digit hour moves the colon and minutes left by 6% of the
                                // width, 18 pixels at 300, to close the gap.
                                baseX = baseX-screenWidth*0.06f;
                            }
                                if (!drawAmbient) {
                                    canvas.drawText(DIGITAL_COLON_STRING, baseX, baseY - screenWidth * 0.03748126f + digitalMinuteBackPaint.getTextSize()*0.35f, digitalMinuteBackPaint);
                                }
                                canvas.drawText(DIGITAL_COLON_STRING, baseX, baseY - screenWidth * 0.03748126f+ digitalMinuteGradientPaint.getTextSize()*0.35f, digitalMinuteGradientPaint);
                                if (!drawAmbient) {
                                    canvas.drawText(DIGITAL_COLON_STRING, baseX, baseY - screenWidth * 0.03748126f+ digitalMinuteGlowPaint.getTextSize()*0.35f, digitalMinuteGlowPaint);
                                    canvas.drawText(DIGITAL_COLON_STRING, baseX - timeShift, baseY - screenWidth * 0.03748126f- timeShift + digitalMinuteHaloGlowPaint.getTextSize()*0.35f, digitalMinuteHaloGlowPaint);
                                    canvas.drawText(DIGITAL_COLON_STRING, baseX - timeShift, baseY - screenWidth * 0.03748126f- timeShift + digitalMinuteHaloPaint.getTextSize()*0.35f, digitalMinuteHaloPaint);
                                }

                            //DRAW MINUTES
                                if (!drawAmbient) {
                                    // Minutes start 8% of the width right of the colon and use the
                                    // same five-layer stack as the hour, sized 65 units.
                                    canvas.drawText(sMinute, baseX + screenWidth * 0.08f, baseY - screenWidth * 0.03748126f+ digitalMinuteBackPaint.getTextSize()*0.35f, digitalMinuteBackPaint);
                                }
                                canvas.drawText(sMinute, baseX + screenWidth * 0.08f, baseY - screenWidth * 0.03748126f+ digitalMinuteGradientPaint.getTextSize()*0.35f, digitalMinuteGradientPaint);
                                if (!drawAmbient) {
                                    canvas.drawText(sMinute, baseX + screenWidth * 0.08f, baseY - screenWidth * 0.03748126f+ digitalMinuteGlowPaint.getTextSize()*0.35f, digitalMinuteGlowPaint);
                                    canvas.drawText(sMinute, baseX - timeShift + screenWidth * 0.08f, baseY - screenWidth * 0.03748126f- timeShift + digitalMinuteHaloGlowPaint.getTextSize()*0.35f, digitalMinuteHaloGlowPaint);
                                    canvas.drawText(sMinute, baseX - timeShift + screenWidth * 0.08f, baseY - screenWidth * 0.03748126f- timeShift + digitalMinuteHaloPaint.getTextSize()*0.35f, digitalMinuteHaloPaint);
                                }
                        }
                    }
                    break;
                case COMPLICATION_DATE:
                    if(!sharedPrefs.getBoolean("isThirdPartyCompDate", false)) {
                        if(sharedPrefs.getBoolean("isDateSwitch", true)) {
                            // The day number is drawn large; month and weekday are drawn to its
                            // right, starting at 16.7% of the width left of the center. The
                            // weekday sits 6% of the width lower.
                            canvas.drawText(String.valueOf(digitalCalendar.get(Calendar.DATE)), baseX -screenWidth*0.25f, baseY + screenWidth*0.055f, datePaint);
                            float maxWidth = screenWidth*0.32833582f;
                            // The month text is re-measured only when it differs from tempMonth:
                            // the size resets to 20 units, then shrinks to fit 32.8% of the width.
                            // The weekday below uses tempDay and 40% of the width the same way.
                            if(!dateFormat.format(new Date()).toUpperCase().equals(tempMonth)) {
                                resetTextPaint(date1Paint, 20);
                                resizePaintTextSize(dateFormat.format(new Date()).toUpperCase(), maxWidth, date1Paint);
                                tempMonth = dateFormat.format(new Date()).toUpperCase();
                            }
                            canvas.drawText(dateFormat.format(new Date()).toUpperCase(), baseX-screenWidth* 0.16716641f, baseY + screenWidth* 0.0f, date1Paint);

                            maxWidth = screenWidth*0.39955023f;
                            if(!dayOfWeekFormat.format(new Date()).toUpperCase().equals(tempDay)) {
                                resetTextPaint(date2Paint, 18);
                                resizePaintTextSize(dayOfWeekFormat.format(new Date()).toUpperCase(), maxWidth, date2Paint);
                                tempDay = dayOfWeekFormat.format(new Date()).toUpperCase();
                            }
                            canvas.drawText(dayOfWeekFormat.format(new Date()).toUpperCase(), baseX-screenWidth* 0.16716641f, baseY + screenWidth* 0.059970014f, date2Paint);
                        }
                    }
                    else {
                        drawThirdPartyComp(canvas, type, sharedPrefs.getString("COMPLICATION_DATE_DATA", "").split("_"), baseX, baseY);
                    }
                    break;
                case COMPLICATION_WATCH:
                    if(!sharedPrefs.getBoolean("isThirdPartyCompWatch", false)) {
                            // Unlike the date and digital switches, this one defaults to off.
                            if(sharedPrefs.getBoolean("isWatchSwitch", false)){
                               if(!drawAmbient) {
                                   canvas.drawBitmap(compWatchBgBitmap, baseX - compWatchBgBitmap.getWidth() / 2, baseY, backgroundPaint);
                               }
                                canvas.save();
                                // The icon and percentage are rotated 90 degrees about their own
                                // anchors so they read along the vertical gauge.
                                canvas.rotate(90f, baseX + screenWidth*0.025f, baseY + watchIconBitmap.getHeight()/2);
                                canvas.drawBitmap(watchIconBitmap, baseX - watchIconBitmap.getWidth() / 2 + screenWidth*0.025f, baseY + screenWidth*0.025f, watchBitmapPaint);
                                canvas.restore();

                                canvas.save();
                                canvas.rotate(90f,baseX - screenWidth*0.04f, baseY + screenHeight*0.11f);
                                canvas.drawText(sharedPrefs.getString("watchBattery", "100") + "%",baseX - screenWidth*0.04f, baseY + screenHeight*0.11f, watchBatteryTextPaint);
                                canvas.restore();
                                if(!drawAmbient) {
                                    canvas.drawLine(baseX + screenWidth * 0.02173913f, baseY + screenHeight * 0.080209896f, baseX + screenWidth * 0.02173913f, baseY + screenHeight * 0.3418291f, batteryPercentPaint);
                                }

                                // One percent of a track that spans 26.2% of the height: on a
                                // 300-pixel face the track is 78.5 pixels, so 60% fills 47.1
                                // pixels down from its top.
                                float calcedPercent = (baseY + screenHeight * 0.3418291f - (baseY + screenHeight * 0.080209896f)) /100f;

                                calcedPercent = calcedPercent * Integer.parseInt(sharedPrefs.getString("watchBattery", "100"));
                                canvas.drawLine(baseX + screenWidth * 0.02173913f, baseY + screenHeight * 0.080209896f, baseX + screenWidth * 0.02173913f, baseY + screenHeight * 0.080209896f +calcedPercent, watchPercentPaint);
                            }
                    }
                    else {
                        drawThirdPartyComp(canvas, type, sharedPrefs.getString("COMPLICATION_WATCH_DATA", "").split("_"), baseX, baseY);
                    }
                    break;
                case COMPLICATION_PHONE:
                    if(!sharedPrefs.getBoolean("isThirdPartyCompPhone", false)) {
                            if(sharedPrefs.getBoolean("isPhoneSwitch", false)) {

                                if(!drawAmbient) {
                                    canvas.drawBitmap(compPhoneBgBitmap, baseX - compPhoneBgBitmap.getWidth() / 2, baseY, backgroundPaint);
                                }
                                canvas.save();
                                canvas.rotate(90f, baseX + screenWidth*0.025f, baseY + phoneIconBitmap.getHeight()/2);
                                canvas.drawBitmap(phoneIconBitmap, baseX - phoneIconBitmap.getWidth() / 2 + screenWidth*0.025f, baseY + screenWidth*0.025f, phoneBitmapPaint);
                                canvas.restore();

                                canvas.save();
                                canvas.rotate(90f,baseX + screenWidth*0.0074962517f, baseY + screenHeight*0.11f);
                                canvas.drawText(sharedPrefs.getString("phoneBattery", "100")+"%",baseX + screenWidth*0.0074962517f, baseY + screenHeight*0.11f, phoneBatteryTextPaint);
                                canvas.restore();
                                if(!drawAmbient) {
                                    canvas.drawLine(baseX - screenWidth * 0.02173913f, baseY + screenHeight * 0.080209896f, baseX - screenWidth * 0.02173913f, baseY + screenHeight * 0.3418291f, batteryPercentPaint);
                                }

                                float calcedPercent = (baseY + screenHeight * 0.3418291f - (baseY + screenHeight * 0.080209896f)) /100f;

                                calcedPercent = calcedPercent * Integer.parseInt(sharedPrefs.getString("phoneBattery", "100"));
                                canvas.drawLine(baseX - screenWidth * 0.02173913f, baseY + screenHeight * 0.080209896f, baseX - screenWidth * 0.02173913f, baseY + screenHeight * 0.080209896f + calcedPercent, phonePercentPaint);
                            }
                    }
                    else {
                        drawThirdPartyComp(canvas, type, sharedPrefs.getString("COMPLICATION_PHONE_DATA", "").split("_"), baseX, baseY);
                    }
                    break;
                case COMPLICATION_WEATHER:

                    if(!sharedPrefs.getBoolean("isThirdPartyCompWeather", false)) {
                        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
                            // The temperature is right-aligned 1.1 icon widths left of the center
                            // and vertically centered by the ascent/descent midpoint, so it ends
                            // just before the icon drawn at 0.8 icon widths.
                            canvas.drawText(currentTemp, baseX - weatherIconBitmap.getWidth() * 1.1f, baseY - (weatherTextPaint.descent() + weatherTextPaint.ascent()) / 2, weatherTextPaint);
                            canvas.drawBitmap(weatherIconBitmap, baseX - weatherIconBitmap.getWidth() * 0.8f, baseY - weatherIconBitmap.getHeight() / 2, weatherBitmapPaint);
                        }
                    }
                    else {
                        drawThirdPartyComp(canvas, type, sharedPrefs.getString("COMPLICATION_WEATHER_DATA", "").split("_"), baseX, baseY);
                    }
                    break;
                case COMPLICATION_STEP:

                    if(!sharedPrefs.getBoolean("isThirdPartyCompStep", false)) {
                         if (sharedPrefs.getBoolean("isStepSwitch", false)) {
                            stepsTotal = sharedPrefs.getInt("stepsTotal", 0);
                            // Grouping follows the default locale, so 12345 steps may read
                            // "12,345" or "12.345".
                            canvas.drawText(NumberFormat.getNumberInstance(Locale.getDefault()).format(stepsTotal), baseX - stepCounterBitmap.getWidth() * 1.1f, baseY - (stepTextPaint.descent() + stepTextPaint.ascent()) / 2, stepTextPaint);
                            canvas.drawBitmap(stepCounterBitmap, baseX - stepCounterBitmap.getWidth() * 0.8f, baseY - stepCounterBitmap.getHeight() / 2, stepBitmapPaint);
                        }
                    }
                    else {
                        drawThirdPartyComp(canvas, type, sharedPrefs.getString("COMPLICATION_STEP_DATA", "").split("_"), baseX, baseY);
                    }
                    break;
                case COMPLICATION_HEART:

                    if(!sharedPrefs.getBoolean("isThirdPartyCompHeart", false)) {
                        if(sharedPrefs.getBoolean("isHeartRateSwitch", false)) {
                            // The heart rate is stored as an int, read fresh on each draw, and
                            // placed like the weather text.
                            canvas.drawText(String.valueOf(sharedPrefs.getInt("heartRate", 0)), baseX-heartIconBitmap.getWidth()*1.1f, baseY - (heartTextPaint.descent() + heartTextPaint.ascent())/2, heartTextPaint);
                            canvas.drawBitmap(heartIconBitmap, baseX-heartIconBitmap.getWidth()*0.8f, baseY - heartIconBitmap.getHeight()/2, heartBitmapPaint);
                        }
                    }
                    else {
                        drawThirdPartyComp(canvas, type, sharedPrefs.getString("COMPLICATION_HEART_DATA", "").split("_"), baseX, baseY);
                    }
                    break;
            }
    }

    /**
     * Draws a third party complication from its "_"-separated data:
     * hasIcon, text, title, current value, initial value, max value, hasText.
     */
    private void drawThirdPartyComp(Canvas canvas, int type, String[] array, float baseX, float baseY) {
        // Fewer than seven fields leaves every default in place, so nothing is drawn. With enough
        // fields the branches are tried in order: icon type, small image type, plain text, range
        // bar, then short text. The first that matches draws, after the slot's backing plate where
        // it has one.
        float baseWidth = compWidthArray.get(type);
        float baseHeight = compHeightArray.get(type);
        boolean hasIcon = false;
        boolean hasText = false;
        float currentPercent = -1;
        float maxPercent = -1;
        String tickerText = "";
        String tickerTitle = "";
        if (array.length >= 7) {
            // A '_' inside the text or title adds fields, so the fixed fields are read from both
            // ends; the fields between them are the text, the last of them the title.
            int last = array.length - 1;
            hasIcon = Boolean.parseBoolean(array[0]);
            hasText = Boolean.parseBoolean(array[last]);
            tickerText = TextUtils.join("_", Arrays.copyOfRange(array, 1, last - 4));
            tickerTitle = array[last - 4];
            try {
                currentPercent = Float.parseFloat(array[last - 3]);
                float initialPercent = Float.parseFloat(array[last - 2]);
                maxPercent = Float.parseFloat(array[last - 1]);
                // An initial value of -1 means there is none. Otherwise the maximum and the current
                // value are rebased by the initial value: initial 20, max 80 and current 50 give
                // 60 and 30, and initial -20 with max 80 gives 100. A current value below the
                // initial one becomes 0.
                if (initialPercent != -1) {
                    if (initialPercent < 0) {
                        maxPercent = maxPercent + (-1 * initialPercent);
                        currentPercent = currentPercent + (-1 * initialPercent);
                    } else {
                        maxPercent = maxPercent - initialPercent;
                        currentPercent = currentPercent - initialPercent;
                    }
                    if (currentPercent < 0) {
                        currentPercent = currentPercent + (-1 * currentPercent);
                    }
                }
            } catch (NumberFormatException e) {
                // A value field that is not a number leaves the complication without a range.
                currentPercent = -1;
            }
        }
        // The icon file is read from disk on every draw of the complication.
        Bitmap tickerBitmap = null;
        if(hasIcon) {
            tickerBitmap = getIcon(type);
        }

        float compTypeOffset;
        // Icon types draw the icon alone, offset 20% of the width left in the date slot and 5%
        // elsewhere; the icon-type check fails when getIcon returns null.
        if(tickerText.equals("TYPE-ICON") && tickerBitmap != null) {
            drawCompBackground(canvas, type, baseX, baseY);
            if(type==COMPLICATION_DATE) {
                compTypeOffset=screenWidth*0.20089956f;
            }
            else {
                compTypeOffset=screenWidth*0.05f;
            }

            if(tickerBitmap != null) {
                Bitmap resizedBm = scaleBitmap(tickerBitmap, baseHeight, true);
                canvas.drawBitmap(resizedBm, baseX-compTypeOffset - resizedBm.getWidth() / 2, baseY - resizedBm.getHeight() / 2, compIconPaintArray.get(type));
            }
        }
        else if(tickerText.equals("TYPE-SMALL-IMAGE") && tickerBitmap != null) {
            drawCompBackground(canvas, type, baseX, baseY);
            if(tickerBitmap != null) {
                Bitmap resizedBm = scaleBitmap(tickerBitmap, compHeightArray.get(type), true);
                if(type==COMPLICATION_DATE) {
                    compTypeOffset=screenWidth*0.20089956f;
                }
                else {
                    compTypeOffset=screenWidth*0.05f;
                }
                // Drawn through the desaturating paint when drawing ambient, or in grayscale mode
                // with always-ambient on.
                if(drawAmbient || sharedPrefs.getInt("screenMode", OUTLINE_MODE) == GRAYSCALE_MODE && sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                    canvas.drawBitmap(resizedBm, baseX-compTypeOffset - resizedBm.getWidth() / 2, baseY - resizedBm.getHeight() / 2, shortcutBWPaint);
                }
                else {
                    canvas.drawBitmap(resizedBm, baseX-compTypeOffset - resizedBm.getWidth() / 2, baseY - resizedBm.getHeight() / 2, shortcutPaint);
                }
            }
        }
        else if (hasText) {
            // The date slot moves 5% of the width left before text is placed.
            drawCompBackground(canvas, type, baseX, baseY);
            if(type==COMPLICATION_DATE) {
                baseX-=screenWidth*0.05f;
            }
            if (tickerText.length() >= 1) {
                if (tickerBitmap != null) {
                    Bitmap resizedBm = scaleBitmap(tickerBitmap, baseHeight, true);
                    int resizedBmWidth = resizedBm.getWidth();

                    // Long text over 18 characters is cut to 16 plus "..." when an icon shares the
                    // space, and over 20 is cut to 18 plus "..." without one. Text then starts at
                    // 16 units and shrinks to the remaining width. The text-with-icon layout is
                    // drawn only in the date and step slots.
                    if (tickerText.length() > 18) {
                        tickerText = tickerText.substring(0, 16) + "...";
                    } else {
                        tickerText = tickerText.substring(0, tickerText.length());
                    }

                    resetTextPaint(compLongTextPaintArray.get(type), 16);
                    resizePaintTextSize(tickerText, baseWidth - resizedBmWidth, compLongTextPaintArray.get(type));
                    if(type==COMPLICATION_DATE) {
                        canvas.drawText(tickerText, baseX + resizedBmWidth * 0.3f, baseY  + compLongTextPaintArray.get(type).getTextSize() * 0.36f, compLongTextPaintArray.get(type));
                        canvas.drawBitmap(resizedBm, baseX - compLongTextPaintArray.get(type).measureText(tickerText) * 0.55f - resizedBm.getWidth() / 2, baseY - resizedBm.getHeight() / 2, compIconPaintArray.get(type));
                    }
                    else if(type==COMPLICATION_STEP) {
                        canvas.drawText(tickerText, baseX - resizedBmWidth * 1f, baseY - (compLongTextPaintArray.get(type).descent() + compLongTextPaintArray.get(type).ascent()) / 2, compLongTextPaintArray.get(type));
                        canvas.drawBitmap(resizedBm, baseX - resizedBmWidth * 0.8f, baseY - resizedBm.getHeight() / 2, compIconPaintArray.get(type));
                    }
                } else {
                    if (tickerText.length() > 20) {
                        tickerText = tickerText.substring(0, 18) + "...";
                    } else {
                        tickerText = tickerText.substring(0, tickerText.length());
                    }

                    resetTextPaint(compLongTextPaintArray.get(type), 16);
                    resizePaintTextSize(tickerText, baseWidth, compLongTextPaintArray.get(type));
                    canvas.drawText(tickerText, baseX, baseY + compLongTextPaintArray.get(type).getTextSize() * 0.36f, compLongTextPaintArray.get(type));
                }
            }
        }
        else if(currentPercent != -1) {
            // The range bar fill is width / max * current: a 151.8-pixel step box with max 60 and
            // current 30 fills 75.9 pixels. The grey track under it is skipped in ambient, and the
            // bar needs API 21 or later.
            drawCompBackground(canvas, type, baseX, baseY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float calcedPercent = compWidthArray.get(type) / maxPercent * currentPercent;
                baseX -= screenWidth*0.03f;
                if (!drawAmbient) {
                    canvas.drawLine(baseX - compWidthArray.get(type) / 2, baseY + compHeightArray.get(type) * 0.4f, baseX + compWidthArray.get(type) / 2, baseY + compHeightArray.get(type) * 0.4f, compRangedValue1Paint);
                }
                canvas.drawLine(baseX - compWidthArray.get(type) / 2, baseY + compHeightArray.get(type) * 0.4f, baseX - compWidthArray.get(type) / 2 + calcedPercent, baseY + compHeightArray.get(type) * 0.4f, compRangedValue2Paint);
            }
            if(hasIcon) {
                tickerBitmap = getIcon(type);
            }
            // Text and title start at 18 units and shrink to 60% of the box, with a 70%-height
            // icon to their left when one exists.
            baseX -= screenWidth*0.04f;
            if(tickerBitmap != null) {
                Bitmap resizedBm = scaleBitmap(tickerBitmap, baseHeight*0.7f, true);
                float resizedBmWidth = resizedBm.getWidth();
                resetTextPaint(compRangePaintArray.get(type), 18);
                resizePaintTextSize(tickerText + " " + tickerTitle, baseWidth * 0.6f, compRangePaintArray.get(type));
                canvas.drawText(tickerText + " " + tickerTitle, baseX + resizedBmWidth * 0.55f, baseY + compRangePaintArray.get(type).getTextSize() * 0.07f, compRangePaintArray.get(type));
                canvas.drawBitmap(resizedBm, baseX - compRangePaintArray.get(type).measureText(tickerText + " " + tickerTitle) * 0.55f - resizedBm.getWidth() / 2, baseY - resizedBm.getHeight() * 0.8f, compIconPaintArray.get(type));
            }
            else {
                resetTextPaint(compRangePaintArray.get(type), 18);
                resizePaintTextSize(tickerText + " " + tickerTitle, baseWidth * 0.6f, compRangePaintArray.get(type));
                canvas.drawText(tickerText + " " + tickerTitle, baseX, baseY + compRangePaintArray.get(type).getTextSize() * 0.07f, compRangePaintArray.get(type));
            }
        }
        else if(tickerText.length() >= 1) {
            // Short text starts at 18 units and shrinks to the box width. The layout depends on
            // the slot: beside the icon for the date, before the icon for step, weather and heart,
            // and rotated 90 degrees for watch and phone.
            drawCompBackground(canvas, type, baseX, baseY);
            if(hasIcon) {
                tickerBitmap = getIcon(type);
            }
            if(tickerBitmap != null) {
                Bitmap resizedBm = scaleBitmap(tickerBitmap, baseHeight, true);
                float resizedBmWidth = resizedBm.getWidth();
                if(type==COMPLICATION_DATE) {
                    baseX-=screenWidth*0.1f;
                }
                resetTextPaint(compShortTextPaintArray.get(type), 18);
                resizePaintTextSize(tickerText, baseWidth, compShortTextPaintArray.get(type));
                if(type==COMPLICATION_DATE) {
                    canvas.drawText(tickerText, baseX + resizedBmWidth * 0.55f, baseY + compShortTextPaintArray.get(type).getTextSize() * 0.36f, compShortTextPaintArray.get(type));
                    canvas.drawBitmap(resizedBm, baseX - compShortTextPaintArray.get(type).measureText(tickerText) * 0.55f - resizedBm.getWidth() / 2, baseY - resizedBm.getHeight() * 0.47f, compIconPaintArray.get(type));
                }
                else if(type==COMPLICATION_STEP || type == COMPLICATION_WEATHER || type == COMPLICATION_HEART) {
                    canvas.drawText(tickerText, baseX - resizedBmWidth * 1f, baseY - (compShortTextPaintArray.get(type).descent() + compShortTextPaintArray.get(type).ascent()) / 2, compShortTextPaintArray.get(type));
                    canvas.drawBitmap(resizedBm,baseX - resizedBmWidth * 0.8f, baseY - resizedBm.getHeight() / 2, compIconPaintArray.get(type));
                }
                else if(type==COMPLICATION_WATCH || type == COMPLICATION_PHONE) {
                    canvas.save();
                    canvas.rotate(90, baseX, baseY);
                    // The text and icon sit 7% of the height from the anchor along the rotated
                    // axis, so they run down the gauge.
                    float rotatedX = baseX + screenHeight*0.07f;
                    canvas.drawText(tickerText, rotatedX + resizedBmWidth * 0.3f, baseY - (compShortTextPaintArray.get(type).descent() + compShortTextPaintArray.get(type).ascent()) / 2, compShortTextPaintArray.get(type));
                    canvas.drawBitmap(resizedBm, rotatedX - resizedBmWidth * 0.8f, baseY - resizedBm.getHeight() / 2, compIconPaintArray.get(type));
                    canvas.restore();
                }


            } else {
                resetTextPaint(compShortTextPaintArray.get(type), 18);
                if(type == COMPLICATION_WATCH || type == COMPLICATION_PHONE) {
                    resizePaintTextSize(tickerText, baseWidth, compShortTextPaintArray.get(type));
                    canvas.save();
                    canvas.rotate(90, baseX, baseY);
                    canvas.drawText(tickerText, baseX, baseY - (compShortTextPaintArray.get(type).descent() + compShortTextPaintArray.get(type).ascent()) / 2, compShortTextPaintArray.get(type));
                    canvas.restore();
                }
                else {
                    resizePaintTextSize(tickerText + " " + tickerTitle, baseWidth, compShortTextPaintArray.get(type));
                    canvas.drawText(tickerText + " " + tickerTitle, baseX, baseY + compShortTextPaintArray.get(type).getTextSize() * 0.36f, compShortTextPaintArray.get(type));
                }
            }
        }
    }
    /**
     * Word-wraps into three lines of about maxChar: each line takes the first remaining word, then
     * following words while they fit, and stops at the first word that does not. "the quick brown
     * fox" with 9 gives "the quick", "brown fox" and "". Empty input gives an empty list, and
     * indexes are removed in reverse so earlier ones stay valid.
     */
    private ArrayList<String> setLongText(String dataToSet, int maxChar) {
        ArrayList<String> dataArray = new ArrayList<>(Arrays.asList(dataToSet.split(" ")));
        ArrayList<String> resultArray = new ArrayList<>();
        if(dataToSet.length() >= 1) {
            for (int n = 0; n < 3; n++) {
                StringBuilder result = new StringBuilder();
                boolean resultBuilt = true;
                ArrayList<Integer> deleteArray = new ArrayList<>();
                if (dataArray.size() >= 1) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        if (result.length() == 0) {
                            result.append(dataArray.get(i));
                            deleteArray.add(i);
                        } else if (result.length() + dataArray.get(i).length() <= maxChar && resultBuilt) {
                            result.append(" ").append(dataArray.get(i));
                            deleteArray.add(i);
                        } else {
                            resultBuilt = false;
                        }
                    }
                    if (deleteArray.size() >= 1) {
                        Collections.reverse(deleteArray);
                        for (int i : deleteArray) {
                            dataArray.remove(i);
                        }
                    }
                }
                if (result.length() >= 1) {
                    resultArray.add(result.toString());
                } else {
                    resultArray.add("");
                }
            }
        }
        return  resultArray;
    }
    /**
     * Draws the same backing plate the built-in watch and phone complications use, with their top
     * edge at baseY; other slots and ambient frames get none.
     */
    private void drawCompBackground(Canvas canvas, int type,  float baseX, float baseY) {
        // The watch and phone slots have a backing plate, drawn as for the built-in complications.
        if(!drawAmbient) {
            if(type == COMPLICATION_WATCH) {
                canvas.drawBitmap(compWatchBgBitmap, baseX - compWatchBgBitmap.getWidth() / 2, baseY, backgroundPaint);
            } else if(type == COMPLICATION_PHONE) {
                canvas.drawBitmap(compPhoneBgBitmap, baseX - compPhoneBgBitmap.getWidth() / 2, baseY, backgroundPaint);
            }
        }
    }
    /**
     * Outside ambient mode complications always draw; in ambient mode they draw only while
     * isDrawCompsSwitch is on (default true).
     */
    private boolean drawComps() {
        return !sharedPrefs.getBoolean("inAmbientMode", false) || sharedPrefs.getBoolean("isDrawCompsSwitch", true);
    }
    private void drawNumbers(Canvas canvas) {
    }

    /**
     * Draws every slot in COMPLICATION_IDS order, so later slots paint over earlier ones where
     * they overlap.
     */
    private void drawDigital(Canvas canvas) {
        drawComplications(COMPLICATION_DIGITAL, canvas);
        drawComplications(COMPLICATION_DATE, canvas);
        drawComplications(COMPLICATION_WATCH, canvas);
        drawComplications(COMPLICATION_PHONE, canvas);
        drawComplications(COMPLICATION_WEATHER, canvas);
        drawComplications(COMPLICATION_STEP, canvas);
        drawComplications(COMPLICATION_HEART, canvas);
    }

    // Returns the smaller of the two values.
    private int smaller(int first, int second) {
        if (first > second) {
            first = second;
        }
        return first;
    }

    /**
     * Counts 0, 1, 2, 3, 4 and then wraps to 0, so a long-text scroll can advance once every five
     * calls.
     */
    private int updateLongTextRefresh(int refresh) {
        if (refresh <= 3) {
            return refresh + 1;
        }
        return 0;
    }

    /**
     * Sets analogCalendar to the current time in its own zone.
     */
    private void setTime() {
        final long now = System.currentTimeMillis();
        analogCalendar.setTimeInMillis(now);
        analogCalendar.get(Calendar.HOUR);
        analogCalendar.get(Calendar.MINUTE);
        analogCalendar.get(Calendar.SECOND);
        analogCalendar.get(Calendar.MILLISECOND);
    }

    /**
     * Visible instances register the time receiver and rebuild the date formats; hidden ones
     * unregister, and widgets skip the receiver both ways. Either call marks the face ready.
     */
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            if(!isWidget) {
                registerReceiver();
            }
            initFormats();

        } else {
            if(!isWidget) {
                unregisterReceiver();
            }
        }
        isWatchfaceReady = true;
    }

    /**
     * Each calendar takes its stored zone id, or the device zone when the id is "default". Java's
     * TimeZone.getTimeZone returns GMT for an id it does not know.
     */
    public void setTimeZones() {

        if (!sharedPrefs.getString("analogTimeZoneSelectedId", "default").equals("default")) {
            analogCalendar.setTimeZone(TimeZone.getTimeZone(sharedPrefs.getString("analogTimeZoneSelectedId", "default")));
        }
        else {
            analogCalendar.setTimeZone(TimeZone.getDefault());
        }
        if (!sharedPrefs.getString("digitalTimeZoneSelectedId", "default").equals("default")) {
            digitalCalendar.setTimeZone(TimeZone.getTimeZone(sharedPrefs.getString("digitalTimeZoneSelectedId", "default")));
        }
        else {
            digitalCalendar.setTimeZone(TimeZone.getDefault());
        }
    }

    /**
     * Both formats use the current default locale and share digitalCalendar, so the month and
     * weekday names follow the digital zone. They must exist before the date complication draws.
     */
    private void initFormats() {
        dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        dayOfWeekFormat.setCalendar(digitalCalendar);
        dateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        dateFormat.setCalendar(digitalCalendar);
    }

    /**
     * Listens for manual time changes, zone changes and locale changes, all handled by
     * digitalTimeReceiver.
     */
    public void registerReceiver() {
        if (isReceiverRegistered) {
            return;
        }
        isReceiverRegistered = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(digitalTimeReceiver, filter);
    }

    public void setNumbers() {}

    public void unregisterReceiver() {
        if (!isReceiverRegistered) {
            return;
        }
        isReceiverRegistered = false;
        context.unregisterReceiver(digitalTimeReceiver);
    }

    @Override  // GoogleApiClient.ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "connected GoogleAPI");
        stepsRequested=false;
    }

    @Override  // GoogleApiClient.ConnectionCallbacks
    public void onConnectionSuspended(int cause) {
        Log.e(TAG, "suspended GoogleAPI");
    }


    @Override  // GoogleApiClient.OnConnectionFailedListener
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "connectionFailed GoogleAPI");
    }

    public boolean isWatchfaceReady() {
        return isWatchfaceReady;
    }

    /**
     * Turns the rotation back by decrement degrees and resets to 0 once it reaches -360: with 5
     * per call, -355 becomes -360 and then 0.
     */
    private void setBackgroundRotateDegree(int decrement) {
        backgroundRotateDegree = backgroundRotateDegree - decrement;
        if (backgroundRotateDegree <= -360) {
            backgroundRotateDegree = 0;
        }
    }

    /**
     * Picks Celsius by default and writes the chosen text to the "temp" preference immediately, so
     * other readers see the same unit.
     */
    public void setTemp() {
        if (sharedPrefs.getBoolean("isCelciusRadio", true)) {
            currentTemp = tempInCelcius +"°";
            prefEditor.putString("temp", currentTemp).commit();
        } else {
            currentTemp = tempInFahrenheit +"°";
            prefEditor.putString("temp", currentTemp).commit();
        }
    }

    /**
     * Strips "%" and parses: "85%" gives 85, and text that is not a number gives 100.
     */
    private int getBatteryPercent(String text) {
        int result;
        try {
            result = Integer.parseInt(text.replace("%", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = 100;
        }
        return result;
    }

    /**
     * Only the first line from DateFormatter is kept, and a null first entry keeps the previous
     * dateString1.
     */
    public void setDateStrings() {
        String[] arrayDateString = new DateFormatter(dateLines, sharedPrefs.getInt("dateFormat", 2), isAbrev).getDateStringArray();
        if (arrayDateString[0] != null) {
            dateString1 = arrayDateString[0];
        }
    }

    /**
     * Derives both temperatures from the stored Fahrenheit value and rescales the condition icon
     * to the weather box height. drawClock is false meanwhile, so a concurrent onDraw shows the
     * placeholder instead of a half-replaced icon.
     */
    public void setWeather() {
        Log.d(TAG, "setWeather: ");
        drawClock = false;
        tempInCelcius = ConverterUtil.convertFahrenheitToCelsius(pelteraData.getInt("currentTemp", 0));
        tempInFahrenheit = pelteraData.getInt("currentTemp", 0);
        setTemp();
        weatherIconBitmap = scaleBitmap(WeatherIcons.getWeatherIcon(pelteraData.getInt("weatherCondition", -1), context), compHeightArray.get(COMPLICATION_WEATHER), true);
        drawClock = true;
    }

    /**
     * Posts the same next redraw as start, with the same 80 ms or 20 ms delay.
     */
    public void updateSeconds() {
        if (mHandler != null) {
            if(screenWidth==300) {
                mHandler.postDelayed(refreshWatchRunnable, 80);
            }
            else {
                mHandler.postDelayed(refreshWatchRunnable, 20);
            }
        }
    }

    public void endWatchRefresh() {
        // Removes every pending post of the redraw runnable, which ends the loop until start runs
        // again.
        if (mHandler != null) {
            mHandler.removeCallbacks(refreshWatchRunnable);
        }
    }


    public boolean isLiveWallpaper() {
        return isLiveWallpaper;
    }

    public void setLiveWallpaper(boolean liveWallpaper) {
        isLiveWallpaper = liveWallpaper;
    }
    /**
     * Skips nulls so it can run before every bitmap has been created.
     */
    private void recycleBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                bitmap.recycle();
            }
    }
    /**
     * Recycles the decoded layers, frame and icons. They must be rebuilt through scaleAllImages,
     * or createWatchWidget as resetEverything does, before the next draw, because drawing a
     * recycled bitmap throws.
     */
    public void recycleAllBitmaps() {

        Log.d(TAG, "recycleAllBitmaps()");
        recycleBitmap(backgroundBitmap);
        recycleBitmap(linesBitmap);
        recycleBitmap(linesAmbientBitmap);
        recycleBitmap(linesHighlightBitmap);
        recycleBitmap(linesGlow1Bitmap);
        recycleBitmap(linesGlow2Bitmap);
        recycleBitmap(linesGlow3Bitmap);
        recycleBitmap(linesGlow4Bitmap);
        recycleBitmap(linesGlow5Bitmap);
        recycleBitmap(compWatchBgBitmap);
        recycleBitmap(compPhoneBgBitmap);

        recycleBitmap(emptyWatch);
        recycleBitmap(watchIconBitmap);
        recycleBitmap(phoneIconBitmap);
        recycleBitmap(weatherIconBitmap);
        recycleBitmap(stepCounterBitmap);

    }

}
