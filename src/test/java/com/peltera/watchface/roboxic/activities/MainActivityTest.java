package com.peltera.watchface.roboxic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.peltera.watchface.roboxic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void launcherOpensSettingsWithDrawnPreview() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertNotNull(activity.findViewById(R.id.settings_topFadeScrollView));
        assertNotNull(MainActivity.getFab());
        ImageView preview = activity.findViewById(R.id.watch_canvas_imageView);
        for (int i = 0; i < 100 && !(preview.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Bitmap face = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(300, face.getWidth());
        // Something other than one flat colour was drawn in the face.
        assertTrue(face.getPixel(150, 150) != face.getPixel(5, 5) || face.getPixel(150, 40) != face.getPixel(5, 5));
    }
}
