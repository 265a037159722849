package com.peltera.watchface.roboxic.widgets;

/** Large home-screen widget: as the small one, with a larger face and its own active flag. */
public class LargeWidgetProvider extends SmallWidgetProvider {

    public LargeWidgetProvider() {
        super("isLargeWidgetActive", 450);
    }
}
