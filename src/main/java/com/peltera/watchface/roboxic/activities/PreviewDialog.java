/*
 * Large preview dialog with its own drawing object. onCreate builds a DrawWatchFace of size 450 on
 * the image view and starts it with createWatch, and tapping the image closes the dialog.
 * Dismissing it stops refreshing, unregisters the drawer's receiver and clears the shared flag.
 * The host calls onPause and onResume; both do nothing until the face is ready.
 */
package com.peltera.watchface.roboxic.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.watchface.DrawWatchFace;

/**
 * Shows the watch face large, drawn by its own DrawWatchFace. While it shows, the settings
 * preview is paused ("previewActive" true); closing it writes false, which restarts that preview.
 */
public class PreviewDialog extends Dialog {

    private DrawWatchFace drawWatchFace;

    public PreviewDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_dialog);
        ImageView imageView = findViewById(R.id.preview_imageView);
        imageView.setOnClickListener(v -> dismiss());
        drawWatchFace = new DrawWatchFace(getContext(), imageView, false, 450);
        drawWatchFace.createWatch();
        setOnDismissListener(dialog -> {
            // Refreshing is stopped before the drawer's receiver is unregistered.
            onPause();
            drawWatchFace.unregisterReceiver();
            getContext().getSharedPreferences("Roboxic_Prefs", Context.MODE_PRIVATE).edit().putBoolean("previewActive", false).commit();
        });
    }

    public void onPause() {
        if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) drawWatchFace.endWatchRefresh();
    }

    public void onResume() {
        // isShowing keeps a resume that arrives after dismissal from restarting a stopped drawer.
        if (isShowing() && drawWatchFace != null && drawWatchFace.isWatchfaceReady()) drawWatchFace.start();
    }
}
