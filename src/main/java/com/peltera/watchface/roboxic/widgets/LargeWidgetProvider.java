package com.peltera.watchface.roboxic.widgets;

import android.appwidget.AppWidgetProvider;

/** Large home-screen widget; written in the widget issue. */
public class LargeWidgetProvider extends AppWidgetProvider {
}
