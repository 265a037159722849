/*
 * Checks that a launch reaches the settings screen with the sync button created, and that the
 * preview image view receives a drawn face. The face must be 300 pixels wide. Its centre pixel at
 * (150, 150) must differ from the pixel at (5, 5), so a blank or single-colour bitmap fails.
 */
package com.peltera.watchface.roboxic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void launcherOpensSettingsWithDrawnPreview() throws Exception {
        MainActivity activity = TestSupport.startApp();
        assertNotNull(activity.findViewById(R.id.settings_topFadeScrollView));
        assertNotNull(MainActivity.getFab());
        Bitmap face = TestSupport.drawnFace((ImageView) activity.findViewById(R.id.watch_canvas_imageView));
        assertEquals(300, face.getWidth());
        // The face's middle is drawn, not left as the corner's colour.
        assertNotEquals(face.getPixel(5, 5), face.getPixel(150, 150));
    }
}
