package com.peltera.watchface.roboxic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.fragments.SettingsFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: starting the app as the launcher does, and waiting for its preview. */
public final class TestSupport {

    private TestSupport() {
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Roboxic_Prefs", Context.MODE_PRIVATE);
    }

    private static ActivityController<MainActivity> controller;

    public static MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return controller.get();
    }

    public static SettingsFragment settings(MainActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Runs the main looper for about millis, so background setup and posted work finish; the
     * looper's clock moves on with it, so work posted with a delay runs too.
     */
    public static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The bitmap DrawWatchFace last put into the image view, once it has drawn one. */
    public static Bitmap drawnFace(ImageView imageView) throws InterruptedException {
        for (int i = 0; i < 250 && !(imageView.getDrawable() instanceof BitmapDrawable); i++) idle(20);
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /**
     * Hands the intents the app started to their targets as Android would: those for MainActivity
     * reach the running activity through onNewIntent (it is singleTask). Returns the others.
     */
    public static List<Intent> deliverStartedIntents() {
        List<Intent> others = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                controller.newIntent(intent);
            } else {
                others.add(intent);
            }
        }
        return others;
    }
}
