package com.peltera.watchface.roboxic.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.android.internal.view.BaseSurfaceHolder;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.TestSupport;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.standins.StandIns;
import com.peltera.watchface.roboxic.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** J13: the live wallpaper, its image, tint and placement, as the settings set them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LiveWallpaperServiceTest.FrameworkWallpaperManager.class)
public class LiveWallpaperServiceTest {

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names android.app.wallpaper
     * .WallpaperDescription, which SDK 35 lacks, so WallpaperManager cannot even load under it.
     * This empty shadow takes its place: the framework's own WallpaperManager code runs.
     */
    @Implements(WallpaperManager.class)
    public static class FrameworkWallpaperManager {
    }

    private static final int WIDTH = 360, HEIGHT = 640;
    /** The bundled wallpaper's colour (a plain placeholder). */
    private static final int DEFAULT_WALLPAPER = Color.rgb(176, 190, 197);

    private final TimeZone zone = TimeZone.getDefault();
    private WallpaperService.Engine engine;
    private Bitmap screen;
    private MainActivity activity;

    @Before
    public void setUp() {
        StandIns.reset();
        // The wallpaper rows are premium.
        StandIns.setPaid(true);
        new File(Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg").delete();
        activity = TestSupport.startApp();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Creates the engine as Android does and shows it on a surface whose frames land in screen. */
    private void showWallpaper() {
        engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
        // No window system here: the engine's surface holder is one whose canvas draws on a bitmap.
        screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = new ScreenHolder(screen);
        ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
    }

    /** The engine's surface holder, with a surface that keeps what is drawn on it. */
    private static class ScreenHolder extends BaseSurfaceHolder {
        private final Bitmap screen;

        ScreenHolder(Bitmap screen) {
            this.screen = screen;
            setSurfaceFrameSize(screen.getWidth(), screen.getHeight());
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public boolean onAllowLockCanvas() {
            return true;
        }

        @Override
        public void onUpdateSurface() {
        }

        @Override
        public void onRelayoutContainer() {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }

    private void hideAndShow() {
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
    }

    /** The wallpaper's colour, read in the bottom-left corner, which the face never covers at the top. */
    private int wallpaperColour() {
        return screen.getPixel(5, HEIGHT - 5);
    }

    /** First row of the middle column that is not the wallpaper: the top of the face's frame. */
    private int faceTop() {
        for (int y = 0; y < HEIGHT; y++) {
            if (screen.getPixel(WIDTH / 2, y) != wallpaperColour()) return y;
        }
        return -1;
    }

    private static void assertColour(int expected, int actual) {
        assertTrue(String.format("expected #%08x, was #%08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 2
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 2
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
    }

    @Test
    public void setWallpaperShowsFaceOnTintedWallpaper() throws Exception {
        activity.findViewById(R.id.wallpaperTint_switch).performClick();
        activity.findViewById(R.id.setWallpaper_button).performClick();
        Intent chooser = null;
        for (Intent intent : TestSupport.deliverStartedIntents()) {
            if (WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(intent.getAction())) chooser = intent;
        }
        ComponentName component = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(new ComponentName(activity, LiveWallpaperService.class), component);
        ServiceInfo info = activity.getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
        assertEquals("android.permission.BIND_WALLPAPER", info.permission);
        assertEquals(R.xml.wallpaper, info.metaData.getInt(WallpaperService.SERVICE_META_DATA));

        showWallpaper();

        int tint = activity.getResources().getColor(R.color.wallpaper);
        int tinted = Color.rgb(176 * Color.red(tint) / 255, 190 * Color.green(tint) / 255, 197 * Color.blue(tint) / 255);
        assertColour(tinted, wallpaperColour());
        // The face sits at the top (the default placement), centred, in the default frame: its
        // grey ring (widget_huawei) left of the face's middle, 2.5% of H + half the frame down.
        assertTrue(faceTop() > 0 && faceTop() < HEIGHT / 10);
        assertEquals(Color.rgb(192, 192, 192), screen.getPixel(WIDTH / 2 - 140, 176));

        // The chooser's preview engine took the pending reset; the engine Android then sets is
        // tinted from its first frame as well.
        showWallpaper();
        assertColour(tinted, wallpaperColour());
    }

    @Test
    public void placementButtonMovesFaceOnNextFrame() {
        showWallpaper();
        int top = faceTop();

        activity.findViewById(R.id.wallpaperPlacementBottom_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Bottom placement puts the frame's bottom edge at 86% of the height instead of its top
        // at 2.5%: the frame (1.48 x 60% of the width) moves down by 0.835 H - 1.48 x 0.6 W.
        assertEquals(top + (int) (0.835f * HEIGHT - 1.48f * 0.6f * WIDTH), faceTop(), 3);
    }

    @Test
    public void customImageShownAfterResetAndDefaultBringsBundledBack() throws Exception {
        showWallpaper();
        assertColour(DEFAULT_WALLPAPER, wallpaperColour());

        // Choose "Custom" and pick an image.
        activity.findViewById(R.id.smallWallpaper_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent getContent = null;
        for (Intent intent : TestSupport.deliverStartedIntents()) {
            if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) getContent = intent;
        }
        Bitmap picked = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://images/picked");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(uri));
        // Tapping the settings' wallpaper preview shows the picked image full screen.
        activity.findViewById(R.id.wallpaper_imageView).performClick();
        ImageView fullScreen = ShadowDialog.getLatestDialog().findViewById(R.id.screenshot_popup_imageview);
        assertEquals(Color.RED, ((BitmapDrawable) fullScreen.getDrawable()).getBitmap().getPixel(5, 5));

        // The running wallpaper takes it when next shown.
        hideAndShow();
        assertColour(Color.RED, wallpaperColour());

        // "Default" goes back to the bundled image, on the running wallpaper too.
        activity.findViewById(R.id.smallWallpaper_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hideAndShow();
        assertColour(DEFAULT_WALLPAPER, wallpaperColour());
    }

    @Test
    public void timeZoneChangeReachesPreviewCalendars() throws Exception {
        TestSupport.drawnFace((ImageView) activity.findViewById(R.id.watch_canvas_imageView));
        String other = zone.getID().equals("Pacific/Kiritimati") ? "Asia/Tokyo" : "Pacific/Kiritimati";
        TimeZone.setDefault(TimeZone.getTimeZone(other));

        activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", other));
        TestSupport.idle(100);

        Object face = TestSupport.settings(activity).getDrawWatchFace();
        assertEquals(other, ((Calendar) ReflectionHelpers.getField(face, "digitalCalendar")).getTimeZone().getID());
        assertEquals(other, ((Calendar) ReflectionHelpers.getField(face, "analogCalendar")).getTimeZone().getID());
    }
}
