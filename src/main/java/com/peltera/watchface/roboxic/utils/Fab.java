package com.peltera.watchface.roboxic.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The sync button MainActivity hosts and SettingsFragment colours and listens to.
 */
public class Fab extends FloatingActionButton {

    public Fab(Context context) {
        super(context);
    }

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
