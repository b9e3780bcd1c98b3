/*
 * Stores and reads the chosen theme name under one key in the default SharedPreferences, falling
 * back to a fixed default when none is stored.
 */
package com.dalmefen.calculator.material;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public final class CalculatorSettings {
    private static final String THEME = "THEME";
    // The theme shown before one is chosen on the phone.
    private static final String DEFAULT_THEME = "Theme.Orange";

    private CalculatorSettings() {
    }

    public static void setTheme(Context context, String theme) {
        // apply() saves in the background, yet a read right after already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(THEME, theme).apply();
    }

    public static String getThemeAsString(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(THEME, DEFAULT_THEME);
    }
}
