/*
 * Scroll view that always fades its top edge and fades its bottom edge only while the flag is set.
 * The flag is read each time the bottom fade strength is asked for.
 */
package com.peltera.watchface.roboxic.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that fades its top edge, and its bottom edge until setShowbottomFade(false).
 */
public class TopFadeScrollView extends ScrollView {

    private boolean showBottomFade = true;

    public TopFadeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalFadingEdgeEnabled(true);
    }

    public void setShowbottomFade(boolean showBottomFade) {
        this.showBottomFade = showBottomFade;
        // Forces a redraw, so the bottom edge changes at once rather than at the next scroll or
        // layout.
        invalidate();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return showBottomFade ? super.getBottomFadingEdgeStrength() : 0f;
    }
}
