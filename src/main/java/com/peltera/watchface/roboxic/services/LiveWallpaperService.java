/*
 * Serves a live wallpaper whose engines draw a stored or bundled background image with a watch
 * face on top. onCreate reads preferences, marks the wallpaper active, bumps the shared engine
 * count and starts the sync service, plus the weather service when its switch is on. Each
 * onSurfaceChanged loads the image and rebuilds the DrawWatchFace for the new size, then calls
 * drawFrame. drawFrame paints one frame and, while the engine is visible, reposts itself on the
 * shared handler every 30 or 900 ms. Hiding or destroying the surface cancels that loop, and the
 * last engine to be destroyed clears the active flag and stops syncing.
 */
package com.peltera.watchface.roboxic.services;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.utils.Utils;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class LiveWallpaperService extends WallpaperService {

    private final String TAG = "LiveWallpaperService";

    /** Engines alive in this service: the set wallpaper and, while it is shown, a preview. */
    private int engineCount;

    /**
     * One handler serves all engines; each engine posts and removes only its own runnable, so one
     * engine's loop never cancels another's.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new LiveWallpaperEngine();
    }

    class LiveWallpaperEngine extends Engine {
        private final String SHARED_PREF_NAME = "Roboxic_Prefs";

        // Touch position of user
        private float mTouchX = -1, mTouchY = -1;
        /**
         * Screen centre, set in onSurfaceChanged; mCenterY is the vertical centre for both the
         * image and, by default, the horizontal position.
         */
        private float mCenterX, mCenterY;
        private SharedPreferences sharedPrefs;
        private SharedPreferences.Editor prefEditor;

        /**
         * Zero until the first onSurfaceChanged, which also makes the watch case dimension zero.
         */
        private int screenWidth, screenHeight;
        /**
         * Half the current bitmap's size, used to centre it; set only when an image has loaded.
         */
        private int halfWallpaperWidth, halfWallpaperHeight;

        /**
         * Stays null until setupDrawWatchFace runs with a positive watch case size.
         */
        private DrawWatchFace drawWatchFace;

        private boolean mVisible;
        /**
         * Horizontal centre used when "wallpaperSize" is 0, and passed to the watch face when it
         * is drawn.
         */
        private float xOffset;

        private Bitmap wallpaperBitmap;
        private Paint bitmapPaint;
        private boolean isWallpaperTintSwitch;

        private PelteraData pelteraData;

        LiveWallpaperEngine() {
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            Log.d(TAG, "onCreate: ");
            super.onCreate(surfaceHolder);

            sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            prefEditor = sharedPrefs.edit();
            // Read before the first onSurfaceChanged sets the image.
            isWallpaperTintSwitch = sharedPrefs.getBoolean("isWallpaperTintSwitch",false);

            pelteraData = new PelteraData(getApplicationContext(), "data", "PLACEHOLDER_DATA_KEY");
            // Paired with the decrement in onDestroy, so the active flag and sync service are only
            // shut down when no engine remains.
            engineCount++;
            prefEditor.putBoolean("isLiveWallpaperActive", true).commit();
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("live_wallpaper",new Bundle());

            bitmapPaint = new Paint();
            bitmapPaint.setFilterBitmap(true);
            // Start SyncService
            Utils.refreshServiceAction(getApplicationContext(), "Start");

            // The weather service starts only with the switch on, using the "Start" action and the
            // 45-minute "weatherLastChecked" check.
            if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
                Log.d(TAG, "isWeatherSwitch");
                Utils.weatherServiceAction(getApplicationContext(), "Start", Utils.timeToCheck(pelteraData, "weatherLastChecked", 45 * 60 * 1000));
            }
        }

        /**
         * Setup everything related to draw Watch Case as per the theme
         */
        private void setupDrawWatchFace() {

            // The surface can change size more than once, so the old face's bitmaps are released
            // before a new one is built.
            if(drawWatchFace != null)
            {
                drawWatchFace.recycleAllBitmaps();
                drawWatchFace = null;
            }

            // Example: 1080x1920 gives 1080, at most 1500, so factor 0.6 and a 648 px case;
            // 1600x2560 gives 1600, so 0.4 and 640 px.
            int smallerDimension = Math.min(screenWidth, screenHeight);

            // Scale the watch case to a fraction of the smaller screen side, smaller on large screens
            float watchCaseFactor = smallerDimension > 1500 ? 0.4f : 0.6f;
            int watchCaseDimension = (int)(smallerDimension * watchCaseFactor);

            // A zero-size surface leaves drawWatchFace null.
            if(watchCaseDimension > 0) {
                drawWatchFace = new DrawWatchFace(getApplicationContext(), null, true, watchCaseDimension);
                drawWatchFace.createWatchWidget();

                drawWatchFace.setWidget(false);
                drawWatchFace.setLiveWallpaper(true);
            }
        }

        /**
         * Read wallpaper from the storage as Bitmap Drawable
         */
        @SuppressWarnings("ConstantConditions")
        private void setWallpaperImage() {

            // Both OutOfMemoryError and other exceptions are only printed, so the engine keeps
            // whatever bitmap state was reached.
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                // Release the previous wallpaper bitmap
                if(wallpaperBitmap != null)
                {
                    wallpaperBitmap.recycle();
                    wallpaperBitmap = null;
                }

                // 5, which is also the default when the key is unset, selects the bundled
                // drawable; any other value tries the saved file first.
                if(sharedPrefs.getInt("wallpaperImage",5) == 5)
                {
                    setDefaultWallpaper();
                }
                else
                {
                    // The path is built by hand under the device data directory in the app's own
                    // package folder.
                    File dir = new File(Environment.getDataDirectory () + "/data/" + getApplicationContext().getPackageName() + "/Color Themes/images/");
                    File wallpaper = new File(dir,"wallpaper.jpg");

                    if(wallpaper.exists())
                    {
                        // The WallpaperManager's desired minimum width is handed to Utils along
                        // with the file path.
                        wallpaperBitmap = Utils.getBitmapFromPath(wallpaper.getAbsolutePath(), wallpaperManager.getDesiredMinimumWidth());
                    }
                    else
                    {
                        setDefaultWallpaper();
                    }
                }

                // Taken from the untinted bitmap; changeBitmapColor returns a copy of the same
                // size, so these halves still match after tinting.
                halfWallpaperWidth = wallpaperBitmap.getWidth() / 2;
                halfWallpaperHeight = wallpaperBitmap.getHeight() / 2;

                // Color effect to the wallpaper
                if(isWallpaperTintSwitch)
                {
                    // The tint colour falls back to R.color.wallpaper when none has been picked.
                    wallpaperBitmap = changeBitmapColor(wallpaperBitmap, sharedPrefs.getInt("wallpaperTintColorPicker",getResources().getColor(R.color.wallpaper)));
                }

            } catch (OutOfMemoryError error)
            {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setDefaultWallpaper() {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            wallpaperBitmap = Utils.getBitmapFromResource(getResources(), R.drawable.wallpaper, wallpaperManager.getDesiredMinimumWidth());
        }

        /**
         * For changing the color of wallpaper as per the user selection
         * @param originalImage wallPaperImage
         * @param color color user have selected
         * @return mutable copy of the image tinted with the color
         */
        private Bitmap changeBitmapColor(Bitmap originalImage, int color) {

            // Canvas can only draw into a mutable bitmap, so a mutable copy is made rather than
            // drawing into the original.
            Bitmap resultBitmap = originalImage.copy(originalImage.getConfig(),true);

            final Paint paint = new Paint();
            // MULTIPLY scales each channel by the tint: a white pixel becomes the tint colour and
            // a black pixel stays black.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

            Canvas canvas = new Canvas(resultBitmap);
            // Drawing the copy onto itself through the filter replaces every pixel with its tinted
            // value.
            canvas.drawBitmap(resultBitmap, 0, 0, paint);

            return resultBitmap;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Set first because drawFrame reads it to decide whether to draw and whether to
            // schedule the next frame.
            mVisible = visible;

            try
            {
                if (visible) {
                    prefEditor.putBoolean("isLiveWallpaperActive", true).commit();

                    // Refreshed here so the next setWallpaperImage applies the current tint
                    // setting.
                    isWallpaperTintSwitch = sharedPrefs.getBoolean("isWallpaperTintSwitch",false);

                    // Start SyncService if Phone Alert or Step Switch enabled
                    if(sharedPrefs.getBoolean("isPhoneSwitch", false) || sharedPrefs.getBoolean("isStepSwitch", false))
                    {
                        Utils.refreshServiceAction(getApplicationContext(), "Start");
                    }

                    // Set elsewhere to request a reload. It is cleared only after the image and
                    // face reset succeed, so a throw leaves it true and the reset is retried on
                    // the next show.
                    if(sharedPrefs.getBoolean("resetLiveWallpaper", false))
                    {
                        setWallpaperImage();
                        drawWatchFace.resetEverything();
                        prefEditor.putBoolean("resetLiveWallpaper",false).commit();
                    }
                    // Starts, or restarts, the redraw loop.
                    drawFrame();
                } else {
                    // Hidden engines stop drawing until shown again.
                    mHandler.removeCallbacks(runnable);
                }
            }catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Example: 1080x1920 puts the centre at (540, 960).
            screenWidth = width;
            screenHeight = height;

            mCenterX = screenWidth / 2.0f;
            mCenterY = screenHeight / 2.0f;

            // Order matters: the image is loaded, then the face is rebuilt for the new size, then
            // the first frame uses both.
            setWallpaperImage();
            setupDrawWatchFace();
            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Marking the engine invisible and cancelling the queued frame keeps drawFrame from
            // locking a surface that no longer exists.
            mVisible = false;
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {

            if(wallpaperBitmap != null)
            {
                // The bitmap's left edge lands on the pixel offset. Example: offset -360 with a
                // 2160 px bitmap gives -360 + 1080 = 720, drawn from 720 - 1080 = -360.
                this.xOffset = xPixelOffset + (wallpaperBitmap.getWidth() / 2);
            }else
            {
                // With no bitmap, the screen width stands in for the image half-width.
                this.xOffset = xPixelOffset + screenWidth;
            }
            // Redraw at once so scrolling follows the finger rather than the timer.
            drawFrame();
        }

        /*
         * Draw one frame of the wallpaper and schedule the next one
         */
        void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;

            if (mVisible) {
                try {
                    // lockCanvas can return null when the surface is not ready; nothing is drawn
                    // then, but the loop is still rescheduled below.
                    c = holder.lockCanvas();
                    if (c != null) {
                        // Clears the previous frame and fills any area the image does not cover.
                        c.drawColor(Color.BLACK);

                        //Start drawing from center for static background wallpaper
                         float newPositionX = (sharedPrefs.getInt("wallpaperSize", 1) == 0) ? this.xOffset : mCenterX;

                        // Draw Wallpaper centred on the chosen position
                        if(wallpaperBitmap != null)
                        {
                            // Example: a 2160x1920 bitmap centred at (540, 960) is drawn from
                            // (-540, 0).
                            c.drawBitmap(wallpaperBitmap, (newPositionX - halfWallpaperWidth), (mCenterY - halfWallpaperHeight), bitmapPaint);
                        }

                        // Draw Watch case if conditions allow
                        if (drawWatchFace.isWatchfaceReady()) {
                            // Render the watch face
                            drawWatchFace.onDraw();

                            // Draw the watch face onto the wallpaper canvas
                            drawWatchFace.setLiveWallpaper(c, xOffset);
                        }
                    }

                } finally {
                    // Unlocking in finally keeps the surface from staying locked if drawing
                    // throws.
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }

            // Remove current handler scheduled
            if (mHandler != null) {
                // Clearing any queued run first leaves at most one pending frame per engine,
                // however often drawFrame is called directly.
                mHandler.removeCallbacks(runnable);
            }

            if (mVisible) {
                // Repeat after 0.03 seconds for animation and 0.9 seconds for non-animation
                if (sharedPrefs.getBoolean("isAnimated",false)) {
                    // 30 ms gives about 33 frames per second; 900 ms redraws just under once a
                    // second.
                    mHandler.postDelayed(runnable, 30);
                } else {
                    mHandler.postDelayed(runnable, 900);
                }
            }
        }

        /**
         * One runnable per engine, so removeCallbacks(runnable) only touches this engine's frames.
         */
        private final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy: ");
            // When the last engine goes, marks the wallpaper inactive and stops SyncService with
            // an empty action before bitmaps are freed.
            if (--engineCount == 0) {
                // Only the last engine clears the flag, so closing a preview keeps the set
                // wallpaper marked active.
                prefEditor.putBoolean("isLiveWallpaperActive", false).commit();

                //Stop The SyncService
                Utils.refreshServiceAction(getApplicationContext(), "");
            }

            // Remove handler
            mHandler.removeCallbacks(runnable);

            // Bitmaps are released only after the frame loop is cancelled, so no queued frame
            // draws a recycled bitmap.
            if(wallpaperBitmap != null)
            {
                wallpaperBitmap.recycle();
                wallpaperBitmap = null;
            }

            if(drawWatchFace != null)
            {
                // The watch face refresh is ended before its bitmaps are recycled.
                drawWatchFace.endWatchRefresh();
                drawWatchFace.recycleAllBitmaps();
                drawWatchFace = null;
            }
            super.onDestroy();
        }
    }

}
