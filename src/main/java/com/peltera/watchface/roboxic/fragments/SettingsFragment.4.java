package com.peltera.watchface.roboxic.fragments;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.data.WatchFace;
import com.peltera.watchface.roboxic.utils.HapticListner;
import com.peltera.watchface.roboxic.utils.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import java.io.File;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SettingsFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private View rootview;
    /**
     * Static, so every instance of this fragment shares one preferences object and one editor. An
     * edit queued by one instance is written by whichever instance commits next.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private boolean isArmyTimeSwitch, isAnalogSwitch, isHourlyVibrateSwitch, isDigitalSwitch, isSmoothSwitch, isWallpaperTintSwitch;
    private boolean isWatchSwitch, isPhoneSwitch, isDateSwitch, isStepSwitch, isHeartRateSwitch, isWeatherSwitch, isCelciusRadio, isFarenheitRadio;
    private boolean isWatchPercent, isPhonePercent, isBackgroundSwitch, isBackground1Switch, isBackground2Switch, isGlowSwitch, isGlow1Switch, isGlow2Switch;
    private boolean isAlwaysAmbient;
    private boolean isRomanRadio, isNumbersSwitch;
    private boolean isInteractiveOptionsSwitch;
    private boolean isLargePeek;
    private boolean isDrawCompsSwitch;
    private boolean isBatterySaver;
    private boolean isAnimated;
    private boolean isEveryOther;
    private boolean isAnalogAnimated;
    private boolean isHeartRateVibrate;
    private String analogTimeZoneSelectedId, digitalTimeZoneSelectedId;
    private int analogTimeZoneSelected, digitalTimeZoneSelected, screenMode, weatherProvider, touchDigitalAction;
    private int awakeTime;
    private int dateFormat;
    private int animationSpeed;
    private int gradientQty, animationSnowQty;
    private int heartRateHistoryQty;
    private long heartRateUpdateInterval;
    private Spinner awakeTimeSpinner, heartRateUpdateSpinner;
    private WatchFace featureWatchFace;

    private Switch interactiveOptionsSwitch, drawCompsSwitch;
    private Switch smoothSwitch, isBatterySaverSwitch, animateSwitch, animateAnalogSwitch, heartRateVibrateSwitch;
    private RadioButton grayscaleRadio, fullColorRadio, glowRadio, outlineRadio;
    private ImageButton smallWallpaperButton, largeWallpaperButton, topWallpaperButton, middleWallpaperButton, bottomWallpaperButton;
    private ArrayList<ImageButton> widgetButtonsArrayList;
    private String[] weatherProviderArray;
    ArrayAdapter<String> weatherProviderAdapter; //you need this to fill the spinner
    private AlertDialog dialog;
    private ImageView wallpaperImageView;
    private Spinner weatherSpinner;
    private LinearLayout peekCardTextLayout, peekCardRadioGroupLayout;

    /**
     * The stored list is indexes into weatherProviderArray joined by "-". Only those providers go
     * into the spinner, in stored order. The selection is the position within that shorter list,
     * not the provider index. For example, "0-2" with weatherProvider 2 shows entries 0 and 2 and
     * selects position 1.
     */
    public void setWeatherProviders() {
        String weatherProvidersString = sharedPrefs.getString("weatherProvidersString", "0-1");
        String[] weatherProvidersSplit = weatherProvidersString.split("-");
        String[] weatherProvidersArray = new String[weatherProvidersSplit.length];
        int selectedItem = 0;
        // A non-numeric token or an index past the end of weatherProviderArray ends the loop.
        // Slots not yet filled stay null, and selectedItem keeps its last value, which is 0 if
        // nothing matched.
        try {
            for (int i = 0; i < weatherProvidersSplit.length; i++) {
                weatherProvidersArray[i] = this.weatherProviderArray[Integer.parseInt(weatherProvidersSplit[i])];
                if (weatherProvider == Integer.parseInt(weatherProvidersSplit[i])) {
                    selectedItem = i;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.weatherProviderAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, weatherProvidersArray);
        this.weatherProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.weatherSpinner.setAdapter(this.weatherProviderAdapter);

        this.weatherSpinner.setSelection(selectedItem);
    }

    private void selectWallpaper(int size) {
        // commit() writes synchronously, so setWallpaperButtons() below reads back the new size.
        prefEditor.putInt("wallpaperSize", size).commit();
        setWallpaperButtons();
        displayWallpaperPickerDialog();
    }

    /**
     * wallpaperSize 0 is large and any other value is small. wallpaperPlacement 2, 3 and 4 are
     * top, middle and bottom. Any other placement value leaves the three position buttons as they
     * were.
     */
    private void setWallpaperButtons() {
        //set wallpaper buttons
        if (sharedPrefs.getInt("wallpaperSize", 1) == 0) { //value is large
            setButtonColorOverlay(this.largeWallpaperButton, getThemeAccentColor());
            setButtonColorOverlay(this.smallWallpaperButton, getContext().getResources().getColor(R.color.white));
        } else {
            setButtonColorOverlay(this.largeWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(this.smallWallpaperButton, getThemeAccentColor());
        }

        //set wallpaper position buttons
        if (sharedPrefs.getInt("wallpaperPlacement", 2) == 2) { // value is top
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
     * android.R.attr.colorAccent exists only from API 21. Older devices look up the app's own
     * colorAccent attribute by name. resolveAttribute with resolveRefs true makes outValue.data
     * hold the color itself.
     */
    private int getThemeAccentColor() {
        // Need to check apiVersion
        int colorAttr;
        if (Build.VERSION.SDK_INT >= 21) {
            colorAttr = android.R.attr.colorAccent;
        } else {
            //Get colorAccent defined for AppCompat
            colorAttr = getContext().getResources().getIdentifier("colorAccent", "attr", getContext().getPackageName());
        }
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(colorAttr, outValue, true);
        return outValue.data;
    }

    private void displayWallpaperPickerDialog() {
        android.app.AlertDialog.Builder wallpaperHelpAlertDialogBuilder = new android.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.wallpaper_picker_layout, null);

        wallpaperHelpAlertDialogBuilder.setTitle(R.string.live_wallpaper);
        wallpaperHelpAlertDialogBuilder.setMessage(R.string.select_own_wallpaper_desc);

        ImageView previewImageView = ((ImageView) dialoglayout.findViewById(R.id.wallpaperPreview_imageView));
        previewImageView.setImageResource(R.drawable.wallpaper);

        //set layout to builder
        wallpaperHelpAlertDialogBuilder.setView(dialoglayout);

        wallpaperHelpAlertDialogBuilder.setPositiveButton(R.string.default_word,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 5 means the bundled wallpaper, the same value setWallpaperPreview()
                        // treats as default.
                        prefEditor.putInt("wallpaperImage", 5).commit();
                        setWallpaperPreview();
                    }
                });

        wallpaperHelpAlertDialogBuilder.setNegativeButton(R.string.custom,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 6 marks a custom image. The picked file is expected at
                        // THEMES_FILE_PATH/images/wallpaper.jpg, and the result comes back with
                        // request code 10012.
                        prefEditor.putInt("wallpaperImage", 6).commit();
                        Intent i = new Intent (getContext(), MainActivity.class);
                        i.setAction("selectWallpaper");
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
        // Applied after show() so the wrap-content size is set on the window the dialog has just
        // created.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setWallpaperPreview() {
        // Only 5 shows the bundled drawable. Every other value, including 6, loads the file from
        // disk and falls back to the same drawable on error.
        if (sharedPrefs.getInt("wallpaperImage", 5) == 5) {
            this.wallpaperImageView.setImageResource(R.drawable.wallpaper_small);
        } else {
            File wallpaperImage = new File(Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg");
            // Glide.with throws IllegalArgumentException when the host activity is already
            // destroyed; the preview is then left unchanged.
            try {
                Glide.with(getContext())
                        .load(Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg")
                        .error(R.drawable.wallpaper_small)
                        .signature(new StringSignature(wallpaperImage.length() + "@" + wallpaperImage.lastModified()))
                        .into(this.wallpaperImageView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Exactly one widget button ends up selected. A position outside the list leaves all of them
     * unselected but is still stored.
     */
    private void toggleWidgetButtons(int position) {
        for(int i = 0; i < this.widgetButtonsArrayList.size(); i++) {
            if (i == position) {
                this.widgetButtonsArrayList.get(i).setSelected(true);
            } else {
                this.widgetButtonsArrayList.get(i).setSelected(false);
            }
        }
        // Committed before updateWidgets so the widgets read the new widgetImage from sharedPrefs.
        prefEditor.putInt("widgetImage", position).commit();
        Utils.updateWidgets(getContext(), sharedPrefs);
        prefEditor.putBoolean("resetLiveWallpaper", true).commit();
    }

    private void setButtonColorOverlay(ImageButton button, int color) {
        button.setColorFilter(color);
    }

    public void loadFeatureWatchface(final WatchFace watchface) {
        // A null watchface hides the feature section. When rootview is also null, the lookup
        // throws, the NullPointerException is caught, and nothing is hidden.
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
        this.featureWatchFace = watchface;
        ((AutofitTextView) this.rootview.findViewById(R.id.featureTitle_textView)).setText(this.featureWatchFace.getName());

        Button downloadButton = (Button) this.rootview.findViewById(R.id.featureDownload_button);
        downloadButton.setHapticFeedbackEnabled(true);
        downloadButton.setOnTouchListener(new HapticListner());
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appInstalled(SettingsFragment.this.featureWatchFace.getPlayUrl().replace("market://details?id=", ""))) {
                    try {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // activity. startActivity then throws, and the exception is caught.
                        Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage(SettingsFragment.this.featureWatchFace.getPlayUrl().replace("market://details?id=", ""));
                        getContext().startActivity(LaunchIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsFragment.this.featureWatchFace.getPlayUrl())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The label is chosen once per load, so installing the app while this view is shown does
        // not change it to "open".
        if (appInstalled(this.featureWatchFace.getPlayUrl().replace("market://details?id=", ""))) {
            downloadButton.setText(R.string.open);
        } else {
            downloadButton.setText(R.string.download_button);
        }

        ImageView featureGifImageView = ((ImageView) this.rootview.findViewById(R.id.featureGif_imageView));
        Glide.with(getContext())
                .load(this.featureWatchFace.getAnimatedGif())
                .asGif()
                .error(R.drawable.watchface_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(featureGifImageView);

        featureGifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog screenshotDialog = new Dialog(getContext());
                screenshotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                screenshotDialog.setContentView(R.layout.screenshot_gif_popup_layout);
                ImageView screenshotImageView = (ImageView) screenshotDialog.findViewById(R.id.screenshot_popup_imageview);

                Glide.with(getContext())
                        .load(SettingsFragment.this.featureWatchFace.getAnimatedGif())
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
     * Returns false when the fragment has no context or the package lookup fails for any reason.
     */
    private boolean appInstalled(String packageName) {
        boolean found = false;
        if (getContext() != null) {
            try {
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
     * Peek card options are hidden when the hasAndroidWear2 preference is true.
     */
    private boolean showPeekCard() {
        return !sharedPrefs.getBoolean("hasAndroidWear2", false);// if true, hide peekcard
    }

    public void setPeekCards() {
        setVisibility(this.peekCardTextLayout, showPeekCard());
        setVisibility(this.peekCardRadioGroupLayout, showPeekCard());
    }

    /**
     * Loads every setting from preferences, each with its default if the key is absent.
     * setColors() runs only after all fields are loaded.
     */
    public void setupBooleans() {
        this.isArmyTimeSwitch = sharedPrefs.getBoolean("isArmyTimeSwitch", false);
        this.isAnalogSwitch = sharedPrefs.getBoolean("isAnalogSwitch", true);
        this.isHourlyVibrateSwitch = sharedPrefs.getBoolean("isHourlyVibrateSwitch", false);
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
        this.isWallpaperTintSwitch = sharedPrefs.getBoolean("isWallpaperTintSwitch", false);
        this.isBackgroundSwitch = sharedPrefs.getBoolean("isBackgroundSwitch", true);
        this.isBackground1Switch = sharedPrefs.getBoolean("isBackground1Switch", false);
        this.isBackground2Switch = sharedPrefs.getBoolean("isBackground2Switch", false);
        this.isGlowSwitch = sharedPrefs.getBoolean("isGlowSwitch", true);
        this.isGlow1Switch = sharedPrefs.getBoolean("isGlow1Switch", false);
        this.isGlow2Switch = sharedPrefs.getBoolean("isGlow2Switch", true);
        this.isNumbersSwitch = sharedPrefs.getBoolean("isNumbersSwitch", true);
        this.isAlwaysAmbient = sharedPrefs.getBoolean("isAlwaysAmbient", false);
        this.screenMode = sharedPrefs.getInt("screenMode", 0);
        this.weatherProvider = sharedPrefs.getInt("weatherProvider", 0);
        this.isLargePeek = sharedPrefs.getBoolean("isLargePeek", false);
        this.touchDigitalAction = sharedPrefs.getInt("touchDigitalAction", 0);
        this.awakeTime = sharedPrefs.getInt("awakeTime", 5000);
        this.isDrawCompsSwitch = sharedPrefs.getBoolean("isDrawCompsSwitch", true);
        this.isBatterySaver = sharedPrefs.getBoolean("isBatterySaver", false);
        this.dateFormat = sharedPrefs.getInt("dateFormat", 2);
        this.isAnimated = sharedPrefs.getBoolean("isAnimated", false);
        this.animationSpeed = sharedPrefs.getInt("animationSpeed", 1);
        this.isEveryOther = sharedPrefs.getBoolean("isEveryOther", true);
        this.isAnalogAnimated = sharedPrefs.getBoolean("isAnalogAnimated", false);
        this.animationSnowQty = sharedPrefs.getInt("animationSnowQty", 125);
        this.gradientQty = sharedPrefs.getInt("gradientQty", 2);
        // The default is 30*60*1000 = 1,800,000, which is 30 minutes in milliseconds.
        this.heartRateUpdateInterval = sharedPrefs.getLong("heartRateUpdateInterval", 30*60*1000);
        this.isHeartRateVibrate = sharedPrefs.getBoolean("isHeartRateVibrate", false);
        this.heartRateHistoryQty = sharedPrefs.getInt("heartRateHistoryQty", 15);
        setColors();
    }

    /**
     * A null view is ignored. GONE is used instead of INVISIBLE, so hidden views take no layout
     * space.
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

    private void batterySaverMode(boolean onOff) {
        Log.d("SettingsFragment", "batterySaverMode: " + onOff);
        if (onOff) {
            this.isBatterySaver = true;
            // Only queued on the static editor here. It reaches storage when something next calls
            // commit() or apply() on prefEditor.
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
            // Heart rate updates drop to the hourly position; false means the spinner does not
            // animate the change.
            this.heartRateUpdateSpinner.setSelection(getHeartRateUpdatePosition(AlarmManager.INTERVAL_HOUR), false);
            this.heartRateVibrateSwitch.setChecked(false);
        } else {
            // Turning the mode off clears the flag and unchecks the switch but restores none of
            // the settings forced in the branch above.
            this.isBatterySaver = false;
            prefEditor.putBoolean("isBatterySaver", false);
            this.isBatterySaverSwitch.setChecked(false);
        }
    }
}
