package com.beldezo.ios.main.util;

import com.emoji.lock.screen.lomo.R;

/**
 * Status bar icons of the lock screen.
 */
public class IconUtils {

    /**
     * percent is the 0..1 charge. Charging shows its own icon whatever the level.
     */
    public static int getBatteryIcon(float percent, boolean charging) {
        if (charging) {
            return R.drawable.lock_battery_charging;
        } else if (percent < 0.1f) {
            return R.drawable.lock_battery_empty;
        } else if (percent < 0.3f) {
            return R.drawable.lock_battery_low;
        } else if (percent < 0.8f) {
            return R.drawable.lock_battery_mid;
        } else {
            return R.drawable.lock_battery_full;
        }
    }

    /**
     * level is the cell signal level 0..4; below 0 shows 0 bars and above 4 shows 4.
     */
    public static int getCellIcon(int level) {
        switch (level) {
            case 1:
                return R.drawable.lock_cell_1;
            case 2:
                return R.drawable.lock_cell_2;
            case 3:
                return R.drawable.lock_cell_3;
            default:
                return level >= 4 ? R.drawable.lock_cell_4 : R.drawable.lock_cell_0;
        }
    }

    /**
     * level is the Wi-Fi signal level 0..4; below 0 shows 0 bars and above 4 shows 4.
     */
    public static int getSignalIcon(int level) {
        switch (level) {
            case 1:
                return R.drawable.lock_wifi_1;
            case 2:
                return R.drawable.lock_wifi_2;
            case 3:
                return R.drawable.lock_wifi_3;
            default:
                return level >= 4 ? R.drawable.lock_wifi_4 : R.drawable.lock_wifi_0;
        }
    }
}
