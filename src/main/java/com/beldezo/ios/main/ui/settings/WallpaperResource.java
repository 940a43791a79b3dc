package com.beldezo.ios.main.ui.settings;

/**
 * Which bundled wallpaper set PreloadedWallpapersActivity shows (intent extra "wallpaper.resource").
 */
public enum WallpaperResource {
    STANDARD, PREMIUM
}
