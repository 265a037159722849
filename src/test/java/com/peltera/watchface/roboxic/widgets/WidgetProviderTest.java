/*
 * Robolectric tests that the home-screen widget providers draw the watch face into their image
 * view, recolour its frame when a frame button is clicked, and keep a preference saying whether a
 * size is placed. Widgets are created through ShadowAppWidgetManager. The enable and disable
 * broadcasts are sent by hand and the main looper is idled, so the providers react before pixels
 * or preferences are read. The last test builds a DrawWatchFace directly and waits for it to
 * report ready.
 */
package com.peltera.watchface.roboxic.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.TestSupport;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.standins.StandIns;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** J14: the home-screen widgets show the face in the frame the settings choose. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetProviderTest {

    private Context context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        // Clears the paid flag, so only tests that call setPaid can use the premium frame buttons.
        StandIns.reset();
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    private Bitmap shown(int widgetId) {
        ImageView imageView = widgets.getViewFor(widgetId).findViewById(R.id.widget_imageView);
        // The provider is expected to set a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /** The colour of the frame's ring, on the left of the widget's middle row. */
    private int frame(int widgetId) {
        Bitmap bitmap = shown(widgetId);
        // x at 6% of the width, e.g. 18 on a 300-pixel-wide bitmap, falls on the frame ring rather
        // than on the face.
        return bitmap.getPixel(bitmap.getWidth() * 6 / 100, bitmap.getHeight() / 2);
    }

    @Test
    public void placedWidgetsShowFaceAndFollowFrameButtons() {
        // The frame buttons are premium.
        StandIns.setPaid(true);
        // The activity is started so that its frame buttons can be clicked.
        MainActivity activity = TestSupport.startApp();
        int small = widgets.createWidget(SmallWidgetProvider.class, R.layout.widget_layout);
        int large = widgets.createWidget(LargeWidgetProvider.class, R.layout.widget_layout);
        // Android tells each provider when its first widget is placed (Robolectric only the first).
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                .setComponent(new ComponentName(context, LargeWidgetProvider.class)));
        // Lets the enable broadcast reach the provider before the bitmaps are read.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap face = shown(small);
        // The face in the middle, inside the default frame (widget_huawei, grey).
        assertNotEquals(Color.TRANSPARENT, face.getPixel(face.getWidth() / 2, face.getHeight() / 2));
        // Both sizes start in the same grey, 192, 192, 192.
        assertEquals(Color.rgb(192, 192, 192), frame(small));
        assertEquals(Color.rgb(192, 192, 192), frame(large));

        // Third frame button: widget_armani_2 (yellow) on both placed widgets.
        activity.findViewById(R.id.widget_button3).performClick();
        // Lets both providers redraw before their frames are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.rgb(255, 213, 79), frame(small));
        assertEquals(Color.rgb(255, 213, 79), frame(large));
    }

    @Test
    public void removingLastWidgetOfASizeClearsItsFlag() {
        widgets.createWidget(LargeWidgetProvider.class, R.layout.widget_layout);
        // Placing a widget already sets that size's flag, before any disable arrives.
        assertTrue(TestSupport.prefs().getBoolean("isLargeWidgetActive", false));

        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(context, LargeWidgetProvider.class)));
        // Runs the disable broadcast on the main looper so the flag is cleared before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(TestSupport.prefs().getBoolean("isLargeWidgetActive", true));
    }

    @Test
    public void widgetFaceSetUpInTheBackgroundIsDrawnWithoutARefreshLoop() throws Exception {
        // createWatch returns before the face is ready, so readiness is polled below.
        DrawWatchFace face = new DrawWatchFace(context, null, true, 300);
        face.createWatch();
        // Polls up to 250 times 20 ms, about five seconds, stopping as soon as the face reports
        // ready.
        for (int i = 0; i < 250 && !face.isWatchfaceReady(); i++) TestSupport.idle(20);
        // A further wait lets any follow-up work run; the face must still report ready after it.
        TestSupport.idle(100);
        assertTrue(face.isWatchfaceReady());
    }
}
