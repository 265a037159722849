package com.peltera.watchface.roboxic.utils;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.receivers.AlarmReceiver;
import com.peltera.watchface.roboxic.services.StepService;
import com.peltera.watchface.roboxic.services.SyncService;
import com.peltera.watchface.roboxic.services.WeatherService;
import com.peltera.watchface.roboxic.widgets.LargeWidgetProvider;
import com.peltera.watchface.roboxic.widgets.SmallWidgetProvider;

import java.text.DateFormat;
import java.util.Date;

public class Utils {

    /** The folder of the colour theme file and of the custom wallpaper image (images/wallpaper.jpg). */
    public static final String THEMES_FILE_PATH = Environment.getDataDirectory() + "/data/com.peltera.watchface.roboxic/Color Themes";

    public static boolean isFaceActive(SharedPreferences sharedPrefs) {
        return sharedPrefs.getBoolean("isWatchfaceActive", false);
    }

    /** True when the time stored under key is absent or older than window milliseconds. */
    public static boolean timeToCheck(PelteraData pelteraData, String key, long window) {
        return System.currentTimeMillis() - pelteraData.getLong(key) > window;
    }

    public static String getDateForWeather(long millis) {
        return millis == 0 ? "-" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    /** "Stop" and "" stop SyncService; any other action is handed to it. */
    public static void refreshServiceAction(Context context, String action) {
        Intent intent = new Intent(context, SyncService.class).setAction(action);
        if (action.equals("Stop") || action.isEmpty()) context.stopService(intent);
        else ContextCompat.startForegroundService(context, intent);
    }

    /** "getSteps" starts the step service, "Stop" stops it. */
    public static void stepServiceAction(Context context, String action) {
        Intent intent = new Intent(context, StepService.class).setAction(action);
        if (action.equals("Stop")) context.stopService(intent);
        else context.startService(intent);
    }

    /** "Start" and "Refresh" fetch the weather when timeToCheck says so; "Stop" stops the service. */
    public static void weatherServiceAction(Context context, String action, boolean timeToCheck) {
        Intent intent = new Intent(context, WeatherService.class).setAction(action);
        if (action.equals("Stop")) context.stopService(intent);
        else if (timeToCheck) ContextCompat.startForegroundService(context, intent);
    }

    /** Cancels the alarm AlarmService set (same target, action and request code) and lets it be set again. */
    public static void cancelWeatherAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction("");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        pendingIntent.cancel();
        context.getSharedPreferences("Roboxic_Prefs", Context.MODE_PRIVATE).edit().putBoolean("isWeatherAlarm", false).commit();
    }

    public static Notification createNotification(Context context, String channelId, String title, String text, boolean ongoing, int icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setSmallIcon(icon)
                .build();
    }

    public static void displayForegroundServiceNotification(Service service, int id, Notification notification) {
        service.startForeground(id, notification);
    }

    /** Decodes a drawable scaled to the given width, keeping its proportions. */
    public static Bitmap getBitmapFromResource(Resources resources, int id, float width) {
        return scaleToWidth(BitmapFactory.decodeResource(resources, id), width);
    }

    /** Decodes an image file scaled to the given width, keeping its proportions; null if it can't be read. */
    public static Bitmap getBitmapFromPath(String path, int width) {
        return scaleToWidth(BitmapFactory.decodeFile(path), width);
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, float width) {
        if (bitmap == null || width <= 0) return bitmap;
        int height = Math.max(1, Math.round(bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(width), height, true);
    }

    /**
     * Shows an image full screen: "integer_" followed by a drawable id, or a file path. tint -101
     * means no tint.
     */
    public static void displayImage(Context context, String image, int tint) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.screenshot_gif_popup_layout);
        ImageView imageView = dialog.findViewById(R.id.screenshot_popup_imageview);
        if (image.startsWith("integer_")) imageView.setImageResource(Integer.parseInt(image.substring("integer_".length())));
        else imageView.setImageBitmap(BitmapFactory.decodeFile(image));
        if (tint != -101) imageView.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Redraws the placed widgets of each size that is active. */
    public static void updateWidgets(Context context, SharedPreferences sharedPrefs) {
        if (sharedPrefs.getBoolean("isSmallWidgetActive", false)) sendWidgetUpdate(context, SmallWidgetProvider.class);
        if (sharedPrefs.getBoolean("isLargeWidgetActive", false)) sendWidgetUpdate(context, LargeWidgetProvider.class);
    }

    private static void sendWidgetUpdate(Context context, Class<?> provider) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
        context.sendBroadcast(new Intent(context, provider).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }
}
