package com.peltera.watchface.roboxic.fragments;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.roboxic.activities.MainActivity;
import com.peltera.watchface.roboxic.utils.PelteraData;
import com.peltera.watchface.roboxic.utils.Fab;
import com.peltera.watchface.roboxic.utils.Utils;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Settings screen that collects watch face options and pushes them to the watch over the Wearable
 * data layer. It also exposes its views to other code through getters.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so it is shared by every instance of this fragment. It must be assigned before any
     * sync method runs.
     */
    private static SharedPreferences sharedPrefs;
    private Handler mHandlerDisconnect;
    private Runnable mTaskDisconnect;
    private int messageIncrement = 0;
    private boolean isColorsUnlocked, isPremium;
    private boolean isGlowSwitch, isInteractiveOptionsSwitch, isUnreadNotificationsSwitch, isLargePeek,
            isDrawCompsSwitch,
            isWatchSwitch, isPhoneSwitch, isDigitalSwitch, isAnalogSwitch, isDateSwitch, isStepSwitch, isWeatherSwitch,
            isHeartRateSwitch, isAlwaysAmbient, isHeartRateVibrate, isArmyTimeSwitch, isHourlyVibrateSwitch,
            isSmoothSwitch, isCelciusRadio;
    private String digitalTimeZoneSelectedId, analogTimeZoneSelectedId;
    private int screenMode, awakeTime, heartRateHistoryQty;
    private int dateFormat;
    private long heartRateUpdateInterval;
    private int text1ColorPicker, text2ColorPicker, textColorPicker, glowColorPicker, glow1ColorPicker, glow2ColorPicker,
            hoursColorPicker, secondsColorPicker, minutesColorPicker, ambientColorPicker, highlightColorPicker,
            highlight1ColorPicker, highlight2ColorPicker,
    background1ColorPicker, background2ColorPicker, led1ColorPicker, led2ColorPicker, led3ColorPicker,
            led4ColorPicker, led5ColorPicker;
    private PelteraData pelteraData;
    private Fab syncButton;
    private GoogleApiClient googleApiClient;
    private PutDataRequest requestToSend;
    private ArrayList<String> timeZoneArrayList;
    private Switch watchSwitch, phoneSwitch, digitalSwitch, analogSwitch, dateSwitch, stepSwitch, weatherSwitch,
            backgroundSwitch, background2Switch;
    private ImageButton wallpaperTintColorImageButton, secondsColorImageButton, minutesColorImageButton,
            hoursColorImageButton, ambientColorImageButton, numberColorImageButton, glowColorImageButton,
            glow1ColorImageButton, glow2ColorImageButton, textColorImageButton, text1ColorImageButton, text2ColorImageButton,
            highlightColorImageButton, highlight1ColorImageButton, highlight2ColorImageButton,
    background1ColorImageButton, background2ColorImageButton, backgroundColorImageButton,
            led1ColorImageButton, led2ColorImageButton, led3ColorImageButton, led4ColorImageButton, led5ColorImageButton, led6ColorImageButton;
    private TextView digitalActionTextView, weatherLastCheckedInfoTextView;
    private ImageView canvasImageView;
    private Spinner digitalActionSpinner;
    private DrawWatchFace drawWatchFace;
    private int touchDigitalAction;

    /**
     * Sends all current settings to the watch.
     */
    public void syncData() {
        // All three sync methods write to this same path, so each put replaces the whole data item
        // there. Keys that a later request leaves out are gone from the stored item.
        PutDataMapRequest request = PutDataMapRequest.create("/watch_face_config").setUrgent();
        // The id grows on every request so each put differs from the item already stored at this
        // path. The data layer reports only changed items, so an identical map would not reach the
        // watch. The counter starts at 0 for each fragment instance.
        request.getDataMap().putInt("id", ++messageIncrement);
        request.getDataMap().putInt("type", 0);
        request.getDataMap().putBoolean("connectedToPhone", true);

        // Gated by the stored preference, not by the isPhoneSwitch field. The field itself is sent
        // separately in the premium block.
        if (sharedPrefs.getBoolean("isPhoneSwitch", false)) {
            Log.d("SettingsFragment", "syncData() Phone Battery: " + sharedPrefs.getString("phoneBattery", "-%"));
            request.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "100"));
        }

        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            Log.d("SettingsFragment", "syncData() weatherCondition: " + pelteraData.getInt("weatherCondition", -1));
            request.getDataMap().putInt("weatherCondition", pelteraData.getInt("weatherCondition", -1));
            Log.d("SettingsFragment", "syncData() currentTemp: " + pelteraData.getInt("currentTemp", 0));
            request.getDataMap().putInt("currentTemp", pelteraData.getInt("currentTemp", 0));
        }

        // Main
        request.getDataMap().putString("isArmyTimeSwitch", String.valueOf(isArmyTimeSwitch));
        request.getDataMap().putString("isAnalogSwitch", String.valueOf(isAnalogSwitch));
        request.getDataMap().putString("isHourlyVibrateSwitch", String.valueOf(isHourlyVibrateSwitch));
        request.getDataMap().putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId);
        request.getDataMap().putString("isDigitalSwitch", String.valueOf(isDigitalSwitch));
        request.getDataMap().putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId);
        request.getDataMap().putInt("touchDigitalAction", touchDigitalAction);
        request.getDataMap().putString("isDateSwitch", String.valueOf(isDateSwitch));
        request.getDataMap().putInt("dateFormat", dateFormat);
        request.getDataMap().putString("isSmoothSwitch", String.valueOf(isSmoothSwitch));

        // Syncing App Settings
        request.getDataMap().putInt("screenMode", screenMode);
        request.getDataMap().putInt("awakeTime", awakeTime);

        // Syncing colors
        if (isPremium || isColorsUnlocked) {
            // setColors() runs before any color field is read into the map.
            setColors();
            request.getDataMap().putInt("background1ColorPicker", background1ColorPicker);
            request.getDataMap().putInt("background2ColorPicker", background2ColorPicker);
            request.getDataMap().putInt("highlightColorPicker", highlightColorPicker);
            request.getDataMap().putInt("highlight1ColorPicker", highlight1ColorPicker);
            request.getDataMap().putInt("highlight2ColorPicker", highlight2ColorPicker);
            request.getDataMap().putInt("led1ColorPicker", led1ColorPicker);
            request.getDataMap().putInt("led2ColorPicker", led2ColorPicker);
            request.getDataMap().putInt("led3ColorPicker", led3ColorPicker);
            request.getDataMap().putInt("led4ColorPicker", led4ColorPicker);
            request.getDataMap().putInt("led5ColorPicker", led5ColorPicker);
            request.getDataMap().putInt("glowColorPicker", glowColorPicker);
            request.getDataMap().putInt("glow1ColorPicker", glow1ColorPicker);
            request.getDataMap().putInt("glow2ColorPicker", glow2ColorPicker);
            request.getDataMap().putInt("secondsColorPicker", secondsColorPicker);
            request.getDataMap().putInt("minutesColorPicker", minutesColorPicker);
            request.getDataMap().putInt("hoursColorPicker", hoursColorPicker);
            request.getDataMap().putInt("textColorPicker", textColorPicker);
            request.getDataMap().putInt("text1ColorPicker", text1ColorPicker);
            request.getDataMap().putInt("text2ColorPicker", text2ColorPicker);
            request.getDataMap().putInt("ambientColorPicker", ambientColorPicker);
        }

        // Pro Syncing
        if (isPremium) {
            request.getDataMap().putString("isPremiumVersion", "true");

            request.getDataMap().putString("isInteractiveOptionsSwitch", String.valueOf(isInteractiveOptionsSwitch));
            request.getDataMap().putString("isUnreadNotificationsSwitch", String.valueOf(isUnreadNotificationsSwitch));
            request.getDataMap().putString("isLargePeek", String.valueOf(isLargePeek));
            request.getDataMap().putString("isDrawCompsSwitch", String.valueOf(isDrawCompsSwitch));
            request.getDataMap().putString("isWatchSwitch", String.valueOf(isWatchSwitch));
            request.getDataMap().putString("isPhoneSwitch", String.valueOf(isPhoneSwitch));
            request.getDataMap().putString("isStepSwitch", String.valueOf(isStepSwitch));
            request.getDataMap().putBoolean("isHeartRateSwitch", isHeartRateSwitch);
            request.getDataMap().putLong("heartRateUpdateInterval", heartRateUpdateInterval);
            request.getDataMap().putBoolean("isHeartRateVibrate", isHeartRateVibrate);
            request.getDataMap().putInt("heartRateHistoryQty", heartRateHistoryQty);
            request.getDataMap().putString("isWeatherSwitch", String.valueOf(isWeatherSwitch));
            request.getDataMap().putString("isCelciusRadio", String.valueOf(isCelciusRadio));
            request.getDataMap().putString("isAlwaysAmbient", String.valueOf(isAlwaysAmbient));
            request.getDataMap().putBoolean("isGlowSwitch", isGlowSwitch);
            // The third-party complication flags come straight from preferences rather than from
            // fields of this class.
            request.getDataMap().putBoolean("isThirdPartyCompDigital", sharedPrefs.getBoolean("isThirdPartyCompDigital", false));
            request.getDataMap().putBoolean("isThirdPartyCompDate", sharedPrefs.getBoolean("isThirdPartyCompDate", false));
            request.getDataMap().putBoolean("isThirdPartyCompWatch", sharedPrefs.getBoolean("isThirdPartyCompWatch", false));
            request.getDataMap().putBoolean("isThirdPartyCompPhone", sharedPrefs.getBoolean("isThirdPartyCompPhone", false));
            request.getDataMap().putBoolean("isThirdPartyCompWeather", sharedPrefs.getBoolean("isThirdPartyCompWeather", false));
            request.getDataMap().putBoolean("isThirdPartyCompStep", sharedPrefs.getBoolean("isThirdPartyCompStep", false));
            request.getDataMap().putBoolean("isThirdPartyCompHeart", sharedPrefs.getBoolean("isThirdPartyCompHeart", false));
        }
        sendData(request.asPutDataRequest().setUrgent());
    }

    /**
     * Sends the phone battery, weather and premium state to the watch.
     */
    public void syncSettings() {
        PutDataMapRequest request = PutDataMapRequest.create("/watch_face_config").setUrgent();
        request.getDataMap().putInt("id", ++messageIncrement);
        request.getDataMap().putInt("type", 0);
        request.getDataMap().putBoolean("connectedToPhone", true);

        if (sharedPrefs.getBoolean("isPhoneSwitch", false)) {
            Log.d("SettingsFragment", "syncData() Phone Battery: " + sharedPrefs.getString("phoneBattery", "-%"));
            request.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "100"));
        }

        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            Log.d("SettingsFragment", "syncData() weatherCondition: " + pelteraData.getInt("weatherCondition", -1));
            request.getDataMap().putInt("weatherCondition", pelteraData.getInt("weatherCondition", -1));
            Log.d("SettingsFragment", "syncData() currentTemp: " + pelteraData.getInt("currentTemp", 0));
            request.getDataMap().putInt("currentTemp", pelteraData.getInt("currentTemp", 0));
        }

        // Unlike syncData, this always sets isPremiumVersion, so a free user's watch receives
        // "false".
        if (isPremium) {
            request.getDataMap().putString("isPremiumVersion", "true");
        } else {
            request.getDataMap().putString("isPremiumVersion", "false");
        }

        sendData(request.asPutDataRequest().setUrgent());
    }

    /**
     * Requests theme to sync
     */
    private void syncTheme(ArrayList<String> lines) {
        // The theme request carries no connectedToPhone or settings keys. Because it shares the
        // path, it replaces the last settings item.
        PutDataMapRequest request = PutDataMapRequest.create("/watch_face_config").setUrgent();
        request.getDataMap().putInt("id", ++messageIncrement);
        request.getDataMap().putInt("type", 0);
        Log.d("SettingsFragment", "Request Theme Sync: " + Arrays.deepToString(lines.toArray()));
        request.getDataMap().putStringArrayList("themeFile", lines);
        sendData(request.asPutDataRequest().setUrgent());
    }

    /**
     * Stores the request and connects to the wearable if not connected;
     * the stored request is sent in onConnected.
     */
    public void sendData(PutDataRequest requestToSend) {
        // Only the latest request is held. One not yet sent when another arrives is overwritten
        // and never sent. With a null client nothing connects.
        this.requestToSend = requestToSend;
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            Log.d("SettingsFragment", "NOT ready to send request because connection not set");
            googleApiClient.connect();
        }
        Log.d("SettingsFragment", "ready to send request " + requestToSend.getAsset("id"));
    }

    public Switch getWatchSwitch() {
        return watchSwitch;
    }

    public Switch getPhoneSwitch() {
        return phoneSwitch;
    }

    public Switch getDigitalSwitch() {
        return digitalSwitch;
    }

    public Switch getAnalogSwitch() {
        return analogSwitch;
    }

    public Switch getDateSwitch() {
        return dateSwitch;
    }

    public Switch getStepSwitch() {
        return stepSwitch;
    }

    public Switch getWeatherSwitch() {
        return weatherSwitch;
    }

    public Switch getBackgroundSwitch() {
        return backgroundSwitch;
    }

    public Switch getBackground2Switch() {
        return background2Switch;
    }

    public TextView getDigitalActionTextView() {
        Log.d("SettingsFragment", "getDigitalActionTextView()");
        return digitalActionTextView;
    }

    public Spinner getDigitalActionSpinner() {
        Log.d("SettingsFragment", "getDigitalActionSpinner()");
        return digitalActionSpinner;
    }

    public DrawWatchFace getDrawWatchFace() {
        Log.d("SettingsFragment", "getDrawWatchFace()");
        return drawWatchFace;
    }

    /**
     * Tints the given image button with the color, or reloads the fragments if the button is missing.
     *
     * @param imageButton   image button for which colour is changed
     */
    public void setImageButtonColor(ImageButton imageButton, int color) {
        Log.d("SettingsFragment", "setImageButtonColor()");
        // A null button means the views are not bound yet. In that case the fragments are reloaded
        // instead of applying the color.
        if (imageButton != null) {
            imageButton.setColorFilter(color);
        } else {
            MainActivity.reloadFragments();
        }
    }

    public ImageButton getBackgroundColorImageButton() {
        return backgroundColorImageButton;
    }

    public ImageButton getBackground1ColorImageButton() {
        return background1ColorImageButton;
    }

    public ImageButton getBackground2ColorImageButton() {
        return background2ColorImageButton;
    }

    public ImageButton getHighlightColorImageButton() {
        Log.d("SettingsFragment", "getText2ColorImageButton()");
        return highlightColorImageButton;
    }

    public ImageButton getHighlight1ColorImageButton() {
        return highlight1ColorImageButton;
    }

    public ImageButton getHighlight2ColorImageButton() {
        return highlight2ColorImageButton;
    }

    public ImageButton getLed1ColorImageButton() {
        return led1ColorImageButton;
    }

    public ImageButton getLed2ColorImageButton() {
        return led2ColorImageButton;
    }

    public ImageButton getLed3ColorImageButton() {
        return led3ColorImageButton;
    }

    public ImageButton getLed4ColorImageButton() {
        return led4ColorImageButton;
    }

    public ImageButton getLed5ColorImageButton() {
        return led5ColorImageButton;
    }

    public ImageButton getLed6ColorImageButton() {
        return led6ColorImageButton;
    }

    public ImageButton getGlowColorImageButton() {
        Log.d("SettingsFragment", "getText2ColorImageButton()");
        return glowColorImageButton;
    }

    public ImageButton getGlow1ColorImageButton() {
        return glow1ColorImageButton;
    }

    public ImageButton getGlow2ColorImageButton() {
        return glow2ColorImageButton;
    }

    public ImageButton getNumberColorImageButton() {
        return numberColorImageButton;
    }

    public ImageButton getAmbientColorImageButton() {
        return ambientColorImageButton;
    }

    public ImageButton getTextColorImageButton() {
        Log.d("SettingsFragment", "getTextColorImageButton()");
        return textColorImageButton;
    }

    public ImageButton getText1ColorImageButton() {
        Log.d("SettingsFragment", "getText1ColorImageButton()");
        return text1ColorImageButton;
    }

    public ImageButton getText2ColorImageButton() {
        Log.d("SettingsFragment", "getText2ColorImageButton()");
        return text2ColorImageButton;
    }

    public ImageButton getWallpaperTintColorImageButton() {
        return wallpaperTintColorImageButton;
    }

    public ImageButton getSecondsColorImageButton() {
        return secondsColorImageButton;
    }

    public ImageButton getMinutesColorImageButton() {
        return minutesColorImageButton;
    }

    public ImageButton getHoursColorImageButton() {
        Log.d("SettingsFragment", "getHoursColorImageButton()");
        return hoursColorImageButton;
    }

    public ImageView getCanvasImageView() {
        return canvasImageView;
    }

    /**
     * Sends the stored request and schedules the disconnect task.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("SettingsFragment", "onConnected");
        // Sends whatever request was stored last, so requestToSend must be non-null by the time
        // the client connects.
        Wearable.DataApi.putDataItem(googleApiClient, requestToSend)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        Log.d("SettingsFragment", "sent : " + dataItemResult.getStatus() + "  " + dataItemResult.hashCode());
                        // Clearing the pending disconnect first leaves at most one queued, so each
                        // completed send moves the disconnect to 2000 ms after the latest result.
                        // mHandlerDisconnect and mTaskDisconnect must be set before any connection
                        // is made.
                        mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
                        mHandlerDisconnect.postDelayed(mTaskDisconnect, 2000);
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("SettingsFragment", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("SettingsFragment", "onConnectionFailed");
    }

    /**
     * Colors the sync button with the minutes and hours colors.
     */
    public void setFabColors() {
        // syncButton may not be set up yet; the tint is then skipped.
        if (syncButton != null) {
            syncButton.setRippleColor(minutesColorPicker);
            syncButton.setBackgroundTintList(ColorStateList.valueOf(hoursColorPicker));
        }
    }

    /**
     * Shows the time of the last weather check.
     */
    public void setLastWeatherUpdate() {
        // There is no null check here, so the text view must be bound before this is called.
        weatherLastCheckedInfoTextView.setText(Utils.getDateForWeather(pelteraData.getLong("weatherLastChecked")));
    }

    /**
     * loads timezones from xml file
     */
    private void loadTimesZones() {
        timeZoneArrayList = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        long now = Calendar.getInstance().getTimeInMillis();
        XmlResourceParser xmlResourceParser;
        try {
            xmlResourceParser = getResources().getXml(com.peltera.watchface.roboxic.R.xml.timezones);
            // Skips to the first start tag, which is the root element. The next() call after it
            // steps inside the root.
            while (xmlResourceParser.next() != XmlPullParser.START_TAG)
                ;
            xmlResourceParser.next();
            // Ends at the root's closing tag, after the last child element.
            while (xmlResourceParser.getEventType() != XmlPullParser.END_TAG) {
                while (xmlResourceParser.getEventType() != XmlPullParser.START_TAG) {
                    // Reaching the end of the document returns at once. The list is then left
                    // unsorted and without the default entry at index 0.
                    if (xmlResourceParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                    xmlResourceParser.next();
                }
                // The zone id is taken from the first attribute, so the id attribute must come
                // first in each element.
                String id = xmlResourceParser.getAttributeValue(0);
                // nextText() leaves the parser on the element's END_TAG. The loop below then
                // normally does not move, and the next() after it steps past the element.
                labels.add(xmlResourceParser.nextText());
                timeZoneArrayList.add(id);
                while (xmlResourceParser.getEventType() != XmlPullParser.END_TAG) {
                    xmlResourceParser.next();
                }
                xmlResourceParser.next();
            }
            xmlResourceParser.close();
        } catch (XmlPullParserException e) {
            Log.e("SettingsFragment", "Ill-formatted timezones.xml file");
        } catch (IOException e) {
            Log.e("SettingsFragment", "Unable to read timezones.xml file");
        }

        // Sorting before the insert keeps the default entry first. For example, ids
        // "Europe/Berlin", "America/New_York" become default, "America/New_York", "Europe/Berlin".
        Collections.sort(timeZoneArrayList);
        // Index 0 is always the default label, so real zone ids start at index 1.
        timeZoneArrayList.add(0, getString(com.peltera.watchface.roboxic.R.string.default_time_zone));
    }
}
