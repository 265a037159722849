package com.peltera.watchface.roboxic.watchface;

public class ConverterUtil {

    /** Rounded to the nearest degree. */
    public static int convertFahrenheitToCelsius(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 5f / 9f);
    }
}
