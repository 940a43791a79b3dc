package com.hexati.lockscreentemplate.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class SystemSettingsUtils {

    /** Whether the app may write system settings (always below API 23). */
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true;
    }
}
