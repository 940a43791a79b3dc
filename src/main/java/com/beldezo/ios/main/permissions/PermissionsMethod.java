package com.beldezo.ios.main.permissions;

/**
 * What a permission request was made for, handed back with its result.
 */
public enum PermissionsMethod {
    WALLPAPER
}
