package com.peltera.watchface.roboxic.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;

/**
 * Settings screen whose widget and colour options stay locked until a rewarded ad unlocks them.
 * Premium users never see the reward buttons.
 */
public class SettingsFragment extends Fragment
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Shared by every instance of this fragment, so whichever instance last assigned it is the one
     * read here. displayRewards and unlockWidget dereference it without a check, so it must be set
     * before either runs.
     */
    private static SharedPreferences sharedPrefs;
    private ImageButton ambientColorImageButton;
    private TextView ambientColorTextView;
    private ImageButton background1ColorImageButton;
    private TextView background1ColorTextView;
    private ImageButton background2ColorImageButton;
    private TextView background2ColorTextView;
    private ImageButton backgroundColorImageButton;
    private TextView backgroundColorTextView;
    private ImageButton bottomWallpaperButton;
    private RelativeLayout colorsRewardsRelativeLayout;
    private TextView frameTextView;
    private ImageButton glow1ColorImageButton;
    private TextView glow1ColorTextView;
    private ImageButton glow2ColorImageButton;
    private TextView glow2ColorTextView;
    private ImageButton glowColorImageButton;
    private TextView glowColorTextView;
    private ImageButton highlight1ColorImageButton;
    private TextView highlight1ColorTextView;
    private ImageButton highlight2ColorImageButton;
    private TextView highlight2ColorTextView;
    private ImageButton highlightColorImageButton;
    private TextView highlightColorTextView;
    private ImageButton hoursColorImageButton;
    private TextView hoursColorTextView;
    /**
     * Only the unlock methods set these flags to true; nothing in this file sets them back to
     * false.
     */
    private boolean isColorsUnlocked;
    private boolean isPremium;
    private boolean isWallpaperTintSwitch;
    private boolean isWidgetUnlocked;
    private ImageButton largeWallpaperButton;
    private ImageButton led1ColorImageButton;
    private TextView led1ColorTextView;
    private ImageButton led2ColorImageButton;
    private TextView led2ColorTextView;
    private ImageButton led3ColorImageButton;
    private TextView led3ColorTextView;
    private ImageButton led4ColorImageButton;
    private TextView led4ColorTextView;
    private ImageButton led5ColorImageButton;
    private TextView led5ColorTextView;
    private ImageButton led6ColorImageButton;
    private TextView led6ColorTextView;
    private Button loadColorsButton;
    private ImageButton middleWallpaperButton;
    private ImageButton minutesColorImageButton;
    private TextView minutesColorTextView;
    private ImageButton numberColorImageButton;
    private TextView numbersColorTextView;
    private TextView placementTextView;
    private Button saveColorsButton;
    private ImageButton secondsColorImageButton;
    private TextView secondsColorTextView;
    private ImageButton setLiveWallpaperButton;
    private ImageButton smallWallpaperButton;
    private ImageButton text1ColorImageButton;
    private TextView text1ColorTextView;
    private ImageButton text2ColorImageButton;
    private TextView text2ColorTextView;
    private ImageButton textColorImageButton;
    private TextView textColorTextView;
    private TextView themeTextView;
    private ImageButton topWallpaperButton;
    private ImageView wallpaperImageView;
    private TextView wallpaperTextView;
    private ImageButton wallpaperTintColorImageButton;
    private TextView wallpaperTintColorTextView;
    private Switch wallpaperTintSwitch;
    private TextView wallpaperTintTextView;
    /**
     * Every entry is enabled and made opaque by unlockWidget, so the list must already be filled
     * when it runs.
     */
    private ArrayList<ImageButton> widgetButtonsArrayList;
    private RelativeLayout widgetRewardsRelativeLayout;

    /**
     * Shows or hides both reward entry points together, according to the stored flag and premium
     * state.
     */
    public void displayRewards()
    {
        // A missing "displayRewardsVideo" key reads as false, so rewards stay hidden until the
        // flag is stored. Premium users never see them, whatever the flag says.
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
        Intent intent = new Intent(getContext(), MainActivity.class);
        // Cases 0 and 1 build the same intent, and MainActivity tells them apart only by the
        // "rewardsAdAction" extra. Any other value creates the intent but starts nothing.
        switch (rewardsAdAction)
        {
            case 0:
                intent.setAction("displayRewardsAd");
                // setFlags replaces any flags already on the intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("rewardsAdAction", rewardsAdAction);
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
     * Unlocks the frame, wallpaper and placement settings. The analytics event is logged on every
     * call, even if the widget is already unlocked.
     */
    public void unlockWidget()
    {
        /*Log reward unlock widget event*/
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.logEvent("rewards_widget_reward", new Bundle());
        // The flag is set before the views are touched, so it is already true if a view access
        // below throws.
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
        // This runs after the loop above resets every widget button to enabled and fully opaque.
        // Its per-button state for the saved "widgetImage" index (0 when unset) is applied last
        // and is not overwritten.
        toggleWidgetButtons(sharedPrefs.getInt("widgetImage",0));
        largeWallpaperButton.setEnabled(true);
        smallWallpaperButton.setEnabled(true);
        wallpaperImageView.setEnabled(true);
        wallpaperImageView.setAlpha(1f);
        topWallpaperButton.setEnabled(true);
        middleWallpaperButton.setEnabled(true);
        bottomWallpaperButton.setEnabled(true);
        setLiveWallpaperButton.setEnabled(true);
        // This runs after the wallpaper buttons are enabled, so their state from
        // setWallpaperButtons is applied last.
        setWallpaperButtons();
        setButtonColorOverlay(setLiveWallpaperButton, getContext().getResources().getColor(R.color.white));
        wallpaperTintSwitch.setEnabled(true);
        // Restores the stored tint choice now that the switch is usable. CompoundButton.setChecked
        // notifies the switch's OnCheckedChangeListener when the value changes.
        wallpaperTintSwitch.setChecked(isWallpaperTintSwitch);
        wallpaperTintSwitch.setTextAppearance(getContext(), R.style.PlainText);
    }

    /**
     * Unlocks all colour settings. The event is logged on every call, even if the colours are
     * already unlocked.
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

        // Loading and saving colour sets become available only here, together with the colour
        // buttons.
        loadColorsButton.setEnabled(true);
        saveColorsButton.setEnabled(true);
    }
}
