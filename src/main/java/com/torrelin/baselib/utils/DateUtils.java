/*
 * Date formatting helper.
 */
package com.torrelin.baselib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 例如 Dec 16, 2026
     */
    public static String getEnglishDate(long time) {
        // Locale.ENGLISH keeps the month names in English whatever the device language; the
        // default time zone applies.
        return new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(new Date(time));
    }
}
