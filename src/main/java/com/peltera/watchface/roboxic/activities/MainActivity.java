/*
 * Settings activity for the watch face. It builds the settings screen and keeps a static handle to
 * itself so reloadFragments can swap in a fresh SettingsFragment. Action strings from intents
 * become dialogs, system screens, ad flows or the purchase flow. Choices come back through
 * onActivityResult and onRequestPermissionsResult, which write to the "Roboxic_Prefs" file and
 * then call the current fragment. Colour picks go through reflection: one colour name selects a
 * fragment field, a fragment getter and a DrawWatchFace constant, so all three must keep matching
 * names. Theme, colour and wallpaper changes also set the "resetLiveWallpaper" flag.
 */
package com.peltera.watchface.roboxic.activities;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.data.WatchFace;
import com.peltera.watchface.roboxic.fragments.SettingsFragment;
import com.peltera.watchface.roboxic.standins.AdsStandIn;
import com.peltera.watchface.roboxic.standins.BillingStandIn;
import com.peltera.watchface.roboxic.utils.Fab;
import com.peltera.watchface.roboxic.utils.Utils;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Hosts SettingsFragment and the sync Fab, and carries out the actions the fragment sends it as
 * intents (singleTask, so they arrive in onNewIntent): colour pickers, permissions, wallpaper and
 * account choice, ads and the premium purchase.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Request codes for the two pickers started with startActivityForResult; onActivityResult
     * tells their results apart by these values.
     */
    private static final int SELECT_WALLPAPER = 10012;
    private static final int SELECT_FIT_ACCOUNT = 10013;

    /**
     * The live activity, or null once destroyed. Static callers of reloadFragments reach the
     * screen through it, and onDestroy clears it only when no newer activity has replaced it.
     */
    private static MainActivity instance;
    /**
     * Static so other classes reach the sync button through getFab; onCreate sets it, so it points
     * at the view of the most recently created activity.
     */
    private static Fab fab;

    /**
     * The fragment now in fragment_container. Every action and result handler calls into it, so
     * reloadFragments replaces this field together with the container's content.
     */
    private SettingsFragment settingsFragment;
    private SharedPreferences sharedPrefs;

    public static boolean isPremiumVersion() {
        return BillingStandIn.isPremiumPurchased();
    }

    public static Fab getFab() {
        return fab;
    }

    /** Replaces the settings screen with a fresh one, which reads every setting again. */
    public static void reloadFragments() {
        // Does nothing when no activity is alive or it is finishing. commitAllowingStateLoss lets
        // the swap run even after the activity's state was saved, for example from a permission
        // result, at the risk of the swap not being restored.
        if (instance != null && !instance.isFinishing()) {
            instance.settingsFragment = new SettingsFragment();
            instance.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, instance.settingsFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        sharedPrefs = getSharedPreferences("Roboxic_Prefs", Context.MODE_PRIVATE);
        // A snapshot taken at creation, before setContentView brings in the fragment; nothing here
        // updates it later.
        sharedPrefs.edit().putBoolean("displayRewardsVideo", AdsStandIn.isRewardedAdReady()).commit();
        setContentView(R.layout.activity_main);
        fab = findViewById(R.id.sync_button);
        // Every settings fragment, the first and each one reloadFragments puts in, gets the featured
        // face and the sale state once its views exist.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // Other fragment types are ignored, and the final false means child fragments are
                // not reported either.
                if (!(f instanceof SettingsFragment)) return;
                ((SettingsFragment) f).loadFeatureWatchface(new WatchFace(getString(R.string.featured_watchface_name),
                        getString(R.string.featured_watchface_play_url), getString(R.string.featured_watchface_gif)));
                ((SettingsFragment) f).displaySale(BillingStandIn.isSaleRunning());
            }
        }, false);
        // After a configuration change the fragment manager has already restored the fragment, so
        // it is looked up first; adding another would stack two settings screens.
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, settingsFragment).commit();
        }
        // saveDefaultColorTheme writes the built-in themes only once this is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult looks for code 2 to reload the screen; code 1 there
            // belongs to the GPS permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest action rather than the one that created the
        // activity.
        setIntent(intent);
        handleAction(intent);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    private void handleAction(Intent intent) {
        // A missing action becomes empty, which matches no case and does nothing.
        String action = intent.getAction() == null ? "" : intent.getAction();
        Log.d(TAG, "handleAction: " + action);
        if (action.startsWith("show") && action.endsWith("ColorPicker")) {
            // "show" is 4 characters and "ColorPicker" 11, so for example showHourColorPicker
            // yields the name "Hour".
            showColorPicker(action.substring(4, action.length() - "ColorPicker".length()));
            return;
        }
        switch (action) {
            case "gotoSettings":
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                break;
            case "changeTheme":
                // Only flags the wallpaper for a reset and recolours the Fab; no theme values are
                // read here.
                sharedPrefs.edit().putBoolean("resetLiveWallpaper", true).commit();
                settingsFragment.setFabColors();
                break;
            case "selectWallpaper":
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), SELECT_WALLPAPER);
                break;
            case "SelectFitAccount":
                // Offers Google accounts only; the choice comes back under SELECT_FIT_ACCOUNT.
                startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                        null, null, null, null), SELECT_FIT_ACCOUNT);
                break;
            case "displayInterstitialAd":
                AdsStandIn.showInterstitialAd(this);
                break;
            case "displayRewardsAd":
                // Defaults to -1 when the extra is missing, which unlocks nothing after the ad; 0
                // unlocks the widget and 1 the colours.
                final int rewardsAdAction = intent.getIntExtra("rewardsAdAction", -1);
                AdsStandIn.showRewardedAd(this, new AdsStandIn.RewardListener() {
                    @Override
                    public void onRewarded() {
                        if (rewardsAdAction == 0) settingsFragment.unlockWidget();
                        else if (rewardsAdAction == 1) settingsFragment.unlockColors();
                    }

                    @Override
                    public void onAdUnavailable() {
                        Toast.makeText(MainActivity.this, R.string.no_ad_available, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case "purchasePremium":
                // settingsFragment is read when the callback runs, so a fragment swapped in by a
                // reload during the purchase is the one that receives the result.
                BillingStandIn.purchase(this, new BillingStandIn.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(boolean purchased) {
                        if (purchased) {
                            settingsFragment.setPremiumVersion(true);
                            settingsFragment.setPremiumOptions(true);
                            settingsFragment.syncSettings();
                        } else {
                            Toast.makeText(MainActivity.this, R.string.purchase_unavailable, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * name is the X of show&lt;X&gt;ColorPicker: the colour is saved as "&lt;x&gt;ColorPicker", shown on the
     * fragment's get&lt;X&gt;ColorImageButton() and given to the preview as DrawWatchFace.&lt;X&gt;_COLOR.
     */
    private void showColorPicker(final String name) {
        // Only the first letter is lowercased: "SecondHand" gives the key "secondHandColorPicker".
        final String key = Character.toLowerCase(name.charAt(0)) + name.substring(1) + "ColorPicker";
        final View layout = getLayoutInflater().inflate(R.layout.color_picker_layout, null);
        final View preview = layout.findViewById(R.id.colorPickerPreview_view);
        final SeekBar[] seekBars = {layout.findViewById(R.id.colorPickerRed_seekBar),
                layout.findViewById(R.id.colorPickerGreen_seekBar), layout.findViewById(R.id.colorPickerBlue_seekBar)};
        int color = Color.WHITE;
        // When no such field exists, the picker starts at white, the error is logged and the
        // dialog still opens.
        try {
            // The fragment keeps each colour in a field named as its key, the colour its swatch shows.
            Field field = SettingsFragment.class.getDeclaredField(key);
            field.setAccessible(true);
            color = field.getInt(settingsFragment);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "No colour " + key, e);
        }
        // Only the red, green and blue channels are kept. The result is always opaque, because
        // pickedColor builds it with Color.rgb.
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(pickedColor(seekBars));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // Progress is set before the listener is attached, so setup does not repaint the preview
        // three times; the single call after the loop paints the starting colour.
        for (int i = 0; i < 3; i++) {
            seekBars[i].setProgress(channels[i]);
            seekBars[i].setOnSeekBarChangeListener(listener);
        }
        preview.setBackgroundColor(pickedColor(seekBars));
        // Cancel leaves prefs untouched; OK reads the bars at the moment it is pressed.
        new AlertDialog.Builder(this, R.style.DarkPickerDialogTheme)
                .setTitle(R.string.pick_color)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> applyColor(name, key, pickedColor(seekBars)))
                .show();
    }

    /**
     * Packs the three progress values as opaque ARGB: for example, 255, 128 and 0 give 0xFFFF8000.
     */
    private static int pickedColor(SeekBar[] seekBars) {
        return Color.rgb(seekBars[0].getProgress(), seekBars[1].getProgress(), seekBars[2].getProgress());
    }

    private void applyColor(String name, String key, int color) {
        // Saved before the reflective lookups, so the colour persists even when they fail.
        sharedPrefs.edit().putInt(key, color).putBoolean("resetLiveWallpaper", true).commit();
        try {
            // Needs a public get<Name>ColorImageButton on SettingsFragment, because getMethod
            // finds public methods only.
            ImageButton button = (ImageButton) SettingsFragment.class.getMethod("get" + name + "ColorImageButton").invoke(settingsFragment);
            settingsFragment.setImageButtonColor(button, color);
            DrawWatchFace drawWatchFace = settingsFragment.getDrawWatchFace();
            // The preview is redrawn only once it is ready; otherwise only the prefs and the
            // button change.
            if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                // The regex puts an underscore before each capital except the first, and the
                // result is uppercased: "SecondHand" becomes "SECOND_HAND_COLOR". The field must
                // be public and static, since getField and getInt(null) are used.
                int option = DrawWatchFace.class.getField(name.replaceAll("(?<=.)([A-Z])", "_$1").toUpperCase() + "_COLOR").getInt(null);
                drawWatchFace.setupOptions(option, color);
                drawWatchFace.onDraw();
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "No colour " + name, e);
        }
        // Outside the try, so these refreshes run even when a lookup failed.
        settingsFragment.setColors();
        settingsFragment.setFabColors();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no intent, changes nothing.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == SELECT_WALLPAPER && data.getData() != null) {
            // The picked image is copied to images/wallpaper.jpg under the themes path, replacing
            // any earlier pick. The result of mkdirs is not checked, so a missing folder only
            // shows up when the output stream fails to open.
            File images = new File(Utils.THEMES_FILE_PATH + "/images");
            images.mkdirs();
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(new File(images, "wallpaper.jpg"))) {
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (Exception e) {
                Log.e(TAG, "Wallpaper not copied", e);
                // On failure the preference is left as it was, so the previous wallpaper choice
                // stays.
                return;
            }
            // wallpaperImage changes only after a complete copy, and the reset flag is set in the
            // same commit.
            sharedPrefs.edit().putInt("wallpaperImage", 6).putBoolean("resetLiveWallpaper", true).commit();
            settingsFragment.setWallpaperPreview();
        } else if (requestCode == SELECT_FIT_ACCOUNT && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
            // Only a flag is stored; the chosen account name is not kept.
            sharedPrefs.edit().putBoolean("isFitAccount", true).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Code 1 reports both outcomes to the fragment; code 2 acts only on a grant, by rebuilding
        // the fragment.
        if (requestCode == 1) {
            if (granted) settingsFragment.onGpsPermissionGranted();
            else settingsFragment.onGpsPermissionDenied();
        } else if (requestCode == 2 && granted) {
            reloadFragments();
        }
    }
}
