/*
 * Holds screen state shared by the panels as statics, plus helpers. dpToPx scales by the density
 * that initDensity reads, so until initDensity runs every conversion uses 1.0. formatDate and
 * isChineseLocale both read the first locale of the context's configuration.
 */
package com.evrotia.goscreenlock.theme.snooker.getjar;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen size and density, set by RootView before any panel is built, and the number, date and
 * locale helpers that the clock uses.
 */
public class ScreenUtils {

    static public int screenWidth = 480;
    static public int screenHeight = 800;
    static public boolean debugMode = false;

    /**
     * Stays 1.0 until initDensity runs, so dpToPx(10) gives 10 before that call.
     */
    private static float density = 1.0f;

    public static void initDensity(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, dpToPx(3) is
        // 4.5 + 0.5 = 5.0, which gives 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * True only for a non-empty string of the digits 0-9.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /**
     * Today's date in the given SimpleDateFormat pattern, in the context's locale.
     */
    public static String formatDate(String format, Context context) {
        return new SimpleDateFormat(format, locale(context)).format(new Date());
    }

    public static boolean isChineseLocale(Context context) {
        // Only the language code is compared, so every Chinese region matches.
        return "zh".equals(locale(context).getLanguage());
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
