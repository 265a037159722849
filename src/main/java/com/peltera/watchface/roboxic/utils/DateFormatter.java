package com.peltera.watchface.roboxic.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats today's date in one of the date formats the settings offer. Formats are numbered from 1,
 * in the order getDateFormats lists them; "abbreviated" shortens day and month names.
 */
public class DateFormatter {

    private static final String[] PATTERNS = {"EEEE, MMMM d", "MMMM d, yyyy", "d MMMM yyyy", "MM/dd/yyyy", "dd/MM/yyyy", "yyyy-MM-dd"};
    private static final String[] ABBREVIATED_PATTERNS = {"EEE, MMM d", "MMM d, yyyy", "d MMM yyyy", "MM/dd/yyyy", "dd/MM/yyyy", "yyyy-MM-dd"};

    private final int lines;
    private final int format;
    private final boolean abbreviated;

    public DateFormatter(int lines, int format, boolean abbreviated) {
        this.lines = lines;
        this.format = format;
        this.abbreviated = abbreviated;
    }

    /** Today's date once in each format, the spinner's rows. */
    public String[] getDateFormats() {
        String[] samples = new String[PATTERNS.length];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = format(i + 1);
        }
        return samples;
    }

    /** Today's date in the chosen format on the first line; further lines, if asked, hold the day of the week. */
    public String[] getDateStringArray() {
        String[] result = new String[lines];
        for (int i = 0; i < lines; i++) {
            result[i] = i == 0 ? format(format) : new SimpleDateFormat(abbreviated ? "EEE" : "EEEE", Locale.getDefault()).format(new Date());
        }
        return result;
    }

    /** A format outside the list falls back to the first. */
    private String format(int format) {
        String[] patterns = abbreviated ? ABBREVIATED_PATTERNS : PATTERNS;
        String pattern = format >= 1 && format <= patterns.length ? patterns[format - 1] : patterns[0];
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
