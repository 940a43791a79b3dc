package com.beldezo.ios.main.ui.settings;

/**
 * Clock fonts. The ordinal is stored, and matches the cases 0 to 8 of
 * SettingsManager.getClockTypeface and the order of R.array.change_font_array.
 */
public enum ClockFonts {
    MONTSERRAT_THIN, MONTSERRAT_LIGHT, BALOO_BHAINA, TEKO, BEFOLK, RUSSO_ONE, ROBOTO_THIN,
    ROBOTO_REGULAR, HANS
}
