package com.peltera.watchface.roboxic.widgets;

import android.appwidget.AppWidgetProvider;

/** Small home-screen widget; written in the widget issue. */
public class SmallWidgetProvider extends AppWidgetProvider {
}
