/*
 * Draws the watch face into a bitmap, pushes it to the widget instances it is given, and records
 * in Roboxic_Prefs whether any instance is placed. The no-argument constructor uses the small flag
 * key and a face size of 300. Subclasses pass their own key and size: onUpdate draws at that size,
 * and setActive writes that key.
 */
package com.peltera.watchface.roboxic.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;

/**
 * Small home-screen widget: the face drawn in the chosen frame (widgetImage). While one is placed,
 * isSmallWidgetActive is set, so Utils.updateWidgets redraws it.
 */
public class SmallWidgetProvider extends AppWidgetProvider {

    private final String activeKey;
    private final int faceSize;

    public SmallWidgetProvider() {
        this("isSmallWidgetActive", 300);
    }

    protected SmallWidgetProvider(String activeKey, int faceSize) {
        this.activeKey = activeKey;
        this.faceSize = faceSize;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // createWatchWidget must run before getWidgetBitmap, which reads the bitmap it built.
        DrawWatchFace drawWatchFace = new DrawWatchFace(context, null, true, faceSize);
        drawWatchFace.createWatchWidget();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        remoteViews.setImageViewBitmap(R.id.widget_imageView, drawWatchFace.getWidgetBitmap());
        drawWatchFace.recycleAllBitmaps();
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public void onEnabled(Context context) {
        // The platform calls onEnabled when the first instance of this provider is placed and
        // onDisabled when the last one is removed. The flag therefore stays true while at least
        // one instance exists.
        setActive(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        setActive(context, false);
    }

    private void setActive(Context context, boolean active) {
        context.getSharedPreferences("Roboxic_Prefs", Context.MODE_PRIVATE).edit().putBoolean(activeKey, active).commit();
    }
}
