package com.peltera.watchface.roboxic.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltera.watchface.roboxic.R;

/**
 * The icon for a weather condition code as WeatherService stores it (WMO weather interpretation
 * codes); -1, no data yet, and unknown codes get the unknown icon.
 */
public class WeatherIcons {

    public static Bitmap getWeatherIcon(int code, Context context) {
        int icon;
        if (code == 0 || code == 1) icon = R.drawable.weather_clear;
        else if (code == 2 || code == 3) icon = R.drawable.weather_cloudy;
        else if (code == 45 || code == 48) icon = R.drawable.weather_fog;
        else if ((code >= 51 && code <= 67) || (code >= 80 && code <= 82)) icon = R.drawable.weather_rain;
        else if ((code >= 71 && code <= 77) || code == 85 || code == 86) icon = R.drawable.weather_snow;
        else if (code >= 95 && code <= 99) icon = R.drawable.weather_storm;
        else icon = R.drawable.weather_unknown;
        return BitmapFactory.decodeResource(context.getResources(), icon);
    }
}
