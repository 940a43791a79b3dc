package com.beldezo.ios.main.ui.view;

import android.graphics.drawable.Drawable;

/**
 * One row of the app picker: an app's package name, label and icon.
 */
public class AppEntry {

    private final String packageName;
    private final CharSequence label;
    private final Drawable icon;

    public AppEntry(String packageName, CharSequence label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public CharSequence getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }
}
